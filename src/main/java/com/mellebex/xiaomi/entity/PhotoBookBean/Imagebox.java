/*
 * Holds one photo box: the placed Image, geometry as doubles, layer index, name, lock flag, border
 * width and colour, and a box id. Image and geometry are read and written, name and index are
 * set-only, and the lock, border and box id fields have no accessors here.
 */
package com.mellebex.xiaomi.entity.PhotoBookBean;

import java.io.Serializable;

/**
 * 页面上的图片框；字段名即页面 JSON 的键（Gson 读写）。
 */
public class Imagebox implements Serializable {
    /**
     * Stays null until setImage is called or a value is filled in.
     */
    Image image;
    boolean is_lock;
    String name;
    int index;
    double width;
    double height;
    double x;
    double y;
    /**
     * A double here, while Image.rotation is an int, so only the box keeps fractional degrees.
     */
    double rotation;
    int border_width;
    String border_color;
    int box_id;

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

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

    public double getRotation() {
        return rotation;
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
