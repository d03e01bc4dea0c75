/*
 * Collects stateless helpers used across the app: reading package versions, building clickable
 * agreement text, opening web pages, fetching Xiaomi account credentials, hashing, decoding and
 * saving bitmaps, unit conversions, preview folders, resource downloads and dialogs. The object
 * holds only constants, so its methods can be called in any order; the shared inputs come from
 * SharedPreferencesUtil (uid, gallery cloud version, per-product flags). Several methods chain
 * together: goToCustomerService gets its address from getXDCustomerServiceURL, downloadResource
 * names files with stringToMd5, the size-bounded decodeFile hands off to the options-based
 * overload, and checkProductEnableDownloadInfo relies on getCurrentMiGalleryVersion.
 */
package com.mellebex.xiaomi.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.ExifInterface
import android.os.Environment
import android.os.OperationCanceledException
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast

import com.mellebex.xiaomi.Activity.Old.WebViewActivity
import com.mellebex.xiaomi.BaseWidget.Interface.DialogOnClickListener
import com.mellebex.xiaomi.R
import com.mellebex.xiaomi.ui.CommonDialog
import com.mellebex.xiaomi.ui.ImageCroppedDialog
import com.mellebex.xiaomi.ui.OrderConfirmDialog
import com.mellebex.xiaomi.util.Network.NetworkApi
import com.mellebex.xiaomi.util.Network.NetworkFrame
import com.xiaomi.account.openauth.XMAuthericationException
import com.xiaomi.account.openauth.XiaomiOAuthorize

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.URLEncoder
import java.security.MessageDigest

import okhttp3.Response

import org.json.JSONObject

/**
 * 常用工具
 */
object CommonUtils {

    /**
     * Log tag used by getWorkPreviewPath, downloadResource and checkProductEnableDownloadInfo.
     */
    private const val TAG = "CommonUtils"

    // 小米开放平台的AppId
    private const val XIAOMI_APP_ID = 0L

    /**
     * 获取版本号
     *
     * @param context
     * @return
     */
    fun getVersionName(context: Context): String {
        // 获取packagemanager的实例
        val packageManager = context.packageManager
        // getPackageName()是当前应用的包名，0表示不附加标志
        val packInfo: PackageInfo
        // Starts empty, so a missing package or a null versionName both give "" rather than null.
        var version = ""
        try {
            packInfo = packageManager.getPackageInfo(context.packageName, 0)
            version = packInfo.versionName ?: ""

        } catch (e: PackageManager.NameNotFoundException) {
            // The lookup error is only printed; the caller still receives the empty default.
            e.printStackTrace()
        }
        return version
    }

