/*
 * Holds one coupon as the server reports it: codes and ids, name and descriptions, price, discount
 * and limits, validity dates and times, state and type. Every field is a String, so numbers and
 * dates arrive as text and must be parsed by whoever reads them, and an absent key leaves null. It
 * is Serializable so whole coupons can be passed between screens in an Intent or Bundle.
 */
package com.mellebex.xiaomi.entity;

import java.io.Serializable;

/**
 * 优惠券（字段均为字符串，由接口 JSON 逐项填入）。
 */
public class Coupon implements Serializable {
    /**
     * activeTime and activeEndTime are kept apart from beginDate, endDate, startTime and endTime;
     * this class neither relates them nor checks their order.
     */
    private String activeEndTime;
    private String activeTime;
    private String beginDate;
    private String code;
    private String createTime;
    private String createrId;
    private String dateType;
    private String dayTime;
    private String description;
    /**
     * discount, maxPrice, limitNum and price are text, so compare them only after parsing, because
     * string order puts "10" before "9".
     */
    private String discount;
    private String endDate;
    private String endTime;
    private String introduce;
    private String limitNum;
    private String maxPrice;
    private String name;
    private String pages;
    private String price;
    private String printType;
    private String prodId;
    private String productType;
    private String promotionCode;
    private String promotionId;
    private String remark;
    /**
     * repeat is text like the rest; no boolean or count is derived from it here.
     */
    private String repeat;
    private String startTime;
    /**
     * state and status are two separate fields with no link between them in this class; each keeps
     * exactly the value set.
     */
    private String state;
    private String status;
    private String type;
    private String updateTime;
    private String useTime;
    private String userId;
    /**
     * No serialVersionUID is declared, so Java derives one from the class shape. Adding or
     * removing a field changes it, and a coupon serialised before such a change then fails to
     * deserialise.
     */
    private String worksId;

    public String getActiveEndTime() {
        return activeEndTime;
    }

    public void setActiveEndTime(String activeEndTime) {
        this.activeEndTime = activeEndTime;
    }

    public String getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public String getDateType() {
        return dateType;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    public String getDayTime() {
        return dayTime;
    }

    public void setDayTime(String dayTime) {
        this.dayTime = dayTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getLimitNum() {
        return limitNum;
    }

    public void setLimitNum(String limitNum) {
        this.limitNum = limitNum;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPrintType(String printType) {
        this.printType = printType;
    }

    public String getProdId() {
        return prodId;
    }

    public void setProdId(String prodId) {
        this.prodId = prodId;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    public void setPromotionCode(String promotionCode) {
        this.promotionCode = promotionCode;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUseTime(String useTime) {
        this.useTime = useTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWorksId(String worksId) {
        this.worksId = worksId;
    }
}
