/*
 * Runs still-image face detection with the ArcSoft AFD engine on the pictures placed in
 * photo-print and calendar works, and on single files or bitmaps. Work-level calls collect each
 * filled image box's file path under an "i_j" key, run one shared engine over all of them in
 * facesDetectWithPathList, and pack the per-key FaceInfo map with the matching ImageBox map into a
 * WorkFaceDetectResult. Single-image calls go through faceDetectWithBitmap, which starts and stops
 * its own engine on each call. Every path trims bitmaps to even width and height with cropImage
 * and converts them to NV21 before detection, and that trimming can recycle the bitmap passed in.
 * getNV21 and encodeYUV420SP form a separate pure-Kotlin RGB to NV21 encoder, while detection here
 * converts with ImageConverter.
 */
package com.mellebex.xiaomi.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.mellebex.xiaomi.BaseWidget.ImageBox
import com.mellebex.xiaomi.Calendar.DataClass.Calendar
import com.mellebex.xiaomi.Database.Tool.WorkTool
import com.mellebex.xiaomi.Photoprint.Module.Photoprint
import com.mellebex.xiaomi.common.FaceInfo
import com.mellebex.xiaomi.common.WorkFaceDetectResult
import java.io.File

object FaceRecognitionUtil {
    private val TAG = FaceRecognitionUtil::class.java.simpleName
    private val APP_ID = "YOUR_ARCSOFT_APP_ID"
    private val FD_KEY = "YOUR_ARCSOFT_FD_KEY"

    /**
     * Called by facesDetectWithPathList once per image of a single work, before that image is
     * decoded, so current runs from 1 to total and starts again at 1 for each work.
     */
    interface FDProgressListener{
        /**
         * 返回进度
         * @param total 总共要识别的图片数
         * @param current 当前已识别的图片数
         */
        fun onProgress(total: Int, current: Int)
    }

    /**
     * Maps each work id to its detection result, keyed by the same id; a work whose record is not
     * found maps to null, and a work whose type code is not handled gets no entry at all.
     */
    fun getDetectResultWithWorks(context: Context, workMap: HashMap<String, String>, progressListener: FDProgressListener?): HashMap<String, WorkFaceDetectResult?>{
        var res = HashMap<String, WorkFaceDetectResult?>()
        for((work_id, type_code) in workMap.entries){
            // Type "1" and any other unmatched code are skipped, so the returned map can hold
            // fewer entries than workMap.
            when(type_code){
                "1" -> {

                }
                "2" -> {
                    res.put(work_id, getDetectResultWithPhotoPrint(context, work_id, progressListener))
                }
                "4" -> {
                    res.put(work_id, getDetectResultWithCalendar(context, work_id, progressListener))
                }
            }
        }
        return res
    }

    private fun getDetectResultWithPhotoPrint(context: Context, work_id: String, progressListener: FDProgressListener?): WorkFaceDetectResult?{
        var photo_print: Photoprint? = WorkTool.findPhotoPrintByWorkId(context, work_id)
        if (photo_print != null){
            var path_map = HashMap<String, String>()
            var img_box_map = HashMap<String, ImageBox>()
            // Indices are used rather than elements so that each box gets a stable "page_box" key;
            // for example, the third box of the first print object is "0_2".
            for (i in photo_print.printObjectList.indices){
                var print_object = photo_print.printObjectList[i]
                for (j in print_object.designData.imageBoxList.indices){
                    var img_box = print_object.designData.imageBoxList[j]
                    var img_info = img_box?.image
                    if (img_info != null){
                        var src = img_info.fileName
                        if (src != null && !src.isEmpty()){
                            // path_map and img_box_map share keys, so each face result can be
                            // matched with the box its image came from; boxes with no image or an
                            // empty file name get no key in either map.
                            path_map["${i}_${j}"] = src
                            img_box_map["${i}_${j}"] = img_box
                        }
                    }
                }
            }
            var config = ImageUtil.Config.create(1)
            var all_face_list = facesDetectWithPathList(path_map, config, progressListener)
            // The type code passed here matches the "2" branch that called this method.
            return WorkFaceDetectResult(work_id, "2").apply {
                setResult(all_face_list, img_box_map)
            }
        }
        // Null when WorkTool finds no photo print for this id.
        return null
    }

