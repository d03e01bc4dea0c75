/*
 * Builds a calendar work in the background from product parameters and a photo list. The chain
 * asks the server for a work id, reports the photos' download info, fetches templates and stores
 * them locally, then builds the calendar, downloads its resources, auto-fixes detected faces,
 * renders a preview and posts the design data back. Each stage reports through the broadcast
 * actions in the companion object. downloadResource reads its result flag right after its loop, so
 * it relies on each NetworkApi *_sync callback having run before that call returns. The product
 * types "1" and "2" dispatch to methods whose bodies are empty.
 */
package com.mellebex.xiaomi.service

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build

import com.mellebex.xiaomi.Calendar.DataClass.Calendar
import com.mellebex.xiaomi.Database.Manager.MimoDBManager
import com.mellebex.xiaomi.Database.Tool.TemplateTool
import com.mellebex.xiaomi.Database.Tool.WorkTool
import com.mellebex.xiaomi.Gallery.PhotoObject
import com.mellebex.xiaomi.common.MIMO
import com.mellebex.xiaomi.common.Template
import com.mellebex.xiaomi.common.WorkFaceDetectResult
import com.mellebex.xiaomi.util.CommonUtils
import com.mellebex.xiaomi.util.FaceRecognitionUtil
import com.mellebex.xiaomi.util.LogUtils
import com.mellebex.xiaomi.util.Network.NetworkApi
import com.mellebex.xiaomi.util.Network.NetworkFrame
import com.mellebex.xiaomi.util.SharedPreferencesUtil

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable

import okhttp3.Response

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The same literal is written out again in startCreateWork and onHandleIntent, so a change here
 * must be repeated in both places.
 */
private const val ACTION_CREATE = "com.mellebex.xiaomi.service.action.create"

/**
 * These extra keys are also spelled out inline where the intent is built and read; the strings
 * must stay identical.
 */
private const val PRODUCT_INFO = "productInfo"
private const val PHOTO_OBJECT_LIST = "photoObjectList"
private const val TAG = "CreateWorkService"

/**
 * Internal, so other classes in the module can post notifications to the same channel.
 */
internal val CHANNEL_ID = "2503"
internal val CHANNEL_NAME = "ForegroundServiceChannel"

class CreateWorkService : IntentService("CreateWorkService") {
    companion object {
        /**
         * Receivers match on these action strings. The private setters keep them read-only from
         * outside this class.
         */
        var ACTION_GET_WORKID_SUCCESS = "com.mellebex.xiaomi.createWork.getWorkIdSuccess"
            private set
        var ACTION_GET_WORKID_FAILURE = "com.mellebex.xiaomi.createWork.getWorkIdFailure"
            private set
        var ACTION_GET_TEMPLATE_SUCCESS = "com.mellebex.xiaomi.createWork.getTemplateSuccess"
            private set
        var ACTION_GET_TEMPLATE_FAILURE = "com.mellebex.xiaomi.createWork.getTemplateFailure"
            private set
        var ACTION_CREATE_SUCCESS = "com.mellebex.xiaomi.createWork.createSuccess"
            private set
        var ACTION_CREATE_FAILURE = "com.mellebex.xiaomi.createWork.createFailure"
            private set
        var ACTION_DOWNLOAD_SUCCESS = "com.mellebex.xiaomi.download.downloadSuccess"
            private set
        var ACTION_DOWNLOAD_FAILURE = "com.mellebex.xiaomi.download.downloadFailure"
            private set
        var ACTION_GET_RESOURCES_SUCCESS = "com.mellebex.xiaomi.createWork.getResourcesSuccess"
            private set
        var ACTION_GET_RESOURCES_FAILURE = "com.mellebex.xiaomi.createWork.getResourcesFailure"
            private set

        /**
         * Both arguments are cast to Serializable for the intent extras, so their elements must be
         * serializable too. On API 26 and later, the service must call startForeground soon after
         * start; onCreate does that.
         */
        fun startCreateWork(
            context: Context,
            productInfo: HashMap<*, *>,
            photoObjectList: ArrayList<*>
        ) {
            val intent = Intent(context, CreateWorkService::class.java)
            intent.action = "com.mellebex.xiaomi.service.action.create"
            intent.putExtra("productInfo", productInfo as Serializable)
            intent.putExtra("photoObjectList", photoObjectList as Serializable)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                context.startForegroundService(intent)
            else
                context.startService(intent)
        }
    }

