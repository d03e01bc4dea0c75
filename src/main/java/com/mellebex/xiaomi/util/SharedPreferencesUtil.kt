/*
 * Reads and writes the app's preferences through the application instance, so none of the
 * accessors needs a Context. Every typed accessor uses the "data" file, and only getValue can read
 * another file. Writes use apply, which changes the in-memory value at once and saves to disk
 * later.
 */
package com.mellebex.xiaomi.util

import android.content.Context
import android.content.SharedPreferences
import com.mellebex.xiaomi.app.MimoApplication

/**
 * The app's stored settings; the user values live in the "data" file, where the screens also
 * write token, uid and isFirst.
 */
object SharedPreferencesUtil {
    const val TYPE_STRING = 0
    const val TYPE_INT = 1
    const val TYPE_BOOLEAN = 2

    /**
     * The default "data" is the file that all the typed accessors share.
     */
    private fun sp(file: String = "data"): SharedPreferences =
        MimoApplication.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE)

    /** The stored value of key in file: "", 0 or false when absent. */
    fun getValue(file: String, type: Int, key: String): Any? = when (type) {
        TYPE_STRING -> sp(file).getString(key, "")
        TYPE_INT -> sp(file).getInt(key, 0)
        TYPE_BOOLEAN -> sp(file).getBoolean(key, false)
        else -> null
    }

    fun getUid(): String = sp().getString("uid", "")!!

    /**
     * Gives the same value as getUid(). The JvmName keeps this getter's JVM name from clashing
     * with getUid().
     */
    val uid: String
        @JvmName("uidValue") get() = getUid()

    var openId: String
        get() = sp().getString("openId", "")!!
        set(value) = sp().edit().putString("openId", value).apply()

    fun setXiaomiId(xiaomiId: String) = sp().edit().putString("xiaomiId", xiaomiId).apply()

    /**
     * Defaults to "0" rather than "" when nothing is stored.
     */
    val galleryCloudVersion: String
        get() = sp().getString("galleryCloudVersion", "0")!!

    /**
     * The default is the text of an empty JSON array.
     */
    fun getShareRules(): String = sp().getString("shareRules", "[]")!!

    fun getPhotoPrintMinPages(): Int = sp().getInt("photoPrintMinPages", 0)

    /**
     * Defaults to 1, unlike the other ints here, which default to 0.
     */
    fun getPhotoPrintPurchaseRule(): Int = sp().getInt("photoPrintPurchaseRule", 1)

    fun isShowPhotoPrintCropAlert(): Boolean = sp().getBoolean("showPhotoPrintCropAlert", true)

    fun setIsShowPhotoPrintCropAlert(show: Boolean) = sp().edit().putBoolean("showPhotoPrintCropAlert", show).apply()

    /**
     * Keeps one flag per product type; prodType "book" reads key enableDownloadInfo_book, and an
     * unset key gives false.
     */
    fun isProductEnableDownloadInfo(prodType: String): Boolean = sp().getBoolean("enableDownloadInfo_$prodType", false)
}
