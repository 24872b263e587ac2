/*
 * Robolectric tests for list fragments placed into HomeActivity's content_frame directly. The
 * help-online list opens a tapped article in place and survives a request that fails after it has
 * left. The share and various-news lists empty when restarted offline and report a failed request.
 */
package cn.edu.rentedex.xgw;

import static cn.edu.rentedex.xgw.Campus.titles;
import static cn.edu.rentedex.xgw.Campus.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import campus.CampusServer;
import cn.edu.rentedex.util.HttpUtils;
import cn.edu.rentedex.xgw.activity.HomeActivity;
import cn.edu.rentedex.xgw.fragment.LindaHelpOnlineFragment;
import cn.edu.rentedex.xgw.fragment.LindaShareFragment;
import cn.edu.rentedex.xgw.fragment.LindaVariousNewsFragment;
import cn.edu.rentedex.xgw.fragment.ShowNewsFragment;

/**
 * 放在HomeActivity的content_frame里的列表fragment
 */
@RunWith(RobolectricTestRunner.class)
public class HostedListTest {
	private ActivityController<HomeActivity> controller;
	private HomeActivity activity;

	@Before
	public void setUp() {
		Campus.start();
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		// Puts the server back up so a test that took it down does not affect the next one.
		CampusServer.down(false);
	}

	private PullToRefreshListView host(Fragment fragment, int folderId) {
		Bundle bundle = new Bundle();
		// The fragments read folderId and lable from their arguments, and the label is the same
		// for every hosted list.
		bundle.putInt("folderId", folderId);
		bundle.putString("lable", "资料分享");
		fragment.setArguments(bundle);
		activity.getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		// The drain runs the committed transaction, so the fragment's view exists when it is read.
		waitFor(() -> true);
		return fragment.getView().findViewById(R.id.listView_refresh);
	}

	@Test
	public void helpOnlineListsFolderAndShowsTappedArticleInPlace() {
		LindaHelpOnlineFragment help = new LindaHelpOnlineFragment();
		PullToRefreshListView list = host(help, 35);
		waitFor(() -> titles(list).size() == 1);
		// With one news title in the list, position 1 is that article, so position 0 of the
		// refreshable view is not a news row.
		list.getRefreshableView().performItemClick(null, 1, 1);
		waitFor(() -> true);
		Fragment shown = activity.getFragmentManager().findFragmentById(R.id.content_frame);
		// The article replaces the list in content_frame as a ShowNewsFragment filled with its
		// title, time and HTML.
		assertTrue(shown instanceof ShowNewsFragment);
		assertEquals("考试焦虑怎么办", ((TextView) shown.getView().findViewById(R.id.textView_title)).getText().toString());
		assertEquals("2026-12-08", ((TextView) shown.getView().findViewById(R.id.textView_time)).getText().toString());
		assertEquals("<p>心理咨询中心开放预约。</p>", shadowOf((WebView) shown.getView().findViewById(R.id.webView_content))
				.getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void helpOnlineLeftBeforeItsRequestFailsDoesNotCrash() {
		CampusServer.down(true);
		LindaHelpOnlineFragment help = new LindaHelpOnlineFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("folderId", 35);
		help.setArguments(bundle);
		FragmentManager fragments = activity.getFragmentManager();
		fragments.beginTransaction().replace(R.id.content_frame, help).commit();
		// executePendingTransactions runs each step at once, so the fragment is gone before the
		// server's failure can be delivered.
		fragments.executePendingTransactions();
		fragments.beginTransaction().remove(help).commit();
		fragments.executePendingTransactions();
		ThreadPoolExecutor requests = (ThreadPoolExecutor) HttpUtils.getClient().getThreadPool();
		waitFor(() -> requests.getActiveCount() == 0);
		// The test passes if no exception is raised once the pool is idle and the failure callback
		// has had a drain to run.
		waitFor(() -> true);
	}

	/** 列出栏目；离线时重新显示就清空列表(ListView也知道)；请求失败时收起进度条并提示 */
	@SuppressWarnings("unchecked")
	private void listsRestartsOfflineAndReportsFailure(Fragment fragment) {
		PullToRefreshListView list = host(fragment, 98);
		waitFor(() -> titles(list).contains("新生报到须知"));
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the real network can be restored later in the test.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// A full restart cycle while offline, after which the list must be empty.
		controller.pause().stop().restart().start().resume();
		ListView rows = list.getRefreshableView();
		assertEquals(0, titles(list).size());
		// ListView's own count must match its adapter's, which holds only if the adapter announced
		// the change.
		assertEquals(rows.getAdapter().getCount(), rows.getCount());

		shadowOf(connectivity).setActiveNetworkInfo(online);
		// Both fragments passed in act as the pull listener, and a pull-down with the server down
		// must fail.
		CampusServer.down(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) fragment).onPullDownToRefresh(list);
		waitFor(() -> "获取信息失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the progress bar is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, fragment.getView().findViewById(R.id.progressBar).getVisibility());
	}

	@Test
	public void shareListsRestartsOfflineAndReportsFailure() {
		listsRestartsOfflineAndReportsFailure(new LindaShareFragment());
	}

	@Test
	public void variousNewsListsRestartsOfflineAndReportsFailure() {
		listsRestartsOfflineAndReportsFailure(new LindaVariousNewsFragment());
	}
}
