/*
 * Pairs a date string with a sample image string. Both fields are public and also exposed through
 * getters and setters, so either path changes the same value.
 */
package com.mellebex.xiaomi.commom.bean;

public class TimeLine {
    public String date;
    public String  sample_image;

    public TimeLine(String date, String sample_image) {
        this.date = date;
        this.sample_image = sample_image;
    }
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSample_image() {
        return sample_image;
    }

    public void setSample_image(String sample_image) {
        this.sample_image = sample_image;
    }
}
