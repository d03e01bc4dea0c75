/*
 * Carries one decoration placed on a page: its position, size, rotation, stacking index, lock
 * flag, name and source, read and written through plain accessors. The fields are package-private,
 * so classes in this package can also reach them without the setters.
 */
package com.mellebex.xiaomi.common.bean;

import java.io.Serializable;

/**
 * 页面 JSON 中的装饰素材（decoration_list 的元素）。
 */
public class Decoration implements Serializable {
	String decoration_id;
	/**
	 * These are integers, while Imagebox and Textbox hold their geometry as doubles, so a
	 * decoration cannot store fractional positions or sizes.
	 */
	int height;
	int width;
	int x;
	int y;
	int index;
	boolean locked;
	String name;
	int rotation;
	String src;

	public String getDecoration_id() {
		return decoration_id;
	}

	public void setDecoration_id(String decoration_id) {
		this.decoration_id = decoration_id;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean getLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}
}
