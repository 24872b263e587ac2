/*
 * Starts a QR scan as soon as it is created, by launching the bundled zxing CaptureActivity for a
 * result. When the scan returns RESULT_OK with data, the code format and decoded contents are
 * shown in a dialog. Any other result is ignored. The action-bar home button closes the screen.
 * Baidu statistics are paired in onResume and onPause.
 */
package cn.edu.rentedex.xgw.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import cn.edu.rentedex.xgw.R;

import com.baidu.mobstat.StatService;
import com.google.zxing.client.android.CaptureActivity;

/*
 * 点名界面
 */
public class RollActivity extends Activity {
	private static final String tag = "RollActivity";
	// 扫描二维码请求回执码
	private static final int REQUEST_CODE = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("点名");
		setContentView(R.layout.activity_usercenter);

		// actionbar初始化
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		// This layout replaces the one set above, so activity_roll is what is shown.
		setContentView(R.layout.activity_roll);

		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.roll, menu);
		return true;

	}

	private void init() {
		// 启动扫描二维码
		Intent intent = new Intent();
		// setClass below makes the intent explicit, so it always goes to the CaptureActivity in
		// this app. The action string is still set on it.
		intent.setAction("com.google.zxing.client.android.SCAN");
		intent.putExtra("CHARACTER_SET", "UTF-8"); // 设置字符集
		intent.putExtra("SCAN_WIDTH", 800); // 设置宽
		intent.putExtra("SCAN_HEIGHT", 600); // 设置高
		intent.setClass(this, CaptureActivity.class);
		// REQUEST_CODE is matched in onActivityResult to recognize this scan's reply.
		startActivityForResult(intent, REQUEST_CODE);
	}

	/*
	 * 返回
	 */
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

	// 扫描结果返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 判断扫包回执是否NULL
		if (data == null) {
			// When no data comes back, nothing is logged or shown.
			return;
		}
		switch (requestCode) {

		// 扫包回执处理
		case REQUEST_CODE:
			switch (resultCode) {
			// Only RESULT_OK shows the dialog; every other result code is ignored.
			case RESULT_OK:
				if (data != null) {
					Log.d(tag, data.getStringExtra("SCAN_RESULT")); // 二维码解析的内容
					Log.d(tag, data.getStringExtra("SCAN_RESULT_FORMAT")); // 码制格式

					new AlertDialog.Builder(RollActivity.this)
							.setTitle(data.getStringExtra("SCAN_RESULT_FORMAT"))
							.setMessage(data.getStringExtra("SCAN_RESULT"))
							.setPositiveButton("确定", null).show();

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

	// 在Activity的onResume()方法中加入以下代码
	@Override
	public void onResume() {
		super.onResume();
		// StatService.onResume and onPause must stay paired for Baidu page timing.
		StatService.onResume(this);
	}

	// 在Activity的onPause()方法中加入以下代码
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
