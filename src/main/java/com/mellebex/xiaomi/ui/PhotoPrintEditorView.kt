/*
 * Shows one photo inside a white, bordered editing area and lets the user drag it with one finger
 * and pinch-zoom it with two, storing the photo's position and size on the first ImageBox of the
 * loaded design. reloadViewAsPhotoPrint must run first, because it sets the box list, the
 * design-to-view factor containerScale, the bitmap and its starting matrix, which every later step
 * reads. Touch handling and rotatePhoto change photoMatrix, and updateCurrentImageBox turns that
 * matrix back into design units on the box. adjustPhotoAdapt re-fits the photo to the box's width
 * or height. Inherited state such as savedMatrix, mode, start, mid and minScale links the touch
 * phases together.
 */
package com.mellebex.xiaomi.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.util.AttributeSet
import android.view.MotionEvent
import com.mellebex.xiaomi.BaseWidget.ImageBox
import com.mellebex.xiaomi.Photoprint.Activity.PhotoprintEditorActivity
import com.mellebex.xiaomi.Photoprint.Module.Photoprint
import com.mellebex.xiaomi.R
import com.mellebex.xiaomi.util.FileUtil
import com.mellebex.xiaomi.util.LogUtils
import com.mellebex.xiaomi.util.Utils

class PhotoPrintEditorView : BaseEditableImageView {

    override val TAG: String = "PhotoPrintEditorView"

    constructor(context: Context) : super(context) {
        photoPaintInit()
        // The dashed stroke draws 7 pixels, skips 8, and repeats, starting 1 pixel into the
        // pattern.
        val effects = DashPathEffect(floatArrayOf(7f, 8f, 7f, 8f), 1.0f)
        textPaint = Paint()
        textPaint!!.style = Paint.Style.STROKE
        textPaint!!.strokeWidth = 1.0f
        textPaint!!.color = resources.getColor(R.color.editviewischecked)
        textPaint!!.pathEffect = effects
        // Starts as the identity matrix; reloadViewAsPhotoPrint later gives it the fitting scale.
        photoMatrix = Matrix()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        paint = Paint()
        paint!!.color = Color.BLUE
        paint!!.style = Paint.Style.STROKE
        val effects = DashPathEffect(floatArrayOf(7f, 8f, 7f, 8f), 1.0f)
        textPaint = Paint()
        textPaint!!.style = Paint.Style.STROKE
        textPaint!!.strokeWidth = 1.0f
        textPaint!!.color = resources.getColor(R.color.editviewischecked)
        textPaint!!.pathEffect = effects
        photoMatrix = Matrix()
    }

    private fun photoPaintInit() {
        paint = Paint()
        paint!!.color = Color.BLUE
        paint!!.style = Paint.Style.STROKE
        paint!!.isAntiAlias = true
        paint!!.isFilterBitmap = true
    }

    override fun onDraw(canvas: Canvas) {

        canvas?.drawColor(Color.WHITE)
        canvas?.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        drawBorderRect(canvas)
        drawImageBoxes(canvas)
        drawQualityAlert(canvas)
        clipTheCanvas(canvas)
    }

