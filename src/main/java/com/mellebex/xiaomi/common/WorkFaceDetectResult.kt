/*
 * Moves images inside their display boxes so that detected faces sit as near the box center as the
 * image edges allow. setResult must run first, because it fills the face map, keyed as
 * pageIndex_imageIndex, that autoFixWork reads. autoFixWork loads a photo print (prodType "2") or
 * a calendar (prodType "4") for workId through WorkTool. For each image box that has face info it
 * calls resetImageBoxWithFaceInfo, which changes the image's x and y in place, then reports
 * progress and saves the work. judgeWithFaceInfoAndImageBox separately tests whether any face
 * spills past its box, and calculateResult stores those verdicts per key.
 */
package com.mellebex.xiaomi.common

import android.content.Context
import android.graphics.Point
import com.mellebex.xiaomi.BaseWidget.ImageBox
import com.mellebex.xiaomi.Database.Tool.WorkTool
import com.mellebex.xiaomi.util.LogUtils
import kotlin.math.abs

class WorkFaceDetectResult(val workId:String, val prodType:String) {
    companion object {
        private val TAG = javaClass.simpleName
        /**
         * 调整ImageBox的位置
         */
        fun resetImageBoxWithFaceInfo(faceInfo: FaceInfo, imageBox: ImageBox){
            // With no faces there is no target point, so the image is left where it is.
            if(faceInfo.faceList.size > 0) {
                val image = imageBox.image

                //图片本身宽高相等时，不再进行后续的操作
                if(image.height == image.width){
                    return
                }

                // Passes the image's width, height and rotation to faceInfo before any face rect
                // is read, so the rects below are read after that call.
                faceInfo.resetByImageInfo(
                    image.width,
                    image.height,
                    image.rotation.toInt()
                )

                LogUtils.d(
                    TAG,
                    "调整前image信息:x:" + image.x + ",y:" + image.y + "，width:" + image.width + ",height:" + image.height
                )

                // Grows one rectangle that encloses every face, starting from the first face so
                // that the min and max comparisons have a real seed.
                var lLeft = faceInfo.faceList[0].rect.left
                var lRight = faceInfo.faceList[0].rect.right
                var lTop = faceInfo.faceList[0].rect.top
                var lBottom = faceInfo.faceList[0].rect.bottom

                faceInfo.faceList.forEach {
                    if (it.rect.left < lLeft) {
                        lLeft = it.rect.left
                    }

                    if (it.rect.right > lRight) {
                        lRight = it.rect.right
                    }

                    if (it.rect.top < lTop) {
                        lTop = it.rect.top
                    }

                    if (it.rect.bottom > lBottom) {
                        lBottom = it.rect.bottom
                    }
                }

                LogUtils.d(
                    TAG,
                    "人脸矩形最边缘值:left:" + lLeft + ",right:" + lRight + ",top:" + lTop + ",bottom:" + lBottom
                )


                // Centering only happens when the whole face group is strictly smaller than the
                // box in both directions; otherwise the image keeps its position.
                if ((imageBox.width > (lRight - lLeft)) && (imageBox.height > (lBottom - lTop))
                ) {
                    val point = Point()
                    // Face-group center in box coordinates: the image offset is added to the rect
                    // center. Integer division truncates, so left 100 and right 301 give 100 + 100
                    // = 200 before the offset.
                    point.x = lLeft + (lRight - lLeft) / 2 + image.x.toInt()
                    point.y = lTop + (lBottom - lTop) / 2 + image.y.toInt()

                    LogUtils.d(TAG,"人脸矩形中点相对于imageBox的偏移量:x:"+point.x+",y:"+point.y)

                    // Positive offset moves the image right or down and negative moves it left or
                    // up, by the distance from the face center to the box center.
                    var offsetX = imageBox.width / 2f - point.x
                    var offsetY = imageBox.height / 2f - point.y

                    // Clamps the move so no gap opens at a box edge. Example: box width 400, image
                    // width 800, x -200, faces 100..300 give center 0 and offset 200, capped at
                    // |x| = 200 so x becomes 0. Faces 700..780 give center 540 and offset -340,
                    // capped at 800 - 400 - 200 = 200 so x becomes -400.
                    if (offsetX > 0f && offsetX > abs(image.x)) {
                        offsetX = abs(image.x)
                    } else if (offsetX < 0f && abs(offsetX) > (image.width - imageBox.width + image.x)) {
                        offsetX = -(image.width - imageBox.width + image.x)
                    }

                    // Same clamping vertically, using image height, box height and image.y.
                    if (offsetY > 0 && offsetY > abs(image.y)) {
                        offsetY = abs(image.y)
                    }else if(offsetY < 0 && abs(offsetY) > (image.height - imageBox.height + image.y)){
                        offsetY = -(image.height - imageBox.height + image.y)
                    }

                    // Writes the shift into the ImageBox's image object, so saving the work
                    // afterwards keeps the new position.
                    image.x += offsetX
                    image.y += offsetY
                    LogUtils.d(
                        TAG,
                        "调整后image信息:x:" + image.x + ",y:" + image.y + "，width:" + image.width + ",height:" + image.height
                    )
                }
            }
        }

        /**
         * 判断这一张图片是否需要调整
         * @param faceInfo 图片里的脸部信息
         * @param imageBox 图片展示框的设计信息(包括图片位置等)
         * @return 若需要调整则返回true,否则返回false
         */
        fun judgeWithFaceInfoAndImageBox(faceInfo: FaceInfo, imageBox: ImageBox):Boolean{
            // The result stays false for an empty face list.
            var isNeedReset = false
            val imageInfo = imageBox.image
            faceInfo.resetByImageInfo(imageInfo.width,imageInfo.height,imageInfo.rotation.toInt() )
            faceInfo.faceList.forEach {
                // Distance from each face edge to the matching box edge, with the image offset
                // applied; a negative value means that edge of the face lies outside the box.
                val diffTop = it.rect.top + imageInfo.y
                val diffLeft = it.rect.left + imageInfo.x
                val diffBottom = imageBox.height - it.rect.bottom - imageInfo.y
                val diffRight = imageBox.width - it.rect.right - imageInfo.x

                LogUtils.d(TAG,"diffTop:"+diffTop+",diffLeft:"+diffLeft+",diffBottom:"+diffBottom+",diffRight:"+diffRight)
                // Accumulates with or, so one face past any edge makes the whole result true.
                isNeedReset = isNeedReset or (diffTop < 0) or (diffLeft < 0) or (diffBottom <0) or (diffRight < 0)
            }
            return isNeedReset
        }
    }

