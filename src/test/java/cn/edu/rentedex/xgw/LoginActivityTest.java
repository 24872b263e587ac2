/*
 * Robolectric tests for the login screen. Each missing or malformed field gets its own dialog, and
 * a wrong password reloads the captcha. A correct login opens the user centre and remembers the
 * student number, and a downed server gives a network error message.
 */
package cn.edu.rentedex.xgw;

import static cn.edu.rentedex.xgw.Campus.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import campus.CampusServer;
import cn.edu.rentedex.xgw.activity.LoginActivity;
import cn.edu.rentedex.xgw.activity.UserActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private LoginActivity activity;
	private ImageView captcha;

	@Before
	public void setUp() {
		Campus.start();
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		captcha = activity.findViewById(R.id.imageView_captcha);
		// The captcha image loads asynchronously, so every test starts once it has a drawable.
		waitFor(() -> captcha.getDrawable() != null);
	}

	@After
	public void tearDown() {
		// Brings the server back up after tests that took it down.
		CampusServer.down(false);
	}

	/** 填写各栏并点登录，返回弹出的提示 */
	private String login(String userId, String password, String code) {
		((EditText) activity.findViewById(R.id.editText_uname)).setText(userId);
		((EditText) activity.findViewById(R.id.editText_pwd)).setText(password);
		((EditText) activity.findViewById(R.id.editText_captcha)).setText(code);
		activity.findViewById(R.id.button_login).performClick();
		return message();
	}

	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog has been shown since the last reset.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void eachMissingOrWrongFieldHasItsMessage() {
		// Checks run in this order: empty number, non-digit number, empty password, empty code.
		// Each call gets only one field wrong.
		assertEquals("请输入您的学号", login("", "linda123", "1234"));
		assertEquals("学号只能是数字", login("2016a", "linda123", "1234"));
		assertEquals("请输入您的密码", login("20160001", "", "1234"));
		assertEquals("请输入验证码", login("20160001", "linda123", ""));
		activity.findViewById(R.id.tv_forgetpwd).performClick();
		assertEquals("请带上学生证到学工部重置密码", message());
	}

	@Test
	public void wrongPasswordReloadsCaptchaThenGoodLoginOpensUserCentre() {
		Drawable first = captcha.getDrawable();
		// CampusServer.lastCaptcha gives the code just served, so only the password is wrong here.
		login("20160001", "wrong", CampusServer.lastCaptcha());
		// Waits for both the error dialog and a new captcha drawable, which shows the captcha was
		// fetched again.
		waitFor(() -> "用户名或密码错误".equals(message()) && captcha.getDrawable() != first);

		// Clearing old dialogs lets message() report null when the good login shows none.
		ShadowAlertDialog.reset();
		login("20160001", "linda123", CampusServer.lastCaptcha());
		waitFor(() -> activity.isFinishing());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(null, message());

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A fresh login screen is pre-filled with the last successful student number.
		assertEquals("20160001", ((EditText) again.findViewById(R.id.editText_uname)).getText().toString());
	}

	@Test
	public void loginWhileTheServerIsDownSaysNetworkError() {
		CampusServer.down(true);
		login("20160001", "linda123", CampusServer.lastCaptcha());
		waitFor(() -> "网络连接错误".equals(message()));
	}
}
