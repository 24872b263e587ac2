/*
 * Calls VersionUpdateUtil.updateApp with false and expects the toast 没有更新. The UmengUpdateAgent
 * shown here answers forceUpdate only with status 1 (no update).
 */
package cn.edu.rentedex.xgw;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.edu.rentedex.util.VersionUpdateUtil;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {

	@Test
	public void checkInForegroundSaysNoUpdate() {
		VersionUpdateUtil.updateApp(RuntimeEnvironment.getApplication(), false);
		assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
	}
}
