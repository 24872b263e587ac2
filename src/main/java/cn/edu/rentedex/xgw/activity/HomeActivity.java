/*
 * Hosts the main screen, with a content frame on top and a left sliding menu behind it. onCreate
 * shows the home fragment, builds the menu and starts a background update check. ItemSelect is the
 * InteractiveCallListener callback. It swaps the content fragment for most positions, but opens
 * UserActivity with a URL for positions 6 to 8. The field index remembers the last position
 * chosen, and the back key uses it to decide between returning home and sending the task to the
 * background. Baidu statistics are paired in onResume and onPause.
 */
package cn.edu.rentedex.xgw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import cn.edu.rentedex.util.MyApplication;
import cn.edu.rentedex.util.VersionUpdateUtil;
import cn.edu.rentedex.xgw.R;
import cn.edu.rentedex.xgw.fragment.LindaDepartmentFragment;
import cn.edu.rentedex.xgw.fragment.LindaHomeFragment;
import cn.edu.rentedex.xgw.fragment.LindaVariousNewsFragment;
import cn.edu.rentedex.xgw.fragment.MenuLeftFragment;
import cn.edu.rentedex.xgw.fragment.SoftSharedFragment;
import cn.edu.rentedex.xgw.interactive.InteractiveCallListener;

import com.baidu.mobstat.StatService;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class HomeActivity extends SlidingFragmentActivity implements
		InteractiveCallListener, View.OnClickListener {
	private Button buttonLeft;// 头部
	/**
	 * Last position passed to ItemSelect; 0 means the home page is showing.
	 */
	private long index = 0;
	private ImageButton ib_userCenter;
	MenuLeftFragment menuLeftFragment;
	MyApplication myApplication;
	LindaVariousNewsFragment newsFragment;
	LindaHomeFragment homeFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);

		Log.w("HomeActivity", "onCreate");
		myApplication = (MyApplication) getApplication();

		buttonLeft = (Button) findViewById(R.id.button_left);
		ib_userCenter = (ImageButton) findViewById(R.id.ib_userCenter);
		ib_userCenter.setOnClickListener(this);

		homeFragment = new LindaHomeFragment();
		// The first home fragment is not added to the back stack, so there is no empty frame to
		// pop back to.
		getFragmentManager().beginTransaction()
				.replace(R.id.content_frame, homeFragment).commit();

		initLeftMenu();
		// With the background flag true, the status toasts in VersionUpdateUtil are not shown.
		VersionUpdateUtil.updateApp(this.getApplicationContext(), true);
	}

	/**
	 * 初始化左侧菜单
	 */
	private void initLeftMenu() {
		menuLeftFragment = new MenuLeftFragment();
		// The behind layout must be set first, because it holds R.id.frame_home, which the
		// transaction below fills.
		setBehindContentView(R.layout.menuleft_frame);
		getFragmentManager().beginTransaction()
				.replace(R.id.frame_home, menuLeftFragment).commit();

		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT); // 设置菜单的模式，可以只设置左面菜单或者右面菜单
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);// 只在屏幕边缘滑动时打开菜单
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);// 设置菜单完全缩回时的偏移量
		sm.setFadeDegree(0.35f);
	}

	/**
	 * 左侧菜单切换方法
	 * 
	 * @param v
	 */
	public void showLeftMenu(View v) {
		getSlidingMenu().showMenu();
	}

	/**
	 * 按返回键的操作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Example: after picking position 3, the first back press calls ItemSelect(0, ...), which
		// resets index to 0 and returns false. A second back press calls moveTaskToBack(false),
		// which leaves the activity alive instead of finishing it.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (index > 0)
				ItemSelect(0, "首页");
			else {
				moveTaskToBack(false);
				handled = true;
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public void ItemSelect(int position, String title) {
		// The menu is closed first for every position, including positions outside 0 to 10, which
		// do nothing else.
		getSlidingMenu().showContent();
		Bundle mBundle = new Bundle();
		Intent intent = new Intent();

		// Positions 0 to 5, 9 and 10 set the header title and replace the content frame, each time
		// adding the change to the back stack. Positions 6 to 8 keep the title and open
		// UserActivity with a "url" extra. They still update index, so a later back press returns
		// home.
		switch (position) {
		case 0:
			index = 0;
			buttonLeft.setText(title);
			homeFragment = new LindaHomeFragment();
			getFragmentManager().beginTransaction()
					.replace(R.id.content_frame, homeFragment)
					.addToBackStack(null).commit();
			break;
		case 1:
			index = 1;
			buttonLeft.setText(title);
			newsFragment = new LindaVariousNewsFragment();
			Bundle bundle = new Bundle();
			// folderId and lable are the argument keys this fragment is given. They pick the news
			// folder and the label text for each menu entry.
			bundle.putInt("folderId", 97);
			bundle.putString("lable", "林大生活");
			newsFragment.setArguments(bundle);
			getFragmentManager().beginTransaction()
					.replace(R.id.content_frame, newsFragment)
					.addToBackStack(null).commit();
			break;
		case 2:
			index = 2;
			buttonLeft.setText(title);
			newsFragment = new LindaVariousNewsFragment();
			mBundle = new Bundle();
			mBundle.putInt("folderId", 98);
			mBundle.putString("lable", "迎新专栏");
			newsFragment.setArguments(mBundle);
			getFragmentManager().beginTransaction()
					.replace(R.id.content_frame, newsFragment)
					.addToBackStack(null).commit();
			break;
		case 3:
			index = 3;
			buttonLeft.setText(title);
			newsFragment = new LindaVariousNewsFragment();
			mBundle = new Bundle();
			mBundle.putInt("folderId", 38);
			mBundle.putString("lable", "学生事务");
			newsFragment.setArguments(mBundle);
			getFragmentManager().beginTransaction()
					.replace(R.id.content_frame, newsFragment)
					.addToBackStack(null).commit();
			break;
		case 4:
			index = 4;
			buttonLeft.setText(title);
			getFragmentManager().beginTransaction()
					.replace(R.id.content_frame, new LindaDepartmentFragment())
					.addToBackStack(null).commit();
			break;
		case 5:
			index = 5;
			buttonLeft.setText(title);
			newsFragment = new LindaVariousNewsFragment();
			mBundle = new Bundle();
			mBundle.putInt("folderId", 35);
			mBundle.putString("lable", "心理健康");
			newsFragment.setArguments(mBundle);
			getFragmentManager().beginTransaction()
					.replace(R.id.content_frame, newsFragment)
					.addToBackStack(null).commit();
			break;
		case 6:
			index = 6;
			// Here mBundle is still the empty bundle created above, so it carries only the url.
			mBundle.putString("url",
					"https://portal.example/m/user/order.htm");
			intent.setClass(this, UserActivity.class);
			intent.putExtras(mBundle);
			startActivity(intent);
			break;
		case 7:
			index = 7;
			mBundle.putString("url", "https://portal.example/m/user/room.htm");
			intent.setClass(this, UserActivity.class);
			intent.putExtras(mBundle);
			startActivity(intent);
			break;
		case 8:
			index = 8;
			mBundle.putString("url",
					"https://portal.example/m/user/index.htm?action=dianming");
			intent.setClass(this, UserActivity.class);
			intent.putExtras(mBundle);
			startActivity(intent);
			break;
		case 9:
			index = 9;
			buttonLeft.setText(title);
			newsFragment = new LindaVariousNewsFragment();
			mBundle = new Bundle();
			mBundle.putInt("folderId", 40);
			mBundle.putString("lable", "高校共享");
			newsFragment.setArguments(mBundle);
			getFragmentManager().beginTransaction()
					.replace(R.id.content_frame, newsFragment)
					.addToBackStack(null).commit();
			break;
		case 10:
			index = 10;
			buttonLeft.setText(title);
			SoftSharedFragment ssf = new SoftSharedFragment();
			getFragmentManager().beginTransaction()
					.replace(R.id.content_frame, ssf).addToBackStack(null)
					.commit();
			break;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This opens UserActivity with no "url" extra, unlike positions 6 to 8 of ItemSelect.
		case R.id.ib_userCenter:
			Intent intent = new Intent(this, UserActivity.class);
			startActivity(intent);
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
