/*
 * Opens the SQLite database "chain_store" at schema version 1. It creates two tables:
 * MESSAGE_TABLE, which holds messages with a read flag for each account, and choose_store, which
 * holds the store each account has chosen.
 */
package com.tg.chainstore.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper2 extends SQLiteOpenHelper implements ColumnInterface{
    public DatabaseHelper2(Context context) {
        super(context, "chain_store", null, 1);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists MESSAGE_TABLE( _id integer primary key autoincrement" +
                " ,ID integer"+
                ",TITLE text" +
                ",CONTENT text" +
                ",ACCOUNT text" +
                ",MSG_OBJECT text" +
                ",IS_READ integer" +
                ",TIME text);");
        db.execSQL("create table if not exists choose_store( _id integer primary key autoincrement" +
                " ,account text"+
                ",choose_store_name text" +
                ",choose_store integer);");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade only reruns onCreate. Its "create if not exists" statements leave existing
        // tables as they are, so a changed column list would not reach devices that already have
        // the tables.
        onCreate(db);
    }
}
