/*
 * Holds one box's layout on a page and the photo placed in it, in design units, and turns both
 * into JSON and back. Placing a photo goes through setImage or setImageForPhotoPrintV1: decodeSize
 * gets the photo's pixel size, ImageObject.setPhoto records the file, and fillBox scales the photo
 * to cover the box and centres it. The preview methods decode the file with decodeForPreview and
 * draw it with a Matrix onto a white bitmap at PREVIEW_SCALE pixels per unit. They then recycle
 * the decoded photo.
 */
package com.mellebex.xiaomi.BaseWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.mellebex.xiaomi.Gallery.PhotoObject;
import com.mellebex.xiaomi.util.FileUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片框（冲印、台历共用）：x、y、width、height 为框在页上的位置与大小（设计单位，冲印为毫米），
 * image 为框内的照片，其 x、y 是照片左上角相对框左上角的偏移，width、height 是照片显示的大小。
 * V1（老冲印）：照片按原始像素方向摆放，rotation 绕照片中心旋转。
 * V2（新冲印、台历）：照片先按 EXIF 摆正再转 rotation，摆放的宽高是转后的宽高。
 */
public class ImageBox {

    /** 预览图每设计单位的像素数，与 Photoprint 画整页时的 10 倍相同 */
    private static final float PREVIEW_SCALE = 10f;

    private float x;
    private float y;
    private float width;
    private float height;
    private float rotation;
    /**
     * Never null: each constructor sets it, using an empty ImageObject when the JSON has no image.
     */
    private ImageObject image;

    /**
     * 由模板或已保存的数据构建；模板中的框没有 image，这时框内为空照片（fileName、id 为 ""）
     */
    public ImageBox(JSONObject jsonObject) throws JSONException {
        // x, y, width and height are required and throw JSONException when missing; rotation
        // defaults to 0.
        this.x = (float) jsonObject.getDouble("x");
        this.y = (float) jsonObject.getDouble("y");
        this.width = (float) jsonObject.getDouble("width");
        this.height = (float) jsonObject.getDouble("height");
        this.rotation = (float) jsonObject.optDouble("rotation", 0);
        JSONObject imageJson = jsonObject.optJSONObject("image");
        this.image = imageJson != null ? new ImageObject(imageJson) : new ImageObject();
    }

