/*
 * Robolectric tests for the home screen's drawer menu. They check the start state and that menu
 * entries swap the fragment in content_frame and set the header button text. They also check that
 * back returns to the home fragment and that the student-centre and share entries start the
 * expected activities.
 */
package cn.edu.rentedex.xgw;

import static cn.edu.rentedex.xgw.Campus.titles;
import static cn.edu.rentedex.xgw.Campus.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.edu.rentedex.xgw.activity.HomeActivity;
import cn.edu.rentedex.xgw.activity.UserActivity;
import cn.edu.rentedex.xgw.fragment.LindaHomeFragment;
import cn.edu.rentedex.xgw.fragment.LindaVariousNewsFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private HomeActivity activity;
	private ListView menu;

	@Before
	public void setUp() {
		Campus.start();
		// setup() runs the activity through create, start and resume, so its views and first
		// fragment exist.
		activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		menu = activity.findViewById(R.id.left_drawer);
	}

	private Fragment select(int position) {
		// performItemClick calls the menu's listener directly; the drain after it runs the queued
		// fragment transaction before content_frame is read.
		menu.performItemClick(null, position, position);
		waitFor(() -> true);
		return activity.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	private String header() {
		// The left header button's text names the current screen, as the assertions below expect.
		return ((Button) activity.findViewById(R.id.button_left)).getText().toString();
	}

	@Test
	public void startShowsHomeAndMenuAndHeaderOpensMenu() {
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof LindaHomeFragment);
		// The menu has eleven entries, and frame_home stays hidden until the header button is
		// tapped.
		assertEquals(11, menu.getAdapter().getCount());
		assertFalse(activity.findViewById(R.id.frame_home).isShown());
		activity.findViewById(R.id.button_left).performClick();
		assertTrue(activity.findViewById(R.id.frame_home).isShown());
		activity.findViewById(R.id.ib_userCenter).performClick();
		assertEquals(UserActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newsEntryListsItsFolderAndBackReturnsHome() {
		activity.findViewById(R.id.button_left).performClick();
		Fragment news = select(1);
		assertTrue(news instanceof LindaVariousNewsFragment);
		// Selecting an entry also hides frame_home and sets the header to that entry's title.
		assertEquals("林大生活", header());
		assertFalse(activity.findViewById(R.id.frame_home).isShown());
		waitFor(() -> titles(news.getView().findViewById(R.id.listView_refresh)).contains("食堂新增特色窗口"));
		// Back is sent straight to onKeyDown, and the drain lets the home fragment replace the
		// news fragment.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> true);
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof LindaHomeFragment);
		assertEquals("首页", header());
	}

	@Test
	public void studentCentreEntryOpensItsPortalPage() {
		select(6);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());
		// Builds UserActivity from the very intent the menu started, so the extras it carries
		// decide which portal page is loaded.
		UserActivity user = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
		assertEquals("https://portal.example/m/user/order.htm",
				shadowOf((android.webkit.WebView) user.findViewById(R.id.userWebView)).getLastLoadedUrl());
	}

	@Test
	public void shareEntrySendsAppNameAndUrlThroughChooser() {
		select(10);
		assertEquals("软件分享", header());
		activity.findViewById(R.id.button_share).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The text is the app name, a space, then the base URL, as SoftSharedFragment builds it.
		assertEquals("林大学工 https://campus.example", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
