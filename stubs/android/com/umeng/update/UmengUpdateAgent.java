/*
 * 桩(stand-in)：友盟自动更新SDK的UmengUpdateAgent。这里没有更新服务器，
 * 替代品不知道任何新版本：forceUpdate回答"没有更新"(状态1)，update什么也不显示。
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	private static final int NO_UPDATE = 1;
	private static UmengUpdateListener listener;

	/**
	 * Ignores its argument, as do the next two; the Umeng SDK applies them.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setDeltaUpdate(boolean delta) {
	}

	public static void setUpdateUIStyle(int style) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	// 后台检查：没有新版本，不显示任何东西
	public static void update(Context context) {
	}

	public static void forceUpdate(Context context) {
		if (listener != null) {
			listener.onUpdateReturned(NO_UPDATE, null);
		}
	}

	// 没有新版本，就没有更新对话框
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
