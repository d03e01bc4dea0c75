/*
 * Holds one decoration's position, size, rotation, layer index, lock flag, id, name and source.
 * Only x and y can be both read and written here; index is set-only, and id, width and rotation
 * are read-only. Fields are package-private, so classes in this package can reach them directly.
 */
package com.mellebex.xiaomi.entity.PhotoBookBean;

import java.io.Serializable;

/**
 * 页面上的装饰素材；字段名即页面 JSON 的键（Gson 读写）。
 */
public class Decoration implements Serializable {
    String decoration_id;
    double height;
    double width;
    double x;
    double y;
    int index;
    boolean locked;
    String name;
    double rotation;
    String src;

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public String getDecoration_id() {
        return decoration_id;
    }

    public double getWidth() {
        return width;
    }

    public double getRotation() {
        return rotation;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
