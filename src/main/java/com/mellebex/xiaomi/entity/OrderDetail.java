package com.mellebex.xiaomi.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 旧接口订单中的一件作品（WorksList 的元素，由 Gson 按同名键填充）；allPhoto 为本地补上的照片 md5 列表。
 */
public class OrderDetail implements Serializable {
    private String WorksId;
    private String Name;
    private String ProductName;
    private String ProductType;
    private String Count;
    private String Page;
    private String Binding;
    private String Cover;
    private String Paper;
    private String CoverImgUrl;
    private String TotalMoney;
    private String IshadShareOrder;
    private ArrayList<String> allPhoto;

    public String getWorksId() {
        return WorksId;
    }

    public String getName() {
        return Name;
    }

    public String getProductName() {
        return ProductName;
    }

    public String getProductType() {
        return ProductType;
    }

    public String getCount() {
        return Count;
    }

    public String getPage() {
        return Page;
    }

    public String getBinding() {
        return Binding;
    }

    public String getCover() {
        return Cover;
    }

    public String getPaper() {
        return Paper;
    }

    public String getCoverImgUrl() {
        return CoverImgUrl;
    }

    public String getTotalMoney() {
        return TotalMoney;
    }

    public String getIshadShareOrder() {
        return IshadShareOrder;
    }

    public ArrayList<String> getAllPhoto() {
        return allPhoto;
    }

    public void setAllPhoto(ArrayList<String> allPhoto) {
        this.allPhoto = allPhoto;
    }
}
