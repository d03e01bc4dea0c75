/*
 * Sets up a background service started with a single photo action. On API 26 and later it
 * registers a notification channel and enters the foreground in onCreate, which
 * startForegroundService requires. The channel id and name match CreateWorkService's, so both
 * services share one channel. Its handler leaves every intent untouched, so a run consists of
 * entering the foreground and logging when the service is destroyed. The companion repeats
 * CreateWorkService's action strings exactly, so a receiver for either set matches the same
 * broadcasts.
 */
package com.mellebex.xiaomi.service

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build

import com.mellebex.xiaomi.util.LogUtils

private const val ACTION_GETPHOTO: String = "com.mellebex.xiaomi.service.action.getPhoto"

/**
 * An [IntentService] subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 *
 */
class GetGalleyPhotoService : IntentService("GetGalleyPhotoService") {

    companion object {
        /**
         * Same values as CreateWorkService's actions; the two sets must stay identical for
         * receivers to match.
         */
        val ACTION_GET_WORKID_SUCCESS = "com.mellebex.xiaomi.createWork.getWorkIdSuccess"
        val ACTION_GET_WORKID_FAILURE = "com.mellebex.xiaomi.createWork.getWorkIdFailure"
        val ACTION_GET_TEMPLATE_SUCCESS = "com.mellebex.xiaomi.createWork.getTemplateSuccess"
        val ACTION_GET_TEMPLATE_FAILURE = "com.mellebex.xiaomi.createWork.getTemplateFailure"
        val ACTION_CREATE_SUCCESS = "com.mellebex.xiaomi.createWork.createSuccess"
        val ACTION_CREATE_FAILURE = "com.mellebex.xiaomi.createWork.createFailure"
        val ACTION_DOWNLOAD_SUCCESS = "com.mellebex.xiaomi.download.downloadSuccess"
        val ACTION_DOWNLOAD_FAILURE = "com.mellebex.xiaomi.download.downloadFailure"
        val ACTION_GET_RESOURCES_SUCCESS = "com.mellebex.xiaomi.createWork.getResourcesSuccess"
        val ACTION_GET_RESOURCES_FAILURE = "com.mellebex.xiaomi.createWork.getResourcesFailure"

        /**
         * Builds the intent with the photo action and picks the start call by API level.
         */
        fun startGetPhoto(context: Context) {
            val intent = Intent(context, GetGalleyPhotoService::class.java).apply {
                action =
                    ACTION_GETPHOTO
            }
            // startForegroundService obliges the service to call startForeground soon afterwards,
            // which onCreate does.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }
    }

    /**
     * The service itself, serving as its own Context.
     */
    private var mContext = this

    /**
     * Same literal as CreateWorkService's channel id. Creating a channel whose id already exists
     * reuses that channel.
     */
    private val CHANNEL_ID = "2503"
    private val CHANNEL_NAME = "ForegroundServiceChannel"

    override fun onHandleIntent(data: Intent?) {

    }

    private val TAG = "GetGalleyPhotoService"

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE)
                    as NotificationManager
            notificationManager.createNotificationChannel(NotificationChannel(
                    CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH))
            // Uses notification id 1, the same id CreateWorkService uses.
            startForeground(1, Notification.Builder(applicationContext, CHANNEL_ID).build())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.i(TAG, "GetGalleyPhotoService已销毁")
    }
}
