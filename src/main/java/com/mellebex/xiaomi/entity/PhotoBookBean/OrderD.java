/*
 * Carries one order's details: order code, express number, status and pay status names, contact
 * name, phone and address with its id, price totals, order time, and the list of OrderDetail
 * lines. Every scalar value is held as a String, including the money amounts and the order time.
 * No arithmetic or date handling happens here, so any caller that compares or adds amounts has to
 * parse them first.
 */
package com.mellebex.xiaomi.entity.PhotoBookBean;

import com.mellebex.xiaomi.entity.OrderDetail;

import java.io.Serializable;
import java.util.List;

public class OrderD implements Serializable {
    /**
     * The detail lines are stored by reference: the setter does not copy the list, and the getter
     * returns the same instance, which is null until set.
     */
    private List<OrderDetail> orderDetails;
    private String OrderCode;
    private String  ExpressNum;
    private String OrderStatusName;
    private String id;
    private String userName;
    private String address;
    /**
     * Price fields such as this one are text, and the getters pass an empty or null value through
     * unchanged.
     */
    private String SumOriginalPrice;
    private String SumSystemDiscountPrice;
    private String ProductMoney;
    private String OrderTime;
    private String PayStatusName;
    private String TotalMoney;
    private String DiliveryFee;
    private String phone;
    /**
     * Holds the id of the address record next to the address text itself; nothing in this class
     * checks that the two match.
     */
    private String addressId;

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public List<OrderDetail> getOrderDetails() {
        return orderDetails;
    }

    public void setOrderDetails(List<OrderDetail> orderDetails) {
        this.orderDetails = orderDetails;
    }

    public String getOrderCode() {
        return OrderCode;
    }

    /**
     * Because the field names are capitalised, setters such as this one assign without this; the
     * parameter name differs only in case.
     */
    public void setOrderCode(String orderCode) {
        OrderCode = orderCode;
    }

    public String getExpressNum() {
        return ExpressNum;
    }

    public void setExpressNum(String expressNum) {
        ExpressNum = expressNum;
    }

    public String getOrderStatusName() {
        return OrderStatusName;
    }

    public void setOrderStatusName(String orderStatusName) {
        OrderStatusName = orderStatusName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSumOriginalPrice() {
        return SumOriginalPrice;
    }

    public void setSumOriginalPrice(String sumOriginalPrice) {
        SumOriginalPrice = sumOriginalPrice;
    }

    public String getSumSystemDiscountPrice() {
        return SumSystemDiscountPrice;
    }

    public void setSumSystemDiscountPrice(String sumSystemDiscountPrice) {
        SumSystemDiscountPrice = sumSystemDiscountPrice;
    }

    public String getProductMoney() {
        return ProductMoney;
    }

    public void setProductMoney(String productMoney) {
        ProductMoney = productMoney;
    }

    public String getOrderTime() {
        return OrderTime;
    }

    public void setOrderTime(String orderTime) {
        OrderTime = orderTime;
    }

    public String getPayStatusName() {
        return PayStatusName;
    }

    public void setPayStatusName(String payStatusName) {
        PayStatusName = payStatusName;
    }

    public String getTotalMoney() {
        return TotalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        TotalMoney = totalMoney;
    }

    public String getDiliveryFee() {
        return DiliveryFee;
    }

    public void setDiliveryFee(String diliveryFee) {
        DiliveryFee = diliveryFee;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
