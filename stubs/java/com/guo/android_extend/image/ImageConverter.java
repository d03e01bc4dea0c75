// Stand-in for ImageConverter (com.guo.android_extend.image), which no registry serves (the original is native
// code for Android devices only): converts a Bitmap to NV21 bytes (full Y plane, then one V,U pair per 2x2
// block, the block's average), in Java.
package com.guo.android_extend.image;

import android.graphics.Bitmap;

public class ImageConverter {
    public static final int CP_PAF_NV21 = 0x802;

    private int width;
    private int height;

    public boolean initial(int width, int height, int format) {
        if (format != CP_PAF_NV21 || width <= 0 || height <= 0 || width % 2 != 0 || height % 2 != 0) {
            return false;
        }
        this.width = width;
        this.height = height;
        return true;
    }

    public boolean convert(Bitmap bitmap, byte[] data) {
        if (width == 0 || bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height
                || data == null || data.length < width * height * 3 / 2) {
            return false;
        }
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        for (int i = 0; i < argb.length; i++) {
            int r = (argb[i] >> 16) & 0xff, g = (argb[i] >> 8) & 0xff, b = argb[i] & 0xff;
            data[i] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
        }
        int uv = width * height;
        for (int y = 0; y < height; y += 2) {
            for (int x = 0; x < width; x += 2) {
                int r = 0, g = 0, b = 0;
                for (int p : new int[]{y * width + x, y * width + x + 1, (y + 1) * width + x, (y + 1) * width + x + 1}) {
                    r += (argb[p] >> 16) & 0xff;
                    g += (argb[p] >> 8) & 0xff;
                    b += argb[p] & 0xff;
                }
                r /= 4;
                g /= 4;
                b /= 4;
                data[uv++] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                data[uv++] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
            }
        }
        return true;
    }

    public void destroy() {
        width = 0;
        height = 0;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }
}
