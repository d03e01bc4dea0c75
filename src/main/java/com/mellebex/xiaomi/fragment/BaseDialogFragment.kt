/*
 * Makes a dialog fragment's window transparent and adjusts its status bar before the dialog's view
 * is built. onCreateView clears the window background, then runs setFullScreen, then setStatusBar,
 * and only then hands off to DialogFragment's own view creation. Subclasses steer the status-bar
 * step through two abstract flags. Both helpers assign decorView.systemUiVisibility outright
 * instead of adding to it, so when STATUS_BAR_TRANSPARENT is true the value set by setStatusBar
 * replaces the one set by setFullScreen.
 */
package com.mellebex.xiaomi.fragment

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

abstract class BaseDialogFragment : DialogFragment() {

    protected abstract val TAG: String

    /**
     * When true, setStatusBar adds the translucent-status flag and lets the layout extend under
     * the status bar.
     */
    protected abstract val STATUS_BAR_TRANSPARENT: Boolean

    // 切换成黑色文字的状态栏
    protected abstract val STATUS_BAR_TEXT_BLACK: Boolean

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // An all-zero ARGB color is fully transparent, so the dialog's default window background
        // does not show behind the content.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0x00000000))
        setFullScreen()
        setStatusBar()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * 设置全屏(需要在[DialogFragment.onCreateView]中使用)
     */
    private fun setFullScreen() {
        // Runs only on API 21 and later; older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // This assignment replaces every other system UI flag on the decor view. The
            // light-status-bar flag takes effect only on API 23 and later.
            dialog.window!!
                .decorView
                .systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /**
     * 设置状态栏(需要在[DialogFragment.onCreateView]中使用)
     */
    private fun setStatusBar() {
        if (STATUS_BAR_TRANSPARENT) {
            // 透明状态栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                // The KITKAT..M range and the branch below overlap at M and together cover every
                // API from KITKAT up, with identical bodies.
                dialog.window!!.decorView.fitsSystemWindows = true
                dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dialog.window!!.decorView.fitsSystemWindows = true
                dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }

            // Applied on every API level when the flag is set, and it overwrites the
            // light-status-bar value written by setFullScreen.
            dialog.window!!.decorView
                .systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        if (STATUS_BAR_TEXT_BLACK) {
            // 通过反射调用 MIUI 的 setExtraFlags，使状态栏字体变黑
            val clz: Class<*> = dialog.window!!.javaClass
            try {
                val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                // The field is read with the Class object as receiver, which works only because
                // the field is static.
                val darkModeFlag = field.getInt(layoutParams)
                val extraFlagField = clz.getMethod("setExtraFlags",
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                extraFlagField.invoke(dialog.window, darkModeFlag, darkModeFlag)
            } catch (e: Exception) {
                // On devices without this class, field or method, the lookup throws and the error
                // is only printed, so the dialog still opens.
                e.printStackTrace()
            }
        }
    }
}
