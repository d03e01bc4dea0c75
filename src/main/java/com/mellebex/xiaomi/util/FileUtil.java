package com.mellebex.xiaomi.util;

import android.content.Context;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

/**
 * File helpers: the EXIF rotation of a photo and the app's storage folder.
 */
public class FileUtil {

    /** The clockwise rotation the photo's EXIF orientation asks for: 0, 90, 180 or 270. */
    public static int exifRotateAngle(String path) {
        try {
            // A photo without the tag reads as normal and gives 0. Flipped and transposed
            // orientations also give 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            // An unreadable file gives 0, which leaves the photo as decoded.
            e.printStackTrace();
        }
        return 0;
    }

    /** Creates the app's storage folder when missing and returns its path. */
    public static String setMkdir(Context context) {
        String dir = Constants.getStoreDir(context);
        // mkdirs also creates missing parent folders. When the folder already exists it returns
        // false, which is not treated as an error here.
        new File(dir).mkdirs();
        return dir;
    }
}
