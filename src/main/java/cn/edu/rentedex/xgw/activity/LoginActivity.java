/*
 * Runs the login screen. It prefills the student id saved under the "logininfo" preferences,
 * fetches a captcha image and checks the form fields in a fixed order. It then saves the id and
 * posts it with the password and captcha to /login/login.json. A JSON result of true opens
 * UserActivity and closes this screen. A result of false fetches a new captcha and shows an error.
 * Tapping the captcha image fetches a fresh one.
 */
package cn.edu.rentedex.xgw.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.rentedex.util.AppContants;
import cn.edu.rentedex.util.HttpUtils;
import cn.edu.rentedex.util.MyApplication;
import cn.edu.rentedex.xgw.R;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	protected static final String TAG = "LoginActivity";

	private EditText editTextUname;
	private EditText editTextPwd;
	private EditText editTextCaptcha;
	private Button buttonLogin;
	private TextView tv_forgetpwd;
	private ImageView imageViewCaptcha;
	private AlertDialog ad;
	private MyApplication myApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("登录");
		setContentView(R.layout.fragment_lindalogin);

		// actionbar初始化
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		myApplication = (MyApplication) getApplication();

		editTextUname = (EditText) findViewById(R.id.editText_uname);
		editTextPwd = (EditText) findViewById(R.id.editText_pwd);
		editTextCaptcha = (EditText) findViewById(R.id.editText_captcha);

		// 用户名自动填写
		SharedPreferences pref = getSharedPreferences("logininfo",
				MODE_PRIVATE);
		// This is null when no id was ever saved. The id is saved after local checks pass and
		// before the server answers, so an id from a failed login is still prefilled next time.
		String userId = pref.getString("userId", null);
		if (userId != null) {
			editTextUname.setText(userId);
			// When the id is known, focus goes straight to the password field.
			editTextPwd.requestFocus();
			editTextPwd.requestFocusFromTouch();
		} else {
			editTextUname.requestFocus();
			editTextUname.requestFocusFromTouch();
		}

		buttonLogin = (Button) findViewById(R.id.button_login);
		buttonLogin.setOnClickListener(this);

		// 找回密码
		tv_forgetpwd = (TextView) findViewById(R.id.tv_forgetpwd);
		tv_forgetpwd.setOnClickListener(this);

		// 获取图片验证码
		imageViewCaptcha = (ImageView) findViewById(R.id.imageView_captcha);
		showCaptcha();
		imageViewCaptcha.setOnClickListener(this);

	}

	// 显示验证码
	private void showCaptcha() {
		// The captcha arrives asynchronously. A successful reply with a status other than 200
		// leaves the current image unchanged.
		HttpUtils.get(AppContants.BaseUrl + "/admin/captcha.htm",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// 判断状态码
						if (statusCode == 200) {
							// 解码验证码图片
							Bitmap bitmap = BitmapFactory.decodeByteArray(
									responseBody, 0, responseBody.length);
							imageViewCaptcha.setImageBitmap(bitmap);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// All alerts are built on LoginActivity.this, so they appear over this
						// screen.
						showAlert("网络连接错误");
					}
				});
	}

	// 选项的点击监听
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		boolean handled = false;
		switch (itemId) {
		case android.R.id.home:
			finish();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	// 显示消息框的方法
	private void showAlert(String title, String msg) {
		new AlertDialog.Builder(LoginActivity.this)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton("确定", null)
				.show();
	}

	private void showAlert(String msg) {
		// Uses the default title "提示".
		showAlert("提示", msg);
	}

	/**
	 * 重写父类方法
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_captcha:
			showCaptcha();
			break;
		case R.id.button_login:
			// Fields are trimmed, so input made only of spaces counts as blank below.
			String userId = editTextUname.getText().toString().trim();
			String pwd = editTextPwd.getText().toString().trim();
			String captcha = editTextCaptcha.getText().toString().trim();
			// 输入用户名判断逻辑
			if (StringUtils.isBlank(userId)) {
				// Only the first failing check is shown. For example, "12a" with an empty password
				// gets the digits-only message. isNumeric accepts digits only, so "-5" or "1.2"
				// are rejected.
				showAlert("请输入您的学号");
			} else if (!StringUtils.isNumeric(userId)) {
				showAlert("学号只能是数字");
			} else if (StringUtils.isBlank(pwd)) {
				showAlert("请输入您的密码");
			} else if (StringUtils.isBlank(captcha)) {
				showAlert("请输入验证码");
			} else {
				// 保存用户名
				getSharedPreferences("logininfo", MODE_PRIVATE).edit()
						.putString("userId", userId).commit();

				// 代码到这里全部通过验证了，可以发送请求了
				sendLoginRequest(userId, pwd, captcha);
			}
			break;
		case R.id.tv_forgetpwd:
			showAlert("找回密码", "请带上学生证到学工部重置密码");
			break;
		}
	}

	/**
	 * 处理登录请求
	 */
	private void sendLoginRequest(String userId, String password, String captcha) {
		String url = AppContants.BaseUrl + "/login/login.json";
		RequestParams params = new RequestParams();
		// The password is sent exactly as typed after trimming.
		params.put("userId", userId);
		params.put("password", password);
		params.put("captcha", captcha);

		// The response body is decoded as UTF-8 before the JSON is parsed.
		HttpUtils.post(url, params, new TextHttpResponseHandler("utf-8") {
			@Override
			public void onSuccess(int statusCode, Header[] header,
					String response) {
				if (statusCode == 200) {
					Log.d(TAG, response);
					JSONObject jsonObject;
					try {
						// Malformed JSON, or a missing or non-boolean "result", throws
						// JSONException and ends in the "登录失败" alert.
						jsonObject = new JSONObject(response);
						// 获取返回值
						boolean result = jsonObject.getBoolean("result");
						if (result == false) { // 登录不成功
							// A new captcha image is fetched so the next attempt uses a fresh
							// code.
							showCaptcha();
							showAlert("用户名或密码错误");
						} else { // 登录成功
							// UserActivity starts without a "url" extra. finish removes the login
							// screen, so back will not return to it.
							Intent intent = new Intent(getApplication(),
									UserActivity.class);
							startActivity(intent);
							finish();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						showAlert("登录失败");
					}
				} else {
					// A successful callback with a status other than 200 gets the same message as
					// a network failure.
					showAlert("网络连接错误");
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] header,
					String response, Throwable throwable) {
				showAlert("网络连接错误");
			}
		});

	}

	/**
	 * 百度统计
	 */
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
