/*
 * Adds page titles to MyPagerAdapter. Each page's title is the entry at the same index, so
 * titleList needs at least as many entries as viewList.
 */
package cn.edu.rentedex.xgw.adapter;

import android.view.View;

import java.util.List;

/**
 * 首页新闻列表的滑动页适配器，带页标题
 */
public class CenterPagerAdapter extends MyPagerAdapter {
	private List<String> titleList;

	public CenterPagerAdapter(List<View> viewList, List<String> titleList) {
		super(viewList);
		this.titleList = titleList;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titleList.get(position);
	}
}
