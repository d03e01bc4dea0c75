/*
 * Plain mutable holder for one placed photo: every field has a getter and a setter, and nothing
 * checks or relates the values. Drawn position and size are floats, while rotation and the source
 * pixel size are ints.
 */
package com.mellebex.xiaomi.entity.PhotoBookBean;

import java.io.Serializable;

/**
 * 放在图片框中的照片：文件、md5、在框内的位置和大小、旋转角度、原图像素尺寸；字段名即页面 JSON 的键。
 */
public class Image implements Serializable {
    String id;
    float width;
    float height;
    float x;
    float y;
    int rotation;
    String fileName;
    /**
     * The accessors are isOriginal and setOriginal, the bean pair for a property named original,
     * while the field itself keeps the name isOriginal.
     */
    boolean isOriginal;
    /**
     * Whole pixels; no scale factor is stored, so an image width of 200 over an originalWidth of
     * 4000 gives 0.05 only where a caller works it out.
     */
    int originalWidth;
    int originalHeight;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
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
