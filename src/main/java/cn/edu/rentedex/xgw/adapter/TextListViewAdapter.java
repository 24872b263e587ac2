/*
 * Adapts a list of News to item_news rows that show each item's title and time, reusing recycled
 * rows. Subclasses call getView and then add to the row it returns.
 */
package cn.edu.rentedex.xgw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.edu.rentedex.xgw.R;
import cn.edu.rentedex.xgw.entity.News;

import java.util.List;

/**
 * 新闻列表适配器，每行显示标题和时间
 */
public class TextListViewAdapter extends BaseAdapter {
	protected Context context;
	private List<News> newsList;

	public TextListViewAdapter(Context context, List<News> newsList) {
		this.context = context;
		this.newsList = newsList;
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so an id does not follow its item if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent with attachToRoot false applies the row layout's parameters
			// without adding the row to the list.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_news, parent, false);
		}
		News news = newsList.get(position);
		((TextView) convertView.findViewById(R.id.textView_title))
				.setText(news.getTitle());
		((TextView) convertView.findViewById(R.id.textView_time))
				.setText(news.getTime());
		return convertView;
	}
}
