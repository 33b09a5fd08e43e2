/*
 * Creates and versions html.db with one html table keyed by html_id; name, content blob and update
 * time are all required. Raising DB_VERSION makes onUpgrade drop the table and rebuild it empty,
 * so every cached page is lost.
 */
package com.lanvavik.weishi.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanvavik.weishi.common.util.Logger;

/** 定义数据库结构和方法 */
class HtmlDbHelper extends SQLiteOpenHelper {
	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "html.db";

	HtmlDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE html (html_id INTEGER PRIMARY KEY,name TEXT NOT NULL,content BLOB NOT NULL,updatetime LONG NOT NULL);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.warn("HtmlOperation", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS html");
		onCreate(db);
	}
}
