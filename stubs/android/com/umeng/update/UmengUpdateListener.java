/*
 * 桩(stand-in)：友盟自动更新SDK的回调接口。
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
