/*
 * Renders one article from its fragment arguments. The "title" and "time" strings go to text
 * views, and the "content" string is loaded into a WebView as HTML.
 */
package cn.edu.rentedex.xgw.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.edu.rentedex.xgw.R;

/**
 * 显示一篇文章：标题、时间和HTML内容
 */
public class ShowNewsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shownews, container, false);
		Bundle bundle = getArguments();
		((TextView) view.findViewById(R.id.textView_title)).setText(bundle
				.getString("title"));
		((TextView) view.findViewById(R.id.textView_time)).setText(bundle
				.getString("time"));
		WebView webView = (WebView) view.findViewById(R.id.webView_content);
		// Loaded as a data string with a null base URL, so the content is read as UTF-8 HTML
		// rather than fetched from an address.
		webView.loadDataWithBaseURL(null, bundle.getString("content"),
				"text/html", "utf-8", null);
		return view;
	}
}
