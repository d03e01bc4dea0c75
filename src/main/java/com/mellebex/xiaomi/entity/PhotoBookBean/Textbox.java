/*
 * Holds one text box: its content and style (size, colour, font, line and length limits,
 * alignment, spacing, leading, opacity) plus lock flag, name, layer index, geometry and border.
 * Content, size, colour, alignment and geometry have getters and setters, while font_id, space,
 * leading, opacity, name and index are set-only.
 */
package com.mellebex.xiaomi.entity.PhotoBookBean;

import java.io.Serializable;

/**
 * 页面上的文字框；字段名即页面 JSON 的键（Gson 读写）。
 */
public class Textbox implements Serializable {
    String content;
    /**
     * Boxed Integer, unlike the other int fields, so it can be null; assigning getPt() to an int
     * then throws NullPointerException.
     */
    Integer pt;
    String color;
    String font_id;
    /**
     * max_line and max_length have no accessors here, and nothing in this class enforces them on
     * content.
     */
    int max_line;
    int max_length;
    String align;
    int space;
    int leading;
    int opacity;
    boolean is_lock;
    String name;
    int index;
    double width;
    double height;
    double x;
    double y;
    double rotation;
    int border_width;
    String border_color;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getPt() {
        return pt;
    }

    public void setPt(Integer pt) {
        this.pt = pt;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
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

    public void setFont_id(String font_id) {
        this.font_id = font_id;
    }

    public void setSpace(int space) {
        this.space = space;
    }

    public void setLeading(int leading) {
        this.leading = leading;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        // Leaves out font, spacing, leading, opacity, limits, lock, name, index and border; a null
        // size prints as pt=null, as in Textbox{content='Hi', pt=null, ...}.
        return "Textbox{content='" + content + "', pt=" + pt + ", color='" + color + "', align='" + align
                + "', x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + ", rotation=" + rotation + "}";
    }
}
