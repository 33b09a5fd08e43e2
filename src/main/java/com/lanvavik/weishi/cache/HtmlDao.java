/*
 * Reads and saves cached HTML resources in the html table of html.db, with one row per html_id and
 * lookups done by name. A single instance and a static HtmlDbHelper are reused, and getInstance
 * rebuilds them when either is missing. Content is stored as a blob from String.getBytes() and
 * rebuilt with new String(). Both calls use the platform default charset, so text round-trips only
 * while that charset stays the same.
 */
package com.lanvavik.weishi.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvavik.weishi.common.exception.DatabaseException;
import com.lanvavik.weishi.common.exception.InvalidDataException;
import com.lanvavik.weishi.common.serverapi.entity.ResourceEntity;

/**
 * 操作SQLite数据库中缓存的HTML资源数据
 */
public class HtmlDao {
    private static HtmlDbHelper dbHelper;
    private Context context;

    private static HtmlDao instance;

    private HtmlDao(Context context) {
        this.context = context.getApplicationContext();
        if (dbHelper == null) {
            dbHelper = new HtmlDbHelper(context.getApplicationContext());
        }

    }

    public static HtmlDao getInstance(Context context) {
        if (instance == null || dbHelper == null) {
            instance = new HtmlDao(context);
        }
        return instance;
    }

    public ResourceEntity getHtml(String name) throws DatabaseException {
        ResourceEntity html = null;

        SQLiteDatabase db = HtmlDao.dbHelper.getReadableDatabase();
        if (db == null) {
            throw new DatabaseException();
        }

        String sql = "SELECT * FROM html WHERE name=?";
        // String.valueOf turns a null name into the text "null", which is then matched literally.
        // Only the first matching row is read; null is returned when none matches.
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(name) });
        if (cursor != null && cursor.moveToFirst()) {
            html = new ResourceEntity();
            html.id = cursor.getInt(cursor.getColumnIndex("html_id"));
            html.name = cursor.getString(cursor.getColumnIndex("name"));
            html.content = new String(cursor.getBlob(cursor.getColumnIndex("content")));
            html.updateTime = cursor.getLong(cursor.getColumnIndex("updatetime"));

            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }

        return html;
    }

    public boolean saveHtml(ResourceEntity html) throws DatabaseException, InvalidDataException {
        SQLiteDatabase db = HtmlDao.dbHelper.getWritableDatabase();
        if (db == null) {
            // 数据库操作失败， 抛出DatabaseException异常
            throw new DatabaseException();
        }
        // Both id and updateTime must be positive, whereas cities accept id 0. For example, id 0
        // or updateTime 0 throws InvalidDataException.
        if (html.name == null || html.content == null || html.updateTime <= 0 || html.id <= 0) {
            throw new InvalidDataException();
        }

        ContentValues values = new ContentValues();
        values.put("html_id", html.id);
        values.put("name", html.name);
        values.put("content", html.content.getBytes());
        values.put("updatetime", html.updateTime);
        // The replace applies only to the same html_id. A second row with the same name but
        // another id is kept, and getHtml then reads whichever row SQLite returns first.
        db.insertWithOnConflict("html", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        return true;
    }
}
