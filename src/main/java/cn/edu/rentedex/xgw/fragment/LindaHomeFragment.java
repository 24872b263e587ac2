/*
 * Builds a home screen with a top carousel of up to three headline images, plus a center ViewPager
 * of three news lists linked to a TabHost. onCreateView sets up everything once and caches the
 * view. It then shows the current tab's page 1 from NewsDao or fetches it, loads the headlines and
 * schedules a task that advances the carousel. Swiping the center pager selects a tab, and
 * selecting a tab moves the pager, clears that tab's list and reloads it. The shared currentIndex
 * decides which list, adapter, progress bar and page counters parseJson and notifyDataSetChanged
 * touch, so late responses for another tab are not parsed.
 */
package cn.edu.rentedex.xgw.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.rentedex.util.HttpUtils;
import cn.edu.rentedex.xgw.R;
import cn.edu.rentedex.xgw.activity.ShowNewsActivity;
import cn.edu.rentedex.xgw.adapter.CenterPagerAdapter;
import cn.edu.rentedex.xgw.adapter.ImageListViewAdapter;
import cn.edu.rentedex.xgw.adapter.MyPagerAdapter;
import cn.edu.rentedex.xgw.adapter.TextListViewAdapter;
import cn.edu.rentedex.xgw.dao.NewsDao;
import cn.edu.rentedex.xgw.entity.News;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one instance listens for tab changes, center page changes, both refresh directions, list
 * item clicks and carousel image clicks; each callback reads currentIndex or currentIconIndex to
 * know which slot it concerns.
 */
