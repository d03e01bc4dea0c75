/*
 * Uploads the design data and local images of stored works as an Android foreground service that
 * is driven by intents. A "start" intent causes design JSON to be built and posted first. Only if
 * that post returns 200 are the works' images collected and checked against the server, which
 * drops any image it already holds. The images that remain are uploaded one at a time, and the
 * full set is checked again until the server reports nothing missing. Progress and outcome are
 * broadcast only in normal mode, and each final state ends with stopSelf.
 */
package com.mellebex.xiaomi.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.OSSRequest
import com.alibaba.sdk.android.oss.model.OSSResult
import com.mellebex.xiaomi.Calendar.DataClass.Calendar
import com.mellebex.xiaomi.Database.Manager.MimoDBManager
import com.mellebex.xiaomi.Database.Tool.WorkTool
import com.mellebex.xiaomi.Photoprint.Module.Photoprint
import com.mellebex.xiaomi.common.bean.Work
import com.mellebex.xiaomi.entity.PhotoBookBean.PhotoBook
import com.mellebex.xiaomi.util.DateUtil
import com.mellebex.xiaomi.util.LogUtils
import com.mellebex.xiaomi.util.Network.NetworkApi
import com.mellebex.xiaomi.util.Network.NetworkFrame
import com.mellebex.xiaomi.util.SharedPreferencesUtil
import com.mellebex.xiaomi.util.Utils
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.io.FileInputStream

class UploadWorkService : Service() {
    private val TAG = "UploadWorkService"
    /**
     * Names the notification channel that onCreate builds and passes to startForeground.
     */
    private val CHANNEL_ID = "2503"
    private val CHANNEL_NAME = "ForegroundServiceChannel"

    // 当前上传方式
    private var uploadMethod = METHOD_SECRET

    // 服务状态
    private var serviceState = 0
    /**
     * These are the states that changeServiceState accepts. SUCCESS, FAILURE and CANCEL stop the
     * service, while SERVER_LOSS only broadcasts and lets the upload continue.
     */
    private val UPLOAD_NEW_TASK = 1
    private val UPLOAD_SUCCESS = 2
    private val UPLOAD_FAILURE = 3
    private val UPLOAD_SERVER_LOSS = 4
    private val UPLOAD_CANCEL = 5

    // 任务列表
    private var taskList_Constant = ArrayList<MdFile>()
    /**
     * Is the working queue. uploadImage always takes the head, and a successful upload removes the
     * matching entry.
     */
    private var taskList = ArrayList<MdFile>()
    /**
     * Counts successful image uploads in the current task. NEW_TASK and onDestroy reset it to 0.
     */
    private var uploadNum = 0
    /**
     * Is cleared by a cancel intent so that the next uploadImage call stops the chain. startUpload
     * sets it again.
     */
    private var allowUpload = true

    // 任务ID，每次执行刷新
    private var taskId: Long = 0

    // 进度管理
    private var uploadFileProgressList = ArrayList<UploadFileProgress>()
    /**
     * Each file has one entry, keyed as md5 + "_" + workId. The progress callback writes
     * currentSize, and updateProgress sums currentSize and totalSize over all entries.
     */
    private class UploadFileProgress(var id: String?, val totalSize: Long) {
        var currentSize: Long = 0
    }

    override fun onBind(intent: Intent): IBinder {
        throw UnsupportedOperationException("Not yet implemented")
    }

