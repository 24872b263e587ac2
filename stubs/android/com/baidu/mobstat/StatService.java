/*
 * 桩(stand-in)：百度统计SDK的StatService。这里没有统计服务，只把页面写进日志。
 */
package com.baidu.mobstat;

import android.app.Fragment;
import android.content.Context;
import android.util.Log;

/**
 * Only logs here, whereas Baidu's StatService records page visits for statistics.
 */
public class StatService {
	private static final String TAG = "StatService";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onResume(Fragment fragment) {
		Log.d(TAG, "onResume " + fragment.getClass().getSimpleName());
	}

	public static void onPause(Fragment fragment) {
		Log.d(TAG, "onPause " + fragment.getClass().getSimpleName());
	}
}