    /**
     * Works like getDetectResultWithPhotoPrint but walks calendar pages instead of print objects,
     * using the same "page_box" keys and type code "4".
     */
    private fun getDetectResultWithCalendar(context: Context, work_id: String, progressListener: FDProgressListener?): WorkFaceDetectResult?{
        var calendar: Calendar? = WorkTool.findCalendarWithWorkId(context, work_id)
        if (calendar != null){
            var path_map = HashMap<String, String>()
            var img_box_map = HashMap<String, ImageBox>()
            for (i in calendar.pageList.indices){
                var page = calendar.pageList[i]
                for (j in page.imageBoxList.indices){
                    var img_box = page.imageBoxList[j]
                    var img_info = img_box.image
                    if (img_info != null){
                        var src = img_info.fileName
                        if (src != null && !src.isEmpty()){
                            path_map["${i}_${j}"] = src
                            img_box_map["${i}_${j}"] = img_box
                        }
                    }
                }
            }
            var config = ImageUtil.Config.create(1)
            var all_face_list = facesDetectWithPathList(path_map, config, progressListener)
            return WorkFaceDetectResult(work_id, "4").apply {
                setResult(all_face_list, img_box_map)
            }
        }
        return null
    }

    /**
     * 获取人脸识别结果
     */
    fun getFaceInfoAfterFD(path: String): FaceInfo?{
        // Decodes through ImageUtil with the same config as the work-level calls, so the returned
        // size is that of the decoded and cropped bitmap, not the file's raw size.
        var bitmap = ImageUtil.decodeFileAfterRotate(path, ImageUtil.Config.create(1))
        if (bitmap != null){
            var fi = getFaceInfoAfterFD(bitmap)
            // src is only set on this file-based path; the bitmap overload leaves it unset.
            fi?.src = path
            return fi
        }
        return null
    }

    /**
     * 获取人脸识别结果
     */
    fun getFaceInfoAfterFD(bitmap: Bitmap): FaceInfo?{
        // cropImage may recycle the caller's bitmap when its width or height is odd, so callers
        // must not reuse their bitmap afterwards; a 1001x750 input gives a 1000x750 FaceInfo.
        var bitmap = cropImage(bitmap)
        var list = faceDetectWithBitmap(bitmap, bitmap.width, bitmap.height)
        // A non-null list may be empty when no face is found; null means only that NV21 conversion
        // failed.
        return if (list != null) {FaceInfo(bitmap.width, bitmap.height, java.util.ArrayList(list))} else null
    }

    /**
     * 获取绘制了人脸识别结果的bitmap
     */
    fun getBitmapAfterFD(path: String): Bitmap?{
        var bitmap = ImageUtil.decodeFileAfterRotate(path, ImageUtil.Config.create(1))
        if (bitmap != null){
            return getBitmapAfterFD(bitmap)
        }
        LogUtils.i(TAG, "获取路径:${path}图片失败")
        return null
    }

