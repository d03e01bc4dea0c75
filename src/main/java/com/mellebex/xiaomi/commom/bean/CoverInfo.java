/*
 * Wraps one thumbnail image URL string, set in the constructor and replaceable afterwards through
 * its setter.
 */
package com.mellebex.xiaomi.commom.bean;

public class CoverInfo {
    private String thumbImageUrl;

    public CoverInfo(String thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }

    public String getThumbImageUrl() {
        return thumbImageUrl;
    }

    public void setThumbImageUrl(String thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }
}
