/*
 * Holds a logistics query result as plain data: a waybill number and a list of entries, each
 * pairing a time string with a description. No setters exist, so every getter returns null until
 * the fields are filled from outside, and getData hands back the stored list itself.
 */
package com.mellebex.xiaomi.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 物流查询结果（接口 data.showapi_res_body，由 Gson 填充）：运单号及按时间排列的轨迹。
 */
public class Logistics implements Serializable {
    private String mailNo;
    private List<DataBean> data;

    public String getMailNo() {
        return mailNo;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * 一条物流轨迹：时间及描述。
     */
    public static class DataBean implements Serializable {
        private String time;
        private String context;

        public String getTime() {
            return time;
        }

        public String getContext() {
            return context;
        }
    }
}
