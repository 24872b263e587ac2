/*
 * Robolectric tests for the home fragment's tabbed news lists. The tab host and the center pager
 * stay in step. Each tab fills its own list from its folder, or from the database cache when
 * offline. Paging loads more and reports the last page, and the slide scheduler stops on destroy.
 * Taps open articles, and NewsDao returns the latest JSON saved for a folder.
 */
package cn.edu.rentedex.xgw;

import static cn.edu.rentedex.xgw.Campus.titles;
import static cn.edu.rentedex.xgw.Campus.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.edu.rentedex.util.HttpUtils;
import cn.edu.rentedex.xgw.activity.HomeActivity;
import cn.edu.rentedex.xgw.activity.ShowNewsActivity;
import cn.edu.rentedex.xgw.dao.NewsDao;
import cn.edu.rentedex.xgw.fragment.LindaHomeFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeNewsTest {
	private ActivityController<HomeActivity> controller;
	private HomeActivity activity;
	private List<PullToRefreshListView> lists = new ArrayList<>();

	@Before
	public void setUp() {
		Campus.start();
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		activity = controller.get();
		ViewPager center = activity.findViewById(R.id.viewpager_center);
		// One list per pager child, in child order, which the tests treat as tab order.
		for (int i = 0; i < center.getChildCount(); i++) {
			lists.add(center.getChildAt(i).findViewById(R.id.listView_refresh));
		}
		// Every test starts after the first tab's five titles have arrived.
		waitFor(() -> titles(lists.get(0)).size() == 5);
	}

	@Test
	public void tabsListTheirFolderAndFollowThePager() {
		assertEquals("志愿服务先进集体表彰", titles(lists.get(0)).get(0));
		TabHost tabHost = activity.findViewById(R.id.tabhost);
		ViewPager center = activity.findViewById(R.id.viewpager_center);
		// Changing the tab moves the pager at once, checked before any wait; moving the pager
		// changes the tab the same way.
		tabHost.setCurrentTab(1);
		assertEquals(1, center.getCurrentItem());
		waitFor(() -> titles(lists.get(1)).size() == 2);
		assertEquals(Arrays.asList("图书馆延长开放时间", "校园初雪"), titles(lists.get(1)));
		center.setCurrentItem(2);
		assertEquals(2, tabHost.getCurrentTab());
		waitFor(() -> titles(lists.get(2)).contains("关于期末考试安排的通知"));
	}

	@Test
	public void offlineTabsShowTheCacheOrSayNoNetwork() {
		// Written while still online. The JSON nests items under t.list with title, picture,
		// articleId and createTime, next to pageNum and pageCount.
		new NewsDao(activity).saveNews(36, "{\"t\":{\"list\":[{\"title\":\"缓存的新闻\",\"picture\":\"p.png\","
				+ "\"articleId\":99,\"createTime\":\"2026-12-01\"}],\"pageNum\":1,\"pageCount\":1}}");
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		TabHost tabHost = activity.findViewById(R.id.tabhost);
		tabHost.setCurrentTab(1);
		// No wait is needed: with no network, tab 1 fills synchronously from the cache saved for
		// folder 36.
		assertEquals(Arrays.asList("缓存的新闻"), titles(lists.get(1)));
		tabHost.setCurrentTab(2);
		// Tab 2 has no cached row, so it only shows the no-network toast, and tab 0 keeps the five
		// titles it already loaded.
		assertEquals("当前无网络连接", ShadowToast.getTextOfLatestToast());
		tabHost.setCurrentTab(0);
		assertEquals(5, titles(lists.get(0)).size());
	}

	@Test
	public void tabLeftBeforeItsAnswerKeepsItsNewsApart() {
		TabHost tabHost = activity.findViewById(R.id.tabhost);
		tabHost.setCurrentTab(1);
		// Tab 1 is left before the main thread has handled its answer.
		tabHost.setCurrentTab(2);
		ThreadPoolExecutor requests = (ThreadPoolExecutor) HttpUtils.getClient().getThreadPool();
		// An idle request pool followed by one more drain means both answers have been delivered
		// to the main thread.
		waitFor(() -> requests.getActiveCount() == 0 && titles(lists.get(2)).size() > 0);
		waitFor(() -> true);
		// Each answer must land in the list of the tab that asked for it, not the one that is
		// current.
		assertEquals(Arrays.asList("关于期末考试安排的通知"), titles(lists.get(2)));
		tabHost.setCurrentTab(1);
		assertEquals(Arrays.asList("图书馆延长开放时间", "校园初雪"), titles(lists.get(1)));
	}

	@Test
	public void slideSchedulerStopsWhenTheActivityIsDestroyed() throws Exception {
		LindaHomeFragment home = (LindaHomeFragment) activity.getFragmentManager()
				.findFragmentById(R.id.content_frame);
		// Reads the private executorService field by reflection, so renaming that field breaks
		// this test.
		java.lang.reflect.Field field = LindaHomeFragment.class.getDeclaredField("executorService");
		field.setAccessible(true);
		controller.pause().stop().destroy();
		assertTrue(((ExecutorService) field.get(home)).isShutdown());
	}

	@Test
	public void pullUpLoadsNextPageThenSaysLast() {
		LindaHomeFragment home = (LindaHomeFragment) activity.getFragmentManager()
				.findFragmentById(R.id.content_frame);
		home.onPullUpToRefresh(lists.get(0));
		// Page two adds two rows to the five, giving seven, with the new last title at index 6.
		waitFor(() -> titles(lists.get(0)).size() == 7);
		assertEquals("学工部召开新学期工作会议", titles(lists.get(0)).get(6));
		home.onPullUpToRefresh(lists.get(0));
		// No wait is needed: on the last page the toast appears without a request.
		assertEquals("已经是最后一页啦", ShadowToast.getTextOfLatestToast());
		home.onPullDownToRefresh(lists.get(0));
		// Pulling down reloads the first page and replaces the list, bringing it back to five
		// rows.
		waitFor(() -> titles(lists.get(0)).size() == 5);
	}

	@Test
	public void headlineCaptionAndTapOpenTheFirstSlide() {
		View slides = activity.findViewById(R.id.viewpager_top);
		TextView caption = slides.findViewById(R.id.textView);
		waitFor(() -> caption.getText().length() > 0);
		assertEquals("志愿服务先进集体表彰", caption.getText().toString());
		slides.findViewById(R.id.imageView).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The caption fills only after the headline data arrives. Tapping the slide passes the
		// article address for id 7 in the "content" extra.
		assertEquals("http://news.example/api/article/7.htm", intent.getStringExtra("content"));
	}

	@Test
	public void tappedRowOpensShowNewsWithLabelAndUrl() {
		// The started intent carries the row's label and article address, and ShowNewsActivity
		// turns them into its title and the WebView's URL.
		lists.get(0).getRefreshableView().performItemClick(null, 2, 2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowNewsActivity.class.getName(), intent.getComponent().getClassName());
		ShowNewsActivity news = Robolectric.buildActivity(ShowNewsActivity.class, intent).setup().get();
		assertEquals("学工动态", news.getTitle().toString());
		assertEquals("http://news.example/api/article/6.htm",
				shadowOf((android.webkit.WebView) news.findViewById(R.id.userWebView)).getLastLoadedUrl());
	}

	@Test
	public void newsDaoGivesLastSavedJsonAndUpdateReplacesIt() {
		NewsDao dao = new NewsDao(activity);
		// After two saves for folder 36, a read returns the later one, and updateNews then
		// overwrites it. A folder never saved reads as null.
		dao.saveNews(36, "{\"a\":1}");
		dao.saveNews(36, "{\"a\":2}");
		assertEquals("{\"a\":2}", dao.readNews(36));
		dao.updateNews(36, "{\"a\":3}");
		assertEquals("{\"a\":3}", dao.readNews(36));
		assertNull(dao.readNews(37));
	}
}
