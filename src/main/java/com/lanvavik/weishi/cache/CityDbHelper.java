/*
 * Creates and versions city.db with a single city table keyed by city_id, in which name and parent
 * id are both required. Raising DB_VERSION makes onUpgrade drop the table and rebuild it empty,
 * discarding every cached city.
 */
package com.lanvavik.weishi.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanvavik.weishi.common.util.Logger;

/** 定义数据库结构和方法 */
class CityDbHelper extends SQLiteOpenHelper {
	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "city.db";

	CityDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE city (city_id INTEGER PRIMARY KEY,city_name TEXT NOT NULL,parent_id INTEGER NOT NULL);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.warn("CityOperation", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		// The table is dropped before onCreate runs again, because CREATE TABLE here would fail if
		// the table still existed.
		db.execSQL("DROP TABLE IF EXISTS city");
		onCreate(db);
	}
}
