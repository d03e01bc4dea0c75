package com.mellebex.xiaomi.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix

/**
 * Bitmap decoding at a chosen size, and the local files of downloaded resources.
 */
object ImageUtil {

    /** How far to shrink while decoding: a fixed sample size, or a target width and height. */
    class Config private constructor(val sampleSize: Int, val width: Int, val height: Int) {
        companion object {
            fun create(sampleSize: Int) = Config(sampleSize, 0, 0)
            /**
             * With a target size, decodeFile takes the width and height path and never reads this
             * sample size.
             */
            fun create(width: Int, height: Int) = Config(1, width, height)
        }
    }

    /** Where a resource downloaded from src is kept: the service saves it under the MD5 of its URL. */
    fun getResourceFilePath(context: Context, src: String, type: String): String =
        "${context.filesDir.absolutePath}/mimo/resource/$type/${CommonUtils.stringToMd5(src)}"

    /**
     * Both width and height must be positive to decode to a size. Otherwise the sample size is
     * used: 2 halves each side and keeps a quarter of the pixels.
     */
    fun decodeFile(path: String, config: Config): Bitmap? =
        if (config.width > 0 && config.height > 0) CommonUtils.decodeFile(path, config.width, config.height)
        else CommonUtils.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = config.sampleSize })

    /** Decodes and turns the bitmap upright by the photo's EXIF orientation. */
    fun decodeFileAfterRotate(path: String, config: Config): Bitmap? {
        val bitmap = decodeFile(path, config) ?: return null
        val angle = FileUtil.exifRotateAngle(path)
        // An upright photo is returned as decoded, without a copy.
        if (angle == 0) return bitmap
        val matrix = Matrix().apply { postRotate(angle.toFloat()) }
        // Makes a new, filtered bitmap. For 90 and 270 the width and height are swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
