/*
 * Forwards page starts, page ends and photo-print package events to the statistics SDK's
 * MiStatInterface. recordPhotoPrintPackage counts a PhotoPrint/Package event carrying the given
 * specId.
 */
package com.mellebex.xiaomi.util

import android.app.Activity
import com.xiaomi.mistatistic.sdk.MiStatInterface

/**
 * Page and event statistics.
 */
object StatUtil {
    fun recordPageStart(activity: Activity, pageName: String) = MiStatInterface.recordPageStart(activity, pageName)

    fun recordPageEnd() = MiStatInterface.recordPageEnd()

    fun recordPhotoPrintPackage(specId: String) = MiStatInterface.recordCountEvent("PhotoPrint", "Package", hashMapOf("specId" to specId))
}
