/*
 * Holds the front and back bitmaps of one page and owns them. Setting a side recycles the bitmap
 * it replaces, so a bitmap must not be drawn after another one has been set for the same side.
 */
package com.mellebex.xiaomi.widget.CurlView;

import android.graphics.Bitmap;

/**
 * 翻页中的一张纸：正面（side 1）和背面（side 2）各一张贴图，由 CurlView.PageProvider 填入。
 */
public class CurlPage {
    public static final int SIDE_FRONT = 1;
    public static final int SIDE_BACK = 2;

    private Bitmap front;
    private Bitmap back;

    /** 设置一面的贴图；换下的旧贴图随即回收 */
    public void setTexture(Bitmap texture, int side) {
        // Any side other than SIDE_BACK is treated as the front.
        Bitmap old = side == SIDE_BACK ? back : front;
        if (old != null && old != texture && !old.isRecycled()) {
            old.recycle();
        }
        if (side == SIDE_BACK) {
            back = texture;
        } else {
            front = texture;
        }
    }
}
