/*
 * Exposed to a web page's JavaScript. scan starts the bundled CaptureActivity for a result on the
 * given activity, and setGobackUrl stores a page address in the static AppContants.GobackUrl,
 * which any reader of that field then sees.
 */
package cn.edu.rentedex.xgw.service;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import cn.edu.rentedex.util.AppContants;

import com.google.zxing.client.android.CaptureActivity;

/**
 * 供学生中心网页调用的接口(JSI)
 */
public class JavaScriptService {
	// 扫描二维码请求回执码
	private static final int REQUEST_CODE = 200;
	/**
	 * The activity that launches the scanner and so receives its result. It is held for as long as
	 * this object lives.
	 */
	private Activity activity;

	public JavaScriptService(Activity activity) {
		this.activity = activity;
	}

	// 扫描点名二维码，结果回到activity的onActivityResult
	@JavascriptInterface
	public void scan() {
		Intent intent = new Intent();
		intent.setAction("com.google.zxing.client.android.SCAN");
		intent.putExtra("CHARACTER_SET", "UTF-8"); // 设置字符集
		intent.putExtra("SCAN_WIDTH", 800); // 设置宽
		intent.putExtra("SCAN_HEIGHT", 600); // 设置高
		intent.setClass(activity, CaptureActivity.class);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	// 设置返回键要打开的页面
	@JavascriptInterface
	public void setGobackUrl(String url) {
		AppContants.GobackUrl = url;
	}
}
