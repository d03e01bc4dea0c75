/*
 * Holds one order as a serializable bean with these parts: identifiers and state codes, a creation
 * time stored as a long, a contact name and a numeric phone, a five-part address, the money
 * amounts and the list of OrderDetail_New lines. No method computes anything. Every amount,
 * including payMoney and orderTotalCount, is stored exactly as a caller sets it, so whoever fills
 * the object must keep those values consistent with the detail list. The fee and discount setters
 * each come in an int form and a double form, and both forms write the same double field.
 */
package com.mellebex.xiaomi.entity;

import java.io.Serializable;
import java.util.List;

public class Order_New implements Serializable{
	private String ordId;
	private int orderState;
	private long createDate;
	private String linkName;
	/**
	 * The phone is kept as a long, so leading zeros and any non-digit characters cannot be stored.
	 */
	private long linkPhone;
	private String country;
	private String province;
	private String city;
	private String area;
	private String address;
	private double totalMoney;
	/**
	 * The getter and setter pass this list by reference, so a change made through either side
	 * shows up in the order.
	 */
	private List<OrderDetail_New> orderDetailList;
	private double payMoney;
	private double diliveryFee;
	private double discountPrice;
	private int canBuyAgain;
	private String manufactureTimeText;
	private int orderTotalCount;
	private int orderShareState;

	public int getOrderShareState() {
		return orderShareState;
	}

	public void setOrderShareState(int orderShareState) {
		this.orderShareState = orderShareState;
	}

	public int getOrderTotalCount() {
		return orderTotalCount;
	}

	public void setOrderTotalCount(int orderTotalCount) {
		this.orderTotalCount = orderTotalCount;
	}

	public String getManufactureTimeText() {
		return manufactureTimeText;
	}

	public void setManufactureTimeText(String manufactureTimeText) {
		this.manufactureTimeText = manufactureTimeText;
	}

	public int getCanBuyAgain() {
		return canBuyAgain;
	}

	/**
	 * Returns the same int as getCanBuyAgain, since both read one field.
	 */
	public int isCanBuyAgain() {
		return canBuyAgain;
	}

	public void setCanBuyAgain(int canBuyAgain) {
		this.canBuyAgain = canBuyAgain;
	}

	public int getOrderState() {
		return orderState;
	}

	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}

	public String getOrdId() {
		return ordId;
	}

	public void setOrdId(String ordId) {
		this.ordId = ordId;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public String getLinkName() {
		return linkName;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	public long getLinkPhone() {
		return linkPhone;
	}

	public void setLinkPhone(long linkPhone) {
		this.linkPhone = linkPhone;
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

	public double getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(double totalMoney) {
		this.totalMoney = totalMoney;
	}


	/**
	 * This overload takes an int, which is widened to double before it is stored. When the
	 * argument is an int, Java picks this overload over the double version further down.
	 */
	public void setDiliveryFee(int diliveryFee) {
		this.diliveryFee = diliveryFee;
	}

	/**
	 * Widens an int to double in the same way as the fee overload above and writes the shared
	 * discountPrice field.
	 */
	public void setDiscountPrice(int discountPrice) {
		this.discountPrice = discountPrice;
	}

	public double getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(double payMoney) {
		this.payMoney = payMoney;
	}

	public List<OrderDetail_New> getOrderDetailList() {
		return orderDetailList;
	}

	public void setOrderDetailList(List<OrderDetail_New> orderDetailList) {
		this.orderDetailList = orderDetailList;
	}

	public double getDiliveryFee() {
		return diliveryFee;
	}

	public void setDiliveryFee(double diliveryFee) {
		this.diliveryFee = diliveryFee;
	}

	public double getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(double discountPrice) {
		this.discountPrice = discountPrice;
	}
}
