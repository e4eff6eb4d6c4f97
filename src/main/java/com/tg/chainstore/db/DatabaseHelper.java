/*
 * Keeps one shared SQLite helper for the record database, whose creation defines the recent table
 * that RecentDao uses for recently viewed stores.
 */
package com.tg.chainstore.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *  Android系统自带数据库Sqlite的辅助类。
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static String dbName = "record";
    private static int dbVersion = 1001;
    /**
     * RecentDao compares the time column as text with SQLite datetime() output, which has the form
     * YYYY-MM-DD HH:MM:SS.
     */
    private static String createRecentTableSql = "CREATE TABLE recent" +
            "(_id integer primary key," +
            "name varchar," +
            "nid varchar," +
            "cid integer," +
            "parent_id integer," +
            "account varchar," +
            "time varchar)";
    private static DatabaseHelper instance;
    private DatabaseHelper(Context context){
        super(context,dbName,null,dbVersion);
    }
    /**
     * Creates the helper on the first call and keeps the Context given then; Contexts passed to
     * later calls are not used.
     */
    public static DatabaseHelper getInstance(Context context){
        if(instance == null){
            instance = new DatabaseHelper(context);
        }
        return instance;
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(createRecentTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
