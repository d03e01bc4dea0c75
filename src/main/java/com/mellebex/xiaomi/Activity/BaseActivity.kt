package com.mellebex.xiaomi.Activity

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import com.mellebex.xiaomi.app.MyApplication

/**
 * Base of the app's screens: the application object, the network check and toasts; Kotlin
 * screens also name their log tag and choose a transparent status bar and dark status-bar text.
 */
open class BaseActivity : AppCompatActivity() {
    /**
     * Subclasses override these three. onCreate reads the two status-bar flags once, so changing
     * them later has no effect.
     */
    open val TAG = "BaseActivity"
    open val STATUS_BAR_TRANSPARENT = false
    open val STATUS_BAR_TEXT_BLACK = false

    @JvmField
    protected var application: MyApplication? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        application = getApplication() as MyApplication
        if (STATUS_BAR_TRANSPARENT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        // The light status-bar flag exists only from API 23 (M). Older versions skip it and keep
        // light text.
        if (STATUS_BAR_TEXT_BLACK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This assignment replaces every system UI flag set before it; it does not add to
            // them.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    fun showToast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

    fun showLongToast(text: String) = Toast.makeText(this, text, Toast.LENGTH_LONG).show()

    companion object {
        /** Whether a network connection is up. */
        @JvmStatic
        fun isNetworkAvailable(context: Context): Boolean {
            // Both a missing service and no active network count as offline.
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            return cm?.activeNetworkInfo?.isConnected == true
        }
    }
}
