/*
 * Shows one article in a WebView. The launching intent carries the screen title under "lable" and
 * the page address under "content", and the action bar's up button closes the screen. StatService
 * is told of each resume and pause so it can pair them.
 */
package cn.edu.rentedex.xgw.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.edu.rentedex.xgw.R;

import com.baidu.mobstat.StatService;

/*
 * 新闻详情界面
 */
public class ShowNewsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		setTitle(bundle.getString("lable"));
		// Reuses the user-centre layout, which supplies the userWebView looked up below.
		setContentView(R.layout.activity_usercenter);

		// actionbar初始化
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		// 在WebView中打开文章
		WebView webView = (WebView) findViewById(R.id.userWebView);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// With a WebViewClient set, links followed inside the page load in this WebView instead of
		// being handed to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(bundle.getString("content"));
	}

	/*
	 * 返回
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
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