    /**
     * 获取绘制了人脸识别结果的bitmap
     */
    fun getBitmapAfterFD(bitmap: Bitmap): Bitmap?{
        // Face rectangles are in the cropped bitmap's coordinates, which match the original except
        // for a possibly dropped last row or column.
        var bitmap = cropImage(bitmap)
        // A mutable ARGB_8888 copy is made so that the input is never drawn on.
        var new_bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        var result_bitmap: Bitmap? = new_bitmap
        var list = faceDetectWithBitmap(bitmap, bitmap.width, bitmap.height)
        if (list != null){
            // With zero faces the plain copy is returned unchanged; only when faces exist is a new
            // bitmap drawn with red 5-pixel outlines and the copy released.
            if (list.size > 0){
                result_bitmap = Bitmap.createBitmap(new_bitmap.width, new_bitmap.height, Bitmap.Config.ARGB_8888)
                var canvas = Canvas(result_bitmap)
                canvas.drawBitmap(new_bitmap, 0f, 0f, null)
                var paint = Paint()
                paint.style = Paint.Style.STROKE
                paint.color = Color.RED
                paint.strokeWidth = 5f
                for (face in list) {
                    canvas.drawRect(face.rect, paint)
                }
                if (!new_bitmap.isRecycled && new_bitmap != result_bitmap){
                    new_bitmap.recycle()
                }
            }
        }else{
            if (!new_bitmap.isRecycled){
                new_bitmap.recycle()
            }
            // Null is returned only when NV21 conversion failed; the copy is recycled first so it
            // is not leaked.
            result_bitmap = null;
        }
        return result_bitmap
    }

    /**
     * Returns null and logs if the file is missing or cannot be decoded, and returns null silently
     * if conversion fails; otherwise it gives a FaceInfo with src set to the path.
     */
    private fun faceDetectWithPath(src: String, config: ImageUtil.Config): FaceInfo?{
        var f = File(src)
        var face_info: FaceInfo? = null
        if (f.exists()){
            var bitmap = ImageUtil.decodeFileAfterRotate(src, config)
            if (bitmap != null){
                bitmap = cropImage(bitmap)
                var list = faceDetectWithBitmap(bitmap, bitmap.width, bitmap.height)
                if (list != null){
                    face_info = FaceInfo(bitmap.width, bitmap.height, list)
                    face_info.src = src
                }
            }else{
                LogUtils.i(TAG, "加载图片${src}失败")
            }
        }else{
            LogUtils.i(TAG, "文件${src}不存在")
        }
        return face_info
    }

