/*
 * Sets up process-wide state when the application starts: onCreate stores this instance in the
 * companion object, caches the version name from CommonUtils, then starts the Mi statistics SDK
 * only when the stored "isAuthorized" flag is true.
 */
package com.mellebex.xiaomi.app

import android.app.Application
import com.mellebex.xiaomi.util.CommonUtils
import com.mellebex.xiaomi.util.SharedPreferencesUtil
import com.xiaomi.mistatistic.sdk.MiStatInterface
import com.xiaomi.mistatistic.sdk.URLStatsRecorder

open class MimoApplication : Application() {
    private val TAG = "MimoApplication"

    override fun onCreate() {
        super.onCreate()
        initApp()
    }

    private fun initApp() {
        INSTANCE = this

        versionName = CommonUtils.getVersionName(this)

        initSDK()
    }

    private fun initSDK() {
        // The cast throws unless getValue returns a Boolean, so any other value stops startup
        // here.
        val isAuthorized = SharedPreferencesUtil.getValue("data", SharedPreferencesUtil.TYPE_BOOLEAN, "isAuthorized") as Boolean
        if (isAuthorized) {
            signMiStatInterface()
        }


    }

    private fun signMiStatInterface() {
        //2.注册小米统计
        MiStatInterface.initialize(
            this,
            "YOUR_MI_STAT_APP_ID",
            "YOUR_MI_STAT_APP_KEY",
            "4C2ybJhmrEcMW1j0xmVQCQ=="
        )
        MiStatInterface.setUploadPolicy(0, 0)
        MiStatInterface.enableExceptionCatcher(true)
        URLStatsRecorder.enableAutoRecord()
    }

    companion object {
        lateinit var versionName: String
        /**
         * Both lateinit fields throw if getInstance or versionName is read before onCreate has
         * run.
         */
        private lateinit var INSTANCE: MimoApplication

        fun getInstance():MimoApplication{
            return INSTANCE
        }
    }
}
