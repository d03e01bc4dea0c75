package com.mellebex.xiaomi.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Constants {
	public static String dir = "mimo";
	public static String tmp = "tmp";

	/**
	 * 获取存储卡的根目录
	 *
	 * @param context
	 *            ApplicationContext
	 * @return 目录路径
	 */
	public static String getStoreDir(Context context) {
		String dir = null;
		String state = Environment.getExternalStorageState();
		// Falls back to internal app storage when external storage is not mounted, so the returned
		// root differs between the two states.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			dir = Environment.getExternalStorageDirectory().toString() + "/" + Constants.dir;
		} else {
			dir = context.getFilesDir().getAbsolutePath();
		}
		return dir;
	}

	/**
	 * 如果目录不存在，则创建。
	 *
	 * @param file
	 *            File类型目录
	 */
	public static void createDirIfNotExists(File file) {
		// mkdirs creates missing parents too; its result is ignored, so the directory may still
		// not exist afterwards.
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 按类型获取存储目录
	 *
	 * @param context
	 *            ApplicationContext
	 * @param type
	 *            类型
	 * @return 目录路径
	 */
	public static String getPathByName(Context context, String type) {
		// Calling this creates the directory as a side effect of getting the path.
		String dir = getStoreDir(context) + "/" + type;
		createDirIfNotExists(new File(dir));
		return dir;
	}

	/**
	 * 按类型获取存储目录
	 *
	 * @param context
	 *            ApplicationContext
	 * @param type
	 *            类型
	 * @return 目录目标
	 */
	public static File getDirByName(Context context, String type) {
		String dir = getStoreDir(context) + "/" + type;
		File file = new File(dir);
		createDirIfNotExists(file);
		return file;
	}
}
