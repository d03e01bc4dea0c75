/*
 * Holds one shading element's id, position, width and rotation, all read-only, plus a layer index
 * that is set-only. No height field is kept, unlike Decoration, Imagebox and Textbox.
 */
package com.mellebex.xiaomi.entity.PhotoBookBean;

import java.io.Serializable;

/**
 * 页面上的阴影（shadingbox_list 的元素）。
 */
public class Shading implements Serializable {
    String id;
    double x;
    double y;
    double width;
    double rotation;
    int index;

    public String getId() {
        return id;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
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
