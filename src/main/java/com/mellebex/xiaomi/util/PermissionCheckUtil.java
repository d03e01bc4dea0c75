/*
 * Checks camera and external-storage permissions and asks for any that are missing. Each method
 * returns true when all its permissions are held. Otherwise it requests its whole set with the
 * caller's requestCode, including ones already granted, and returns false, so the answer comes
 * later through the activity's onRequestPermissionsResult.
 */
package com.mellebex.xiaomi.util;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

public class PermissionCheckUtil {

    public static boolean checkCameraAndExternalStoragePermission(Activity activity, int requestCode) {
        // Runtime permission checks exist from API 23; below it permissions are granted at
        // install, so the method returns true. A result of -1 is PackageManager.PERMISSION_DENIED.
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity.checkSelfPermission(Manifest.permission.CAMERA) == -1
                    || activity.checkSelfPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE) == -1
                    || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == -1) {
                activity.requestPermissions(new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, requestCode);
                return false;
            }
        }
        return true;
    }

    public static boolean checkCameraPermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity.checkSelfPermission(Manifest.permission.CAMERA) == -1) {
                activity.requestPermissions(new String[]{
                        Manifest.permission.CAMERA
                }, requestCode);
                return false;
            }
        }
        return true;
    }

    public static boolean checkExternalStoragePermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity.checkSelfPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE) == -1
                    || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == -1) {
                activity.requestPermissions(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, requestCode);
                return false;
            }
        }
        return true;
    }
}
