/*
 * Wraps android.util.Log under the fixed tag MIMO_PRINT, printing only while isDebug is true. The
 * two-argument forms put the caller's tag inside the message, as ": tag：msg".
 */
package com.mellebex.xiaomi.util;

import android.util.Log;

public class LogUtils {

	private static boolean isDebug;
	private static final String TAG = "MIMO_PRINT";

	public static void i(String msg){
		if (isDebug) {
			Log.i(TAG, msg);
		}
	}

	public static void d(String msg){
		if (isDebug) {
			Log.d(TAG, msg);
		}
	}

	public static void e(String msg){
		if (isDebug) {
			Log.e(TAG, msg);
		}
	}

	public static void v(String msg){
		if (isDebug) {
			Log.v(TAG, msg);
		}
	}

	public static void i(String tag, String msg){
		if (isDebug) {
			Log.i(TAG, ": " + tag + "：" + msg);
		}
	}

	public static void d(String tag, String msg){
		if (isDebug) {
			Log.d(TAG, ": " + tag + "：" + msg);
		}
	}

	/**
	 * Unlike every other method here, this one logs even when isDebug is false.
	 */
	public static void e(String tag, String msg){
		Log.e(TAG, ": " + tag + "：" + msg);
	}

	public static void v(String tag, String msg){
		if (isDebug) {
			Log.v(TAG, ": " + tag + "：" + msg);
		}
	}

}
