/*
 * 桩(stand-in)：SlidingMenu库的SlidingFragmentActivity的小替代品。
 * 内容视图和菜单视图放在同一个SlidingMenu里，第一次设置内容时它才成为窗口的内容。
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Extends Activity, whereas the library's class extends the support FragmentActivity.
 */
public class SlidingFragmentActivity extends Activity {
	private SlidingMenu slidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 此处不设置内容，子类还要调用requestWindowFeature
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		slidingMenu.setContent(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
		super.setContentView(slidingMenu);
	}

	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}
}