    /** 深复制，照片对象也复制一份 */
    public ImageBox(ImageBox imageBox) {
        this.x = imageBox.x;
        this.y = imageBox.y;
        this.width = imageBox.width;
        this.height = imageBox.height;
        this.rotation = imageBox.rotation;
        // The copy gets its own ImageObject, so moving the photo in the copy leaves the source box
        // unchanged.
        this.image = new ImageObject(imageBox.image);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getRotation() {
        return rotation;
    }

    public ImageObject getImage() {
        return image;
    }

    /**
     * A JSONException is printed and the object built so far is returned, so the result may lack
     * the later keys.
     */
    public JSONObject createJsonImageBox() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("x", x);
            jsonObject.put("y", y);
            jsonObject.put("width", width);
            jsonObject.put("height", height);
            jsonObject.put("rotation", rotation);
            jsonObject.put("image", image.createJsonImageObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /** 框内照片文件是否还在 */
    public boolean checkImageExist() {
        return !image.fileName.isEmpty() && new File(image.fileName).exists();
    }

    /** 老冲印：照片不按 EXIF 摆正，旋转角度绕照片中心 */
    public void setImageForPhotoPrintV1(Context context, PhotoObject photoObject) {
        String path = photoObject.getFilePath(context);
        // Pixel size without EXIF, because V1 places the photo in its raw pixel orientation;
        // colour balance is always off here.
        int[] size = decodeSize(path, photoObject, false);
        image.setPhoto(photoObject, path, false);
        image.rotation = 0;
        fillBox(size[0], size[1]);
    }

    /** 新冲印：同 setImage */
    public void setImageForPhotoPrintV2(Context context, PhotoObject photoObject, boolean isColorBalance) {
        setImage(context, photoObject, isColorBalance);
    }

    /** 放入照片：按 EXIF 摆正后铺满框并居中，rotation 归零 */
    public void setImage(Context context, PhotoObject photoObject, boolean isColorBalance) {
        String path = photoObject.getFilePath(context);
        int[] size = decodeSize(path, photoObject, true);
        image.setPhoto(photoObject, path, isColorBalance);
        // Resets any earlier rotation, so the new photo starts without a user turn.
        image.rotation = 0;
        fillBox(size[0], size[1]);
    }

    public Bitmap drawImageBoxPreviewForPhotoPrintV1() {
        Bitmap photo = decodeForPreview(false);
        if (photo == null) return null;
        Bitmap preview = createPreviewCanvasBitmap();
        Matrix matrix = new Matrix();
        // s maps the decoded bitmap's width onto the placed width, so a bitmap shrunk by
        // inSampleSize still fills the same space. The order matters: scale, move to image.x and
        // image.y, then rotate about the photo's centre in preview pixels, a point known only
        // after the move.
        float s = image.width * PREVIEW_SCALE / photo.getWidth();
        matrix.postScale(s, s);
        matrix.postTranslate(image.x * PREVIEW_SCALE, image.y * PREVIEW_SCALE);
        matrix.postRotate(image.rotation, (image.x + image.width / 2) * PREVIEW_SCALE,
                (image.y + image.height / 2) * PREVIEW_SCALE);
        new Canvas(preview).drawBitmap(photo, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        photo.recycle();
        return preview;
    }

    public Bitmap drawImageBoxPreviewForPhotoPrintV2() {
        Bitmap photo = decodeForPreview(true);
        if (photo == null) return null;
        Bitmap preview = createPreviewCanvasBitmap();
        Matrix matrix = new Matrix();
        // No rotation here: decodeForPreview has already turned the pixels by EXIF plus
        // image.rotation, and the placed width is the width after the turn.
        float s = image.width * PREVIEW_SCALE / photo.getWidth();
        matrix.postScale(s, s);
        matrix.postTranslate(image.x * PREVIEW_SCALE, image.y * PREVIEW_SCALE);
        new Canvas(preview).drawBitmap(photo, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        photo.recycle();
        return preview;
    }

    private Bitmap createPreviewCanvasBitmap() {
        // Box size in preview pixels, e.g. 102×152 units gives 1020×1520. Each side is at least 1
        // pixel, since Bitmap.createBitmap rejects a zero size. Any part of the photo outside the
        // box is cut off by this canvas.
        Bitmap preview = Bitmap.createBitmap(Math.max(1, (int) (width * PREVIEW_SCALE)),
                Math.max(1, (int) (height * PREVIEW_SCALE)), Bitmap.Config.RGB_565);
        preview.eraseColor(Color.WHITE);
        return preview;
    }

    /**
     * 照片铺满框（cover）并居中，照片宽高比取 photoWidth/photoHeight；没有尺寸时照片与框同大
     */
    private void fillBox(int photoWidth, int photoHeight) {
        float newWidth = width;
        float newHeight = height;
        // A zero or negative size, from no readable file and no recorded size, makes the photo the
        // same size as the box.
        if (photoWidth > 0 && photoHeight > 0) {
            // Cover fit: the side that is relatively too long overflows. Example: a box of 100×150
            // (ratio 0.67) and a photo of 4000×3000 (1.33) take the first branch. newWidth = 4000
            // × 150/3000 = 200 and the height stays 150, so image.x = (100−200)/2 = −50 and
            // image.y = 0.
            if ((float) photoWidth / photoHeight > width / height) {
                newWidth = photoWidth * (height / photoHeight);
            } else {
                newHeight = photoHeight * (width / photoWidth);
            }
        }
        image.x = (width - newWidth) / 2;
        image.y = (height - newHeight) / 2;
        image.width = newWidth;
        image.height = newHeight;
    }

    /** 照片文件的像素宽高（upright 时按 EXIF 摆正）；读不到文件时用 PhotoObject 记下的宽高 */
    private static int[] decodeSize(String path, PhotoObject photoObject, boolean upright) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            // The recorded size is used as is, with no EXIF swap.
            return new int[]{photoObject.getWidth(), photoObject.getHeight()};
        }
        int angle = upright ? FileUtil.exifRotateAngle(path) : 0;
        // A 90° or 270° turn swaps width and height, so a 4000×3000 file tagged 90 counts as
        // 3000×4000.
        if (angle == 90 || angle == 270) {
            return new int[]{options.outHeight, options.outWidth};
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * 解码照片，大小不小于它在预览图上的大小；upright 时先按 EXIF 摆正，再转 image.rotation
     */
    private Bitmap decodeForPreview(boolean upright) {
        // No photo, an unreadable file or a failed decode all give null, and the preview methods
        // then return null.
        if (image.fileName.isEmpty()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.fileName, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        // target is the larger placed side in preview pixels. The sample size doubles while the
        // short side, divided by the next sample size, still reaches it. Example: a 4000×3000 file
        // placed at 100×75 gives a target of 1000. 3000/2 = 1500 ≥ 1000, so sampleSize becomes 2;
        // 3000/4 = 750 stops the loop, and the decode is 2000×1500.
        float target = Math.max(image.width, image.height) * PREVIEW_SCALE;
        int sampleSize = 1;
        while (Math.min(options.outWidth, options.outHeight) / (sampleSize * 2) >= target) {
            sampleSize *= 2;
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(image.fileName, decodeOptions);
        if (bitmap == null || !upright) return bitmap;
        // The EXIF angle and the user rotation add up; e.g. EXIF 90 and rotation 270 give 0, and
        // the bitmap is returned unturned.
        float angle = (FileUtil.exifRotateAngle(image.fileName) + image.rotation) % 360;
        if (angle == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The source is recycled only when createBitmap made a different object, so the returned
        // bitmap is never recycled.
        if (rotated != bitmap) bitmap.recycle();
        return rotated;
    }

    /**
     * 框内的照片：id 为照片的 md5，fileName 为本地路径（"" 表示没有照片），
     * originWidth/originHeight 为照片的原始像素宽高，用于判断打印清晰度
     */
    public static class ImageObject {
        private String id = "";
        private String fileName = "";
        /**
         * Offset and size of the placed photo in design units, relative to the box's top-left
         * corner. Right after fillBox, x and y are zero or negative, because the photo covers the
         * box.
         */
        private float x;
        private float y;
        private float width;
        private float height;
        private float rotation;
        private float originWidth;
        private float originHeight;
        private boolean colorBalance;

        ImageObject() {
        }

        ImageObject(ImageObject image) {
            this.id = image.id;
            this.fileName = image.fileName;
            this.x = image.x;
            this.y = image.y;
            this.width = image.width;
            this.height = image.height;
            this.rotation = image.rotation;
            this.originWidth = image.originWidth;
            this.originHeight = image.originHeight;
            this.colorBalance = image.colorBalance;
        }

        ImageObject(JSONObject jsonObject) {
            // Every key is optional: missing numbers read as 0 and a missing colorBalance as
            // false.
            this.id = jsonObject.optString("id");
            this.fileName = jsonObject.optString("fileName");
            this.x = (float) jsonObject.optDouble("x", 0);
            this.y = (float) jsonObject.optDouble("y", 0);
            this.width = (float) jsonObject.optDouble("width", 0);
            this.height = (float) jsonObject.optDouble("height", 0);
            this.rotation = (float) jsonObject.optDouble("rotation", 0);
            this.originWidth = (float) jsonObject.optDouble("originWidth", 0);
            this.originHeight = (float) jsonObject.optDouble("originHeight", 0);
            this.colorBalance = jsonObject.optBoolean("colorBalance");
        }

        JSONObject createJsonImageObject() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            jsonObject.put("fileName", fileName);
            jsonObject.put("x", x);
            jsonObject.put("y", y);
            jsonObject.put("width", width);
            jsonObject.put("height", height);
            jsonObject.put("rotation", rotation);
            jsonObject.put("originWidth", originWidth);
            jsonObject.put("originHeight", originHeight);
            jsonObject.put("colorBalance", colorBalance);
            return jsonObject;
        }

        /**
         * A null md5 is stored as "", keeping id non-null for JSON. Position and size are left to
         * fillBox.
         */
        private void setPhoto(PhotoObject photoObject, String path, boolean isColorBalance) {
            this.id = photoObject.getMd5() != null ? photoObject.getMd5() : "";
            this.fileName = path;
            this.originWidth = photoObject.getOriginWidth();
            this.originHeight = photoObject.getOriginHeight();
            this.colorBalance = isColorBalance;
        }

        public String getId() {
            return id;
        }

        public String getFileName() {
            return fileName;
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

        public float getRotation() {
            return rotation;
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
        }

        public float getOriginWidth() {
            return originWidth;
        }

        public float getOriginHeight() {
            return originHeight;
        }
    }
}
