/*
 * Holds face rectangles detected on an image of originalWidth by originalHeight and maps them in
 * place onto a shown image size and rotation. resetByImageInfo scales every rect from the original
 * size to the target size, then hands off to resetByRotateAngle, which turns each rect about the
 * image for 90, 180 or 270 degrees. Both change the AFD_FSDKFace objects in faceList, so repeated
 * calls compound.
 */
package com.mellebex.xiaomi.common

import android.graphics.Rect
import com.arcsoft.facedetection.AFD_FSDKFace

class FaceInfo(var originalWidth: Int, var originalHeight: Int, val faceList: ArrayList<AFD_FSDKFace>) {

    var src:String? = null

    var targetWidth = originalWidth
    var targetHeight = originalHeight

    fun resetByImageInfo(width: Float, height: Float, angle: Int) {
        if (width <= 0f || height <= 0f) {
            return
        }

        // For 90 or 270 the given size is already turned, so it is swapped back to the unrotated
        // frame before scaling.
        if (angle == 90 || angle == 270) {
            //Swap target width and height
            targetWidth = height.toInt()
            targetHeight = width.toInt()
        } else {
            targetWidth = width.toInt()
            targetHeight = height.toInt()
        }

        // Example: original 640x480, given 960x1280 at 90 gives target 1280x960 and both scales
        // 2.0, so a rect left of 100 becomes 200.
        val widthScale = targetWidth.toFloat() / originalWidth
        val heightScale = targetHeight.toFloat() / originalHeight

        for (item in faceList) {
            item.rect.left = (item.rect.left * widthScale).toInt()
            item.rect.right = (item.rect.right * widthScale).toInt()
            item.rect.top = (item.rect.top * heightScale).toInt()
            item.rect.bottom = (item.rect.bottom * heightScale).toInt()
        }

        resetByRotateAngle(angle)
    }

    fun resetByRotateAngle(angle: Int) {
        for (item in faceList) {
            val origin = Rect(item.rect)
            // Any other angle leaves the rect as it is.
            when (angle) {
                90 -> {
                    // With target height 960, rect (200,100,400,300) becomes (660,200,860,400).
                    item.rect.left = targetHeight - origin.bottom
                    item.rect.right = targetHeight - origin.top
                    item.rect.top = origin.left
                    item.rect.bottom = origin.right
                }

                180 -> {
                    item.rect.left = targetWidth - origin.right
                    item.rect.right = targetWidth - origin.left
                    item.rect.top = targetHeight - origin.bottom
                    item.rect.bottom = targetHeight - origin.top
                }

                270 -> {
                    item.rect.left = origin.top
                    item.rect.right = origin.bottom
                    item.rect.top = targetWidth - origin.right
                    item.rect.bottom = targetWidth - origin.left
                }
            }
        }
        // Runs once per call, whatever the number of faces.
        if (angle == 90 || angle == 270) {
            swapWidthAndHeight()
        }
    }

    private fun swapWidthAndHeight() {
        val temp = originalWidth
        originalWidth = originalHeight
        originalHeight = temp
    }
}
