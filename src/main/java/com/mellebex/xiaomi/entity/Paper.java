/*
 * Describes one photo paper option: its picture URL, name, price, product name and product id, the
 * paper id and an int Minimum value, each read and written through plain accessors.
 */
package com.mellebex.xiaomi.entity;

import java.io.Serializable;

/**
 * 相纸实体
 */
public class Paper implements Serializable {
    private String PictureUrl;
    private String paperName;
    private double price;
    private String productName;
    private int PaperId;

    private int Minimum;

    public String getPictureUrl() {
        return PictureUrl;
    }

    /**
     * The field names here start with a capital letter, so setters like this one assign without
     * this; the parameter names differ only in case and do not shadow the fields.
     */
    public void setPictureUrl(String pictureUrl) {
        PictureUrl = pictureUrl;
    }

    public String getPaperName() {
        return paperName;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }


    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getPaperId() {
        return PaperId;
    }

    public void setPaperId(int paperId) {
        PaperId = paperId;
    }

    public int getMinimum() {
        return Minimum;
    }

    public void setMinimum(int minimum) {
        Minimum = minimum;
    }

    private int ProductId;


    public int getProductId() {
        return ProductId;
    }


    public void setProductId(int productId) {
        ProductId = productId;
    }

}