    override fun drawBorderRect(canvas: Canvas?) {
        paint?.color = resources.getColor(R.color.editviewischecked)
        paint?.strokeWidth = 1.0f
        canvas?.save()
        // The rectangle is inset by 1 pixel on each side so that the 1-pixel stroke stays inside
        // the container and is not cut off at the edges.
        canvas?.drawRect(
                1f, 1f, (this.containerWidth - 1).toFloat(), (this.containerHeight - 1).toFloat(),
                paint!!
        )
        canvas?.restore()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val matrixValues = FloatArray(9)
        var currentScaleTimes = 1.0f
        // While an animation runs, every event is consumed without changing the matrix.
        if (isAnimating) {
            return true
        }
        when (event?.action?.and(MotionEvent.ACTION_MASK)) {
            MotionEvent.ACTION_DOWN -> {
                if (!isAnimating) {
                    // The matrix at touch-down is the base that each later move starts from.
                    savedMatrix.set(photoMatrix)
                    oldMatrix.set(photoMatrix)
                    start.set(event.x, event.y)
                    // Mode 1 means a one-finger drag, mode 2 means a pinch, and mode 0 means moves
                    // are ignored.
                    mode = 1
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (mode == 1 && !isAnimating) {
                    // The matrix is reset to the saved one before translating, so the offset is
                    // the total distance from the touch-down point rather than a sum of steps. For
                    // example, a touch-down at (100,200) followed by a move to (130,190) shifts
                    // the saved position by (30,-10).
                    photoMatrix?.set(savedMatrix)
                    val dx = event.x - start.x
                    val dy = event.y - start.y
                    photoMatrix?.postTranslate(dx, dy)
                    updateCurrentImageBox()
                } else if (mode == 2 && !isAnimating) {
                    val newDistance = spacing(event)
                    if (newDistance > 10) {
                        photoMatrix?.set(savedMatrix)
                        // The zoom factor is the ratio of the current spacing to the spacing saved
                        // at pointer-down.
                        val temporaryTimes = newDistance / oldDist
                        photoMatrix?.getValues(matrixValues)
                        // This value is read after the reset, so it is the scale at the start of
                        // the pinch.
                        currentScale = matrixValues[Matrix.MSCALE_X]
                        currentScaleTimes = currentScale * temporaryTimes
                        // The resulting scale is clamped to [minScale, maxScale]. For example,
                        // with a saved scale of 0.5, a factor of 1.5 and a maxScale of 0.6,
                        // postScale uses 0.6/0.5 = 1.2, which gives exactly 0.6.
                        if (currentScaleTimes <= minScale) {
                            photoMatrix?.postScale(minScale / currentScale, minScale / currentScale, mid.x, mid.y)
                        } else if (currentScaleTimes >= maxScale) {
                            photoMatrix?.postScale(maxScale / currentScale, maxScale / currentScale, mid.x, mid.y)
                        } else {
                            photoMatrix?.postScale(temporaryTimes, temporaryTimes, mid.x, mid.y)
                        }
                        updateCurrentImageBox()
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                updateCurrentImageBox()
                checkImageConstraints()
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // A second pointer starts a pinch only when the spacing is above 10. Otherwise the
                // mode is left unchanged, which also keeps oldDist from being a tiny divisor.
                oldDist = spacing(event)
                if (oldDist > 10) {
                    savedMatrix.set(photoMatrix)
                    midPoint(mid, event)
                    mode = 2
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // Lifting either finger ends the pinch, and the remaining finger does not drag
                // until a new ACTION_DOWN.
                mode = 0
                updateCurrentImageBox()
                if (!isAnimating) {
                    checkImageConstraints()
                }
            }
        }
        invalidate()
        return true
    }

    /**
     * Reloads the view from the given print object.
     */
    fun reloadViewAsPhotoPrint(printObject: Photoprint.PrintObject) {
        this.imageBoxList = printObject.designData.imageBoxList as ArrayList<ImageBox>?
        this.curPhotoX = 0f
        this.curPhotoY = 0f
        this.templateId = printObject.designData.templateName
        // if PrintObject is vertical layout;
        if (printObject.designData.height > printObject.designData.width) {
            // The factor comes from the design's longer side. For example, a 500-unit-wide
            // landscape design in a 1000-pixel-wide container gives 2.
            containerScale = (this.containerHeight / printObject.designData.height).toDouble()
        } else {
            containerScale = (this.containerWidth / printObject.designData.width).toDouble()
        }
        // When the first box has no file name, nothing is loaded, and the matrix and bitmap keep
        // their earlier values.
        if (imageBoxList!![0].image.fileName != "") {
            val preview =
                    Utils.decodeFile(imageBoxList!![0].image.fileName,
                            800, 800)
            if (preview != null) {
                val scale = FileUtil.exifRotateAngle(imageBoxList!![0].image.fileName)
                val matrix = Matrix()
                // The EXIF angle is baked into the bitmap, so later scale steps work on the
                // upright image.
                matrix.setRotate(scale.toFloat())
                photoBitmap = Bitmap.createBitmap(preview, 0, 0, preview.width, preview!!.height, matrix, false)

                // If image will be rotated 90 or 270;
                if (imageBoxList!![0].image.rotation == 90f || imageBoxList!![0].image.rotation == 270f) {
                    // For a quarter-turned image, the bitmap's height must fill the box width. For
                    // example, a box width of 400 with a containerScale of 0.5 is 200 pixels, so
                    // an 800-pixel-tall bitmap gets a scale of 0.25.
                    val templateScale = (imageBoxList!![0].width * containerScale).toFloat() / photoBitmap!!.height
                    photoMatrix?.setScale(templateScale, templateScale)
                    // The fitting scale becomes the pinch lower bound.
                    minScale = templateScale
                } else {
                    val templateScale = (imageBoxList!![0].width * containerScale).toFloat() / photoBitmap!!.width
                    photoMatrix?.setScale(templateScale, templateScale)
                    minScale = templateScale
                }
                initPhotoEditState()
                invalidate()
            } else {
                // A failed decode only sets the flag; the bitmap and matrix are left as they were.
                this.photoDeleted = true
            }
        }
    }

    override fun updateCurrentImageBox() {
        if (photoBitmap != null) {
            val values = FloatArray(9)
            photoMatrix?.getValues(values)
            this.curPhotoX = values[Matrix.MTRANS_X]
            this.curPhotoY = values[Matrix.MTRANS_Y]
            // The on-screen size is the bitmap size times the matrix scale.
            this.curPhotoWidth = values[Matrix.MSCALE_X] * photoBitmap!!.width
            this.curPhotoHeight = values[Matrix.MSCALE_Y] * photoBitmap!!.height
            // Dividing by containerScale converts view pixels back to design units. For example, a
            // translation of 30 with a containerScale of 0.5 stores x = 60.
            imageBoxList!![0].image.x = (curPhotoX / containerScale).toFloat()
            imageBoxList!![0].image.y = (curPhotoY / containerScale).toFloat()
            imageBoxList!![0].image.width = (curPhotoWidth / containerScale).toFloat()
            imageBoxList!![0].image.height = (curPhotoHeight / containerScale).toFloat()
            imageBoxList!![0].image.rotation = imageBoxList!![0].image.rotation
            LogUtils.d(TAG, "Update current ImageBox: image.x:{" + imageBoxList!![0].image.x + "}, image.y:{" + imageBoxList!![0].image.y + "}," + " image.width:{" + imageBoxList!![0].image.width + "}, image.height:{" + imageBoxList!![0].image.height + "}" + " image.rotation:{" + imageBoxList!![0].image.rotation + "} current scale:{" + currentScale + "}")

        }

    }

    override fun showAlertLayout(isShowAlertLayout: Boolean) {
        // Show the tips.
        (context as PhotoprintEditorActivity).setQualityAlertState(isShowAlertLayout)
    }

    override fun rotatePhoto(rotation: Float) {
        if (photoBitmap != null) {
            val matrix = Matrix()
            matrix.postRotate(rotation)
            // The pixels themselves are rotated into a new bitmap, so width and height swap on
            // quarter turns.
            photoBitmap = Bitmap.createBitmap(photoBitmap!!, 0, 0, photoBitmap!!.width, photoBitmap!!.height, matrix, false)
            // The stored angle accumulates modulo 360. For example, 270 plus 90 becomes 0.
            imageBoxList!![0].image.rotation = (imageBoxList!![0].image.rotation + rotation) % 360
            LogUtils.d(TAG, "Rotation：" + imageBoxList!![0].image.rotation)
            adjustPhoto()
            invalidate()
        }
    }


    fun adjustPhotoAdapt() {
        if (photoBitmap != null) {
            // Reset matrix.
            photoMatrix?.reset()
            val heightRadio = imageBoxList!![0].height
            val widthRadio = imageBoxList!![0].width
            // Aspect ratio (height / width) of the photo.
            val templateScale = photoBitmap!!.height.toFloat() / photoBitmap!!.width

            // If image will be rotated 90 or 270;
            if (imageBoxList!![0].image.rotation == 90f || imageBoxList!![0].image.rotation == 270f) {
                // Rotated box.
                if (Math.abs(imageBoxList!![0].image.height - imageBoxList!![0].height) > 1) {
                    // The fit acts as a toggle. If the image's size along the checked side is more
                    // than 1 unit off the box, it is fitted to that side; otherwise it is fitted
                    // to the other side.
                    fitPhotoHeight(templateScale)
                } else {
                    fitPhotoWidth(templateScale)
                }
            } else {
                if (Math.abs(imageBoxList!![0].image.width - imageBoxList!![0].width) > 1) {
                    fitPhotoWidth(templateScale)
                } else {
                    fitPhotoHeight(templateScale)
                }
            }

        }
        updateCurrentImageBox()
        invalidate()
    }

    private fun fitPhotoHeight(templateScale: Float) {
        val heightRadio = imageBoxList!![0].height
        val widthRadio = imageBoxList!![0].width
        // The box height in pixels sets the scale, so the photo's height matches the box exactly.
        val height = (this.containerScale * heightRadio).toFloat()
        val photoContainerScale = height / photoBitmap!!.height
        photoMatrix?.setScale(photoContainerScale, photoContainerScale)

        // Centres the photo horizontally. heightRadio / templateScale is the photo width in design
        // units. For example, a 400x300 box with a 1000x500 bitmap gives a width of 600, so the
        // offset is (400-600)/2 = -100 units, which is -50 pixels at a containerScale of 0.5. The
        // overflow is equal on both sides.
        photoMatrix?.postTranslate(((widthRadio - heightRadio / templateScale) / 2 * containerScale).toFloat(), 0f)
        // Save the parameters.
        minScale = photoContainerScale
    }

    private fun fitPhotoWidth(templateScale: Float) {
        val heightRadio = imageBoxList!![0].height
        val widthRadio = imageBoxList!![0].width
        // The box width in pixels sets the scale, so the photo's width matches the box exactly.
        val width = (this.containerScale * widthRadio).toFloat()
        val photoContainerScale = width / photoBitmap!!.width
        photoMatrix?.setScale(photoContainerScale, photoContainerScale)

        // Centres the photo vertically. For example, a 400x300 box with a 500x1000 bitmap (ratio
        // 2) gives a photo height of 800, so the offset is (300-800)/2 = -250 units, which is -125
        // pixels at a containerScale of 0.5.
        photoMatrix?.postTranslate(0f, ((heightRadio - widthRadio * templateScale) / 2 * containerScale).toFloat())
        // Save the parameters.
        minScale = photoContainerScale
    }
}
