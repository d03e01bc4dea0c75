/*
 * Holds one image box from the page JSON: its photo, lock flag, name, stacking index, position and
 * size, rotation, border and box id.
 */
package com.mellebex.xiaomi.common.bean;

import java.io.Serializable;

/**
 * 页面 JSON 中的图片框（imagebox_list 的元素），字段名即 JSON 键。
 */
public class Imagebox implements Serializable {
	/**
	 * Null when the box JSON has no image key, so callers test for null before reading the photo.
	 */
	Image image;
	boolean is_lock;
	String name;
	int index;
	/**
	 * These are doubles, unlike the int sizes in Front and Image, so fractional positions from the
	 * JSON are kept.
	 */
	double width;
	double height;
	double x;
	double y;
	int rotation;
	/**
	 * border_color is kept as the JSON string and border_width as an int; neither is checked here.
	 */
	int border_width;
	String border_color;
	int box_id;

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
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

	public int getBox_id() {
		return box_id;
	}

	public void setBox_id(int box_id) {
		this.box_id = box_id;
	}
}
