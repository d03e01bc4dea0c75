/*
 * Holds one calendar page's layout: its size, template id, background source, and lists of image,
 * tag and text boxes. The page moves between three forms: template JSON, saved JSON and a rendered
 * preview bitmap. The companion builds a Page either from a Template or from JSON written by
 * toJSON, which uses the same keys. For a Template, the background and tag resource URLs are built
 * from the template id, skin, year and month. createPagePreview scales the page to the screen
 * width and draws, in order, the background, the border, the image boxes with a quality marker,
 * the tag images and centred text lines. The two preview helpers only build storage paths from
 * their arguments.
 */
package com.mellebex.xiaomi.Calendar.DataClass

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.os.Environment

import com.mellebex.xiaomi.BaseWidget.ImageBox
import com.mellebex.xiaomi.R
import com.mellebex.xiaomi.common.MIMO
import com.mellebex.xiaomi.common.Template
import com.mellebex.xiaomi.util.CommonUtils
import com.mellebex.xiaomi.util.ImageUtil
import com.mellebex.xiaomi.util.LogUtils
import com.mellebex.xiaomi.util.Utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Page : BaseData() {
    /**
     * Position of the page; in createPageWithTemplate, index 0 together with isHasCover leaves src
     * empty so the cover has no background.
     */
    var index: Int = 0

    /* 页的原始宽度 */
    var width = 0.0
    /* 页的原始高度 */
    var height = 0.0

    /* 模板 id */
    var templateId: String = ""

    /* 页的背景图片 */
    var src: String = ""

    /* 图片框 */
    var imageBoxList: ArrayList<ImageBox> = ArrayList()

    /* 标签框 */
    var tagBoxList: ArrayList<TagBox> = ArrayList()

    /* 文字框 */
    var textBoxList: ArrayList<TextBox> = ArrayList()

    /**
     * Returns a new ARGB_8888 bitmap that the caller owns; every page coordinate is multiplied by
     * widthScale, so the result is as wide as the screen in pixels, and width must be positive for
     * that scale to be finite.
     */
    fun createPagePreview(context: Context): Bitmap {
        val matrix = Matrix()
        // Example: a 1080 px wide screen and a page width of 540 give widthScale 2.0, so a 540x720
        // page renders as a 1080x1440 bitmap.
        val widthScale = Resources.getSystem().displayMetrics.widthPixels.toFloat() / (width).toFloat()

        val bitmap = Bitmap.createBitmap((width * widthScale).toInt(), (height * widthScale).toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        canvas.drawColor(Color.WHITE)
        val paint = Paint()

        paint.color = Color.LTGRAY
        paint.style = Paint.Style.STROKE
        paint.isFilterBitmap = true
        paint.isAntiAlias = true

        /* 画出页边框 */
        val rect = Rect()
        // Inset by one pixel on each side so the stroked border stays inside the bitmap edges.
        rect.set(1, 1, (width * widthScale).toInt() - 1, (height * widthScale).toInt() - 1)

        // 绘制背景
        if (src.isNotEmpty()) {
            canvas.save()
            val path = ImageUtil.getResourceFilePath(context, src, "calendar")
            val bg = ImageUtil.decodeFile(path, ImageUtil.Config.create((width * widthScale).toInt(), (height * widthScale).toInt()))
            if (bg != null) {
                // Scales by width only, so the background fills the page width and keeps its
                // aspect ratio; a 540 px wide decode on a 1080 px bitmap is drawn at 2x.
                val bgScale = (width * widthScale) / bg.width.toDouble()
                canvas.scale(bgScale.toFloat(), bgScale.toFloat())
                canvas.drawBitmap(bg, 0f, 0f, paint)
                canvas.restore()
                // The background has already been drawn into the canvas bitmap, so its pixels can
                // be released here.
                if (!bg.isRecycled) {
                    bg.recycle()
                    System.gc()
                }
            }
        }

        canvas.save()
        canvas.drawRect(rect, paint)
        canvas.restore()

        /* 画出图片框 底图，文字 */
        for (item in this.imageBoxList) {
            val boxRect = Rect()

            // The box outline is inset one pixel inside the box's scaled bounds, matching the page
            // border inset.
            boxRect.set((item.x * widthScale).toInt() + 1, (item.y * widthScale).toInt() + 1, ((item.x + item.width) * widthScale).toInt() - 1, ((item.y + item.height) * widthScale).toInt() - 1)

            canvas.drawRect(boxRect, paint)

            /* 设置画布裁切 */
            canvas.save()
            // The clip keeps a scaled or offset photo from spilling past its box, and the
            // translate makes the box's top-left the origin for the image offsets and placeholder
            // text; the restore after the if/else undoes both.
            canvas.clipRect((item.x * widthScale).toInt(), (item.y * widthScale).toInt(), ((item.x + item.width) * widthScale).toInt(), ((item.y + item.height) * widthScale).toInt())
            canvas.translate((item.x * widthScale).toFloat(), (item.y * widthScale).toFloat())


            if (item.image.fileName.isNotEmpty()) {
                val path = item.image.fileName
                val imageBitmap = ImageUtil.decodeFileAfterRotate(path, ImageUtil.Config.create((width * widthScale).toInt(), (height * widthScale).toInt()))
                if (imageBitmap != null) {
                    // After a 90 or 270 degree rotation, the rotated bitmap's width is the
                    // source's height, so that side is fitted to the box width.
                    val targetScale: Float = if (item.image.rotation == 90f || item.image.rotation == 270f) {
                        (item.width * widthScale) / imageBitmap.height
                    } else {
                        (item.width * widthScale) / imageBitmap.width
                    }

                    // matrix is shared by every box in the loop; setScale replaces whatever the
                    // previous box left in it before the post operations are added.
                    matrix.setScale(targetScale, targetScale)

                    // 图片的缩放率
                    val scale = (item.image.width / item.width).toFloat()
                    // Zoom relative to the box: an image width of 300 in a box width of 200 gives
                    // 1.5, so the photo is drawn 1.5 times the box width and the clip trims the
                    // excess.
                    matrix.postScale(scale, scale)

                    // 图片 偏移量
                    matrix.postTranslate(item.image.x * widthScale, item.image.y * widthScale)

                    // 图片的翻转角度
                    val originMatrix = Matrix()
                    // Rotation is baked into the copy b, so the draw matrix only scales and
                    // translates.
                    originMatrix.postRotate(item.image.rotation)

                    val b = Bitmap.createBitmap(imageBitmap, 0, 0,
                            imageBitmap.width, imageBitmap.height, originMatrix, false)

                    canvas.save()
                    canvas.drawBitmap(b, matrix, paint)
                    canvas.restore()

                    if (!b.isRecycled) {
                        b.recycle()
                        System.gc()
                    }
                    if (!b.isRecycled) {
                        b.recycle()
                        System.gc()
                    }
                } else {
                    // Decoding returned null, so the box is filled with the empty-image colour and
                    // a hint is centred at the box middle, relative to the translated origin.
                    val textPaint = Paint()

                    textPaint.color = Color.BLACK
                    textPaint.strokeWidth = 5f
                    textPaint.isAntiAlias = true
                    textPaint.textAlign = Paint.Align.CENTER
                    textPaint.textSize = 50f
                    textPaint.color = Color.parseColor("#608d8d8d")

                    canvas.save()
                    // 画背景色
                    canvas.drawColor(context.resources.getColor(R.color.empty_image_bg))
                    canvas.drawText("请添加图片", item.width / 2f * widthScale, item.height / 2f * widthScale, textPaint)
                    canvas.restore()
                }
            } else {
                // No file is set for this box, so the same placeholder as the decode-failure
                // branch is drawn.
                val textPaint = Paint()

                textPaint.color = Color.BLACK
                textPaint.strokeWidth = 5f
                textPaint.isAntiAlias = true
                textPaint.textAlign = Paint.Align.CENTER
                textPaint.textSize = 50f
                textPaint.color = Color.parseColor("#608d8d8d")

                canvas.save()
                // 画背景色
                canvas.drawColor(context.resources.getColor(R.color.empty_image_bg))
                canvas.drawText("请添加图片", item.width / 2f * widthScale, item.height / 2f * widthScale, textPaint)
                canvas.restore()
            }
            canvas.restore()

            // 画感叹号 图片提示
            if (!isEnoughQuality(item)) {
                // The marker is drawn after the clip is restored, 5 page units in from the box's
                // top-left, using an icon scaled to a fixed 30x30 px whatever widthScale is.
                val spacing = 5 * widthScale

                val bmp = BitmapFactory.decodeResource(context.resources, R.drawable.ic_prompt);

                val mBitmap = Bitmap.createScaledBitmap(bmp, 30, 30, false);

                canvas.save()
                canvas.translate((item.x * widthScale), (item.y * widthScale));
                canvas.drawBitmap(mBitmap, spacing, spacing, paint)
                canvas.restore()
                if (!bmp.isRecycled) {
                    bmp.recycle()
                    System.gc()
                }
                if (!mBitmap.isRecycled) {
                    mBitmap.recycle()
                    System.gc()
                }
            }
        }

        /* 画出标签框 */
        for (item in this.tagBoxList) {
            canvas.save()
            // Each tag is positioned at its own scaled x,y, and the matching restore ends this
            // tag's transform.
            canvas.translate((item.x * widthScale).toFloat(), (item.y * widthScale).toFloat())

            val path = ImageUtil.getResourceFilePath(context, item.src, "calendar")

            // 解码标签图片
            val bitmap = ImageUtil.decodeFile(path, ImageUtil.Config.create(1))
            if (bitmap != null) {
                canvas.save()

                // Sets the tag image's drawn width to the tag box width at screen scale; its
                // height follows the same factor.
                val tagImageScale = (item.width * widthScale) / bitmap.width
                canvas.scale(tagImageScale.toFloat(), tagImageScale.toFloat())

                canvas.drawBitmap(bitmap, 0f, 0f, paint)
                canvas.restore()
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                    System.gc()
                }
            }

            canvas.restore()
        }

        /* 画出文本信息 */
        paint.color = Color.BLACK
        // The paint used for the outlines is reused for text, so colour and alignment are switched
        // here and the style is flipped to FILL and back to STROKE for each line.
        paint.strokeWidth = 5f
        paint.isAntiAlias = true
        paint.textAlign = Paint.Align.CENTER

        for (item in this.textBoxList) {

            // Font size comes from CommonUtils.getRealFontSize with the same widthScale used for
            // geometry.
            paint.textSize = CommonUtils.getRealFontSize(item.textSize, widthScale).toFloat()

            canvas.save()

            paint.style = Paint.Style.FILL

            // x is the page centre rather than the box x, so every text line is centred across the
            // page; y is the box's vertical middle used as the baseline, e.g. y 100 and height 40
            // at scale 2 give 240.
            canvas.drawText(item.content, (width / 2 * widthScale).toFloat(), (item.y + item.height / 2) * (widthScale), paint)

            paint.style = Paint.Style.STROKE

            canvas.restore()
        }

        return bitmap
    }

    /**
     * Builds the path <external storage>/photopress/preview/<workId>/normal/page_<index> with no
     * extension; it uses no page fields.
     */
    fun getPagePreview(workId: String, index: Int) : String {
        val mainPath: String = Environment.getExternalStorageDirectory().absolutePath

        return "$mainPath/photopress/preview/$workId/normal/page_$index"
    }

    /**
     * Same layout as getPagePreview but under the template folder.
     */
    fun getTemplatePreview(workId: String, index: Int) : String {
        val mainPath: String = Environment.getExternalStorageDirectory().absolutePath

        return "$mainPath/photopress/preview/$workId/template/page_$index"
    }

    /** 判断图片框中图片的质量是否足够 */
    private fun isEnoughQuality(item: ImageBox): Boolean {
        /* 按图片方向调整原始宽度与原始高度 */
        var imageWidth = item.image.originWidth
        // The original width and height are swapped when the framed image and the source disagree
        // on landscape versus portrait, so each side is compared with its matching displayed side;
        // an equal ratio causes no swap.
        var imageHeight = item.image.originHeight
        if (item.image.width / item.image.height > 1
                && item.image.originWidth / item.image.originHeight < 1) {
            val temp = imageWidth
            imageWidth = imageHeight
            imageHeight = temp
        }
        else if (item.image.width / item.image.height < 1
                && item.image.originWidth / item.image.originHeight > 1) {
            val temp = imageWidth
            imageWidth = imageHeight
            imageHeight = temp
        }

        /* 原始分辨率 */
        val imageWidthPX = Utils.pxTomm(imageWidth.toInt())
        val imageHeightPX = Utils.pxTomm(imageHeight.toInt())

        /* 放缩尺寸 */
        val scaleX = imageWidthPX / item.image.width
        val scaleY = imageHeightPX / item.image.height

        // Passes only when both ratios are at least 0.9, e.g. 1800 over 2000 gives 0.9 and passes,
        // while 1700 gives 0.85 and shows the marker.
        return !(scaleX < 0.9 || scaleY < 0.9)
    }

    companion object {
        /** 从模板构建 Page Data */
        @Throws(JSONException::class)
        fun createPageWithTemplate(template: Template, index: Int, currentYear: String, currentMonth: String,isHasCover: Boolean, skinId: String): Page {
            // template.data must be non-null or the !! throws; missing width, height or box-list
            // keys raise JSONException from the getters.
            val page = Page()

            page.index = index
            page.width = template.data!!.getDouble("width")
            page.height = template.data!!.getDouble("height")
            page.templateId = template.id
            // A cover page (index 0 with isHasCover) gets no background; other pages get a URL
            // built from MIMO.BETAURL, the template id, the skin id and "<year>_<month>".
            page.src = if (index == 0 && isHasCover) "" else  {

                LogUtils.d("${MIMO.BETAURL}resource/calendar/${template.id}/background/$skinId/${currentYear}_${currentMonth}")

                "${MIMO.BETAURL}resource/calendar/${template.id}/background/$skinId/${currentYear}_${currentMonth}"
            }

            for (i in 0 until template.data!!.getJSONArray("imageBoxList").length()) {
                val obj: JSONObject = template.data!!.getJSONArray("imageBoxList").getJSONObject(i)
                // Each template image box is parsed by the ImageBox JSON constructor and kept in
                // template order.
                val box = ImageBox(obj)

                page.imageBoxList.add(box)
            }

            /* 设置标签 */
            for (i in 0 until template.data!!.getJSONArray("tagBoxList").length()) {
                val obj: JSONObject = template.data!!.getJSONArray("tagBoxList").getJSONObject(i)
                val box = TagBox.createTagBoxWithTemplate(obj)
                // The year_month suffix gives each month its own tag resource; src is built from
                // the suffixed id, so this assignment must come first.
                box.boxId = box.boxId.plus("_${currentYear}_${currentMonth}")
                box.src = "${MIMO.BETAURL}resource/calendar/${template.id}/tag/${box.boxId}"

                page.tagBoxList.add(box)
            }

            // The TextBox helper appends the parsed text boxes directly into page.textBoxList.
            TextBox.createTextBoxWithTemplate(template.data!!.getJSONArray("textBoxList"),  page.textBoxList)
            return page
        }

        /**
         *  从本地数据中创建 page
         */
        fun createPageWithJSON(pageJson: JSONObject): Page {
            // Reads the keys written by toJSON; any missing key makes getInt, getDouble, getString
            // or getJSONArray throw JSONException.
            val page = Page()

            page.index = pageJson.getInt("index")
            page.width = pageJson.getDouble("width")
            page.height = pageJson.getDouble("height")
            page.templateId = pageJson.getString("templateId")

            page.src = pageJson.getString("src")


            val imageBoxList = pageJson.getJSONArray("imageBoxList")
            for (i in 0 until imageBoxList.length()) {
                val imageJson = imageBoxList.getJSONObject(i)
                page.imageBoxList.add(ImageBox(imageJson))
            }

            /* 设置标签 */
            val tagBoxList = pageJson.getJSONArray("tagBoxList")
            for (i in 0 until tagBoxList.length()) {
                val obj: JSONObject = tagBoxList.getJSONObject(i)
                page.tagBoxList.add(TagBox.createTagBoxWithJSON(obj))
            }

            /* 设置文本 */
            val textBoxList = pageJson.getJSONArray("textBoxList")
            for (i in 0 until textBoxList.length()) {

                val textJson = textBoxList.getJSONObject(i)
                page.textBoxList.add(TextBox.createTextBoxWithJSON(textJson))
            }
            return page
        }
    }

    // 将页数据转换为 JSON 数据
    override fun toJSON() : JSONObject {
        // Key names here must stay in step with createPageWithJSON; image boxes are written by
        // createJsonImageBox and read back through the ImageBox(JSONObject) constructor.
        val json = JSONObject()

        json.put("index", this.index)
        json.put("width", this.width)
        json.put("height", this.height)
        json.put("templateId", this.templateId)
        json.put("src", this.src)

        val imageList = JSONArray()
        for (item in this.imageBoxList) {
            val imageJson =  item.createJsonImageBox()
            imageList.put(imageJson)
        }

        json.put("imageBoxList", imageList)

        val tagList = JSONArray()
        for (item in this.tagBoxList) {
            tagList.put(item.toJSON())
        }
        json.put("tagBoxList", tagList)

        val textList = JSONArray()
        for (item in this.textBoxList) {
            textList.put(item.toJSON())
        }
        json.put("textBoxList", textList)

        return json
    }
}