    /**
     * The service itself, used as the Context for database, template and file helpers.
     */
    private val mContext = this

    override fun onCreate() {
        super.onCreate()
        LogUtils.i("CreateWorkService", "CreateWorkService已启动")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
            // Notification id 1 on the channel just created. On API 26 and later this call is
            // needed because the service is started with startForegroundService.
            startForeground(1, Notification.Builder(applicationContext, CHANNEL_ID).build())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.i("CreateWorkService", "CreateWorkService已销毁")
    }

    override fun onHandleIntent(intent: Intent?) {
        // Only the create action is handled. A null intent or any other action returns without
        // broadcasting anything.
        when (intent?.action) {
            "com.mellebex.xiaomi.service.action.create" -> {
                // These casts throw if the extras are missing or have another type.
                val productInfo = intent.getSerializableExtra("productInfo") as HashMap<*, *>
                val photoObjectList = intent.getSerializableExtra("photoObjectList") as ArrayList<*>
                handleActionCreate(productInfo, photoObjectList)
            }
        }
    }

    private fun handleActionCreate(productInfo: HashMap<*, *>, photoObjectDownloadList: ArrayList<*>) {
        LogUtils.d("CreateWorkService", "作品参数->$productInfo,照片集合->$photoObjectDownloadList")
        getWorkId(productInfo, photoObjectDownloadList)
    }

    private fun getWorkId(productInfo: HashMap<*, *>, photoObjectList: ArrayList<*>) {
        LogUtils.d("CreateWorkService", "开始获取workId")
        val uid = SharedPreferencesUtil.getUid()
        val paramJson = JSONObject()
        // Every key and value must be a String, or the cast throws. For example, {prodType=4,
        // sizeId=2} becomes {"prodType":"4","sizeId":"2"}.
        productInfo.forEach {
            paramJson.put(it.key as String, it.value as String)
        }
        NetworkApi.getWorkId_sync(uid, paramJson.toString(), object :
            NetworkFrame.SyncCallback {
            override fun onFailure(e: IOException?) {
                LogUtils.d("CreateWorkService", "获取workId失败")
                sendBroadcast(Intent(ACTION_GET_WORKID_FAILURE))
            }

            override fun onResponse(code: Int, response: Response?) {
                // A body that is not valid JSON yields null, which sends the flow to the failure
                // broadcast below.
                val resultJson = try {
                    JSONObject(response?.body()?.string())
                } catch (e: JSONException) {
                    null
                }
                // Both the HTTP status and the "code" field in the body must be 200. A missing or
                // non-JSON body reaches the else branch.
                if (resultJson != null && code == 200 && resultJson.getInt("code") == 200) {
                    sendBroadcast(Intent(ACTION_GET_WORKID_SUCCESS))
                    val dataJson = resultJson.getJSONObject("data")
                    // getJSONObject throws when "data" is absent, so dataJson is never null by the
                    // time the safe call runs.
                    val workId: Int? = dataJson?.getInt("workId")
                    LogUtils.d("CreateWorkService", "workId:$workId")

                    // The photo upload runs first, but its outcome is only logged and never stops
                    // template fetching or creation.
                    uploadPhotoDownLoadInfo(workId.toString(), productInfo, photoObjectList)

                    getFormatAndCreateWork(workId.toString(), productInfo, photoObjectList)
                } else {
                    LogUtils.d("CreateWorkService", "获取workId失败：$response")
                    sendBroadcast(Intent(ACTION_GET_WORKID_FAILURE))
                }
            }
        })
    }

