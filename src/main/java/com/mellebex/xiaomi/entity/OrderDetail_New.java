/*
 * Describes one item of an order as fields with read-only getters: ids, product name, type and
 * size, page count, quantity with its display text, amount, cover image URL and two share-state
 * integers. allPhoto works the other way and is set-only, so a photo list can be attached here but
 * not read back through this class.
 */
package com.mellebex.xiaomi.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 新接口订单中的一件作品（Order_New.orderDetailList 的元素，由 Gson 按同名键填充）；allPhoto 为本地补上的照片 md5 列表。
 */
public class OrderDetail_New implements Serializable {
    private String ordDetId;
    private int workId;
    private String prodName;
    private String prodType;
    private String sizeName;
    private int pageNum;
    private int count;
    /**
     * Display text for the quantity, kept apart from count; nothing here keeps the two in step.
     */
    private String countText;
    private double detMoney;
    private String coverImgUrl;
    private int isHadShareOrder;
    private int itemShareState;
    private ArrayList<String> allPhoto;

    public String getOrdDetId() {
        return ordDetId;
    }

    public int getWorkId() {
        return workId;
    }

    public String getProdName() {
        return prodName;
    }

    public String getProdType() {
        return prodType;
    }

    public String getSizeName() {
        return sizeName;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getCount() {
        return count;
    }

    public String getCountText() {
        return countText;
    }

    public double getDetMoney() {
        return detMoney;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public int getIsHadShareOrder() {
        return isHadShareOrder;
    }

    public int getItemShareState() {
        return itemShareState;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through here.
     */
    public void setAllPhoto(ArrayList<String> allPhoto) {
        this.allPhoto = allPhoto;
    }
}