    /**
     * 取得点击标签
     *
     * @param context
     * @return
     */
    fun getClickableSpan(context: Context): SpannableString {
        // The span ranges below are fixed character indices into this string resource, so
        // rewording or translating it moves the links onto other characters, and an end index
        // beyond the string length makes setSpan throw.
        val first = context.resources.getString(R.string.home_isFirst_dialogmsg1)
        val mSpannableString = SpannableString(first)

        // Characters 35 to 38 (the end index is exclusive) open the user agreement in
        // WebViewActivity under the same "URL" and "title" extra keys used by goToCustomerService.
        // The TextView needs a movement method such as LinkMovementMethod for onClick to fire.
        mSpannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra("URL",
                    context.getString(R.string.home_useragreement))
                intent.putExtra("title", "用户协议")
                context.startActivity(intent)
            }
        },
            35,
            39,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Characters 40 to 43 open the privacy policy; index 39 between the two links stays plain
        // text.
        mSpannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra("URL",
                    context.getString(R.string.home_privacypolicy))
                intent.putExtra("title", "隐私政策")
                context.startActivity(intent)
            }
        },
            40,
            44,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The colour spans cover exactly the same ranges as the clickable spans, so only the
        // linked words turn blue.
        mSpannableString.setSpan(ForegroundColorSpan(Color.BLUE),
            35,
            39,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        mSpannableString.setSpan(ForegroundColorSpan(Color.BLUE),
            40,
            44,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        return mSpannableString
    }

    /**
     * 小多客服链接
     *
     * @return
     */
    fun getXDCustomerServiceURL(): String {
        // Each piece after the first starts with "&", so plain concatenation forms the query; the
        // nick is the fixed prefix followed by the stored uid, e.g. a uid of 42 gives
        // "&nick=小米冲印用户42".
        val SRC = "src=4134"
        val KEY = "&key=YOUR_XIAODUO_KEY"
        val CHANNEL = "&channel_id=6841"
        val NICK = "&nick=小米冲印用户" + SharedPreferencesUtil.uid
        val REMOVETOPBAR = "&removeTopBar=true"
        val customerServiceParams = SRC + KEY + CHANNEL + NICK + REMOVETOPBAR

        URLEncoder.encode(customerServiceParams, "utf-8")
        // The parameters are appended to the fixed page address exactly as they were concatenated
        // above.
        return "https://cvd.xiaoduoai.com/c/index.html?" + customerServiceParams
    }


    /**
     * 创建全局的进入客服Intent
     *
     * @param activity
     * @return
     */
    fun goToCustomerService(activity: Activity) {
        // Opens the customer-service page inside the app's WebViewActivity with a fixed title.
        val intent = Intent(activity, WebViewActivity::class.java)
        intent.putExtra("URL", getXDCustomerServiceURL())
        intent.putExtra("title", "客服")
        activity.startActivity(intent)
    }

    /**
     * 获取小米openid tokenkey
     *
     * @param context
     * @return
     */
    fun getTokenByXiaomi(context: Activity): HashMap<String, String> {
        // Filled step by step and returned even when a later step fails, so callers must check for
        // each key: accessToken, macKey and macAlgorithm, then openId, then name, headUrl and
        // xiaomiId.
        val token = hashMapOf<String, String>()
        /*** 获取小米账户accessToken,macKey,macAlgorithm */
        try {
            // Configures the app id, redirect URL, the scope values as given and skipped
            // confirmation, then starts the token request from the given Activity.
            val oauthFuture = XiaomiOAuthorize()
                .setAppId(XIAOMI_APP_ID)
                .setRedirectUrl("http://xiaomi.com")
                .setScope(intArrayOf(3, 1))
                .setSkipConfirm(true)
                .startGetAccessToken(context)

            // On an error nothing is stored, so the method returns an empty map.
            if (oauthFuture.result.hasError()) {
                oauthFuture.result.errorCode
                oauthFuture.result.errorMessage
                LogUtils.e("获取小米账户信息失败")
            } else {
                // The three credentials stored here are also passed to both open-API calls below.
                token["accessToken"] = oauthFuture.result.accessToken
                token["macKey"] = oauthFuture.result.macKey
                token["macAlgorithm"] = oauthFuture.result.macAlgorithm

                /**
                 * 获取openId
                 */
                val localOAuthorize = XiaomiOAuthorize()
                // Fetches the openId with the same credentials; it is stored only when the JSON
                // field "result" equals "ok".
                val localOauthFuture = localOAuthorize.callOpenApi(
                    context,
                    XIAOMI_APP_ID,
                    "/user/openidV2",
                    oauthFuture.result.accessToken,
                    oauthFuture.result.macKey,
                    oauthFuture.result.macAlgorithm
                )
                // A body that is not JSON, or that lacks a requested key, throws JSONException;
                // the final Exception handler catches it and the keys stored so far are kept.
                if (JSONObject(localOauthFuture.result)
                        .getString("result") == "ok"
                ) {
                    val openId = JSONObject(localOauthFuture.result)
                        .getJSONObject("data").getString("openId")
                    token["openId"] = openId

                }
                /**
                 * 获取用户信息
                 *
                 */
                val localOAuthorizeInfo = XiaomiOAuthorize()
                // Profile request; its outcome does not affect the openId already stored.
                val localOauthFutureUserInfo = localOAuthorizeInfo.callOpenApi(
                    context,
                    XIAOMI_APP_ID,
                    "/user/profile",
                    oauthFuture.result.accessToken,
                    oauthFuture.result.macKey,
                    oauthFuture.result.macAlgorithm
                )

                if (JSONObject(localOauthFutureUserInfo.result)
                        .getString("result") == "ok"
                ) {
                    // The profile fields miliaoNick, miliaoIcon_120 and userId are stored as name,
                    // headUrl and xiaomiId, in that order, so a missing field stops the fields
                    // after it from being stored.
                    val nickName = JSONObject(localOauthFutureUserInfo.result)
                        .getJSONObject("data").getString("miliaoNick")
                    token["name"] = nickName

                    val iconPath = JSONObject(localOauthFutureUserInfo.result)
                        .getJSONObject("data").getString("miliaoIcon_120")
                    token["headUrl"] = iconPath

                    val userId = JSONObject(localOauthFutureUserInfo.result)
                        .getJSONObject("data").getString("userId")
                    token["xiaomiId"] = userId
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: OperationCanceledException) {
            e.printStackTrace()
        } catch (e: XMAuthericationException) {
            e.printStackTrace()
        } catch (e: Exception) {
            // Every handler only prints the stack trace and then falls through to return the
            // partial map.
            e.printStackTrace()
        }
        return token
    }

    /**
     * Md5
     *
     * @param string
     * @return
     */
    fun stringToMd5(string: String): String {
        try {
            // Hashes the UTF-8 bytes of the string, since Kotlin's toByteArray defaults to UTF-8.
            val instance = MessageDigest.getInstance("MD5")//获取md5摘要对象
            val digest = instance.digest(string.toByteArray())//对字符串计算摘要，返回字节数组
            val sb = StringBuffer()
            for (b in digest) {
                // Masking turns a signed byte into 0..255, e.g. -1 becomes 255 and prints as "ff";
                // with the padding below, 0x0a prints as "0a", so the result is always 32
                // lowercase hex characters.
                val i = b.toInt() and 0xff//获取低八位有效值
                var hexString = Integer.toHexString(i)//将整数转化为16进制
                if (hexString.length < 2) {
                    hexString = "0$hexString"//如果是一位的话，补0
                }
                sb.append(hexString)
            }
            return sb.toString()

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only when the digest throws.
        return ""
    }


    /**
     * 判断字符是否是中文
     *
     * @param c 字符
     * @return 是否是中文
     */
    fun isChinese(c: Char): Boolean {
        // Besides the CJK ideograph blocks, general punctuation, CJK punctuation, half/full-width
        // forms and Basic Latin are also accepted, so 'A' and '1' return true as well.
        val ub = Character.UnicodeBlock.of(c)
        return if (ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub === Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || ub === Character.UnicodeBlock.GENERAL_PUNCTUATION || ub === Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || ub === Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS || ub === Character.UnicodeBlock.BASIC_LATIN
        ) {
            true
        } else false
    }


    /**
     * 保存图片 to file
     *
     * @param bmp
     * @param path
     */
    fun saveBmp(context: Context, bmp: Bitmap, path: String) {
        try {
            // Any existing file is deleted first, then the bitmap is written as a JPEG at quality
            // 100. Errors are only printed, and the caller gets no result.
            val file = File(path)
            if (file.exists()) {
                file.delete()
            }
            val out = FileOutputStream(file)
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * 处理大图的缩放问题
     *
     * @param path      要处理的图片路径
     * @param maxWidth  需要缩放的宽度
     * @param maxHeight 需要缩放的高度
     * @return Bitmap
     */
    fun decodeFile(path: String, maxWidth: Int, maxHeight: Int): Bitmap? {
        // The first pass reads only the dimensions. If the file cannot be decoded, both dimensions
        // come back as -1, the loops never run and the sample size stays 1.
        val bf = BitmapFactory.Options()
        //只解码图片边界，不加载像素
        bf.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, bf)
        // 得到图片的宽度、高度；
        val imgWidth = bf.outWidth
        val imgHeigth = bf.outHeight
        // 按2的倍数增大采样率，直到宽度、高度不超过目标宽度、高度的两倍
        var i = 1
        // The sample size doubles until half the scaled side fits the bound. For example,
        // 4000x3000 with bounds 1000x1000 gives i=2 (4000/2/2=1000 is not above 1000, and
        // 3000/2/2=750 fits), so the result is 2000x1500, which can be up to twice the bound. Both
        // bounds must be zero or more.
        while (imgWidth / i / 2 > maxWidth) {
            i *= 2
        }
        while (imgHeigth / i / 2 > maxHeight) {
            i *= 2
        }
        val options2 = BitmapFactory.Options()
        options2.inSampleSize = i
        // The second pass decodes pixels through the overload below.
        return decodeFile(path, options2)
    }

    /**
     * 由图片的路径生成位图
     *
     * @param path       图片路径
     * @param opts       BitmapFactory.Options
     * @return bitmap
     */
    fun decodeFile(path: String, opts: BitmapFactory.Options?): Bitmap? {
        // A null opts becomes a fresh Options at full resolution; a caller-supplied opts object is
        // modified in place by the settings below.
        var opts = opts
        var bm: Bitmap? = null
        if (opts == null) {
            opts = BitmapFactory.Options()
            opts.inSampleSize = 1
        }
        // inPurgeable and inInputShareable are ignored from Android 5.0 onward.
        opts.inPurgeable = true
        opts.inInputShareable = true
        // ARGB_8888 uses 4 bytes per pixel, e.g. 2000x1500 takes 12,000,000 bytes.
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888
        try {
            val bmpFactoryStream = FileInputStream(path)
            // decodeStream returns null for undecodable data, and an IOException, including a
            // missing file, also leaves bm null.
            bm = BitmapFactory.decodeStream(bmpFactoryStream, null, opts)
            bmpFactoryStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return bm
    }

    /**
     * 获得真实的字体大小
     *
     * @param pt
     * @param scale
     * @return
     */
    fun getRealFontSize(pt: Int, scale: Float): Int {
        //pt转mm
        val mm = Utils.pt2mm(pt)
        // Utils.pt2mm gives millimetres, which are multiplied by the scale and rounded to the
        // nearest integer.
        return java.lang.Math.round(mm * scale)
    }

    /**
     * 依据手机的分辨率从dip的单位=>px
     *
     * @param context
     * @param dpValue
     * @return
     */
    fun dip2px(context: Context, dpValue: Float): Float {
        // There is no rounding: with a density of 3.0, 10dp becomes 30.0px.
        val scale = context.resources.displayMetrics.density
        return dpValue * scale
    }

    //像素转换成dp
    fun px2dip(context: Context, pxValue: Float): Float {
        val scale = context.resources.displayMetrics.density
        // Inverse of dip2px: with a density of 3.0, 30px becomes 10.0dp.
        return pxValue / scale
    }

    /**
     * 像素转毫米
     *
     * @param pixel 像素
     * @return 毫米
     */
    fun px2mm(pixel: Int): Float {
        // 按300dpi换算成英寸，再转换为毫米
        val inch = pixel / 300.0
        // Dividing by 0.0393700787, the inches per millimetre, is the same as multiplying by 25.4:
        // at 300 dpi, 300 px gives 1 inch, which is 25.4 mm.
        return (inch / 0.03937007874015748).toFloat()
    }


    //读取图片EXIF信息中的旋转角度
    fun getExifRotateAngle(path: String): Int {
        // Stays 0 for the normal orientation, the flipped or transposed orientations, a missing
        // tag (read as the default 1) or an unreadable file.
        var degree = 0
        try {
            val exifInterface = ExifInterface(path)
            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return degree
    }


    /**
     * 获取稿件预览存放路径
     *
     * @return
     */
    fun getWorkPreviewPath(context: Context, workId: String, type: String): String? {

        // For example, workId "w1" and type "cover" give "<external
        // storage>/mimo/preview/w1/cover".
        val dirPath = "/mimo/preview/" + workId + "/" + type
        var fileDir: String? = null
        val status = Environment.getExternalStorageState()
        if (status == Environment.MEDIA_MOUNTED) {//判断sd卡是否存在
            fileDir = Environment.getExternalStorageDirectory().toString() + dirPath
        } else {
            // Without mounted storage, the internal files directory itself is used, without the
            // workId/type subpath.
            fileDir = context.filesDir.absolutePath
        }


        val file = File(fileDir)
        if (!file.exists()) {//判断文件目录是否存在
            // mkdirs also creates missing parent folders; if creation fails, null is returned, so
            // callers must handle null.
            if (!file.mkdirs()) {
                fileDir = null
                LogUtils.e(TAG, "文件夹不存在且创建失败")
            }
        }
        return fileDir
    }

    /**
     * 本地文件是否存在
     *
     * @param filePath
     * @return
     */
    fun isFileExists(filePath: String): Boolean {
        val file = File(filePath)
        // Also returns true when the path is a directory.
        return file.exists()
    }


    /**
     * 下载稿件对应所有的素材
     * 返回值：
     * true   全部素材下载成功
     * false  至少有一个素材下载失败
     *
     * @param resourceUrlList
     * @param savePath
     */
    fun downloadResource(resourceUrlList: HashSet<String>, savePath: String): Boolean {
        // A success never sets this back to true, and every failure path sets it to false, so a
        // single failed URL makes the whole call false. Because the input is a HashSet, duplicate
        // URLs are downloaded once and in no fixed order.
        var result = true
        for (resourceUrl in resourceUrlList) {
            NetworkApi.downloadImage_sync(resourceUrl, object : NetworkFrame.SyncCallback {
                override fun onFailure(e: IOException?) {
                    LogUtils.i(TAG, "素材:" + resourceUrl + " 下载失败")
                    result = result && false
                }

                override fun onResponse(code: Int, response: Response?) {
                    // Codes other than 200 are not saved and are counted as failures.
                    if (code == 200) {
                        try {
                            val input = response!!.body()!!.byteStream()
                            // The file name is the MD5 of the URL, so the same URL always maps to
                            // the same file and overwrites it. savePath must already exist,
                            // because FileOutputStream does not create folders.
                            val file = File(savePath + "/" + stringToMd5(resourceUrl))
                            val output = FileOutputStream(file)
                            // use closes both streams even when copying throws; the copy moves one
                            // byte per read call.
                            input.use { inputStream ->
                                output.use {
                                    var i: Int = inputStream.read()
                                    while (i != -1) {
                                        it.write(i)
                                        i = inputStream.read()
                                    }
                                }
                            }
                            LogUtils.i(TAG, "素材:" + resourceUrl + " 下载成功")
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            result = result && false
                        }

                    } else {
                        result = result && false
                    }
                }
            })
        }

        return result
    }

    fun showImageCroppedDialog(context: Context,
                               onConfirm: ImageCroppedDialog.OnConfirmListener,
                               onChecked: ImageCroppedDialog.OnCheckedListener) {
        // The dialog is built and shown at once, and both listeners are handed to it unchanged.
        val imageCroppedDialog = ImageCroppedDialog(context, onConfirm, onChecked)
        imageCroppedDialog.show()
    }


    /**
     * 可复用的弹窗（提示用户确认）
     *
     * @param activity
     * @param msg
     * @param listenerList
     */
    fun showCommonDialog(activity: Activity, title: String?, msg: String,
                         listenerList: ArrayList<DialogOnClickListener>) {
        // A nullable title and the listener list are passed straight to CommonDialog before it is
        // shown.
        val dialog = CommonDialog(activity)
        dialog.setContent(title, msg, listenerList)
        dialog.show()
    }

    /**
     * 提交订单是显示确认弹窗
     * @param context
     * @param onConfirmListener
     */
    fun showOrderConfirmDialog(context: Context,
                               onConfirmListener: OrderConfirmDialog.OnConfirmListener) {
        // Shown immediately; the confirm listener is handed to the dialog unchanged.
        val orderConfirmDialog = OrderConfirmDialog(context, onConfirmListener)
        orderConfirmDialog.show()
    }

    fun getCurrentMiGalleryVersion(mActivity: Activity): String? {

        val packageManager = mActivity.packageManager
        // On Android 11 and later, this list holds only packages visible to the app, so the
        // gallery package must be visible for it to be found.
        val packageInfoList = packageManager.getInstalledPackages(0)
        for (i in packageInfoList.indices) {
            val info = packageInfoList[i]
            val name = info.packageName// 应用的包名
            val versionName = info.versionName// 应用的版本名称
            // Returns the first match's versionName, which can itself be null even when the
            // package is installed.
            if (name == "com.miui.gallery") {
                return versionName
            }
        }
        return null
    }

    /**
     * 条件1:小米相册的版本不低于本地保存的相册云图版本
     * 条件2:必须从服务器获取该产品支持小米相册云图下载的信息
     *
     * @return
     */
    fun checkProductEnableDownloadInfo(mActivity: Activity, prodType: String): Boolean {
        val cloudVersion = SharedPreferencesUtil.galleryCloudVersion
        val currentVersion = getCurrentMiGalleryVersion(mActivity)
        if (currentVersion == null) {
            // The toast is posted through runOnUiThread, so this method can also be called from a
            // background thread.
            mActivity.runOnUiThread {
                Toast.makeText(mActivity, "请安装小米相册！", Toast.LENGTH_SHORT).show()
                LogUtils.e(TAG, "未安装小米相册")
            }
            return false
        }
        // Only the part before the first "-" is compared, e.g. "3.2.1-beta" is compared as
        // "3.2.1".
        val currentVersions = currentVersion.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // The version condition holds when Utils.compareVersion returns anything greater than -1.
        val gallery_download_flag = Utils.compareVersion(currentVersions[0], cloudVersion) > -1
        val enableDownloadInfo = SharedPreferencesUtil.isProductEnableDownloadInfo(prodType)
        // Both the version condition and the per-product flag for prodType must hold.
        return gallery_download_flag && enableDownloadInfo
    }

}
