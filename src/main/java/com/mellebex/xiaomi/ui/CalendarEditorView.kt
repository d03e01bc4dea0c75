/*
 * A custom view that shows one calendar page for editing. reloadViewAsCalendarPage takes the
 * page's boxes, background, tag image and user photo, sets containerScale from the page's longer
 * side, and scales photoMatrix so the photo fills the first image box's width. onDraw paints
 * white, then the scaled background unless the page is the cover, then the inherited box layers.
 * onTouchEvent turns one-finger drags and two-finger pinches into changes to photoMatrix. Taps on
 * the cover text or on an empty image box go to CalendarEditorActivity, so the view's Context must
 * be that activity and the page must have at least one image box.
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
import android.view.View
import com.mellebex.xiaomi.Calendar.Activity.CalendarEditorActivity
import com.mellebex.xiaomi.Calendar.DataClass.Page
import com.mellebex.xiaomi.Calendar.DataClass.TagBox
import com.mellebex.xiaomi.R
import com.mellebex.xiaomi.util.CommonUtils
import com.mellebex.xiaomi.util.FileUtil
import com.mellebex.xiaomi.util.ImageUtil
import com.mellebex.xiaomi.util.LogUtils
import com.mellebex.xiaomi.util.Utils

class CalendarEditorView : BaseEditableImageView {

    /**
     * Holds the page from the last reloadViewAsCalendarPage call; it is only assigned there.
     */
    private var page: Page? = null

    /**
     * This constructor builds a blue outline paint, a dashed textPaint in the editviewischecked
     * colour and a fresh photoMatrix. Unlike the XML constructor, it also turns on anti-aliasing
     * and bitmap filtering for paint.
     */
    constructor(context: Context) : super(context) {
        paint = Paint()
        paint!!.color = Color.BLUE
        paint!!.style = Paint.Style.STROKE
        paint!!.isAntiAlias = true
        paint!!.isFilterBitmap = true

        textPaint = Paint().apply {
            // The dash pattern is 7 px drawn and 8 px skipped, with a phase of 1.
            val effects = DashPathEffect(floatArrayOf(7f, 8f, 7f, 8f), 1f)
            style = Paint.Style.STROKE
            strokeWidth = 1f  //线宽
            color = resources.getColor(R.color.editviewischecked)
            pathEffect = effects
        }

        photoMatrix = Matrix()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        paint = Paint()
        paint!!.color = Color.BLUE
        paint!!.style = Paint.Style.STROKE

        textPaint = Paint().apply {
            val effects = DashPathEffect(floatArrayOf(7f, 8f, 7f, 8f), 1f)
            style = Paint.Style.STROKE
            strokeWidth = 1f  //线宽
            color = resources.getColor(R.color.editviewischecked)
            pathEffect = effects
        }

        photoMatrix = Matrix()
    }

    override val TAG = "CalendarEditorView"

    /**
     * Layers are drawn in order, so each one covers the ones before it, and clipTheCanvas always
     * runs last.
     */
    override fun onDraw(canvas: Canvas) {
        canvas?.drawColor(Color.WHITE)
        canvas?.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        // The cover page draws no background bitmap.
        if (!isCover && backgroundBitmap != null) {
            //先保存之前的画布
            canvas?.save()
            //按照等比例缩放画布，得到照片时有背景的照片
            canvas?.scale(backgroundScale.toFloat(), backgroundScale.toFloat())
            // backgroundScale maps the bitmap's height to the page height in view pixels. For
            // example, a page height of 1000 with containerScale 0.5 and a 2000 px bitmap gives
            // 0.25, so the bitmap is drawn 500 px tall.
            canvas?.drawBitmap(backgroundBitmap!!, matrix, paint)
            //恢复成之前的画布（此时画布又是1:1的）
            canvas?.restore()
        }

        drawBorderRect(canvas)
        drawImageBoxes(canvas)
        drawQualityAlert(canvas)
        drawTagBoxes(canvas)
        drawTextBoxes(canvas)

        clipTheCanvas(canvas)
    }

    /**
     * mode 1 drags and mode 2 pinches. The method always returns true, so the view keeps getting
     * the rest of the gesture.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {

        // While animating, events are consumed but nothing changes.
        if (isAnimating) {
            return true
        }

        // mode: 0 = 无操作, 1 = 拖动, 2 = 缩放
        when (event?.action?.and(255)) {
            // The and(255) mask removes the pointer index, so the POINTER_DOWN and POINTER_UP
            // cases can match.
            MotionEvent.ACTION_DOWN -> {
                if (!isAnimating) {
                    // savedMatrix is the fixed starting point for this gesture's drag deltas.
                    savedMatrix.set(photoMatrix)
                    oldMatrix.set(photoMatrix)
                    start.set(event.x, event.y)
                    mode = 1
                    if (isCover) {
                        // Touch points are divided by containerScale to get page units. For
                        // example, x = 300 at scale 0.5 becomes 600.
                        if (ifInTextBox(event.x / containerScale, event.y / containerScale)) {
                            (context as CalendarEditorActivity).changeText()
                        }
                    }
                    // Only when the first image box has no file does a tap inside it open photo
                    // selection.
                    if (imageBoxList!![0].image.fileName == "") {
                        if (ifInImageBox(event.x / containerScale, event.y / containerScale)) {
                            (context as CalendarEditorActivity).changePhoto()
                        }
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                updateCurrentImageBox()
                checkImageConstraints()
            }

            MotionEvent.ACTION_POINTER_UP -> {
                // mode 0 ignores moves from the remaining finger until a new ACTION_DOWN.
                mode = 0
                updateCurrentImageBox()
                if (!isAnimating) {
                    checkImageConstraints()
                }
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                oldDist = spacing(event)

                // A pinch starts only if spacing is above 10. This avoids dividing by a tiny
                // oldDist later.
                if (oldDist > 10f) {
                    savedMatrix.set(photoMatrix)
                    midPoint(mid, event)
                    mode = 2
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (mode == 1 && !isAnimating)
                {
                    // Resetting to savedMatrix on each move makes the translation the total offset
                    // from the start point instead of a growing sum.
                    photoMatrix?.set(savedMatrix)
                    val dx = event.x - start.x
                    val dy = event.y - start.y

                    photoMatrix?.postTranslate(dx, dy)
                    updateCurrentImageBox()
                } else if (mode == 2 && !isAnimating) {
                    val newDist = spacing(event)
                    if (newDist > 10f) {
                        photoMatrix?.set(savedMatrix)
                        // The scale is clamped to the range from minScale to maxScale. For
                        // example, with currentScale 0.5, a ratio of 0.8 and minScale 0.45, the
                        // post-scale becomes 0.9 instead of 0.8.
                        val scale = (newDist / oldDist).toFloat()
                        val values = FloatArray(9)
                        photoMatrix?.getValues(values)
                        currentScale = values[Matrix.MSCALE_X]
                        if (currentScale * scale <= minScale) {
                            photoMatrix?.postScale(minScale / currentScale, minScale / currentScale, mid.x, mid.y)
                        } else if (currentScale * scale >= maxScale) {
                            photoMatrix?.postScale(maxScale / currentScale, maxScale / currentScale, mid.x, mid.y)
                        } else {
                            photoMatrix?.postScale(scale, scale, mid.x, mid.y)
                        }
                        updateCurrentImageBox()
                    }
                }
            }
        }

        // Every handled event asks for a redraw.
        invalidate()
        return true
    }

    override fun showAlertLayout(isShowAlertLayout: Boolean) {
        (context as CalendarEditorActivity).showAlertLayout(isShowAlertLayout)
    }

    /**
     * Rotation is baked into photoBitmap, and the running angle is kept modulo 360. For example,
     * 270 + 90 becomes 0. adjustPhoto is then called to refit the rotated bitmap.
     */
    override fun rotatePhoto(rotation: Float) {
        if (photoBitmap != null) {
            val matrix = Matrix()

            matrix.postRotate(rotation)

            photoBitmap = Bitmap.createBitmap(photoBitmap!!, 0, 0, photoBitmap!!.width, photoBitmap!!.height, matrix, false)
            imageBoxList!![0].image.rotation = (imageBoxList!![0].image.rotation + rotation) % 360

            LogUtils.d(TAG, "Rotation：" + imageBoxList!![0].image.rotation)

            adjustPhoto()

            invalidate()
        }
    }

    //日历
    fun reloadViewAsCalendarPage(calendarPage: Page, isHasCover: Boolean) {

        page = calendarPage

        curPhotoX = 0f
        curPhotoY = 0f

        // The cover is page index 0, and only when the calendar has a cover.
        if (calendarPage.index == 0 && isHasCover) {
            isCover = true
        }

        imageBoxList = calendarPage.imageBoxList
        tagBoxList = calendarPage.tagBoxList
        textBoxList = calendarPage.textBoxList
        templateId = calendarPage.templateId

        // The scale fits the longer page side to the container. For example, a 600×900 page in a
        // 450-tall container gives 0.5.
        if (calendarPage.height > calendarPage.width) {
            containerScale = (containerHeight / calendarPage.height)
        } else {
            containerScale = (containerWidth / calendarPage.width)
        }

        if (calendarPage.src != "") {
            val bgPath = ImageUtil.getResourceFilePath(context, calendarPage.src, "calendar")
            //加载背景
            backgroundBitmap = CommonUtils.decodeFile(bgPath, null)
            backgroundScale = calendarPage.height * containerScale / backgroundBitmap!!.height
        }

        // Only the first tag box's src is loaded, as tagBitmap.
        if (calendarPage.tagBoxList.size != 0 && (calendarPage.tagBoxList[0] as TagBox).src != "") {
            val bgPath = ImageUtil
                    .getResourceFilePath(context, (calendarPage.tagBoxList[0] as TagBox).src,
                            "calendar")
            //加载标签图
            tagBitmap = CommonUtils.decodeFile(bgPath, null)
        }

        if (imageBoxList!![0].image.fileName != "") {
            val filePath = imageBoxList!![0].image.fileName

            var curBitmap = Utils.decodeFile(filePath, 800, 800)

            if (curBitmap != null) {
                //根据exif信息旋转图片
                val angle = FileUtil.exifRotateAngle(imageBoxList!![0].image.fileName)
                val m = Matrix()
                m.setRotate(angle.toFloat())
                photoBitmap = Bitmap.createBitmap(curBitmap, 0, 0, curBitmap.width, curBitmap.height, m, false)
                // At 90 or 270 degrees, the bitmap's height becomes the shown width. For example,
                // a box width of 400 at scale 0.5 is 200 px, so an 800 px side gives 0.25.
                // minScale is set to this fit, so pinching can't shrink the photo below the box
                // width.
                if (imageBoxList!![0].image.rotation != 90f && imageBoxList!![0].image.rotation != 270f) {
                    val scale = (imageBoxList!![0].width * containerScale).toFloat() / photoBitmap!!.width
                    photoMatrix?.setScale(scale, scale)
                    minScale = scale
                } else {
                    val scale = (imageBoxList!![0].width * containerScale).toFloat() / photoBitmap!!.height
                    photoMatrix?.setScale(scale, scale)
                    minScale = scale
                }
                initPhotoEditState()
                invalidate()
            } else {
                // A photo file that fails to decode is marked with photoDeleted rather than shown.
                photoDeleted = true
            }
        }

    }

    //日历标题更改
    fun changeTitle(mainTitle: String, subTitle: String) {
        // The page must have at least two text boxes: index 0 for the main title and index 1 for
        // the subtitle.
        textBoxList!![0].content = mainTitle
        textBoxList!![1].content = subTitle
        invalidate()
    }

    //保存日历页预览图
    fun saveCalendarPreview(context: Context, workId: String, index: Int) {
        // Text boxes are hidden for the capture, and the flag stays false after this method
        // returns.
        drawTextBoxes = false
        invalidate()
        val savePath = CommonUtils.getWorkPreviewPath(context, workId, "normal") + "/page_" + index
        this.isDrawingCacheEnabled = true
        this.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
        this.buildDrawingCache()
        // The cached image is copied before the cache is destroyed, so the saved bitmap survives.
        val saveBitmap = Bitmap.createBitmap(this.getDrawingCache())
        this.isDrawingCacheEnabled = false
        this.destroyDrawingCache()
        Utils.saveBmp(context, saveBitmap, savePath)
        // The copy is recycled once it has been written to page_index under the work's preview
        // path.
        if (saveBitmap != null && !saveBitmap.isRecycled) {
            saveBitmap.recycle()
            System.gc()
        }
    }

}
