/*
 * Reads and writes favorite stores in a favorite table through a DatabaseHelper passed to each
 * static method. Each method opens the database, runs one SQL statement and closes it, keeping the
 * handle in the static database field only until the next call. Stores are matched by organize_id
 * for lookup and update but by _id for single deletion.
 */
package com.tg.chainstore.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tg.chainstore.entity.Store;

import java.util.ArrayList;
import java.util.List;

public class FavoriateDao {

    /**
     * Shared by all static methods, overwritten on each call and closed before each method
     * returns.
     */
    private static SQLiteDatabase database = null;

    /**
     * 获取所有收藏记录
     *
     * @param databaseHelper
     * @return 返回收藏记录List
     */
    public static List<Store> getAllFavorite(DatabaseHelper databaseHelper) {
        List<Store> soList = new ArrayList<Store>();
        database = databaseHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from favorite", null);
        // Column indexes are looked up once, and only when rows exist; an empty table yields an
        // empty list.
        if (cursor.getCount() > 0) {
            int name = cursor.getColumnIndex("name");
            int phone = cursor.getColumnIndex("phone");
            int time = cursor.getColumnIndex("time");
            int organizeId = cursor.getColumnIndex("organize_id");
            int parent_id = cursor.getColumnIndex("parent_id");
            while (cursor.moveToNext()) {
                Store so = new Store();
                so.setName(cursor.getString(name));
                so.setPhone(cursor.getString(phone));
                so.setTime(cursor.getString(time));
                so.setOrganizeId(cursor.getInt(organizeId));
                so.setParentId(cursor.getInt(parent_id));
                soList.add(so);
            }
        }
        cursor.close();
        database.close();
        return soList;
    }

    /**
     * 判断是否被收藏
     *
     * @return
     */
    public static boolean hasCollected(DatabaseHelper databaseHelper, int organizeId) {
        database = databaseHelper.getReadableDatabase();
        // organizeId is an int, so concatenating it builds a plain numeric condition; any count
        // above zero counts as collected.
        Cursor cursor = database.rawQuery("select * from favorite where organize_id=" + organizeId,
                null);
        int count = cursor.getCount();
        cursor.close();
        database.close();
        return count > 0;
    }

    /**
     * 插入一条收藏记录
     *
     * @param favoriate 实体类
     */
    public static void addFavorite(DatabaseHelper databaseHelper, Store favoriate) {
        database = databaseHelper.getWritableDatabase();
        // Positions follow the column list in insertSql, with both ids turned to text, so
        // organizeId 12 is bound as "12".
        String[] values = new String[5];
        values[0] = favoriate.getOrganizeId() + "";
        values[1] = favoriate.getParentId() + "";
        values[2] = favoriate.getName();
        values[3] = favoriate.getPhone();
        values[4] = favoriate.getTime();
        String insertSql = "insert into favorite(organize_id,parent_id,name,phone,time) values(?,?,?,?,?)";
        database.execSQL(insertSql, values);
        database.close();
    }


    /**
     * 根据favoriteId删除一条收藏记录
     *
     * @param databaseHelper
     * @param favoriteId
     */
    public static void deleteFavorite(DatabaseHelper databaseHelper, int favoriteId) {
        database = databaseHelper.getWritableDatabase();
        // Deletes by the row's _id, not by the organize_id that hasCollected and updateFavorite
        // match on.
        String deleteSql = "delete from favorite where _id=" + favoriteId;
        database.execSQL(deleteSql);
        database.close();
    }

    /**
     * 删除所有收藏门店记录
     *
     * @param databaseHelper
     */
    public static void deleteAllFavorite(DatabaseHelper databaseHelper) {
        database = databaseHelper.getWritableDatabase();
        database.execSQL("delete from favorite");
        database.close();
    }


    /**
     * 修改收藏门店信息
     *
     * @param databaseHelper
     * @param collect
     */
    public static void updateFavorite(DatabaseHelper databaseHelper, Store collect) {
        database = databaseHelper.getWritableDatabase();
        // organize_id goes last because it fills the WHERE placeholder; every row with that id is
        // changed, and nothing is inserted when none exists.
        String[] params = new String[5];
        params[0] = collect.getParentId() + "";
        params[1] = collect.getName();
        params[2] = collect.getPhone();
        params[3] = collect.getTime();
        params[4] = collect.getOrganizeId() + "";
        String updateSql = "update favorite set parent_id=?,name=?,phone=?,time=?" +
                " where organize_id=?";
        database.execSQL(updateSql, params);
        database.close();
    }

}
