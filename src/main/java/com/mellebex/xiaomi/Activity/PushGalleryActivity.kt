/*
 * Opens the system gallery app as a photo picker as soon as the window is attached, counts the
 * seconds the user spends picking, and turns the returned picks into a list of PhotoObject. The
 * "sourcePage" extra decides where that list goes. From IntroductionActivity, the product info
 * drives a photo print order or a jump to the calendar parameters page. From any other caller, the
 * list is handed back with RESULT_OK. The activity finishes on a missing or empty result, when the
 * screen turns on, or on a FinishPushGalleryEvent, and onDestroy undoes the registrations made in
 * onCreate.
 */
package com.mellebex.xiaomi.Activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager

import com.mellebex.xiaomi.Calendar.Activity.CalendarParamsActivity
import com.mellebex.xiaomi.Gallery.PhotoObject
import com.mellebex.xiaomi.Photoprint.Tools.PhotoprintTool
import com.mellebex.xiaomi.R
import com.mellebex.xiaomi.event.FinishPushGalleryEvent
import com.mellebex.xiaomi.util.LogUtils
import com.mellebex.xiaomi.util.StatUtil
import com.xiaomi.mistatistic.sdk.MiStatInterface

import de.greenrobot.event.EventBus

import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject

class PushGalleryActivity : BaseActivity(){
    override val TAG = "PushGalleryActivity"
    /**
     * The !! throws if the launching intent lacks "sourcePage", so every caller must supply it.
     */
    private val sourcePage: String by lazy {
        intent.getStringExtra("sourcePage")!!
    }
    /**
     * This is lazy and only read on the IntroductionActivity path, so other callers need not pass
     * "productInfo"; the same holds for productType and productId.
     */
    private val productInfo: HashMap<*,*> by lazy {
        intent.getSerializableExtra("productInfo") as HashMap<*,*>
    }
    private val productType: String by lazy {
        productInfo["prodType"] as String
    }
    private val productId: String by lazy {
        productInfo["prodId"] as String
    }
    /**
     * This flag picks both the extras sent to the gallery and the way its result is parsed.
     */
    private val isEnableDownloadInfo: Boolean by lazy {
        intent.getBooleanExtra("isEnableDownloadInfo",false)//是否开启下载参数
    }
    /**
     * This is set in getPhoto before the picker opens. onActivityResult later uses it to choose
     * between the single data URI and clipData.
     */
    private var maxCount = 0
    private var mScreenStatusReceiver: ScreenStatusReceiver? = null
    override val STATUS_BAR_TRANSPARENT = true
    override val STATUS_BAR_TEXT_BLACK = true
    /**
     * A java.util.Timer cannot be scheduled again once cancelled, so timing runs once per activity
     * instance.
     */
    private val timer = Timer()
    /**
     * Whole seconds, incremented on the timer's own thread.
     */
    private var spendTime = 0//记录挑选照片总耗时

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtils.d(TAG,"onCreate")
        super.onCreate(savedInstanceState)
        setTheme(R.style.translucent)
        setContentView(R.layout.activity_create_work)
        registerScreenStatusReceiver()//注册锁屏广播
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)//屏幕常亮
        EventBus.getDefault().register(this)//注册事件总线
    }

    /**
     * The picker is launched here, after the window is attached, rather than in onCreate.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        getPhoto()
    }

    private fun startTimeTask(){
        val timerTask = object : TimerTask(){
            override fun run(){
                spendTime++
            }
        }
        // The first tick runs at delay 0, so a 2.5 second pick counts as 3.
        timer.schedule(timerTask,0,1000)
        LogUtils.d(TAG,"挑选照片计时开始")
    }

    private fun stopTimeTask(){//停止计时
        timer.cancel()
        timer.purge()
        LogUtils.d(TAG,"挑选照片计时结束")
    }

    private fun statisticalData(count:Int){
        val params = HashMap<String,String>()
        // For example, 45 gives "45秒" and 125 gives 125/60=2 and 125%60=5, so "2分5秒".
        params["selectphototime"] = if(spendTime<60) "${spendTime}秒" else "${spendTime/60}分${spendTime%60}秒"
        // Counts map to ranges, so 7 gives "6~10张"; 0 or a negative count falls through to "其他".
        params["selectphotocount"] = when(count){
            1 -> "1张"
            in 2..3 -> "2~3张"
            in 4..5 -> "4~5张"
            in 6..10 -> "6~10张"
            in 11..15 -> "11~15张"
            in 16..20 -> "16~20张"
            in 21..30 -> "21~30张"
            in 31..40 -> "31~40张"
            in 41..50 -> "41~50张"
            else -> if(count > 50) "50张以上" else "其他"
        }
        MiStatInterface.recordCountEvent("picktime","picktimecount",params)
        LogUtils.d(TAG,"统计结果->照片张数：$count\n总耗时${
        if(spendTime<60) "${spendTime}秒" else "${spendTime/60}分${spendTime%60}秒"
        }")
    }

    private fun getPhoto(){//minPage最小照片张数；maxPage最大照片张数
        startTimeTask()
        // On this path, the request code is productType as an Int and the upper bound is
        // "maxPage". On the other path, the request code is 1 and the upper bound comes from the
        // "maxCount" extra.
        if(sourcePage == "IntroductionActivity"){//如果从产品详情页返回，直接走相册
            LogUtils.i(TAG,"开始创建作品，产品参数如下->\n$productInfo")
            maxCount = (productInfo["maxPage"] as String).toInt()
            openGallery(productType.toInt(),maxCount)
        }else{
            maxCount = intent.getIntExtra("maxCount",1)//默认从相册选择1张；如果设置了多选参数，键入该值
            openGallery(1,maxCount)
        }
    }

    /**
     * requestCode and resultCode are not checked; any result, including a cancel, stops the timer
     * first.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        stopTimeTask()//停止计时
        if(data!=null) {
            if(isEnableDownloadInfo){
                // Two parallel lists are paired by index, driven by the download info list's size.
                // The URI list must be at least as long.
                val originDownloadInfoList = data.getSerializableExtra("pick-result-origin-download-info") as ArrayList<*>
                val uriList = data.getSerializableExtra("pick-result-data") as ArrayList<*>
                if(originDownloadInfoList.isEmpty() || uriList.isEmpty()){
                    getPhotoFailure()
                }else{
                    val photoObjectList = ArrayList<PhotoObject>()
                    for(i in 0 until originDownloadInfoList.size){
                        val download = originDownloadInfoList[i] as String
                        // Each entry is a JSON string; a malformed one throws JSONException.
                        val downloadInfo = JSONObject(download)
                        photoObjectList.add(PhotoObject(this,downloadInfo,uriList[i] as Uri))
                    }
                    handlePhotoList(photoObjectList)
                }
            }else{
                // With a limit of 1, a single pick arrives in data.data; multiple picks arrive in
                // clipData.
                if(maxCount == 1){
                    val photoObjectList = ArrayList<PhotoObject>()
                    val uri = data.data
                    photoObjectList.add(PhotoObject(this,uri))
                    handlePhotoList(photoObjectList)
                }else{
                    val clipData = data.clipData
                    if(clipData!=null){
                        val photoObjectList = ArrayList<PhotoObject>()
                        for(i in 0 until clipData.itemCount){
                            val clipItem = clipData.getItemAt(i)
                            val uri = clipItem.uri
                            photoObjectList.add(PhotoObject(this,uri))
                        }
                        handlePhotoList(photoObjectList)
                    }else getPhotoFailure()
                }
            }
        }else getPhotoFailure()
    }

    /**
     * The type argument is only used as the request code.
     */
    private fun openGallery(type:Int,max:Int){
        val intent = Intent()
        // The intent is bound to the MIUI gallery package, so no other picker can answer it.
        intent.`package` = "com.miui.gallery"
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // Multiple selection is always allowed; the real limits are the pick-lower-bound and
        // pick-upper-bound extras.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,true)
        intent.putExtra("return-data",true)
        if(isEnableDownloadInfo){
            intent.putExtra("pick-need-origin-download-info",true)//下载参数
        }else{
            intent.putExtra("pick-need-origin",true)//原图参数
        }
        intent.putExtra("pick-lower-bound",1)//最少选择1张
        intent.putExtra("pick-upper-bound",max)//最多选择max张
        startActivityForResult(intent,type)
    }

    /**
     * No result is set here, so the caller receives RESULT_CANCELED.
     */
    private fun getPhotoFailure(){
        finish()
    }

    private fun handlePhotoList(photoObjectList:ArrayList<PhotoObject>){
        statisticalData(photoObjectList.size)//挑选照片日志
        if(sourcePage == "IntroductionActivity"){
            when(productType){
                "1" -> {

                }
                "2" -> {
                    // All of these are stored in productInfo as Strings and are cast directly.
                    val sizeId = productInfo["sizeId"] as String
                    val paperId = productInfo["paperId"] as String
                    val specId = productInfo["specId"] as String
                    val minCount = (productInfo["minPage"] as String).toInt()
                    StatUtil.recordPhotoPrintPackage(specId)//统计照片打印所选的套系
                    PhotoprintTool.createPhotoPrint(this,productType,productId,sizeId,paperId,specId,minCount,photoObjectList)
                }
                "4" ->{//日历单独处理，跳转参数选择页
                    LogUtils.d(TAG,"跳转台历参数选择页")
                    val intent = Intent(this, CalendarParamsActivity::class.java)
                    intent.putExtra("startUpPage",TAG)
                    intent.putExtra("productInfo",productInfo)
                    intent.putExtra("prodId",productInfo["prodId"] as String)
                    intent.putExtra("photoObjectList",photoObjectList)
                    startActivity(intent)
                    finish()
                }
            }
        }else{
            // The caller receives the picks under "photoObjectList".
            val intent = Intent()
            intent.putExtra("photoObjectList",photoObjectList)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }

    /**
     * Screen on/off broadcasts can only be received by a receiver registered at runtime, not one
     * declared in the manifest.
     */
    private fun registerScreenStatusReceiver() {//注册锁屏广播
        mScreenStatusReceiver = ScreenStatusReceiver()
        val screenStatusIF = IntentFilter()
        screenStatusIF.addAction(Intent.ACTION_SCREEN_ON)
        screenStatusIF.addAction(Intent.ACTION_SCREEN_OFF)
        registerReceiver(mScreenStatusReceiver, screenStatusIF)
    }

    inner class ScreenStatusReceiver : BroadcastReceiver() {//监听亮屏、锁屏广播
        var SCREEN_ON = "android.intent.action.SCREEN_ON"
        var SCREEN_OFF = "android.intent.action.SCREEN_OFF"
        override fun onReceive(context: Context, intent: Intent) {
            // Turning the screen back on closes this screen.
            if(SCREEN_ON == intent.action) {
                finish()
            } else if (SCREEN_OFF == intent.action) {
            }
        }
    }

    /**
     * EventBus delivers this on the main thread because of the onEventMainThread name.
     */
    fun onEventMainThread(event: FinishPushGalleryEvent){
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This releases the receiver and EventBus subscription registered in onCreate.
        unregisterReceiver(mScreenStatusReceiver)
        EventBus.getDefault().unregister(this)
        // The timer is cancelled again in case no result ever arrived, which stops its background
        // thread.
        timer.cancel()
    }
}
