/*
 * 桩(stand-in)：侧滑菜单库SlidingMenu的一个小替代品，没有任何仓库提供该库。
 * 只有HomeActivity调用的成员：菜单(behind)在内容(above)下面，showMenu把内容
 * 向右移开，只留出behindOffset宽的一条，showContent再移回来。
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;

	private FrameLayout behind;
	private FrameLayout above;
	private int behindOffset;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.GONE);
		above = new FrameLayout(context);
		addView(behind);
		addView(above);
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view);
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view);
	}

	// 只支持左侧菜单和边缘滑动，这两个设置不改变行为
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
	}

	// 不画阴影和渐变
	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		behind.setPadding(0, 0, behindOffset, 0);
	}

	/**
	 * Moves the content at once with no animation, whereas the library's showMenu slides it open.
	 */
	public void showMenu() {
		behind.setVisibility(View.VISIBLE);
		above.setTranslationX(getWidth() - behindOffset);
	}

	public void showContent() {
		behind.setVisibility(View.GONE);
		above.setTranslationX(0);
	}
}
