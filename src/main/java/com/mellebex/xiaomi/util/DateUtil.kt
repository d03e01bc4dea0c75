/*
 * Converts between epoch-millisecond timestamps and "yyyy-MM-dd HH:mm:ss" strings through one
 * shared formatter.
 */
package com.mellebex.xiaomi.util

import android.annotation.SuppressLint

import java.text.SimpleDateFormat

object DateUtil {

    /**
     * Every method shares this formatter, which uses the device's default locale and time zone;
     * parsing text that doesn't match the pattern throws ParseException.
     */
    @SuppressLint("SimpleDateFormat")
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    /**
     * @return 返回当前时间戳
     */
    fun getTimeStamp(): Long = System.currentTimeMillis()

    /**
     * @return 返回当前时间字符串（yyyy-MM-dd HH:mm:ss）
     */
    fun getCurrentTime(): String = sdf.format(System.currentTimeMillis())

    /**
     * 时间戳转字符串时间
     */
    fun timeStampToTime(timeStamp: Long): String = sdf.format(timeStamp)

    /**
     * 字符串时间转时间戳
     */
    fun timeToTimeStamp(time: String): Long = sdf.parse(time).time
}
