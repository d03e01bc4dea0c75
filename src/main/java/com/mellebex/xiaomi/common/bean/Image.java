/*
 * Describes the photo inside an image box: an id and file name, its placed size, offset and
 * rotation, and its original size with a flag, all set through plain accessors.
 */
package com.mellebex.xiaomi.common.bean;

import java.io.Serializable;

/**
 * 图片框中的照片（imagebox 的 image 键）。
 */
public class Image implements Serializable {
	String id;
	int width;
	int height;
	int x;
	int y;
	int rotation;
	String fileName;
	/**
	 * The field is isOriginal but its accessors are isOriginal and setOriginal, so a bean-property
	 * reader sees a property named original.
	 */
	boolean isOriginal;
	/**
	 * Kept apart from width and height, so changing the placed size leaves these values as they
	 * were.
	 */
	int originalWidth;
	int originalHeight;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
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

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isOriginal() {
		return isOriginal;
	}

	public void setOriginal(boolean isOriginal) {
		this.isOriginal = isOriginal;
	}

	public int getOriginalWidth() {
		return originalWidth;
	}

	public void setOriginalWidth(int originalWidth) {
		this.originalWidth = originalWidth;
	}

	public int getOriginalHeight() {
		return originalHeight;
	}

	public void setOriginalHeight(int originalHeight) {
		this.originalHeight = originalHeight;
	}
}
