package cn.edu.rentedex.xgw;

import static cn.edu.rentedex.xgw.Campus.titles;
import static cn.edu.rentedex.xgw.Campus.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.edu.rentedex.xgw.activity.HomeActivity;
import cn.edu.rentedex.xgw.fragment.LindaHelpOnlineFragment;
import cn.edu.rentedex.xgw.fragment.LindaShareFragment;
import cn.edu.rentedex.xgw.fragment.ShowNewsFragment;

/**
 * 放在HomeActivity的content_frame里的列表fragment
 */
@RunWith(RobolectricTestRunner.class)
public class HostedListTest {
	private HomeActivity activity;

	@Before
	public void setUp() {
		Campus.start();
		activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	private PullToRefreshListView host(Fragment fragment, int folderId) {
		Bundle bundle = new Bundle();
		bundle.putInt("folderId", folderId);
		bundle.putString("lable", "资料分享");
		fragment.setArguments(bundle);
		activity.getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		waitFor(() -> true);
		return fragment.getView().findViewById(R.id.listView_refresh);
	}

	@Test
	public void helpOnlineListsFolderAndShowsTappedArticleInPlace() {
		LindaHelpOnlineFragment help = new LindaHelpOnlineFragment();
		PullToRefreshListView list = host(help, 35);
		help.onPullDownToRefresh(list);
		waitFor(() -> titles(list).size() == 1);
		list.getRefreshableView().performItemClick(null, 1, 1);
		waitFor(() -> true);
		Fragment shown = activity.getFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(shown instanceof ShowNewsFragment);
		assertEquals("考试焦虑怎么办", ((TextView) shown.getView().findViewById(R.id.textView_title)).getText().toString());
		assertEquals("2026-12-08", ((TextView) shown.getView().findViewById(R.id.textView_time)).getText().toString());
		assertEquals("<p>心理咨询中心开放预约。</p>", shadowOf((WebView) shown.getView().findViewById(R.id.webView_content))
				.getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void shareListsItsFolder() {
		PullToRefreshListView list = host(new LindaShareFragment(), 98);
		waitFor(() -> titles(list).contains("新生报到须知"));
	}
}