    /**
     * Processes every path with one engine instance, started before the loop and stopped after it,
     * and gives every key an entry: a FaceInfo on success, or null when the file is missing,
     * decoding fails or conversion fails.
     */
    private fun facesDetectWithPathList(path_map: HashMap<String, String>, config: ImageUtil.Config, progressListener: FDProgressListener?): HashMap<String, FaceInfo?>{
        var all_face_list: HashMap<String, FaceInfo?> = HashMap()
        var fd_engine = com.arcsoft.facedetection.AFD_FSDKEngine()
        // The init result code is only logged; the loop runs whatever the code is.
        var resultCode = fd_engine.AFD_FSDK_InitialFaceEngine(
            APP_ID,
            FD_KEY,
            com.arcsoft.facedetection.AFD_FSDKEngine.AFD_OPF_0_HIGHER_EXT,
            16,
            5) //初始化面部识别引擎
        LogUtils.d(TAG, "引擎启动代码：${resultCode.code}")
        // HashMap iteration order is not insertion order, so images are reported in no particular
        // sequence, though the count stays correct.
        var total = path_map.entries.size
        var finished = 0;
        for ((key, path) in path_map.entries){
            // The counter only advances when a listener exists, since it serves no other purpose.
            if (progressListener != null){
                finished++;
                progressListener.onProgress(total, finished)
            }
            if(path.isEmpty() || !File(path).exists()){
                LogUtils.i(TAG, "文件${path}不存在")
                all_face_list[key] = null
                continue
            }
            var bitmap = ImageUtil.decodeFileAfterRotate(path, config)
            var face_list = java.util.ArrayList<com.arcsoft.facedetection.AFD_FSDKFace>()
            if (bitmap != null){
                bitmap = cropImage(bitmap)
                // NV21 needs one Y byte per pixel plus one interleaved V/U pair per 2x2 block; a
                // 640x480 image needs 307200 + 153600 = 460800 bytes, and cropImage keeps both
                // sides even so this divides exactly.
                var NV21 = ByteArray(bitmap.width * bitmap.height * 3 / 2)
                var transformResult = com.guo.android_extend.image.ImageConverter()
                transformResult.initial(bitmap.width, bitmap.height, com.guo.android_extend.image.ImageConverter.CP_PAF_NV21) //初始化格式转换工具
                var bResult = transformResult.convert(bitmap, NV21)
                // The converter is released right after use, before its result is checked, so it
                // is freed on both the success path and the failure path.
                transformResult.destroy()
                if (bResult){
                    resultCode = fd_engine.AFD_FSDK_StillImageFaceDetection(
                        NV21,
                        bitmap.width,
                        bitmap.height,
                        com.arcsoft.facedetection.AFD_FSDKEngine.CP_PAF_NV21,
                        face_list
                    )
                    LogUtils.d(TAG, "识别结果代码：${resultCode.code}，检测到${face_list.size}张人脸\n原图宽：${bitmap.width}高：${bitmap.height},识别信息:$face_list")
                    // The stored list holds clones of each detected face, and src records which
                    // file produced them.
                    var face_info = FaceInfo(
                        bitmap.width,
                        bitmap.height,
                        java.util.ArrayList<com.arcsoft.facedetection.AFD_FSDKFace>().apply {
                            for (fa in face_list){
                                add(fa.clone())
                            }
                        }
                    ).apply {
                        src = path
                    }
                    all_face_list[key] = face_info
                }else{
                    LogUtils.i(TAG, "图片${path}格式转换失败")
                    all_face_list[key] = null
                    continue
                }
            }else{
                LogUtils.i(TAG, "加载图片${path}失败")
                all_face_list[key] = null
                continue
            }
        }
        // Stops the engine once every path has been handled; no step in the loop exits early past
        // this line.
        resultCode = fd_engine.AFD_FSDK_UninitialFaceEngine() //销毁引擎
        LogUtils.d(TAG, "引擎销毁代码：${resultCode.code}")
        return all_face_list
    }

    /**
     * Width and height must equal the bitmap's size, since they size the NV21 buffer and are
     * passed to the engine; callers pass the cropped bitmap's own width and height.
     */
    private fun faceDetectWithBitmap(src: Bitmap, width: Int, height: Int): java.util.ArrayList<com.arcsoft.facedetection.AFD_FSDKFace>?{
        var NV21 = ByteArray(width * height * 3 / 2)
        var transformResult = com.guo.android_extend.image.ImageConverter()
        transformResult.initial(width, height, com.guo.android_extend.image.ImageConverter.CP_PAF_NV21) //初始化格式转换工具
        var bResult = transformResult.convert(src, NV21)
        transformResult.destroy()
        if (bResult){
            var face_list = java.util.ArrayList<com.arcsoft.facedetection.AFD_FSDKFace>()
            var fd_engine = com.arcsoft.facedetection.AFD_FSDKEngine()
            // A new engine is started and stopped on every call, so detecting many images this way
            // costs one init and one uninit each.
            var resultCode = fd_engine.AFD_FSDK_InitialFaceEngine(
                APP_ID,
                FD_KEY,
                com.arcsoft.facedetection.AFD_FSDKEngine.AFD_OPF_0_HIGHER_EXT,
                16,
                5) //初始化面部识别引擎
            LogUtils.d(TAG, "引擎启动代码：${resultCode.code}")
            resultCode = fd_engine.AFD_FSDK_StillImageFaceDetection(
                NV21,
                width,
                height,
                com.arcsoft.facedetection.AFD_FSDKEngine.CP_PAF_NV21,
                face_list
            )
            LogUtils.d(TAG, "识别结果代码：${resultCode.code}，检测到${face_list.size}张人脸\n原图宽：${width}高：${height},识别信息:$face_list")
            resultCode = fd_engine.AFD_FSDK_UninitialFaceEngine() //销毁引擎
            LogUtils.d(TAG, "引擎销毁代码：${resultCode.code}")
            // Returns a fresh ArrayList copy of the detected faces; it is empty, not null, when no
            // face is found.
            return java.util.ArrayList(face_list)
        }else{
            LogUtils.i(TAG, "图片格式转换失败")
        }
        return null
    }

