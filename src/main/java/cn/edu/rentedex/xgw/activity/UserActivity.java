/*
 * Hosts the student-center pages in a WebView and handles the roll-call QR scan result. onCreate
 * sets up the WebView and sends every link through isPortalUrl, so only https pages on the portal
 * host load in place. Each finished page copies the WebView cookies into the static cookies field.
 * onActivityResult later sends those cookies as the Cookie header when it posts the scanned
 * roll-call data. The home button and the back key move inside the WebView before the activity is
 * left.
 */
package cn.edu.rentedex.xgw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.edu.rentedex.util.AppContants;
import cn.edu.rentedex.util.HttpUtils;
import cn.edu.rentedex.xgw.R;
import cn.edu.rentedex.xgw.service.JavaScriptService;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生中心主界面
 * 
 */
public class UserActivity extends Activity implements View.OnClickListener {
	protected static final String TAG = "UserActivity";
	private WebView userWebView;
	private ProgressDialog progressDialog;
	/**
	 * Set in onPageFinished from CookieManager for the page just loaded. It is static, so every
	 * instance of this activity shares the latest value.
	 */
	private static String cookies = "";// cookies
	/**
	 * onActivityResult handles a result only when its request code matches this value.
	 */
	private final static int REQUEST_CODE = 200;// 扫描二维码返回

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		String url = "";
		if (bundle != null) {
			url = bundle.getString("url");
		}
		setTitle("学生中心");
		setContentView(R.layout.activity_usercenter);
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		userWebView = (WebView) findViewById(R.id.userWebView);
		WebSettings webSettings = userWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		userWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		userWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isPortalUrl(url)) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(url)));
					} catch (ActivityNotFoundException e) {
						Log.w(TAG, e);
					}
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The null check keeps one dialog per load, and the WebView stays disabled
				// meanwhile. onPageFinished dismisses the dialog and sets the field back to null,
				// so the next load can show a new one.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(UserActivity.this);
					progressDialog.setMessage("数据加载中，请稍后。。。");
					progressDialog.show();
					userWebView.setEnabled(false);
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every finished page, so the scan post in onActivityResult always
				// carries the session of the last page loaded.
				CookieManager cookieManager = CookieManager.getInstance();
				cookies = cookieManager.getCookie(url);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
					userWebView.setEnabled(true);
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The error text appears only when no dialog exists yet. If the loading dialog is
				// already up, its message is kept, and onPageFinished dismisses it the same way.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(UserActivity.this);
					progressDialog.setMessage("系统错误，请联系管理员");
					progressDialog.show();
					userWebView.setEnabled(false);
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
		userWebView.addJavascriptInterface(new JavaScriptService(this), "JSI");
		// A blank url, or one that fails isPortalUrl, falls back to the portal index page, so the
		// extra can only open pages on the portal host.
		if (StringUtils.isBlank(url) || !isPortalUrl(url)) {
			userWebView.loadUrl("https://portal.example/m/user/index.htm");
		} else {
			userWebView.loadUrl(url);
		}
	}

	/**
	 * True only when the scheme is https and the host equals the portal host, both compared
	 * ignoring case. Null input, http links, other hosts and subdomains all give false. A string
	 * without a scheme parses to a null scheme and also fails.
	 */
	private static boolean isPortalUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		return "https".equalsIgnoreCase(scheme)
				&& "portal.example".equalsIgnoreCase(uri.getHost());
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, AppContants.GobackUrl);
		Log.i(TAG, AppContants.GobackUrl);
		switch (item.getItemId()) {
		case android.R.id.home:
			Log.d(TAG, AppContants.GobackUrl);
			// GobackUrl is appended to the portal origin and rechecked with isPortalUrl, so a
			// value that changes the parsed host is rejected. In that case, as with a blank
			// GobackUrl, the activity finishes.
			if (StringUtils.isNotBlank(AppContants.GobackUrl)
					&& isPortalUrl("https://portal.example"+AppContants.GobackUrl)) {
				userWebView.loadUrl("https://portal.example"+AppContants.GobackUrl);
				return true;
			}
			finish();
			return false;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void onClick(View v) {
	}

	/**
	 * 按键响应，在WebView中查看网页时按返回键的时候按浏览历史退回,如果不做此项处理则整个WebView返回退出
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && userWebView.canGoBack()) {
			userWebView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 扫描二维码后的请求后台处理结果
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The scan result must be a JSON object holding rollId, userId, time and sign. A missing
		// key, or text that is not JSON, throws JSONException and shows the invalid-QR dialog
		// without posting anything.
		if (data != null) {
			switch (requestCode) {
			case REQUEST_CODE:
				switch (resultCode) {
				case RESULT_OK:
					if (data != null) {
						try {
							JSONObject json = new JSONObject(data
									.getStringExtra("SCAN_RESULT"));
							RequestParams rp = new RequestParams();
							rp.add("rollId", json.getString("rollId"));
							rp.add("userId", json.getString("userId"));
							rp.add("time", json.getString("time"));
							rp.add("sign", json.getString("sign"));
							HttpUtils.getClient().addHeader("Cookie", cookies);
							HttpUtils.post(
									"https://portal.example/user/rollapply.json",
									rp, new JsonHttpResponseHandler() {
										public void onFailure(int statusCode,
												Header[] headers,
												String responseString,
												Throwable throwable) {
											new AlertDialog.Builder(
													UserActivity.this)
													.setTitle("失败")
													.setMessage(responseString)
													.setPositiveButton("确定",
															null).show();
										}

										public void onSuccess(int statusCode,
												Header[] headers,
												JSONObject response) {
											try {
												// The boolean result picks the success or failure
												// title, and msg is shown in both cases. A reply
												// missing either key only prints a stack trace and
												// shows no dialog.
												if (response
														.getBoolean("result")) {
													new AlertDialog.Builder(
															UserActivity.this)
															.setTitle("成功")
															.setMessage(
																	response.getString("msg"))
															.setPositiveButton(
																	"确定", null)
															.show();
												} else {
													new AlertDialog.Builder(
															UserActivity.this)
															.setTitle("失败")
															.setMessage(
																	response.getString("msg"))
															.setPositiveButton(
																	"确定", null)
															.show();
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
						} catch (JSONException e) {
							e.printStackTrace();
							new AlertDialog.Builder(UserActivity.this)
									.setTitle("失败").setMessage("无效的点名二维码")
									.setPositiveButton("确定", null).show();
						}
					}
					break;

				default:
					break;
				}

				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
