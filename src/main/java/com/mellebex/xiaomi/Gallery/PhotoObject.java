/*
 * Holds one photo's location, hashes and pixel sizes, and keeps download metadata as JSON text.
 * The JSON constructor takes the sha1 and original size from the given object and derives md5 from
 * the sha1 text. The Uri-only constructor hashes the file bytes instead. Both constructors decode
 * the image at getFilePath only to measure it, fall back to zero sizes when decoding yields no
 * bitmap, and recycle the bitmap once it has been measured.
 */
package com.mellebex.xiaomi.Gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.mellebex.xiaomi.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoObject implements Serializable {
    private String uri;
    private String sha1;
    private String md5;
    private int originWidth;
    private int originHeight;
    private int width;
    private int height;
    /**
     * Stored as text because org.json's JSONObject does not implement Serializable, so this field
     * keeps the class serializable.
     */
    private String downloadInfo;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getSha1() {
        return sha1;
    }

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getOriginWidth() {
        return originWidth;
    }

    public void setOriginWidth(int originWidth) {
        this.originWidth = originWidth;
    }

    public int getOriginHeight() {
        return originHeight;
    }

    public void setOriginHeight(int originHeight) {
        this.originHeight = originHeight;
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

    public JSONObject getDownloadInfo() {
        try {
            // A null stored string gives an empty object and a malformed one ends in the catch,
            // so callers always get an object, possibly an empty one.
            if (this.downloadInfo == null) return new JSONObject();
            return new JSONObject(this.downloadInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JSONObject();
    }

    public void setDownloadInfo(JSONObject downloadInfo) {
        // A null argument throws NullPointerException here.
        this.downloadInfo =  downloadInfo.toString();
    }

    /**
     * A JSONException, such as a missing sha1 or origin_width key, is printed; fields assigned
     * before it keep their values and the rest stay at defaults.
     */
    public PhotoObject(Context context, JSONObject json_photo_object, Uri photo_object_uri) {
        try {
            this.uri = photo_object_uri.toString();
            this.sha1 = json_photo_object.getString("sha1");
            this.md5 = calculateMD5WithSha1();
            this.originWidth = json_photo_object.getInt("origin_width");
            this.originHeight = json_photo_object.getInt("origin_height");
            // Provisional displayed size; each branch below overwrites it from the decoded bitmap
            // or with zero.
            this.width = originWidth;
            this.height = originHeight;
            if (json_photo_object.has("origin_download_info")) {
                Bitmap bitmap = getBitmap(context);
                if (bitmap != null) {
                    int angle = FileUtil.exifRotateAngle(this.getFilePath(context));
                    // For an EXIF angle of 90 or 270 the stored pixels lie sideways, so the
                    // decoded width and height are swapped to give the displayed shape.
                    if (angle == 90 || angle == 270) {
                        this.width = bitmap.getHeight();
                        this.height = bitmap.getWidth();
                    } else {
                        this.width = bitmap.getWidth();
                        this.height = bitmap.getHeight();
                    }
                    // The bitmap is only needed for its size, so its pixel memory is released at
                    // once.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                        System.gc();
                    }
                } else {
                    this.width = 0;
                    this.height = 0;
                }
                // Swaps the original size when its orientation disagrees with the measured one:
                // origin 3000x4000 with a measured 800x600 becomes 4000x3000, and the JSON is
                // updated to match. Equal sides or a null bitmap (0x0) never trigger a swap.
                if ((this.width > this.height && this.originWidth < this.originHeight) || (this.width < this.height && this.originWidth > this.originHeight)) {
                    this.originHeight = json_photo_object.getInt("origin_width");
                    this.originWidth = json_photo_object.getInt("origin_height");
                    json_photo_object.put("origin_width", originWidth);
                    json_photo_object.put("origin_height", originHeight);
                }
                // The whole input object, including sha1 and any corrected sizes, becomes the
                // download info.
                setDownloadInfo(json_photo_object);
            } else {
                // Without origin_download_info the JSON sizes are ignored and both original and
                // displayed size come from the decoded file.
                this.downloadInfo = new JSONObject().toString();
                Bitmap bitmap = getBitmap(context);
                if (bitmap != null) {
                    this.width = bitmap.getWidth();
                    this.height = bitmap.getHeight();
                    this.originWidth = bitmap.getWidth();
                    this.originHeight = bitmap.getHeight();
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                        System.gc();
                    }
                } else {
                    this.width = 0;
                    this.height = 0;
                    this.originWidth = 0;
                    this.originHeight = 0;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public PhotoObject(Context context, Uri photo_object_uri) {
        this.uri = photo_object_uri.toString();
        this.sha1 = "";
        // Unlike the JSON constructor, md5 here hashes the file bytes and uses the dashed format
        // from calculateMD5WithFile.
        this.md5 = calculateMD5WithFile(context);
        Bitmap bitmap = getBitmap(context);
        if (bitmap != null) {
            this.width = bitmap.getWidth();
            this.height = bitmap.getHeight();
            this.originWidth = bitmap.getWidth();
            this.originHeight = bitmap.getHeight();
        } else {
            this.width = 0;
            this.height = 0;
            this.originWidth = 0;
            this.originHeight = 0;
        }
        this.downloadInfo = new JSONObject().toString();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
    }

    /**
     * When the path contains "/raw/", returns the text after its first occurrence:
     * "/external/raw//storage/0/a.jpg" gives "/storage/0/a.jpg".
     */
    public String getFilePath(Context context) {
        Uri uri = Uri.parse(this.uri);
        if (uri.getPath().contains("/raw/")) {
            return uri.getPath().split("/raw/")[1];
        }
        return uri.getPath();
    }

    public File getFile(Context context) {
        String path = getFilePath(context);
        File file = new File(path);
        return file;
    }

    private Bitmap getBitmap(Context context) {
        String path = getFilePath(context);
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
        // which callers turn into zero sizes.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap;
    }

    /**
     * Hashes the sha1 string's bytes in the platform default charset, not the image, giving 32
     * lowercase hex digits; an empty sha1 or a missing MD5 algorithm gives "".
     */
    public String calculateMD5WithSha1() {
        if (TextUtils.isEmpty(sha1)) {
            return "";
        }
        String md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(sha1.getBytes());
            StringBuilder stringBuilder = new StringBuilder();
            //自行避免高字节 && 自行避免单个Bit长度时，输出长度不足
            for (byte b : digest) {
                // A byte of -1 becomes 255, giving "ff"; 10 gives "a", padded to "0a".
                int nHex = 0x00ff & b;
                String sHex = Integer.toHexString(nHex);
                if (sHex.length() == 1) sHex = "0" + sHex;
                stringBuilder.append(sHex);
            }
            md5 = stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    public String calculateMD5WithFile(Context context) {
        File file = this.getFile(context);
        // A missing path or a non-regular file gives "", while a failure during hashing returns
        // null.
        if (file == null || !file.isFile() || !file.exists()) return "";
        FileInputStream inputStream = null;
        String md5 = null;
        try {
            inputStream = new FileInputStream(file);
            // Maps the whole file read-only and feeds it to the digest in one update rather than
            // reading it in chunks.
            MappedByteBuffer byteBuffer = inputStream.getChannel().map(FileChannel.MapMode.READ_ONLY,
                    0, file.length());
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            md5Digest.update(byteBuffer);

            // BigInteger drops leading zeros, so a digest starting 0x00 0x1f prints only 30 digits
            // and the loop below prepends two zeros.
            String md5Temp = new BigInteger(1, md5Digest.digest()).toString(16);

            if (md5Temp.length() < 32) {
                String temp = "";
                for (int a = 0; a < 32 - md5Temp.length(); a++) {
                    temp += "0";
                }
                md5Temp = temp + md5Temp;
            }

            // Splits the 32 digits into 8-4-4-4-12 groups, e.g. "0123456789abcdef0123456789abcdef"
            // becomes "01234567-89ab-cdef-0123-456789abcdef".
            md5 = md5Temp.substring(0, 8) + "-" +
                    md5Temp.substring(8, 12) + "-" +
                    md5Temp.substring(12, 16) + "-" +
                    md5Temp.substring(16, 20) + "-" +
                    md5Temp.substring(20, 32);

            String fileMD5NULL = "D41D8CD9-8F00-B204-E980-0998ECF8427E";
            if (!md5.equals(fileMD5NULL.toLowerCase())) {
                md5.equals(fileMD5NULL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return md5;
    }
}
