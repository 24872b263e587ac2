/*
 * Drives UserActivity and RollActivity. start builds a UserActivity with a url extra, open exposes
 * its WebView shadow for the last loaded URL and the JSI object, and dialog waits for the newest
 * alert, then clears it. Tests call JavaScriptService the way the page would.
 */
package cn.edu.rentedex.xgw;

import static cn.edu.rentedex.xgw.Campus.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import com.google.zxing.client.android.CaptureActivity;

import cn.edu.rentedex.util.AppContants;
import cn.edu.rentedex.xgw.activity.RollActivity;
import cn.edu.rentedex.xgw.activity.UserActivity;
import cn.edu.rentedex.xgw.service.JavaScriptService;

/**
 * 学生中心和点名：网页、扫码签到、返回页
 */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

	@After
	public void tearDown() {
		// GobackUrl is static and outlives a test, so the value set through setGobackUrl is
		// cleared before the next test.
		AppContants.GobackUrl = "";
	}

	private static ShadowWebView open(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.userWebView));
	}

	private static UserActivity start(String url) {
		Intent intent = new Intent().putExtra("url", url);
		return Robolectric.buildActivity(UserActivity.class, intent).setup().get();
	}

	/** 等待弹出的对话框，返回"标题:内容" */
	private static String dialog() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Clearing it makes the next dialog() call wait for a new dialog instead of returning this
		// one again.
		ShadowAlertDialog.reset();
		return shadowOf(dialog).getTitle() + ":" + shadowOf(dialog).getMessage();
	}

	@Test
	public void urlOffThePortalOrNotOverHttpsFallsBackToIndex() {
		// Both fall back: the first URL is on campus.example, not the portal, and the second is on
		// the portal but over http.
		UserActivity activity = start("http://campus.example/m/user/order.htm");
		assertEquals("https://portal.example/m/user/index.htm", open(activity).getLastLoadedUrl());
		activity = start("http://portal.example/m/user/room.htm");
		assertEquals("https://portal.example/m/user/index.htm", open(activity).getLastLoadedUrl());
	}

	@Test
	public void scannedRollCodeIsSignedOnce() {
		Campus.start();
		UserActivity activity = start(null);
		((JavaScriptService) open(activity).getJavascriptInterface("JSI")).scan();
		ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		// The recorded launch is reused below to hand back a scan result, since CaptureActivity
		// itself only finishes with RESULT_CANCELED.
		assertEquals(200, scan.requestCode);
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

		// The JSON carries all four fields that rollApply requires; if one were empty or missing,
		// the reply would be 缺少参数 instead.
		Intent result = new Intent().putExtra("SCAN_RESULT",
				"{\"rollId\":\"r1\",\"userId\":\"20160001\",\"time\":\"2026-12-16 08:00\",\"sign\":\"abc\"}");
		shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, result);
		assertEquals("成功:签到成功", dialog());
		// The same result again: CampusServer already holds the pair r1/20160001 in its signed
		// set, so this submission is refused.
		shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, result);
		assertEquals("失败:已经签到过了", dialog());
	}

	@Test
	public void upGoesToThePageThePortalSet() {
		UserActivity activity = start("https://portal.example/m/user/room.htm");
		((JavaScriptService) open(activity).getJavascriptInterface("JSI")).setGobackUrl("/m/user/index.htm?action=dianming");
		// android.R.id.home is the up button; the expected page is the https portal host joined
		// with the path passed to setGobackUrl.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals("https://portal.example/m/user/index.htm?action=dianming", open(activity).getLastLoadedUrl());
	}

	@Test
	public void rollOpensScannerAndShowsWhatWasScanned() {
		// RollActivity starts the scan during setup, so the launch is already recorded; the dialog
		// shows the format and the content joined by a colon.
		RollActivity activity = Robolectric.buildActivity(RollActivity.class).setup().get();
		ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "roll-42").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		assertEquals("QR_CODE:roll-42", dialog());
	}
}
