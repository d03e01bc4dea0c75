/*
 * Holds one work of an order as Gson fills it from JSON, reading each annotated field under either
 * of two key spellings and the other fields only under their own name. Every value stays a String
 * and is null when its key is absent. Getters return the fields as stored, and allPhoto is the
 * only field with a setter. Serializable lets the whole object, list included, go through Java
 * serialization.
 */
package com.mellebex.xiaomi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 旧接口订单中的一件作品（WorksList 的元素，由 Gson 按同名键填充）；allPhoto 为本地补上的照片 md5 列表。
 * The alternate names are those of OrderDetail_New, so its lines can be read as OrderDetail.
 */
public class OrderDetail implements Serializable {
    /**
     * Gson takes this value from WorksId or workId; if a JSON object carries both, the one read
     * last wins.
     */
    @SerializedName(value = "WorksId", alternate = "workId")
    private String WorksId;
    @SerializedName(value = "Name", alternate = "prodName")
    private String Name;
    /**
     * With no annotation, Gson fills this only from a key spelled ProductName, so input in the
     * alternate spelling leaves it null; the same holds for Binding, Cover and Paper.
     */
    private String ProductName;
    @SerializedName(value = "ProductType", alternate = "prodType")
    private String ProductType;
    @SerializedName(value = "Count", alternate = "count")
    private String Count;
    @SerializedName(value = "Page", alternate = "pageNum")
    private String Page;
    private String Binding;
    private String Cover;
    private String Paper;
    @SerializedName(value = "CoverImgUrl", alternate = "coverImgUrl")
    private String CoverImgUrl;
    @SerializedName(value = "TotalMoney", alternate = "detMoney")
    private String TotalMoney;
    @SerializedName(value = "IshadShareOrder", alternate = "isHadShareOrder")
    private String IshadShareOrder;
    /**
     * setAllPhoto stores the caller's list itself, so later changes to that list show through
     * getAllPhoto.
     */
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
