/*
 * 桩(stand-in)：友盟自动更新SDK的设置；替代品没有调试输出。
 */
package com.umeng.update;

public class UpdateConfig {

	/**
	 * Ignored here; Umeng's setDebug turns on the SDK's debug logging.
	 */
	public static void setDebug(boolean isDebug) {
	}
}
