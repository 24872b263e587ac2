/*
 * Extends the text news list so each row also shows the item's picture. The parent fills in the
 * title and time, then this class loads the image asynchronously through the global ImageLoader,
 * using img appended to a fixed host prefix.
 */
package cn.edu.rentedex.xgw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.edu.rentedex.xgw.R;
import cn.edu.rentedex.xgw.entity.News;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 带图片的新闻列表适配器，图片是新闻服务器上的路径
 */
public class ImageListViewAdapter extends TextListViewAdapter {

	public ImageListViewAdapter(Context context, List<News> newsList) {
		super(context, newsList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView_news);
		// Set on every call because rows are recycled and the parent's getView never touches this
		// view's visibility.
		imageView.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage("http://news.example/"
				+ ((News) getItem(position)).getImg(), imageView);
		return view;
	}
}
