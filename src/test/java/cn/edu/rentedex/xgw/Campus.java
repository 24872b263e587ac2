/*
 * Helpers shared by the UI tests. start launches CampusServer before an activity is built. waitFor
 * drains the Robolectric main looper until a condition holds or 15 seconds pass. titles reads the
 * news titles out of a pull-to-refresh list.
 */
package cn.edu.rentedex.xgw;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import campus.CampusServer;
import cn.edu.rentedex.xgw.entity.News;

/**
 * 测试助手：启动校园服务器替身，等待回答时处理主线程消息(有时限)
 */
public class Campus {

	public static void start() {
		try {
			CampusServer.start();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static void waitFor(BooleanSupplier done) {
		// The condition is checked after every drain, so waitFor(() -> true) returns after exactly
		// one drain of pending main-thread work.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("等待超时");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** 下拉刷新列表里各条新闻的标题 */
	public static List<String> titles(View list) {
		ListAdapter adapter = ((PullToRefreshListView) list).getRefreshableView().getAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Entries that are not News are skipped, so a title's index can differ from its list
			// position.
			if (adapter.getItem(i) instanceof News) {
				titles.add(((News) adapter.getItem(i)).getTitle());
			}
		}
		return titles;
	}
}