    /**
     * Number of face entries copied by the last setResult call.
     */
    var count = 0
    /**
     * Keys follow pageIndex_imageIndex; a null value means no faces were found for that image.
     */
    private val detectResult = HashMap<String, FaceInfo?>()
    private val designDataMap = HashMap<String, ImageBox>()
    /**
     * Filled only by calculateResult, and only for keys that have both an image box and non-null
     * face info.
     */
    private val cropResult = HashMap<String, Boolean>()


    /**
     * Replaces, rather than merges, the earlier contents of both maps.
     */
    fun setResult(detectResult:HashMap<String, FaceInfo?>, designDataMap:HashMap<String, ImageBox>){
        if(this.detectResult.isNotEmpty()){
            this.detectResult.clear()
        }

        if(this.designDataMap.isNotEmpty()){
            this.designDataMap.clear()
        }

        this.detectResult.putAll(detectResult)
        this.designDataMap.putAll(designDataMap)
        count = this.detectResult.size
    }



    /**
     * Keys in designDataMap with no face info, or with a null one, get no cropResult entry.
     */
    private fun calculateResult(){
        designDataMap.forEach { (key, designData) ->
            detectResult[key]?.also {
                val isNeedReset = judgeWithFaceInfoAndImageBox(it,designData)
                cropResult[key] = isNeedReset
            }
        }

    }


    /**
     * Called from autoFixWork with a total and a running count of handled image boxes.
     */
    interface FixProgressListener{
        fun onProgress(total:Int, current:Int)
    }

    /**
     * Returns whatever the WorkTool save returns, or false when no work is found for workId or
     * prodType is neither "2" nor "4".
     */
    fun autoFixWork(context: Context, listener: FixProgressListener?):Boolean{
        return when(prodType){
            "2" -> {
                val photoPrint = WorkTool.findPhotoPrintByWorkId(context, workId)
                if(photoPrint != null){
                    // total is the number of print objects, while currentCount counts image boxes
                    // across all of them.
                    val total = photoPrint.printObjectList.size
                    var currentCount = 0
                    photoPrint.printObjectList.forEachIndexed { index, printObject ->
                        run {
                            val designData = printObject.designData
                            designData.imageBoxList.forEachIndexed { imageIndex, _ ->
                                run {
                                    // Each image box is handled on its own, so an exception in one
                                    // is printed and the loop goes on to the next.
                                    try {
                                        val key = "${index}_${imageIndex}"
                                        //照片可以没有脸部
                                        val faceInfo =
                                            detectResult[key]
                                        val imageBox =
                                            printObject.designData.imageBoxList[imageIndex]
                                        if (faceInfo != null) {
                                            resetImageBoxWithFaceInfo(faceInfo, imageBox)
                                        }
                                    }catch (e:Exception){
                                        e.printStackTrace()
                                    } finally {
                                        // Runs in finally so the count still advances for a box
                                        // that failed; progress is sent only at multiples of 5.
                                        currentCount++
                                        if (currentCount % 5 == 0) {
                                            listener?.onProgress(total, currentCount)
                                        }
                                    }
                                }


                            }
                        }
                    }
                    // Saves the photo print with every image shift made above.
                    WorkTool.insertOrUpdatePhotoPrint(context, photoPrint)
                }else{
                    false
                }
            }
            "4" -> {
                val calendar = WorkTool.findCalendarWithWorkId(context, workId)
                if (calendar != null) {
                    // total is the number of pages, while progress is sent after each image box.
                    val total = calendar.pageList.size
                    var currentCount = 0
                    calendar.pageList.forEachIndexed { index, page ->
                        run {
                            page.imageBoxList.forEachIndexed { i, _ ->
                                run {
                                    try {
                                        val key = "${index}_${i}"
                                        //照片可以没有脸部
                                        val faceInfo =
                                            detectResult[key]
                                        val imageBox = page.imageBoxList[i]
                                        if (faceInfo != null) {
                                            resetImageBoxWithFaceInfo(faceInfo, imageBox)
                                        }
                                    }catch (e:Exception){
                                        e.printStackTrace()
                                    } finally {
                                        currentCount++
                                        listener?.onProgress(total, currentCount)
                                    }
                                }

                            }
                        }
                    }
                    // Saves the calendar with every image shift made above.
                    WorkTool.insertOrUpdateCalendar(context, calendar)
                } else {
                    false
                }
            }
            else -> false
        }
    }
}