    /**
     * 宽或高为奇数的bitmap裁剪为偶数宽高
     */
    private fun cropImage(src: Bitmap): Bitmap{
        var bitmap = src
        // For example, a 1001x751 source becomes 1000x750, dropping the last column and row; even
        // sides are needed for NV21's 2x2 chroma blocks.
        if (src.width%2 != 0 || src.height%2 != 0){
            bitmap = Bitmap.createBitmap(
                src,
                0,
                0,
                if (src.width%2 != 0) src.width-1 else src.width,
                if (src.height%2 != 0) src.height-1 else src.height
            )
            // The source is recycled only when a distinct bitmap was created, so a bitmap returned
            // as-is is never freed.
            if (!src.isRecycled && src != bitmap){
                src.recycle()
            }
        }
        return bitmap
    }

    /**
     * Recycles the passed bitmap before returning, so callers must not use it afterwards;
     * inputWidth and inputHeight must fit within the bitmap, or getPixels throws.
     */
    fun getNV21(bitmap: Bitmap, inputWidth: Int, inputHeight: Int): ByteArray {
        var yuv = ByteArray(inputWidth * inputHeight * 3 / 2)
        var inputBuffer = IntArray(inputWidth * inputHeight)
        bitmap.getPixels(inputBuffer, 0, inputWidth, 0, 0, inputWidth, inputHeight)
        encodeYUV420SP(yuv, inputBuffer, inputWidth, inputHeight)
        bitmap.recycle()
        return yuv
    }

    /**
     * Writes Y for every pixel into the first width*height bytes, then interleaved V,U pairs after
     * them, taking one sample from each even row at even pixel indices.
     */
    private fun encodeYUV420SP(yuv420sp: ByteArray, argb: IntArray, width: Int, height: Int) {
        // 帧图片的像素大小
        val frameSize = width * height
        // Y的index从0开始
        var yIndex = 0
        // UV的index从frameSize开始
        var uvIndex = frameSize
        // YUV数据
        var Y: Int
        var U: Int
        var V: Int
        // RGB数据
        var R: Int
        var G: Int
        var B: Int
        var index = 0
        for (j in 0 until height) {
            for (i in 0 until width) {
                // Alpha is ignored; only the red, green and blue bytes of each ARGB int are used.
                R = (argb[index] and 0xff0000) shr 16
                G = (argb[index] and 0xff00) shr 8
                B = (argb[index] and 0xff) shr 0
                // 根据RGB值计算出Y、U、V的取值
                Y = (66 * R + 129 * G + 25 * B + 128 shr 8) + 16
                U = (-38 * R - 74 * G + 112 * B + 128 shr 8) + 128
                V = (112 * R - 94 * G - 18 * B + 128 shr 8) + 128
                // 将YUV的取值限制在0-255
                Y = if (Y < 0) 0 else if (Y > 255) 255 else Y
                // index counts pixels across the whole frame; with an even width its parity equals
                // the column's parity, so this fires once per 2x2 block at its top-left pixel.
                if (j % 2 == 0 && index % 2 == 0) {
                    V = if (V < 0) 0 else if (V > 255) 255 else V
                    yuv420sp[uvIndex++] = V.toByte()
                    U = if (U < 0) 0 else if (U > 255) 255 else U
                    yuv420sp[uvIndex++] = U.toByte()
                }
                // 最后得到YUV的数组
                yuv420sp[yIndex++] = Y.toByte()
                index++
            }
        }
    }
}
