/*
 * Shows a department list beside a paged news list that supports pull-down refresh and pull-up
 * paging. getDepartment fills departmentList and departmentId in step, and getNews appends one
 * page of articles to newsList and records pageNum and pageCount. currentPosition tracks the
 * selected department, with -1 meaning the all-news folderId. The refresh, paging and click
 * handlers use it to choose which folder to request. A swipe on the custom layout, or the two
 * image views, hide and show the department panel.
 */
package cn.edu.rentedex.xgw.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.rentedex.util.HttpUtils;
import cn.edu.rentedex.xgw.R;
import cn.edu.rentedex.xgw.activity.ShowNewsActivity;
import cn.edu.rentedex.xgw.adapter.TextListViewAdapter;
import cn.edu.rentedex.xgw.entity.News;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 院系风采主界面fragment
 * 
 */
public class LindaDepartmentFragment extends Fragment implements
		AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Filled together with departmentId, so index i in both lists refers to the same department,
	 * and listView positions index both directly.
	 */
	private List<String> departmentList;// 数据源
	private List<Integer> departmentId;
	private ArrayAdapter<String> departmentAdapter;
	private List<News> newsList;
	private TextListViewAdapter newsAdapter;
	private PullToRefreshListView refreshListView;
	private TextView textView;
	private ProgressBar progressBar;
	private LinearLayout linearLayout;
	private ListView listView;
	private View view;
	/**
	 * Both stay 0 until the first news page arrives, so a pull-up before then takes the last-page
	 * branch.
	 */
	private int pageNum;// 当前页
	private int pageCount;// 总页数
	private GestureDetector gestureDetector;
	final int RIGHT = 0;
	final int LEFT = 1;
	/**
	 * -1 selects the all-news folderId; 0 or more indexes departmentId.
	 */
	private int currentPosition = -1;// 点击ListView某一项之后的position
	private int folderId = 40;// 返回所有新闻的folderId
	private MyLinearLayout myLinearLayout;/** 针对 LinearLayout 处理 OnTouch 事件 */
	private ImageView imageViewHide;
	private ImageView imageViewShow;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in a field. If the fragment's view is recreated, the same view
		// is returned and the lists and first requests are not repeated.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_lindadepartment,
					container, false);
			imageViewHide=(ImageView)view.findViewById(R.id.imageView_hide);
			imageViewShow=(ImageView)view.findViewById(R.id.imageView_show);
			progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			myLinearLayout = (MyLinearLayout) view
					.findViewById(R.id.MyLinearLayout_department);
			linearLayout = (LinearLayout) view
					.findViewById(R.id.linearLayout_department);
			textView = (TextView) view.findViewById(R.id.textView_alldepartment);
			listView = (ListView) view.findViewById(R.id.listView_department);
			refreshListView = (PullToRefreshListView) view
					.findViewById(R.id.listView_refresh);
			refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			departmentId = new ArrayList<Integer>();
			departmentList = new ArrayList<String>();
			newsList = new ArrayList<News>();
			// Both requests finish asynchronously, so the adapters created just below already
			// exist when the callbacks add items and notify them.
			getDepartment(folderId);// 第一次运行，加载院系列表和全部新闻
			getNews(folderId, 1);
			departmentAdapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_list_item_1, departmentList);
			newsAdapter = new TextListViewAdapter(getActivity(), newsList);
			listView.setAdapter(departmentAdapter);
			refreshListView.setAdapter(newsAdapter);
			textView.setOnClickListener(this);
			listView.setOnItemClickListener(this);
			refreshListView.setOnItemClickListener(this);
			refreshListView.setOnRefreshListener(this);
			imageViewHide.setOnClickListener(this);
			imageViewShow.setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// onTouch relies on gestureDetector, which is created only here, so touches are handled
		// only after onStart has run.
		gestureDetector = new GestureDetector(getActivity(),
				new MyOnGestureListener());
		myLinearLayout.setOnTouchListener(this);
	}

	/**
	 * 获取院系信息
	 */
	private void getDepartment(final int fatherId) {
		String address = "http://portal.example/api/folderList.json?fatherId="
				+ fatherId;
		RequestParams params = new RequestParams();
		params.put("fatherId", fatherId);
		HttpUtils.post(address, params, new TextHttpResponseHandler("utf-8") {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				try {
					// Only a 200 reply is parsed. Each element of t adds its name and folderId in
					// the same pass, which keeps the two lists aligned. A JSONException partway
					// through keeps the entries read so far.
					if (statusCode == 200) {
						JSONObject jo = new JSONObject(response);
						// 得到二级院系名称列表
						JSONArray t = jo.getJSONArray("t");
						for (int i = 0; i < t.length(); i++) {
							JSONObject object = (JSONObject) t.get(i);
							// 得到各个院系的名称
							departmentList.add(object.getString("name"));
							// 得到各个院系的folderId
							departmentId.add(object.getInt("folderId"));
							departmentAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable throwable) {
			}
		});
	}

	/**
	 * 根据folderId得到各个院系新闻
	 */
	private void getNews(final int folderId, final int currentPage) {
		String address = "http://portal.example/api/articleList.json?folderId="
				+ folderId + "&p=" + currentPage;
		RequestParams params = new RequestParams();
		params.put("folderId", folderId);
		params.put("p", currentPage);
		HttpUtils.post(address, params, new TextHttpResponseHandler("utf-8") {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				// Items are appended to newsList rather than replacing it, so callers that want a
				// fresh list clear newsList first.
				if (statusCode == 200) {
					progressBar.setVisibility(View.INVISIBLE);
					try {
						JSONObject jsonObject = new JSONObject(response);
						JSONObject t = jsonObject.getJSONObject("t");
						JSONArray jay = t.getJSONArray("list");
						for (int i = 0; i < jay.length(); i++) {
							JSONObject object = (JSONObject) jay.get(i);
							News news = new News();
							news.setTitle(object.getString("title"));
							// Content holds the article page address built from articleId, which
							// ShowNewsActivity receives on click.
							news.setContent("http://portal.example/api/article/"
									+ object.getInt("articleId") + ".htm");
							news.setTime(object.getString("createTime"));
							news.setImg(object.getString("picture"));
							newsList.add(news);
							newsAdapter.notifyDataSetChanged();
							// Set inside the loop, so an empty page leaves the previous values
							// unchanged.
							pageNum = t.getInt("pageNum");// 当前页
							pageCount = t.getInt("pageCount");// 页数
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable throwable) {
				Toast.makeText(getActivity(), "获取信息失败", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	@Override
	public void onPullDownToRefresh(
			com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
		// Clears the list, then requests page 1 again for the selected department, or for the
		// all-news folder when currentPosition is -1.
		newsList.clear();
		newsAdapter.notifyDataSetChanged();
		if (currentPosition >= 0) {
			// 还是当前点击的院系的folderId保证刷新时所选列表不变
			getNews(departmentId.get(currentPosition), 1);
		} else {
			getNews(folderId, 1);
		}
		// Runs an empty background task so that onRefreshComplete is called from onPostExecute
		// after this callback returns. It does not wait for the getNews request.
		new FinishRefresh().execute();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 上拉刷新,如果当前页不是最后一页，则加载下一页，否则提示已经是最后一页
		if ((pageNum + 1) <= pageCount) {
			int currentFolderId = currentPosition >= 0 ? departmentId
					.get(currentPosition) : folderId;
			getNews(currentFolderId, pageNum + 1);
		} else {
			Toast.makeText(getActivity(), "已经是最后一页了", Toast.LENGTH_SHORT)
					.show();
		}
		new FinishRefresh().execute();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A click in the department list selects that department and reloads page 1 of its news.
		// Any other click comes from the news list.
		if (parent == listView) {
			newsList.clear();
			newsAdapter.notifyDataSetChanged();
			progressBar.setVisibility(View.VISIBLE);
			currentPosition = position;
			getNews(departmentId.get(position), 1);
		} else {
			// The position is reduced by one before indexing newsList, so position 1 opens
			// newsList.get(0).
			News news = newsList.get(position - 1);
			Intent intent = new Intent(getActivity(), ShowNewsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("lable", "院系风采");
			bundle.putString("content", news.getContent());
			intent.putExtras(bundle);
			startActivity(intent);

		}
	}

	private void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	private class FinishRefresh extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			refreshListView.onRefreshComplete();
		}
	}

	public void onClick(View v) {
		// The all-departments text resets the selection to -1 and reloads page 1 of the all-news
		// folder. The two image views toggle the department panel the same way a swipe does.
		if (v.getId() == R.id.textView_alldepartment) {
			newsList.clear();
			newsAdapter.notifyDataSetChanged();
			progressBar.setVisibility(View.VISIBLE);
			currentPosition = -1;
			getNews(folderId, 1);
		}
		if(v.getId()==R.id.imageView_show){
			imageViewShow.setVisibility(View.GONE);
			linearLayout.setVisibility(View.VISIBLE);
		}if(v.getId()==R.id.imageView_hide){
			imageViewShow.setVisibility(View.VISIBLE);
			linearLayout.setVisibility(View.GONE);
		}

	}

	public void doResult(int action) {
		switch (action) {
		case RIGHT:
			Toast.makeText(getActivity(), "go right", Toast.LENGTH_SHORT).show();
			break;
		case LEFT:
			Toast.makeText(getActivity(), "go left", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 针对 LinearLayout 响应 OnTouch 事件，OnTouch 调用 OnGesture 相应 onFling
	 * 
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View,
	 *      android.view.MotionEvent)
	 */
	public boolean onTouch(View v, MotionEvent ev) {

		// onDown always returns true, so the detector keeps receiving the rest of the gesture and
		// onFling can fire.
		return gestureDetector.onTouchEvent(ev);

	}

	class MyOnGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		public boolean onDown(MotionEvent e) {
			return true;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			float beginX, endX;
			// The offset is e2.getX() times velocityX, minus e2.getX(). Above 100 it hides the
			// department panel and shows the show icon; below -100 it does the reverse; values in
			// between change nothing. Example: x 50 and velocityX 3 give 150 - 50 = 100, which is
			// not above 100, so nothing happens.
			beginX = e2.getX() * velocityX;
			endX = e2.getX();

			float offset = beginX - endX;

			if (offset > 100) {
				doResult(RIGHT);
				imageViewShow.setVisibility(View.VISIBLE);
				linearLayout.setVisibility(View.GONE);
			} else if (offset < -100) {
				doResult(LEFT);
				imageViewShow.setVisibility(View.GONE);
				linearLayout.setVisibility(View.VISIBLE);
			}
			return true;
		}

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
