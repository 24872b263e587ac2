/*
 * Stores and reads JSON text per folderId in the news table, using one writable database opened in
 * the constructor and kept for the object's life. readNews returns the last matching row, or null
 * when there is none. updateNews rewrites every row with that folderId and returns how many rows
 * changed, which is 0 when none exist.
 */
package cn.edu.rentedex.xgw.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库数据操作
 * 
 */
public class NewsDao {
	private final static String TABLE = "news";
	private SQLiteDatabase db;

	public NewsDao(Context context) {
		NewsDbHelper dbHelper = new NewsDbHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * 保存传进来的数据到数据库
	 */
	public long saveNews(int folderId, String json) {
		ContentValues values = new ContentValues();
		values.put("folderId", folderId);
		values.put("news_json", json);
		// insert returns the new row id, or -1 when the insert fails.
		long id = db.insert(TABLE, null, values);
		return id;
	}

	/**
	 * 从数据库读取指定folderId的json数据，有多条时返回最后一条
	 */
	public String readNews(int folderId) {
		String json=null;
		Cursor cursor = db.query(TABLE, new String[] { "id", "folderId",
				"news_json" }, "folderId=?",
				new String[] { String.valueOf(folderId) }, null, null, null);
		while (cursor.moveToNext()) {
			json=cursor.getString(2);
		}
		cursor.close();
		return json;

	}

	/**
	 * 根据folderId修改数据库数据
	 */
	public int updateNews(int folderId, String json) {
		ContentValues values = new ContentValues();
		values.put("news_json", json);
		int row = db.update(TABLE, values, "folderId=?",
				new String[] { String.valueOf(folderId) });
		return row;
	}
}
