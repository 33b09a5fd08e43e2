/*
 * Reads and writes a cached tree of cities in the city table of city.db, where each row points to
 * its parent through parent_id and rows with parent_id 0 form the top level. One CityDao and one
 * CityDbHelper are held in static fields, and the helper is built from the application context.
 * getInstance builds a new instance when either field is missing. The read methods build
 * CityEntity lists row by row from a cursor that is closed on both the filled and the empty path.
 * saveCity writes one row and replaces any row with the same city_id.
 */
package com.lanvavik.weishi.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvavik.weishi.common.exception.DatabaseException;
import com.lanvavik.weishi.common.exception.InvalidDataException;
import com.lanvavik.weishi.common.serverapi.entity.CityEntity;

import java.util.LinkedList;
import java.util.List;

/**
 * 操作SQLite数据库中缓存的城市数据
 */
public class CityDao {
    /**
     * Static, so that every CityDao shares one helper and therefore one open database.
     */
    private static CityDbHelper dbHelper;
    private Context context;

    private static CityDao instance;

    private CityDao(Context context) {
        this.context = context.getApplicationContext();
        if (dbHelper == null) {
            dbHelper = new CityDbHelper(context.getApplicationContext());
        }

    }

    /**
     * The context is used only when an instance is built; later calls return the cached instance
     * and ignore the argument.
     */
    public static CityDao getInstance(Context context) {
        if (instance == null || dbHelper == null) {
            instance = new CityDao(context);
        }
        return instance;
    }
    
    /**
     * 获取根节点的城市
     */
    public List getRootCities() throws DatabaseException {
        SQLiteDatabase db = CityDao.dbHelper.getWritableDatabase();
        if (db == null) {
            throw new DatabaseException();
        }

        // When no rows match, an empty list is returned, not null.
        List cities = new LinkedList();
        Cursor cursor = db.rawQuery("SELECT * FROM city WHERE parent_id=0", null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                CityEntity city = new CityEntity();
                city.id = cursor.getInt(cursor.getColumnIndex("city_id"));
                city.name = cursor.getString(cursor.getColumnIndex("city_name"));
                // Set to 0 directly because the query selects only rows with that parent.
                city.parentId = 0;
                cities.add(city);
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cities;
    }

    public List getChildCities(int cityId) throws DatabaseException {
        SQLiteDatabase db = CityDao.dbHelper.getWritableDatabase();
        if (db == null) {
            throw new DatabaseException();
        }

        List cities = new LinkedList();
        // The id is written into the SQL text. For example, cityId 12 selects rows whose parent_id
        // is 12: the direct children only, not deeper descendants.
        String sql = "SELECT * FROM city WHERE parent_id=" + cityId;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                CityEntity city = new CityEntity();
                city.id = cursor.getInt(cursor.getColumnIndex("city_id"));
                city.name = cursor.getString(cursor.getColumnIndex("city_name"));
                city.parentId = cursor.getInt(cursor.getColumnIndex("parent_id"));

                cities.add(city);
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cities;
    }

    public boolean saveCity(CityEntity city) throws DatabaseException, InvalidDataException {
        SQLiteDatabase db = CityDao.dbHelper.getWritableDatabase();
        if (db == null) {
            // 数据库操作失败， 抛出DatabaseException异常
            throw new DatabaseException();
        }
        // Only name and id are checked. An id of 0 passes, and parentId is stored whatever its
        // value.
        if (city.name == null || city.id < 0) {
            throw new InvalidDataException();
        }

        ContentValues values = new ContentValues();
        values.put("city_id", city.id);
        values.put("city_name", city.name);
        values.put("parent_id", city.parentId);
        // CONFLICT_REPLACE makes a save with an existing city_id overwrite that row, so saving the
        // same city twice leaves one row.
        db.insertWithOnConflict("city", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        // Returns true whenever no exception was thrown; the value returned by the insert is not
        // read.
        return true;
    }
}