    /**
     * Reports download info for the photos to the server. Nothing here broadcasts; the only result
     * is a log line.
     */
    private fun uploadPhotoDownLoadInfo(workId: String, productInfo: HashMap<*, *>, photoObjectList: ArrayList<*>) {
        val uid = SharedPreferencesUtil.getUid()
        val uploadJson = JSONObject()
        val photoArray = JSONArray()
        for (photoObject in photoObjectList) {
            photoObject as PhotoObject
            // Only photos whose download info has a "file_uri" key are reported.
            if (photoObject.getDownloadInfo().has("file_uri")) {
                val photoJson = JSONObject()
                // Both workId and uid must be numeric strings, or toInt throws
                // NumberFormatException.
                photoJson.put("workId", workId.toInt())
                photoJson.put("userId", uid.toInt())
                photoJson.put("md5Key", photoObject.getMd5())
                photoJson.put("downloadData", photoObject.getDownloadInfo().toString())
                photoArray.put(photoJson)
            }
        }
        uploadJson.put("uploadData", photoArray)
        LogUtils.d("CreateWorkService", "开始上传原图信息")
        // When no photo qualifies, the request is skipped entirely.
        if (uploadJson.getJSONArray("uploadData").length() > 0) {
            NetworkApi.uploadDownloadData_sync(
                uploadJson.toString(),
                SharedPreferencesUtil.getUid(),
                productInfo["prodType"] as String,
                object : NetworkFrame.SyncCallback {
                    override fun onFailure(e: IOException?) {
                        LogUtils.d("CreateWorkService", "上传原图信息失败")
                    }

                    override fun onResponse(code: Int, response: Response?) {
                        val resultJson = JSONObject(response?.body()?.string())
                        if (code == 200 && resultJson.getInt("code") == 200)
                            LogUtils.d("CreateWorkService", "上传原图信息成功")
                        else
                            LogUtils.d("CreateWorkService", "上传原图信息失败:$resultJson")
                    }
                }
            )
        }
    }

    /**
     * Sends the same string map as getWorkId, stores the returned templates, then dispatches on
     * prodType. Because templates are saved before dispatch, createCalendar can read them back
     * from the database.
     */
    private fun getFormatAndCreateWork(workId: String, productInfo: HashMap<*, *>, photoObjectList: ArrayList<*>) {
        LogUtils.d("CreateWorkService", "开始获取模板")
        val paramJson = JSONObject()
        productInfo.forEach {
            paramJson.put(it.key as String, it.value as String)
        }

        NetworkApi.getTemplate_sync(paramJson.toString(), object :
            NetworkFrame.SyncCallback {
            override fun onFailure(e: IOException?) {
                LogUtils.d("CreateWorkService", "获取模板失败")
                sendBroadcast(Intent(ACTION_GET_TEMPLATE_FAILURE))
            }

            override fun onResponse(code: Int, response: Response?) {
                val resultJson = JSONObject(response?.body()?.string())
                if (code == 200 && resultJson.getInt("code") == 200) {
                    LogUtils.d("CreateWorkService", "获取模板成功")
                    val templateDataList = resultJson.getJSONArray("data")
                    val templateList = ArrayList<Template>()
                    val count = templateDataList.length()
                    // One Template per array entry. Product fields come from productInfo, and the
                    // rest come from the entry. isDefault is true only when the server sends 1.
                    for (i in 0 until count) {
                        val template = Template()
                        template.prodType = productInfo["prodType"] as String
                        template.prodId = productInfo["prodId"] as String
                        template.sizeId = productInfo["sizeId"] as String
                        template.id = templateDataList.getJSONObject(i).getString("templateId")
                        template.isDefault = templateDataList.getJSONObject(i).getInt("isDefault") == 1
                        template.type = templateDataList.getJSONObject(i).getInt("templateType")
                        template.data = templateDataList.getJSONObject(i).getJSONObject("templateData")
                        templateList.add(template)
                    }
                    // Templates are written to local storage before the success broadcast, so
                    // listeners that react to it can already read them.
                    TemplateTool.insertOrUpdateTemplates(mContext, templateList)
                    sendBroadcast(Intent(ACTION_GET_TEMPLATE_SUCCESS))

                    // Each element must be a PhotoObject. The path list is passed only to the
                    // photo-book branch.
                    val filePathList = ArrayList<String>()
                    for (photoObject in photoObjectList) {
                        filePathList.add((photoObject as PhotoObject).getFilePath(mContext))
                    }
                    // Any prodType other than "1", "2" or "4" ends the chain here without a create
                    // broadcast.
                    when (productInfo["prodType"] as String) {
                        "1" -> createPhotoBook(workId, productInfo, filePathList)
                        "2" -> createPhotoPrint(workId, productInfo, photoObjectList)
                        "4" -> createCalendar(workId, productInfo, photoObjectList)
                    }
                } else {
                    LogUtils.e("CreateWorkService", "获取模板失败")
                    sendBroadcast(Intent(ACTION_GET_TEMPLATE_FAILURE))
                }
            }
        })
    }

