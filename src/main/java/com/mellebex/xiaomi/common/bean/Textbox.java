/*
 * Holds one text box from the page JSON: the text and its style (size in pt, colour, font id,
 * alignment, spacing, leading, opacity), line and length limits, lock flag, name, index, geometry
 * and border. Values are stored as given, and no setter checks ranges or limits.
 */
package com.mellebex.xiaomi.common.bean;

import java.io.Serializable;

/**
 * 页面 JSON 中的文字框（textbox_list 的元素），字段名即 JSON 键。
 */
public class Textbox implements Serializable {
	/**
	 * content is null when the key is absent, and unset ints read as zero, so an absent opacity
	 * cannot be told apart from 0.
	 */
	String content;
	int pt;
	String color;
	String font_id;
	/**
	 * max_line and max_length are only stored here; content is not cut to fit them.
	 */
	int max_line;
	int max_length;
	/**
	 * align stays a string here, whereas ImagePage.TextBox turns the same key into 0, 1 or 2.
	 */
	String align;
	int space;
	int leading;
	int opacity;
	boolean is_lock;
	String name;
	int index;
	/**
	 * Geometry is double while pt, space, leading and opacity are ints, so the type settings hold
	 * whole numbers only.
	 */
	double width;
	double height;
	double x;
	double y;
	int rotation;
	int border_width;
	String border_color;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getPt() {
		return pt;
	}

	public void setPt(int pt) {
		this.pt = pt;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getFont_id() {
		return font_id;
	}

	public void setFont_id(String font_id) {
		this.font_id = font_id;
	}

	public int getMax_line() {
		return max_line;
	}

	public void setMax_line(int max_line) {
		this.max_line = max_line;
	}

	public int getMax_length() {
		return max_length;
	}

	public void setMax_length(int max_length) {
		this.max_length = max_length;
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public int getSpace() {
		return space;
	}

	public void setSpace(int space) {
		this.space = space;
	}

	public int getLeading() {
		return leading;
	}

	public void setLeading(int leading) {
		this.leading = leading;
	}

	public int getOpacity() {
		return opacity;
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	public boolean getIs_lock() {
		return is_lock;
	}

	public void setIs_lock(boolean is_lock) {
		this.is_lock = is_lock;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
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

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public int getBorder_width() {
		return border_width;
	}

	public void setBorder_width(int border_width) {
		this.border_width = border_width;
	}

	public String getBorder_color() {
		return border_color;
	}

	public void setBorder_color(String border_color) {
		this.border_color = border_color;
	}
}
