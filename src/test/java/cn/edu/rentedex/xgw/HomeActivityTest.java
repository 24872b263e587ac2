package cn.edu.rentedex.xgw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.edu.rentedex.xgw.activity.HomeActivity;
import cn.edu.rentedex.xgw.fragment.LindaHomeFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private HomeActivity activity;

	@Before
	public void setUp() {
		Campus.start();
		activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	@Test
	public void startShowsHomeAndMenuAndHeaderOpensMenu() {
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof LindaHomeFragment);
		ListView menu = activity.findViewById(R.id.left_drawer);
		assertEquals(11, menu.getAdapter().getCount());
		String[] titles = activity.getResources().getStringArray(R.array.function_items);
		assertEquals("软件分享", titles[10]);
		assertFalse(activity.findViewById(R.id.frame_home).isShown());
		activity.findViewById(R.id.button_left).performClick();
		assertTrue(activity.findViewById(R.id.frame_home).isShown());
	}
}