    private fun createCalendar(
        workId: String, productInfo: HashMap<*, *>,
        photoObjectList: ArrayList<*>
    ) {
        val prodId = productInfo["prodId"] as String
        val sizeId = productInfo["sizeId"] as String
        // Reads templates from the database for this product and size. With none found, the work
        // is not built and a create failure is broadcast.
        val templateList = TemplateTool.findTemplateByInfo(mContext, prodId, sizeId)
        if (templateList.size > 0) {
            //创建作品
            val calendar = Calendar.createCalendarWithTemplate(
                mContext,
                workId,
                productInfo,
                photoObjectList
            )

            //下载素材
            if (checkResource(productInfo["prodType"] as String, calendar))
                sendBroadcast(Intent(ACTION_DOWNLOAD_SUCCESS))
            else
                sendBroadcast(Intent(ACTION_DOWNLOAD_FAILURE))

            // The download result is only broadcast; the calendar is saved whether or not all
            // resources arrived.
            val succeed = WorkTool.insertOrUpdateCalendar(mContext, calendar)
            if (succeed) {
                //检测并修复
                val detectResultMap = FaceRecognitionUtil.getDetectResultWithWorks(mContext, hashMapOf(workId to "4"), object : FaceRecognitionUtil.FDProgressListener {
                    override fun onProgress(total: Int, current: Int) {
                    }
                })
                // With no result for this work id, the auto-fix step is skipped.
                val detectResult = detectResultMap[workId]
                detectResult?.autoFixWork(mContext, object : WorkFaceDetectResult.FixProgressListener {
                    override fun onProgress(total: Int, current: Int) {
                    }
                })
                // The calendar is read back from the database so the preview reflects any changes
                // made by the auto-fix.
                val calendar = WorkTool.findCalendarWithWorkId(mContext, workId)
                calendar?.createCalendarPreview(mContext)
                // ACTION_CREATE_SUCCESS, carrying the workId extra, is sent only from this
                // upload's success path.
                insertDesignDataToBackEnd(workId)
            } else
                sendBroadcast(Intent(ACTION_CREATE_FAILURE))
        } else {
            LogUtils.d("CreateWorkService", "从数据库中获取模板为null")
            sendBroadcast(Intent(ACTION_CREATE_FAILURE))
        }
    }

    /**
     * 将作品信息插入后端
     */
    private fun insertDesignDataToBackEnd(workId: String) {
        // Uses NetworkFrame.Callback, whose response arrives as a non-null JSONObject, unlike the
        // SyncCallback used elsewhere in this class.
        NetworkApi.insertDesignData(
            SharedPreferencesUtil.getUid(),
            createDesignData(arrayListOf(workId)),
            object : NetworkFrame.Callback() {
                override fun onFailure(e: IOException) {
                    LogUtils.d("CreateWorkService", "插入设计数据到后端失败")
                    sendBroadcast(Intent(ACTION_CREATE_FAILURE))
                }

                override fun onResponse(code: Int, response: JSONObject) {
                    if (code == 200 && response.getInt("code") == 200) {
                        LogUtils.d("CreateWorkService", "插入设计数据到后端成功")
                        sendBroadcast(Intent(ACTION_CREATE_SUCCESS).putExtra("workId", workId))
                    } else {
                        LogUtils.d("CreateWorkService", "插入设计数据到后端失败")
                        sendBroadcast(Intent(ACTION_CREATE_FAILURE))
                    }
                }
            })
    }

    /**
     * Builds {"works":[...]} with one entry per work id found in the database; ids with no stored
     * work are skipped. For a single missing id, the result is {"works":[]}.
     */
    private fun createDesignData(workIdList: ArrayList<String>): String {
        val dataJson = JSONObject()
        val dataArray = JSONArray()
        for (workId in workIdList) {
            val workBean = MimoDBManager.getInstance(mContext).getWorkByWorkId(workId)
            if (workBean != null) {
                val workAttributes = MimoDBManager.getInstance(mContext).getWorkAttributesByWorkId(workBean.workId)
                val temp = JSONObject()
                temp.put("prodType", workBean.prodType)
                temp.put("workId", workBean.workId)
                temp.put("prodInfo", workAttributes)
                // "page" is copied to the top level as well as staying inside prodInfo.
                temp.put("page", workAttributes["page"])
                temp.put("xmlText", workBean.designData)
                dataArray.put(temp)
            }
        }
        dataJson.put("works", dataArray)
        return dataJson.toString()
    }

