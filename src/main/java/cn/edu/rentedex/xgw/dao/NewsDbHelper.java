/*
 * Opens the news.db cache at schema version 1. On first creation it makes one table that stores
 * raw news JSON text tagged with a folderId; folderId is not unique, so several rows may carry the
 * same folder.
 */
package cn.edu.rentedex.xgw.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 新闻缓存数据库
 */
public class NewsDbHelper extends SQLiteOpenHelper {

	public NewsDbHelper(Context context) {
		super(context, "news.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE news (id INTEGER PRIMARY KEY AUTOINCREMENT, folderId INTEGER, news_json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
