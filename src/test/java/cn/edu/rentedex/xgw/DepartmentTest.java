/*
 * Robolectric tests for the department screen opened from the home menu. It lists departments and
 * their news, narrows the news to a tapped department, and hides or shows its side panel both by
 * button taps and by horizontal swipes. MyLinearLayout decides which gestures to intercept.
 */
package cn.edu.rentedex.xgw;

import static cn.edu.rentedex.xgw.Campus.titles;
import static cn.edu.rentedex.xgw.Campus.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.edu.rentedex.xgw.activity.HomeActivity;
import cn.edu.rentedex.xgw.fragment.LindaDepartmentFragment;
import cn.edu.rentedex.xgw.fragment.MyLinearLayout;

@RunWith(RobolectricTestRunner.class)
public class DepartmentTest {

	/** 从菜单第4项(院系风采)打开院系页 */
	private static HomeActivity openDepartments() {
		Campus.start();
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);
		// Position and id 4 select the department entry; one drain runs the fragment transaction
		// the click queued.
		waitFor(() -> true);
		return activity;
	}

	@Test
	public void listsDepartmentsAndTheirNewsAndHidesThePanel() {
		HomeActivity activity = openDepartments();
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof LindaDepartmentFragment);
		ListView departments = activity.findViewById(R.id.listView_department);
		View news = activity.findViewById(R.id.listView_refresh);
		// Three departments and three news titles must arrive from the server before any
		// filtering.
		waitFor(() -> departments.getAdapter().getCount() == 3 && titles(news).size() == 3);
		assertEquals("机电工程学院", departments.getAdapter().getItem(1));
		// Tapping index 1 narrows the news list to that department, which leaves one title.
		departments.performItemClick(null, 1, 1);
		waitFor(() -> titles(news).size() == 1);
		assertEquals(Arrays.asList("机电工程学院举办科技节"), titles(news));

		View panel = activity.findViewById(R.id.linearLayout_department);
		View show = activity.findViewById(R.id.imageView_show);
		// The hide button sets the panel to GONE and shows the show button; the show button
		// reverses both.
		activity.findViewById(R.id.imageView_hide).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.VISIBLE, show.getVisibility());
		show.performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.GONE, show.getVisibility());
	}

	/** 像手指一样横扫：按下、几次移动、抬起，都经由布局分发 */
	private static void swipe(View layout, float fromX, float toX) {
		// Every event uses the same y of 150, so the gesture is purely horizontal.
		float y = 150;
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves at 10 ms steps, each a tenth of the way. For a 200 px swipe, move 5 lands
			// 100 px from the start at time 50.
			layout.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 110, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void swipeStartingOnTheDepartmentListHidesThenShowsThePanel() {
		HomeActivity activity = openDepartments();
		View departments = activity.findViewById(R.id.listView_department);
		View layout = activity.findViewById(R.id.MyLinearLayout_department);
		View panel = activity.findViewById(R.id.linearLayout_department);
		View show = activity.findViewById(R.id.imageView_show);
		// Starting at the list's horizontal middle makes the swipe begin over the department list,
		// so the layout has to take the gesture away from that child.
		float onList = departments.getWidth() / 2f;
		swipe(layout, onList, onList + 200);
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.VISIBLE, show.getVisibility());
		swipe(layout, onList + 200, onList);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.GONE, show.getVisibility());
	}

	private static boolean drag(MyLinearLayout layout, float toX, float toY) {
		// Calls onInterceptTouchEvent directly, starting each drag with a fresh DOWN at (200, 200)
		// and returning what the layout answers for the MOVE.
		layout.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
		return layout.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
	}

	@Test
	public void swipeIsInterceptedOnlyWhenHorizontalAndLong() {
		MyLinearLayout layout = new MyLinearLayout(RuntimeEnvironment.getApplication());
		// Intercepted are 150 px left with 10 px drift and 150 px right with 10 px drift. Not
		// intercepted are 50 px left, which is too short, and 150 px left with 200 px down, which
		// is mostly vertical.
		assertTrue(drag(layout, 50, 210));
		assertTrue(drag(layout, 350, 190));
		assertFalse(drag(layout, 150, 200));
		assertFalse(drag(layout, 50, 400));
	}
}