    private fun createPhotoBook(workId: String, productInfo: HashMap<*, *>, filePathList: ArrayList<String>) {

    }

    private fun createPhotoPrint(workId: String, productInfo: HashMap<*, *>, photoObjectList: ArrayList<*>) {

    }

    /**
     * Collects the resource URLs a work needs, drops those already on disk and downloads the rest.
     * Only type "4" (calendar) is handled; any other type returns true without downloading.
     */
    private fun checkResource(prodType: String, workBean: Any?): Boolean {
        val resourcePath = StringBuilder()
        // For a calendar this becomes <filesDir>/mimo/resource/calendar.
        resourcePath.append("${filesDir?.absolutePath}/mimo/resource")
        //下面是需要下载的图
        val resourceUrlSet = HashSet<String>()
        when (prodType) {
            "4" -> {
                resourcePath.append("/calendar")
                workBean as Calendar
                //作品模板有关素材
                for (page in workBean.pageList) {
                    // The HashSet removes duplicates, so a URL shared by several pages or tag
                    // boxes is downloaded once.
                    if (page.src.isNotEmpty() && page.src.contains("http"))
                        resourceUrlSet.add(page.src)
                    for (tagBox in page.tagBoxList) {
                        resourceUrlSet.add(tagBox.src)
                    }
                    //相框运营素材
                    resourceUrlSet.add("${MIMO.BETAURL}resource/calendar/BaseHolderRes/${workBean.attributes["sizeId"]}_${workBean.attributes["skinId"]}")
                }
            }
            else -> {
                return true
            }
        }
        val iterator = resourceUrlSet.iterator()
        while (iterator.hasNext()) {
            val url = iterator.next()
            // Files are named by the MD5 of their URL, the same name downloadResource writes, so
            // this check finds earlier downloads.
            if (File(resourcePath.toString() + "/${CommonUtils.stringToMd5(url)}").exists()) {
                LogUtils.i("CreateWorkService", "素材图${url}已存在，不重复下载")
                // Removal goes through the iterator, so the set can shrink while it is being
                // walked.
                iterator.remove()
            }
        }
        val folder = File(resourcePath.toString())
        // mkdirs also creates any missing parent folders under filesDir.
        if (!folder.exists())
            folder.mkdirs()
        return downloadResource(resourceUrlSet, resourcePath.toString())
    }

    /**
     * Tries every URL even after a failure. Any single failure, whether an IO error, a non-200
     * code or a write error, makes the result false. An empty set returns true.
     */
    private fun downloadResource(resourceUrlList: HashSet<String>, savePath: String): Boolean {
        var succeed = true
        for (url in resourceUrlList) {
            NetworkApi.downloadImage_sync(url, object :
                NetworkFrame.SyncCallback {
                override fun onFailure(e: IOException?) {
                    LogUtils.i("CreateWorkService", "素材:$url 下载失败")
                    succeed = false
                }

                override fun onResponse(code: Int, response: Response?) {
                    if (code == 200) {
                        //将下载的图片保存到包名目录底下
                        val inputStream = response?.body()!!.byteStream()
                        // Same MD5-of-URL name that checkResource tests for, so a later run skips
                        // this file.
                        val file = File(savePath + "/${CommonUtils.stringToMd5(url)}")
                        val fileOutputStream = FileOutputStream(file)
                        try {
                            // use closes both streams even when reading or writing throws. Data is
                            // copied one byte per read call until read returns -1.
                            inputStream.use { input ->
                                fileOutputStream.use { fileOut ->
                                    while (true) {
                                        val bytes = input.read()
                                        if (bytes != -1) {
                                            fileOut.write(bytes)
                                        } else {
                                            break
                                        }
                                    }
                                }
                            }
                            LogUtils.i("CreateWorkService", "素材:$url 下载成功")
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            succeed = false
                        }
                    } else {
                        LogUtils.i("CreateWorkService", "素材:$url 下载失败")
                        succeed = false
                    }
                }
            })
        }
        return succeed
    }
}
