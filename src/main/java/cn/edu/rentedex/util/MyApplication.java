/*
 * Sets up the shared ImageLoader with its default configuration when the application is created.
 * This has to happen before any displayImage call, such as the one in ImageListViewAdapter.
 */
package cn.edu.rentedex.util;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用全局对象
 */
public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化图片加载器
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
	}
}
