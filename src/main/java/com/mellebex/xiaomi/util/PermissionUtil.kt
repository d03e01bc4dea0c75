package com.mellebex.xiaomi.util

import android.app.Activity
import android.content.pm.PackageManager

/**
 * Runtime permissions; the checks themselves are PermissionCheckUtil's.
 */
object PermissionUtil {
    /** True when the camera may be used; otherwise asks for it and returns false. */
    fun requestCameraPermission(activity: Activity, requestCode: Int): Boolean =
        PermissionCheckUtil.checkCameraPermission(activity, requestCode)

    /**
     * all is true on an empty array, so an empty result, as for a cancelled request, also counts
     * as granted.
     */
    fun isGrantAllPermissions(grantResults: IntArray): Boolean =
        grantResults.all { it == PackageManager.PERMISSION_GRANTED }
}
