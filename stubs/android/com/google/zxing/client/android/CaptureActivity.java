/*
 * 桩(stand-in)：ZXing的扫描二维码界面。这里没有摄像头，它打开后立刻以RESULT_CANCELED结束。
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Always cancels here; ZXing's real screen scans a code with the camera.
		setResult(RESULT_CANCELED);
		finish();
	}
}
