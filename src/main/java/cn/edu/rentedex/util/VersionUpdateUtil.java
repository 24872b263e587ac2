/*
 * Sets up the UMeng update SDK and then runs an update check in one of two ways. The background
 * mode calls the SDK's plain update. The manual mode installs a listener that turns each reported
 * status into a dialog or a short toast, then forces a check.
 */
package cn.edu.rentedex.util;

import android.content.Context;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateConfig;
import com.umeng.update.UpdateResponse;

public class VersionUpdateUtil {

	private String getVersionName() {
		return null;
	}

	/**
	 * 检测更新
	 * 
	 * @param checkInBackground
	 */
	public static void updateApp(final Context context, boolean checkInBackground) {
		// The SDK is set up again on every call, before either kind of check runs. Updates are
		// allowed off wifi, delta updates are enabled and UI style 0 is chosen.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setDeltaUpdate(true);
		UpdateConfig.setDebug(false);
		UmengUpdateAgent.setUpdateUIStyle(0);

		if (checkInBackground) {
			// This branch installs no listener of its own, so no toast from the switch below is
			// shown for it.
			UmengUpdateAgent.update(context);
		} else {
			// The listener is installed before forceUpdate so that this forced check reports its
			// status through it. Status values other than 0 to 3 fall through the switch and show
			// nothing.
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(context, updateInfo);
						break;
					case 1: // has no update
						Toast.makeText(context, "没有更新", Toast.LENGTH_SHORT)
								.show();
						break;
					case 2: // none wifi
						Toast.makeText(context, "没有wifi连接， 只在wifi下更新",
								Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						Toast.makeText(context, "超时", Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});
			UmengUpdateAgent.forceUpdate(context);
		}

	}
}
