/*
 * Launches HomeActivity under Robolectric against the campus server and waits until the news list
 * and headline caption are filled. It then prints the header button, tabs, headline, news and
 * drawer entries, and renders the window to a PNG.
 */
package cn.edu.rentedex.xgw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.edu.rentedex.xgw.activity.HomeActivity;
import cn.edu.rentedex.xgw.entity.News;

/**
 * 启动：在Robolectric里启动HomeActivity(校园服务器替身在跑)，打印首页内容并把屏幕画到target/screen.png。
 * 只在README的启动命令点名时运行(mvn -B test -Dtest=StartApp)。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		Campus.start();
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
		View center = activity.findViewById(R.id.viewpager_center);
		ListAdapter news = ((PullToRefreshListView) center.findViewById(R.id.listView_refresh))
				.getRefreshableView().getAdapter();
		TextView caption = activity.findViewById(R.id.viewpager_top).findViewById(R.id.textView);
		// The adapter belongs to the ListView inside PullToRefreshListView, which also holds the
		// pull-to-refresh header and footer rows. A count above two is therefore taken to mean
		// that news rows have been added.
		Campus.waitFor(() -> news.getCount() > 2 && caption.getText().length() > 0);
		// The pause lets replies that are still arriving after the condition held come in before
		// the final waitFor, and before anything is printed or drawn.
		Thread.sleep(1000);
		Campus.waitFor(() -> true);

		System.out.println("头部按钮: " + ((Button) activity.findViewById(R.id.button_left)).getText());
		TabWidget tabs = activity.findViewById(android.R.id.tabs);
		for (int i = 0; i < tabs.getTabCount(); i++) {
			// Reads each tab's title from its indicator view; this relies on RealTabHost letting
			// the real TabHost build those views.
			System.out.println("标签: " + ((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText());
		}
		System.out.println("头条: " + caption.getText());
		for (int i = 0; i < news.getCount(); i++) {
			// Skips the header and footer rows, which are not News items.
			if (news.getItem(i) instanceof News) {
				News item = (News) news.getItem(i);
				System.out.println("新闻: " + item.getTitle() + "  " + item.getTime());
			}
		}
		ListView menu = activity.findViewById(R.id.left_drawer);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Each drawer entry is a Map whose "name" holds the label; any other item type throws
			// ClassCastException here.
			System.out.println("菜单: " + ((java.util.Map<?, ?>) menu.getAdapter().getItem(i)).get("name"));
		}

		View screen = activity.getWindow().getDecorView();
		// The decor view has the 360x640dp size set by the qualifiers; GraphicsMode NATIVE is what
		// makes draw put real pixels into the bitmap.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so a missing target folder makes this
		// throw FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("屏幕图片: target/screen.png");
	}
}
