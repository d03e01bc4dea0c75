/*
 * Holds one delivery address: id, recipient name and phone, country, province, city, area, address
 * lines and a common-address flag. It is Serializable so it can travel as the "address" Intent
 * extra; the receiving screen gets its own copy, so changes made there do not reach the sender's
 * object.
 */
package com.mellebex.xiaomi.entity;

import java.io.Serializable;

/**
 * 收货地址（作为 Intent 附加数据 "address" 传递）。
 */
public class Address implements Serializable {
    /**
     * Stays null until a value is set, and so does each other string field.
     */
    private String addressID;
    private String name;
    private String phoneNum;
    private String country;
    private String province;
    private String city;
    private String area;
    private String address;
    private String addressDetail;
    /**
     * False until set, so a new Address is not marked as the common address.
     */
    private boolean commonAddress;

    public String getAddressID() {
        return addressID;
    }

    public void setAddressID(String addressID) {
        this.addressID = addressID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public boolean isCommonAddress() {
        return commonAddress;
    }

    public void setCommonAddress(boolean commonAddress) {
        this.commonAddress = commonAddress;
    }
}
