/*
 * Builds, on each invoke, a new BroadcastReceiver that routes the upload service's broadcasts to
 * CartActivity: success and failure close the upload progress dialog, progress broadcasts forward
 * the intent, and a server-loss notice is shown as a toast.
 */
package com.mellebex.xiaomi.Cart.Activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.mellebex.xiaomi.service.UploadWorkService

internal class ReceiverFactory(private val activity: CartActivity) : () -> BroadcastReceiver {
    override fun invoke(): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                // Actions other than these four are ignored.
                when (intent.action) {
                    UploadWorkService.ACTION_SUCCESS -> {
                        activity.isShowUploadProgressDialog(false)
                        // The dialog is hidden before moving on to settlement.
                        activity.jumpToSettlementActivity()
                    }
                    UploadWorkService.ACTION_FAILURE -> {
                        activity.isShowUploadProgressDialog(false)
                        activity.toast(activity, "上传数据失败")
                    }
                    UploadWorkService.ACTION_PROGRESS -> {
                        activity.updateUploadProgress(intent)
                    }
                    UploadWorkService.ACTION_SERVER_LOSS -> {
                        // The msg extra is required here; if it is absent, !! throws
                        // NullPointerException.
                        val msg = intent.getStringExtra("msg")!!
                        activity.toast(activity, msg)
                    }
                }
            }
        }
    }
}
