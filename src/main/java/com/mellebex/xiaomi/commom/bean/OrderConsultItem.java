/*
 * Plain public-field record of an order's id, code and total money, with its delivery, payment and
 * send status codes and names.
 */
package com.mellebex.xiaomi.commom.bean;

public class OrderConsultItem {
   public String id;
   public String orderCode;
   public String totalMoney;
   public String DiliveryTypeName;
   public Integer DiliveryType;
   public Integer payStatus;
   public String PayStatusName;
   public String sendStatusName;
   public Integer sendStatus;

}