public class LindaHomeFragment extends Fragment implements
		android.widget.TabHost.OnTabChangeListener,// 选择tab
		ViewPager.OnPageChangeListener,// viewPager切换
		PullToRefreshBase.OnRefreshListener2<ListView>,// 刷新
		AdapterView.OnItemClickListener,// item的点击事件
		View.OnClickListener// 首页图片的点击事件
{
	private static final String TAG = "LindaHomeFragment";
	private View view;
	private ViewPager viewPagerTop;
	private ViewPager viewPagerCenter;
	private TabHost tabHost;
	private List<View> iconsList;
	private List<String> titlesList;
	private List<View> viewsList;
	private List<HashMap<String, String>> mapsList;
	/**
	 * Holds the text adapters for tabs 1 and 2 only, reached as adapterArrays[currentIndex - 1];
	 * tab 0 uses the image adapter below.
	 */
	private TextListViewAdapter[] adapterArrays;
	private ImageListViewAdapter adapter;
	private String[] titles = { "学工动态", "林大瞭望", "通知公告" };
	/**
	 * Parallel to titles: tab i sends folderId[i] to the article API and caches under it, so tab 2
	 * uses 37.
	 */
	private int[] folderId = { 34, 36, 37 };
	private String[] jsonArrays;
	private NetworkInfo netInfo;
	private ConnectivityManager manager;
	private ImageView[] imageViewArrays;
	private ImageView[] pointArrays;
	private TextView[] textViewArrays;
	/**
	 * pictureArrays, nameArrays and urlArrays are parallel by carousel slot and filled by
	 * getHeads; slots stay null until headlines arrive, or for good when fewer than three come
	 * back.
	 */
	private String[] pictureArrays;
	private String[] nameArrays;
	private String[] urlArrays;
	private ProgressBar[] progressBarArrays;
	private PullToRefreshListView[] listViewArrays;
	/**
	 * pageNumList and pageCountList come from the last parsed page of each tab. They start at 0,
	 * so a pull-up before any load gives 0 + 1 <= 0, which is false, and shows the last-page
	 * toast.
	 */
	private int[] pageNumList;
	private int[] pageCountList;
	/**
	 * Written by ChangeTask on the executor thread and by the carousel listener on the main
	 * thread, hence volatile.
	 */
	private volatile int currentIconIndex = 0;
	private int currentIndex = 0;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Entry i is the live data of list i's adapter, so pages are cleared and appended in place
	 * rather than replaced.
	 */
	private ArrayList<ArrayList<News>> newsList;
	private ArrayList<News> newsList0;
	private ArrayList<News> newsList1;
	private ArrayList<News> newsList2;
	ScheduledExecutorService executorService;
	NewsDao newsDao;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Setup runs only on the first call; later calls return the same view, so listeners, tabs
		// and the scheduled task are not added twice.
		if (view == null) {
			manager = (ConnectivityManager) getActivity().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			executorService = Executors.newSingleThreadScheduledExecutor();
			view = inflater.inflate(R.layout.viewpager, container, false);
			viewPagerTop = (ViewPager) view.findViewById(R.id.viewpager_top);
			viewPagerCenter = (ViewPager) view.findViewById(R.id.viewpager_center);
			tabHost = (TabHost) view.findViewById(R.id.tabhost);
			tabHost.setup();
			iconsList = new ArrayList<View>();
			titlesList = new ArrayList<String>();
			viewsList = new ArrayList<View>();
			mapsList = new ArrayList<HashMap<String, String>>();
			// Must run before the adapters are built further down, since each adapter is handed
			// one of these lists.
			initNewsList();
			imageViewArrays = new ImageView[3];
			pointArrays = new ImageView[3];
			textViewArrays = new TextView[3];
			pictureArrays = new String[3];
			nameArrays = new String[3];
			urlArrays = new String[3];
			jsonArrays = new String[3];
			progressBarArrays = new ProgressBar[3];
			listViewArrays = new PullToRefreshListView[3];
			adapterArrays = new TextListViewAdapter[2];
			pageNumList = new int[3];
			pageCountList = new int[3];
			pointArrays[0] = (ImageView) view.findViewById(R.id.point0);
			pointArrays[1] = (ImageView) view.findViewById(R.id.point1);
			pointArrays[2] = (ImageView) view.findViewById(R.id.point2);
			LayoutInflater mLi = LayoutInflater.from(getActivity());// 初始化mLi; 
			for (int i = 0; i < 3; i++) {
				// 初始化视图
				View view_icon = mLi.inflate(R.layout.viewpager_icon, null);// 增加滑动页，动态增加imageViw，textView布局; 
				imageViewArrays[i] = (ImageView) view_icon.findViewById(R.id.imageView);
				textViewArrays[i] = (TextView) view_icon.findViewById(R.id.textView);
				imageViewArrays[i].setOnClickListener(this);
				// pictureArrays is still all null here; real images are shown later by getHeads
				// and the carousel's onPageSelected.
				imageLoader.displayImage(pictureArrays[i], imageViewArrays[i]);
				iconsList.add(view_icon);
			}
			for (int i = 0; i < 3; i++) {
				// 初始化视图
				View view_news = mLi.inflate(R.layout.viewpager_listview, null);// 初始化滑动页，动态增加listview控件; 
				progressBarArrays[i] = (ProgressBar) view_news.findViewById(R.id.progressBar);
				listViewArrays[i] = (PullToRefreshListView) view_news.findViewById(R.id.listView_refresh);
				// BOTH enables pull-down (reload page 1) and pull-up (next page), handled by the
				// two refresh callbacks.
				listViewArrays[i].setMode(PullToRefreshBase.Mode.BOTH);
				if (i == 0) {
					adapter = new ImageListViewAdapter(getActivity(),
							newsList.get(i));
					listViewArrays[i].setAdapter(adapter);
				} else {
					adapterArrays[i - 1] = new TextListViewAdapter(
							getActivity(), newsList.get(i));
					listViewArrays[i].setAdapter(adapterArrays[i - 1]);
				}
				listViewArrays[i].setOnRefreshListener(this);
				listViewArrays[i].setOnItemClickListener(this);
				viewsList.add(view_news);// 将视图添加到viewPager; 
				titlesList.add(titles[i]);

				// Tags are "0", "1", "2" and all tabs share the empty tabcontent, because the
				// visible content lives in viewPagerCenter.
				TabHost.TabSpec tabSpec = tabHost.newTabSpec(String.valueOf(i));// 添加tab; 
				tabSpec.setContent(android.R.id.tabcontent);
				tabSpec.setIndicator(titles[i]);
				tabHost.addTab(tabSpec);
			}
			// 设置文本样式; 
			TabWidget tabWidget = tabHost.getTabWidget();
			for (int i = 0; i < tabWidget.getChildCount(); i++) {
				TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(
						android.R.id.title);
				tv.getPaint().setFakeBoldText(false);
				tv.setTextSize(16);
				tv.setTextColor(getResources().getColorStateList(
						android.R.color.black));
			}
			// A limit of 2 keeps all three list pages alive, so no list view is torn down while
			// swiping between tabs.
			viewPagerCenter.setOffscreenPageLimit(2);// 设置预加载页面数量; 
			MyPagerAdapter myPagerAdapter = new MyPagerAdapter(iconsList);// 设置pagerAdapter; 
			viewPagerTop.setAdapter(myPagerAdapter);
			CenterPagerAdapter centerAdapter = new CenterPagerAdapter(
					viewsList, titlesList);
			viewPagerCenter.setAdapter(centerAdapter);
			tabHost.setOnTabChangedListener(this);
			viewPagerTop
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {
							try {
								switch (position) {
								case 0:
									pointArrays[0].setImageDrawable(getActivity().getResources().getDrawable(R.drawable.page_now));
									pointArrays[1].setImageDrawable(getActivity().getResources().getDrawable(R.drawable.page));
									pointArrays[2].setImageDrawable(getActivity().getResources().getDrawable(R.drawable.page));
									break;
								case 1:
									pointArrays[0].setImageDrawable(getActivity().getResources().getDrawable(R.drawable.page));
									pointArrays[1].setImageDrawable(getActivity().getResources().getDrawable(R.drawable.page_now));
									pointArrays[2].setImageDrawable(getActivity().getResources().getDrawable(R.drawable.page));
									break;
								case 2:
									pointArrays[0].setImageDrawable(getActivity().getResources().getDrawable(R.drawable.page));
									pointArrays[1].setImageDrawable(getActivity().getResources().getDrawable(R.drawable.page));
									pointArrays[2].setImageDrawable(getActivity().getResources().getDrawable(R.drawable.page_now));
									break;
								default:
									break;
								}
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
							// Recording the slot lets ChangeTask continue from a slide the user
							// swiped to and lets onClick open that slide's url.
							currentIconIndex = position;
							imageLoader.displayImage(pictureArrays[currentIconIndex],imageViewArrays[currentIconIndex]);
							textViewArrays[currentIconIndex].setText(nameArrays[currentIconIndex]);
						}

						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						}

						@Override
						public void onPageScrollStateChanged(int state) {
						}
					});
			// Wires the center pager to this fragment's onPageSelected, which turns swipes into
			// tab changes.
			viewPagerCenter.setOnPageChangeListener(this);
			tabHost.setCurrentTab(0);// 初始化current值; 
			viewPagerTop.setCurrentItem(0);
			viewPagerCenter.setCurrentItem(0);
			newsDao = new NewsDao(getActivity());
			// currentIndex is still 0 here, so only tab 0 is loaded now; other tabs load when
			// selected.
			initNewsData();
			getHeads();
			// Each run sleeps 2 s and is followed by a 2 s delay, so after the first ~4 s the
			// carousel moves about every 4 s.
			executorService.scheduleWithFixedDelay(new ChangeTask(), 2,2, TimeUnit.SECONDS);
		}
		return view;
	}

	/**
	 * Uses cached page 1 of the current tab if NewsDao has it. Otherwise it fetches page 1 when a
	 * network is connected and shows a toast when not. The cached path also restores the page
	 * counters through parseJson.
	 */
	private void initNewsData() {
		String data = newsDao.readNews(folderId[currentIndex]);
		if (data == null) {
			netInfo = manager.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnected()) {
				getNews(folderId[currentIndex], 1);
			} else {
				Toast.makeText(getActivity(), "当前无网络连接", Toast.LENGTH_SHORT).show();
			}
		} else {
			// Cached data appears at once, so the spinner is hidden without waiting for a request.
			progressBarArrays[currentIndex].setVisibility(View.INVISIBLE);
			parseJson(data);
		}
	}

	// 初始化数据;
	private void initNewsList() {
		newsList = new ArrayList<ArrayList<News>>();
		newsList0 = new ArrayList<News>();
		newsList1 = new ArrayList<News>();
		newsList2 = new ArrayList<News>();
		newsList.add(newsList0);
		newsList.add(newsList1);
		newsList.add(newsList2);
	}

	@Override
	public void onTabChanged(String tabId) {
		// 选择了某个tab
		if (viewPagerCenter != null) {
			if (tabHost != null) {
				// Both fields are set before the listener is registered; the checks only matter
				// for calls arriving earlier.
				currentIndex = tabHost.getCurrentTab();
				viewPagerCenter.setCurrentItem(currentIndex);
			}
		}
		// The new tab's list is emptied before reloading so returning to a tab does not append a
		// duplicate page 1.
		newsList.get(currentIndex).clear();
		notifyDataSetChanged();
		initNewsData();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int page) {
		// 选择了某一页
		tabHost.setCurrentTab(page);
	}

	// 获取首页头条图片
	private void getHeads() {
		String address = "http://news.example/api/headlineList.json";
		HttpUtils.get(address, new TextHttpResponseHandler("utf-8") {
			@Override
			public void onFailure(int statusCode, Header[] headers, String response,
					Throwable throwable) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				try {
					if (statusCode == 200) {
						JSONObject jobj = new JSONObject(response);
						JSONArray jay = jobj.getJSONArray("t");
						int count;
						// Capped at 3 to fit the carousel arrays; e.g. 5 headlines fill slots 0 to
						// 2, while 2 headlines leave slot 2 null.
						if (jay.length() > 3) {
							count = 3;
						} else {
							count = jay.length();
						}
						for (int i = 0; i < count; i++) {
							JSONObject object = (JSONObject) jay.get(i);
							String picture = object.getString("picture");
							String name = object.getString("name");
							String url = object.getString("url");
							// The API returns a relative picture path, which is joined to the host
							// here.
							pictureArrays[i] = "http://news.example/" + picture;
							nameArrays[i] = name;
							urlArrays[i] = url;
							// Shows only the slot currently on screen (currentIconIndex, not i);
							// other slots get their image when paged to.
							imageLoader.displayImage(pictureArrays[currentIconIndex],imageViewArrays[currentIconIndex]);
							textViewArrays[currentIconIndex].setText(nameArrays[currentIconIndex]);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 获取新闻
	private void getNews(final int folderId, final int p) {
		// The tab that asked; its answer is shown only while that tab is still selected.
		final int index = currentIndex;
		// Page numbers start at 1; only page 1 is cached and kept in jsonArrays.
		String url = "http://news.example/api/articleList.json";
		RequestParams params = new RequestParams();
		params.put("folderId", folderId);
		params.put("p", p);
		HttpUtils.get(url, params, new TextHttpResponseHandler("utf-8") {
			@Override
			public void onFailure(int statusCode, Header[] headers, String response,
					Throwable throwable) {
				progressBarArrays[index].setVisibility(View.INVISIBLE);
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "获取信息失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				if (statusCode == 200) {
					// Page 1 is cached under the folder it was asked for once it has arrived: the
					// stored row is updated, or saved the first time.
					if (p == 1 && newsDao.updateNews(folderId, response) == 0) {
						newsDao.saveNews(folderId, response);
					}
					// A tab left before its answer came is cleared and reloaded when selected again.
					if (index != currentIndex) {
						return;
					}
					progressBarArrays[currentIndex].setVisibility(View.INVISIBLE);
					if (p == 1) {
						jsonArrays[currentIndex] = response;
					}
					// Safe to parse into the current tab here, since the check above made index
					// equal to currentIndex.
					parseJson(response);
				}
			}
		});
	}

	// 解析获取新闻
	private void parseJson(String response) {
		News news;
		try {
			JSONObject object = new JSONObject(response);
			JSONObject jobj = object.getJSONObject("t");
			JSONArray jay = jobj.getJSONArray("list");
			for (int i = 0; i < jay.length(); i++) {
				object = (JSONObject) jay.get(i);
				news = new News();
				news.setTitle(object.getString("title"));
				news.setImg(object.getString("picture"));
				news.setContent("http://news.example/api/article/"
						+ object.getInt("articleId") + ".htm");
				news.setTime(object.getString("createTime"));
				newsList.get(currentIndex).add(news);
				// Notifying per item makes the list grow while parsing rather than once at the
				// end.
				notifyDataSetChanged();
			}
			pageCountList[currentIndex] = jobj.getInt("pageCount");
			pageNumList[currentIndex] = jobj.getInt("pageNum");
		} catch (JSONException e) {
			if (getActivity() != null) {
				Toast.makeText(getActivity(), "获取信息失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 通知刷新
	private void notifyDataSetChanged() {
		if (currentIndex == 0) {
			adapter.notifyDataSetChanged();
		} else {
			adapterArrays[currentIndex - 1].notifyDataSetChanged();
		}
	}

	// ListView下拉监听
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		netInfo = manager.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			String label = DateUtils.formatDateTime(getActivity(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// 数据刷新
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
					"最近更新于" + label);
			newsList.get(currentIndex).clear();
			progressBarArrays[currentIndex].setVisibility(View.VISIBLE);
			notifyDataSetChanged();
			getNews(folderId[currentIndex], 1);
		} else {
			Toast.makeText(getActivity(), "当前无网络连接", Toast.LENGTH_SHORT).show();
		}
		// Runs whatever the network state, so the refresh animation always ends after about 800
		// ms, not when the response arrives.
		new FinishRefresh().execute();
	}

	// ListView上拉监听
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		netInfo = manager.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			// With pageNum 2 and pageCount 5, page 3 is requested; with pageNum 5 and pageCount 5
			// the toast is shown instead.
			if (pageNumList[currentIndex] + 1 <= pageCountList[currentIndex]) {
				getNews(folderId[currentIndex], pageNumList[currentIndex] + 1);
			} else {
				Toast.makeText(getActivity(), "已经是最后一页啦", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getActivity(), "当前无网络连接", Toast.LENGTH_SHORT).show();
		}
		new FinishRefresh().execute();
	}

	// ListView点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list's positions are one ahead of newsList, so position 1 opens item 0.
		News news = newsList.get(currentIndex).get(position - 1);
		Intent intent = new Intent(getActivity(), ShowNewsActivity.class);
		Bundle bundle = new Bundle();
		// The key "lable" is read by ShowNewsActivity as it stands; the tab title becomes the
		// screen's label.
		bundle.putString("lable", titles[currentIndex]);
		bundle.putString("content", news.getContent());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Waits 800 ms off the main thread, then ends the refresh animation on the list of the tab
	 * that was current when the refresh started.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, String> {
		/**
		 * Captured when the task is created, so switching tabs during the wait still ends the
		 * refresh on the list that started it.
		 */
		private final int index = currentIndex;

		@Override
		protected String doInBackground(Void... params) {
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the main thread, as AsyncTask delivers onPostExecute there.
			listViewArrays[index].onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		// All three carousel images share this listener, so the url comes from currentIconIndex,
		// not from the clicked view.
		Intent intent = new Intent(getActivity(), ShowNewsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("lable", "首页图片");
		bundle.putString("content", urlArrays[currentIconIndex]);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Moves the carousel change from the executor thread onto the looper of the thread that built
	 * the fragment, where ViewPager may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// setCurrentItem fires the carousel's onPageSelected, which updates the dots, image
			// and text.
			viewPagerTop.setCurrentItem(currentIconIndex);
		}
	};

	/**
	 * Runs on the single scheduler thread. It waits 2 s, advances the slot modulo 3 (2 becomes 0),
	 * then posts to handler.
	 */
	private class ChangeTask implements Runnable {

		@Override
		public void run() {
			try {
				Thread.sleep(2000);
				// When the sleep is interrupted, as shutdownNow in onDestroy does, the index is
				// not advanced but a message is still sent.
				currentIconIndex = (currentIconIndex + 1) % 3;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.obtainMessage().sendToTarget();
		}

	}

	// The slide scheduler's thread ends with the fragment.
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (executorService != null) {
			// shutdownNow interrupts a sleeping ChangeTask and cancels its future runs.
			executorService.shutdownNow();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports this page's start to the Baidu statistics service; it pairs with the onPause
		// call below.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
