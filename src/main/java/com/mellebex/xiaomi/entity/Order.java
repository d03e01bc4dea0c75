/*
 * Holds one order as plain serializable data: string codes for the order's id, number, total,
 * delivery type and pay, send, refund and overall status, with display names kept beside most
 * codes, a timestamp text and a list of OrderDetail lines. Callers fill it either through the full
 * constructor or the empty one plus setters, then read it back with getters. No method checks or
 * converts any value; each only stores or returns the reference it is given.
 */
package com.mellebex.xiaomi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Order implements Serializable{
    private String Id;
    private String OrderCode;
    private String TotalMoney;

    /**
     * Prints every field, including the timestamp and the detail list; the list is rendered by
     * ArrayList's own toString, so each OrderDetail appears through its toString, and a null list
     * prints as null.
     */
    @Override
    public String toString() {
        return "Order{" +
                "Id='" + Id + '\'' +
                ", OrderCode='" + OrderCode + '\'' +
                ", TotalMoney='" + TotalMoney + '\'' +
                ", DiliveryType='" + DiliveryType + '\'' +
                ", DiliveryTypeName='" + DiliveryTypeName + '\'' +
                ", SendStatus='" + SendStatus + '\'' +
                ", SendStatusName='" + SendStatusName + '\'' +
                ", PayStatusName='" + PayStatusName + '\'' +
                ", RefundStatus='" + RefundStatus + '\'' +
                ", PayStatus='" + PayStatus + '\'' +
                ", OrderStatus='" + OrderStatus + '\'' +
                ", OrderStatusName='" + OrderStatusName + '\'' +
                ", GetTimeStamp='" + GetTimeStamp + '\'' +
                ", OrderDetailList=" + OrderDetailList +
                '}';
    }

    public String getGetTimeStamp() {
        return GetTimeStamp;
    }

    /**
     * This is the only way to set the timestamp, because the full constructor takes no timestamp
     * argument and leaves it null.
     */
    public void setGetTimeStamp(String getTimeStamp) {
        GetTimeStamp = getTimeStamp;
    }

    private String DiliveryType;
    /**
     * Each status code and its Name text are separate fields, and no setter updates one from the
     * other, so a caller changing a code must set the matching name itself.
     */
    private String DiliveryTypeName;
    private String SendStatus;
    private String SendStatusName;
    private String PayStatusName;
    private String RefundStatus;
    private String PayStatus;
    private String OrderStatus;
    private String OrderStatusName;
    private String GetTimeStamp;
    /**
     * Serializing an order also serializes this list and every OrderDetail in it, which throws
     * NotSerializableException unless OrderDetail can be serialized.
     */
    private ArrayList<OrderDetail> OrderDetailList;

    /**
     * Leaves every field null until the setters run.
     */
    public Order() {
    }

    /**
     * Stores each argument as given, with no null or format checks, so empty or missing values
     * pass straight through to the getters.
     */
    public Order(String id, String orderCode, String totalMoney, String diliveryType, String diliveryTypeName, String sendStatus, String sendStatusName, String payStatusName, String refundStatus, String payStatus, String orderStatus, String orderStatusName, ArrayList<OrderDetail> orderDetailList) {
        Id = id;
        OrderCode = orderCode;
        TotalMoney = totalMoney;
        DiliveryType = diliveryType;
        DiliveryTypeName = diliveryTypeName;
        SendStatus = sendStatus;
        SendStatusName = sendStatusName;
        PayStatusName = payStatusName;
        RefundStatus = refundStatus;
        PayStatus = payStatus;
        OrderStatus = orderStatus;
        OrderStatusName = orderStatusName;
        OrderDetailList = orderDetailList;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getOrderCode() {
        return OrderCode;
    }

    public void setOrderCode(String orderCode) {
        OrderCode = orderCode;
    }

    /**
     * The total is kept as text, so any arithmetic on it needs parsing first.
     */
    public String getTotalMoney() {
        return TotalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        TotalMoney = totalMoney;
    }

    public String getDiliveryType() {
        return DiliveryType;
    }

    public void setDiliveryType(String diliveryType) {
        DiliveryType = diliveryType;
    }

    public String getDiliveryTypeName() {
        return DiliveryTypeName;
    }

    public void setDiliveryTypeName(String diliveryTypeName) {
        DiliveryTypeName = diliveryTypeName;
    }

    public String getSendStatus() {
        return SendStatus;
    }

    public void setSendStatus(String sendStatus) {
        SendStatus = sendStatus;
    }

    public String getSendStatusName() {
        return SendStatusName;
    }

    public void setSendStatusName(String sendStatusName) {
        SendStatusName = sendStatusName;
    }

    public String getPayStatusName() {
        return PayStatusName;
    }

    public void setPayStatusName(String payStatusName) {
        PayStatusName = payStatusName;
    }

    public String getRefundStatus() {
        return RefundStatus;
    }

    public void setRefundStatus(String refundStatus) {
        RefundStatus = refundStatus;
    }

    public String getPayStatus() {
        return PayStatus;
    }

    public void setPayStatus(String payStatus) {
        PayStatus = payStatus;
    }

    public String getOrderStatus() {
        return OrderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        OrderStatus = orderStatus;
    }

    public String getOrderStatusName() {
        return OrderStatusName;
    }

    public void setOrderStatusName(String orderStatusName) {
        OrderStatusName = orderStatusName;
    }

    /**
     * Returns the stored list itself, so adding or removing details through it changes this order.
     */
    public ArrayList<OrderDetail> getOrderDetailList() {
        return OrderDetailList;
    }

    /**
     * Keeps the caller's list rather than a copy; later changes the caller makes to that list show
     * up in this order.
     */
    public void setOrderDetailList(ArrayList<OrderDetail> orderDetailList) {
        OrderDetailList = orderDetailList;
    }
}