    /**
     * Below API 26 no channel is created and the service is not put into the foreground.
     */
    override fun onCreate() {
        LogUtils.d(TAG, "执行了onCreate")
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            )
            manager.createNotificationChannel(channel)
            val notification = Notification.Builder(
                applicationContext,
                CHANNEL_ID
            ).build()
            startForeground(1, notification)
        }
    }

    /**
     * Handles every command synchronously and then returns the default Service result.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtils.d(TAG, "执行了onStartCommand")
        if (intent != null) onHandleIntent(intent)
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        serviceState = 0
        uploadNum = 0
        taskList.clear()
        LogUtils.d(TAG, "清空任务（常量）队列")
        taskList.clear()
        LogUtils.d(TAG, "清空任务队列")
        uploadFileProgressList.clear()
        LogUtils.d(TAG, "清空进度List")
        LogUtils.d(TAG, "执行了onDestroy")
        super.onDestroy()
    }

    private fun onHandleIntent(intent: Intent) {
        LogUtils.d(TAG, "处理新的Intent")
        // Throws when the action is null, and ignores any action other than "start" or "cancel".
        when (intent.action ?: throw IllegalStateException("Intent's action can not be null")) {
            "start" -> startUpload(intent)
            "cancel" -> changeServiceState(UPLOAD_CANCEL)
        }
    }

    private fun finishService() {
        stopSelf()
    }

    // 状态机
    private fun changeServiceState(newState: Int) {
        serviceState = newState
        if (newState == UPLOAD_NEW_TASK) {
            LogUtils.d(TAG, "清空旧的任务队列和进度")
            uploadFileProgressList.clear()
            taskList.clear()
            taskList_Constant.clear()
            uploadNum = 0
        } else if (newState == UPLOAD_SUCCESS) {
            // 上传完成
            if (uploadMethod == METHOD_NORMAL) {
                val intent = Intent()
                intent.action = ACTION_SUCCESS
                sendBroadcast(intent)
            }
            LogUtils.d(TAG, "上传完成")
            finishService()
        } else if (newState == UPLOAD_FAILURE) {
            // 上传失败
            if (uploadMethod == METHOD_NORMAL) {
                val intent = Intent()
                intent.action = ACTION_FAILURE
                sendBroadcast(intent)
                LogUtils.d(TAG, "上传失败广播")
            }
            finishService()
        } else if (newState == UPLOAD_SERVER_LOSS) {
            // 服务器检查后，需要重新上传
            if (uploadMethod == METHOD_NORMAL) {
                val intent = Intent()
                intent.action = ACTION_SERVER_LOSS
                intent.putExtra("msg", "有部分图片上传失败，正在重新上传...")
                sendBroadcast(intent)
            }
        } else if (newState == UPLOAD_CANCEL) {
            // 用户取消上传
            LogUtils.d(TAG, "取消上传")
            // Because uploads run as a callback chain, clearing this flag makes the next
            // uploadImage call stop instead of starting the next file.
            allowUpload = false
            finishService()
        }
    }

    // 上传进度管理
    private fun updateProgress() {
        // Sums the bytes sent and the total bytes over all tracked files to get a single
        // percentage. For example, with files of 300 and 700 bytes, where 300 bytes of the first
        // and 350 of the second have been sent, the result is 650 / 1000 * 100 = 65.
        var currentUploadSize: Long = 0
        var totalSize: Long = 0
        for (progress in uploadFileProgressList) {
            currentUploadSize += progress.currentSize
            totalSize += progress.totalSize
        }
        // Converting to double before dividing keeps the fraction, and toInt truncates the result
        // toward zero.
        val show_progress = (currentUploadSize.toDouble() / totalSize * 100).toInt()
        if (uploadMethod == METHOD_NORMAL) {
            val intent = Intent()
            intent.action = ACTION_PROGRESS
            intent.putExtra("progress", show_progress)
            sendBroadcast(intent)
        }
        LogUtils.v(TAG, "当前上传进度：$show_progress")
    }

    // 启动上传
    private fun startUpload(intent: Intent) {
        // 解析Intent
        allowUpload = true
        // The "method" and "workIds" extras are both required, because the !! throws when either
        // one is absent.
        uploadMethod = intent.getStringExtra("method")!!
        LogUtils.d(TAG, "上传方式为:$uploadMethod")
        val workIds: ArrayList<String> = intent.getStringArrayListExtra("workIds")!!
        if (workIds.isNotEmpty()) {
            // Design data must reach the server before any image is checked or uploaded. The image
            // phase starts only from the success branch of uploadDesignData.
            val designData = createDesignData(workIds)
            uploadDesignData(designData, workIds)
        } else {
            LogUtils.d(TAG, "获取到的workIds数量为0，停止上传")
            finishService()
        }
    }

    private fun uploadDesignData(data: String, workIds: ArrayList<String>) {
        // A network error or a non-200 code ends the run as a failure. Only a 200 response moves
        // on to building the image task list.
        NetworkApi.updateDesignData(
            SharedPreferencesUtil.getUid(), data,
            object : NetworkFrame.Callback() {
                override fun onFailure(e: IOException) {
                    LogUtils.e(TAG, "无网络连接，更新设计数据失败")
                    changeServiceState(UPLOAD_FAILURE)
                }

                override fun onResponse(code: Int, obj: JSONObject) {
                    if (code == 200) {
                        LogUtils.e(TAG, "更新设计数据成功,开始上传图片")
                        updateTaskList(workIds)
                    } else {
                        LogUtils.e(TAG, "更新设计数据失败")
                        changeServiceState(UPLOAD_FAILURE)
                    }
                }
            }
        )
    }

    /**
     * Builds {"works":[...]} with one object per workId found in the database, and skips ids with
     * no stored work. Each object carries prodType, workId, the attribute JSON as prodInfo, that
     * JSON's "page" value and the work's designData as xmlText. JSONObject.get throws if "page" is
     * missing.
     */
    private fun createDesignData(workIds: ArrayList<String>): String {
        val res: JSONObject = JSONObject()
        val array = JSONArray()
        for (workId in workIds) {
            val prodInfo: Work? = MimoDBManager.getInstance(this).getWorkByWorkId(workId)
            if (prodInfo != null) {
                val work: JSONObject = MimoDBManager.getInstance(this)
                    .getWorkAttributesByWorkId(prodInfo.workId)
                val singleWorkObj: JSONObject = JSONObject()
                singleWorkObj.put("prodType", prodInfo.prodType)
                singleWorkObj.put("workId", prodInfo.workId)
                singleWorkObj.put("prodInfo", work)
                singleWorkObj.put(
                    "page",
                    work.get("page")
                )
                singleWorkObj.put(
                    "xmlText",
                    prodInfo.designData
                )
                array.put(singleWorkObj)
            }
        }
        res.put("works", array)
        return res.toString()
    }

    private fun updateTaskList(workIds: ArrayList<String>) {
        // NEW_TASK already clears these lists. Clearing them again here keeps the order explicit
        // before a fresh taskId and file list are built.
        changeServiceState(UPLOAD_NEW_TASK)
        taskList_Constant.clear()
        taskList.clear()
        uploadFileProgressList.clear()
        // The flag 1 marks this as the first check, so no SERVER_LOSS broadcast is sent for it.
        checkImageOnServer(createMdFileByWorkIds(workIds), 1)
    }

    /**
     * Sends each file's md5 and workId to the server and removes the files it reports as uploaded.
     * Any remaining files become the new queue and are uploaded. If nothing remains, the run
     * succeeds. When isFromUploadCallback is 2, finding files still missing triggers the
     * SERVER_LOSS broadcast before they are uploaded again.
     */
    private fun checkImageOnServer(list: ArrayList<MdFile>, isFromUploadCallback: Int) {
        if (list.size > 0) {
            val uid = SharedPreferencesUtil.getUid()
            val valuesObj = JSONObject()
            val valuesArr = JSONArray()
            for (f in list) {
                val innerObj = JSONObject()
                innerObj.put("md5", f.mD5)
                innerObj.put("workId", f.workId)
                valuesArr.put(innerObj)
            }
            valuesObj.put("values", valuesArr)
            NetworkApi.checkImageOnServer(uid, valuesObj.toString(),
                object : NetworkFrame.Callback() {
                    override fun onFailure(e: IOException) {
                        LogUtils.e(TAG, "服务器检查图片失败")
                        changeServiceState(UPLOAD_FAILURE)
                    }

                    override fun onResponse(code: Int, obj: JSONObject) {
                        if (code == 200 && obj.getInt("code") == 200) {
                            // Maps workId + uniqueValue to the server's isUpload flag, so the
                            // lookup below matches on workId + mD5.
                            val is_uploaded: HashMap<String?, Boolean> =
                                java.util.HashMap<String?, Boolean>()
                            val data = obj.getJSONArray("data")
                            val len = data.length()
                            for (i in 0 until len) {
                                is_uploaded.put(
                                    data.getJSONObject(i).getString("workId")
                                            + data.getJSONObject(i).getString("uniqueValue"),
                                    data.getJSONObject(i).getBoolean("isUpload")
                                )
                            }

                            // 过滤掉已经上传到服务器的图片，形成任务队列
                            val iter = list.iterator()
                            while (iter.hasNext()) {
                                val file = iter.next()
                                // The response must contain an entry for every file sent, because
                                // a missing key makes the !! throw.
                                val flag: Boolean = is_uploaded[file.workId + file.mD5]!!
                                // 如果已经上传，那就从队列中移除
                                if (flag) {
                                    // This removes entries from the list that was passed in, which
                                    // on a re-check is taskList_Constant itself.
                                    iter.remove()
                                    LogUtils.d(TAG, "图片" + file.name + "已上传")
                                } else {
                                    LogUtils.d(TAG, "图片" + file.name + "未上传")
                                }
                            }
                            if (list.size > 0) {
                                taskList.clear()
                                taskList.addAll(list)
                                // A new copy is taken here, so later removals from taskList do not
                                // shrink this snapshot.
                                taskList_Constant = ArrayList(list)
                                for (file in list) {
                                    uploadFileProgressList.add(
                                        UploadFileProgress(
                                            file.mD5 + "_" + file.workId,
                                            file.fileSize
                                        )
                                    )
                                }
                                LogUtils.d(TAG, "更新taskList任务数：${taskList.size}")
                                for (f in taskList) {
                                    LogUtils.d(TAG, "新的图片任务：" + f.name)
                                }
                                if (isFromUploadCallback == 2) {
                                    changeServiceState(UPLOAD_SERVER_LOSS)
                                }
                                // Starts the sequential chain. Each success callback triggers the
                                // next upload until the queue is empty.
                                uploadImage()
                            } else {
                                LogUtils.d(TAG, "经服务器检查，没有待上传图片,上传完成")
                                changeServiceState(UPLOAD_SUCCESS)
                            }
                        } else {
                            LogUtils.e(TAG, "服务器检查图片失败")
                            changeServiceState(UPLOAD_FAILURE)
                        }
                    }
                })
        } else {
            LogUtils.d(TAG, "设计数据中未找到对应的待上传图片")
            changeServiceState(UPLOAD_SUCCESS)
        }
    }

    /**
     * Uploads only the head of taskList, and its callbacks continue the chain. When the queue is
     * empty, nothing is sent. When the run has been cancelled, the state is set to CANCEL again
     * instead.
     */
    private fun uploadImage(){
        if(allowUpload){
            if (taskList.size > 0) {
                val pFile = taskList[0]
                NetworkApi.uploadImage(this,
                    pFile,
                    SharedPreferencesUtil.getUid(),
                    object :OSSCompletedCallback<OSSRequest, OSSResult>{
                        override fun onSuccess(request: OSSRequest?, result: OSSResult?) {
                            // Comparing the service's current taskId with the one stamped on the
                            // file filters out callbacks from uploads that began before a newer
                            // start intent.
                            if (taskId == pFile.taskId) handleUploadCallback(pFile, true)
                            else LogUtils.d(TAG, "旧任务的成功回调，不响应")
                        }

                        override fun onFailure(
                            request: OSSRequest?,
                            clientException: ClientException?,
                            serviceException: ServiceException?
                        ) {
                            if (taskId == pFile.taskId) handleUploadCallback(pFile, false)
                            else LogUtils.d(TAG, "旧任务的失败回调，不响应")
                        }
                    },
                    object : OSSProgressCallback<Any> {
                        override fun onProgress(request: Any?, currentSize: Long, totalSize: Long) {
                            if (taskId == pFile.taskId) {
                                // Uses the same id format as the progress entries built in
                                // checkImageOnServer, so the entry for this file is the one that
                                // gets updated.
                                val id = pFile.mD5 + "_" + pFile.workId
                                if (uploadFileProgressList.size > 0) {
                                    for (i in 0 until uploadFileProgressList.size) {
                                        if (uploadFileProgressList[i].id == id) {
                                            uploadFileProgressList[i].currentSize = currentSize
                                            updateProgress()
                                        }
                                    }
                                }
                            } else LogUtils.d(TAG, "旧任务的进度回调，不响应")
                        }
                    })
            }
        }else{
            LogUtils.e(TAG, "上传任务被中断")
            changeServiceState(UPLOAD_CANCEL)
        }
    }

    /**
     * Any single failed file fails the whole run. On success, the first queue entry with the same
     * mD5 and workId is removed. Then either the next file is uploaded or, once the queue is
     * empty, the full snapshot is re-checked with flag 2, which repeats until the server reports
     * nothing missing.
     */
    private fun handleUploadCallback(pFile: MdFile, success: Boolean) {
        if (success) {
            uploadNum++
            for (i in taskList.indices) {
                if (taskList[i].mD5 == pFile.mD5 && taskList[i].workId == pFile.workId) {
                    LogUtils.d(TAG, "图片:" + pFile.name + "上传完毕,从任务列表中移除")
                    taskList.removeAt(i)
                    break
                }
            }
            if (taskList.size > 0) {
                uploadImage()
            } else {
                checkImageOnServer(taskList_Constant, 2)
            }
        } else {
            LogUtils.d(TAG, "图片：" + pFile.name + "上传失败")
            changeServiceState(UPLOAD_FAILURE)
        }
    }

    private fun createMdFileByWorkIds(workIds: ArrayList<String>): ArrayList<MdFile> {
        val tempList: HashMap<String, MdFile> = HashMap<String, MdFile>()
        // Refreshes the run id before any MdFile is created, so every file in this run carries the
        // new value.
        taskId = DateUtil.getTimeStamp()
        LogUtils.d(TAG, "刷新当前上传任务ID：$taskId")
        for (workId in workIds) {
            val workObj = MimoDBManager.getInstance(this).getWorkByWorkId(workId)
            if (workObj != null) {
                // Only prodType "1" (photo book), "2" (photo print) and "4" (calendar) produce
                // files, and any other type contributes no images.
                when (workObj.prodType) {
                    "1" -> {
                        val photoBook = WorkTool.findPhotoBookByWorkId(
                            this,
                            workId
                        )
                        if (photoBook != null) {
                            val files = getMdFileLlist(photoBook, workId, taskId)
                            for (f in files) {
                                // Keying by md5 + "_" + workId keeps one entry when the same image
                                // appears twice in a work. An image shared by two works still
                                // appears once for each work.
                                tempList[f.mD5 + "_" + f.workId] = f
                            }
                        }
                    }
                    "2" -> {
                        val photoPrint = WorkTool.findPhotoPrintByWorkId(this, workId)
                        if (photoPrint != null) {
                            val files = getMdFileLlist(photoPrint, workId, taskId)
                            for (f in files) {
                                tempList[f.mD5 + "_" + f.workId] = f
                            }
                        }
                    }
                    "4" -> {
                        val calendar = WorkTool.findCalendarWithWorkId(this, workId)
                        if (calendar != null) {
                            val files = getMdFileLlist(calendar, workId, taskId)
                            for (f in files) {
                                tempList[f.mD5 + "_" + f.workId] = f
                            }
                        }
                    }
                }
            }
        }
        val result: ArrayList<MdFile> = ArrayList<MdFile>()
        // Upload order follows HashMap iteration, so it is not tied to the order of the works or
        // their pages.
        for (md5 in tempList.keys) {
            val file = tempList[md5]!!
            result.add(file)
        }
        LogUtils.d(TAG, "所有作品中共有" + result.size + "张图片待上传")
        return result
    }

    private fun getMdFileLlist(w: Any, workId: String, taskId: Long): ArrayList<MdFile> {
        val files = ArrayList<MdFile>()
        if (w is PhotoBook) {
            val page1 = w.front_cover
            for (imagebox in page1.getImagebox_list()) {
                val img_attr = imagebox.image
                if (img_attr != null && Utils.checkFileExists(img_attr.getFileName())) {
                    val md5 = Utils.getMd5ByFile(File(img_attr.getFileName()))
                    files.add(MdFile(md5, workId, img_attr.getFileName(), taskId))
                }
            }
            val copyright = w.getCopyright()
            for (imagebox in copyright.getImagebox_list()) {
                val img_attr = imagebox.image
                if (img_attr != null && Utils.checkFileExists(img_attr.getFileName())) {
                    val md5 = Utils.getMd5ByFile(File(img_attr.getFileName()))
                    files.add(MdFile(md5, workId, img_attr.getFileName(), taskId))
                }
            }
            val titlePage = w.getTitle_page()
            for (imagebox in titlePage.getImagebox_list()) {
                val img_attr = imagebox.image
                if (img_attr != null && Utils.checkFileExists(img_attr.getFileName())) {
                    val md5 = Utils.getMd5ByFile(File(img_attr.getFileName()))
                    files.add(MdFile(md5, workId, img_attr.getFileName(), taskId))
                }
            }
            val tab3 = w.getPage_list()
            for (page in tab3) {
                for (imagebox in page.getImagebox_list()) {
                    val img_attr = imagebox.image
                    if (img_attr != null && Utils.checkFileExists(img_attr.getFileName())) {
                        val md5 = Utils.getMd5ByFile(File(img_attr.getFileName()))
                        files.add(MdFile(md5, workId, img_attr.getFileName(), taskId))
                    }
                }
            }
        } else if (w is Photoprint) {
            // The !! operators require the print objects, their design data and the image box
            // lists to be non-null.
            for (obj in w.printObjectList!!) {
                for (imgAttr in obj.designData!!.imageBoxList!!) {
                    if (imgAttr.image != null && Utils.checkFileExists(imgAttr.image!!.fileName)) {
                        files.add(
                            MdFile(
                                imgAttr.image!!.id,
                                workId,
                                imgAttr.image!!.fileName,
                                taskId
                            )
                        )
                    }
                }
            }
        } else if (w is Calendar) {
            for (page in w.pageList) {
                for (imgAttr in page.imageBoxList!!) {
                    if (imgAttr.image != null && Utils.checkFileExists(imgAttr.image!!.fileName)) {
                        files.add(
                            MdFile(
                                imgAttr.image!!.id,
                                workId,
                                imgAttr.image!!.fileName,
                                taskId
                            )
                        )
                    }
                }
            }
        }
        return files
    }

    /**
     * Carries the identity used for server checks and progress, which is mD5 plus workId, and the
     * run id used to filter callbacks. Its size is read once at construction.
     */
    class MdFile(val mD5: String, val workId: String, val name: String, val taskId: Long) {
        var fileSize: Long = 0

        init {
            loadFileSize(File(name))
        }

        /**
         * Reads the size through available() on a fresh stream. If the file cannot be opened, the
         * IOException is printed and fileSize stays 0.
         */
        private fun loadFileSize(file: File) {
            var fis: FileInputStream? = null
            try {
                fis = FileInputStream(file)
                fileSize = fis.available().toLong()
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                fis?.close()
            }
        }
    }

    companion object {
        /**
         * These are the values expected in the "method" extra. Only METHOD_NORMAL enables
         * broadcasts.
         */
        val METHOD_SECRET = "com.mellebex.xiaomi.upload.secret"
        val METHOD_NORMAL = "com.mellebex.xiaomi.upload.normal"

        /**
         * These are the broadcast actions. PROGRESS carries an int "progress" extra, and
         * SERVER_LOSS carries a "msg" string.
         */
        val ACTION_PROGRESS = "com.mellebex.xiaomi.upload.progress"
        val ACTION_SUCCESS = "com.mellebex.xiaomi.upload.success"
        val ACTION_FAILURE = "com.mellebex.xiaomi.upload.failure"
        val ACTION_SERVER_LOSS = "com.mellebex.xiaomi.upload.server_loss"
    }
}
