/*
 * Manages per-account records of recently viewed stores in the recent table created by
 * DatabaseHelper. Records stay unique per store and account because a matching nid, cid and
 * account is deleted before each insert, and reads return only rows newer than a window of
 * retainDay days. The window is built into the SQL as a datetime modifier, and clearOvertimeRecord
 * uses the same value to purge older rows for every account. Each method opens the database from
 * the given helper and closes it before returning.
 */
package com.tg.chainstore.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tg.chainstore.entity.RecentInfo;

import java.util.ArrayList;
import java.util.List;

public class RecentDao {
    /**
     * Overwritten by each static method and closed before it returns.
     */
    private static SQLiteDatabase database = null;
    /**
     * Day offset for the window, kept between 0 and -365 when set through setRetainDay; -7 covers
     * one week.
     */
    private static int retainDay = -7;

    /**
     * 获取所有最近浏览记录，根据当前账户，排除过久记录
     *
     * @param databaseHelper
     * @param account        当前账户
     * @return 返回浏览记录List<RecentInfo>
     */
    public static List<RecentInfo> getRecentStore(DatabaseHelper databaseHelper, String account) {
        List<RecentInfo> recentList = new ArrayList<>();
        // 注意sql语句的单引号和双引号
        String querySql = "select * from recent where time > datetime('now' ," + "'" + retainDay + " day','localtime')"
                + " and account=?";
        // With retainDay -7 the condition reads time > datetime('now','-7 day','localtime'), that
        // is, later than local time seven days ago, compared as text.
        database = databaseHelper.getReadableDatabase();
        // String.valueOf turns a null account into the text "null".
        Cursor cursor = database.rawQuery(querySql, new String[]{String.valueOf(account)});
        if (cursor.getCount() > 0) {
            int idIndex = cursor.getColumnIndex("_id");
            int nameIndex = cursor.getColumnIndex("name");
            int nidIndex = cursor.getColumnIndex("nid");
            int cidIndex = cursor.getColumnIndex("cid");
            int accountIndex = cursor.getColumnIndex("account");
            int parentIdIndex = cursor.getColumnIndex("parent_id");
            int timeIndex = cursor.getColumnIndex("time");
            while (cursor.moveToNext()) {
                RecentInfo recentInfo = new RecentInfo();
                recentInfo.setId(cursor.getInt(idIndex));
                // nid is stored as text and parsed back; insertRecentStore writes it from a long,
                // so it round-trips.
                recentInfo.setNid(Long.parseLong(cursor.getString(nidIndex)));
                recentInfo.setCid(cursor.getInt(cidIndex));
                recentInfo.setName(cursor.getString(nameIndex));
                recentInfo.setParentId(cursor.getInt(parentIdIndex));
                recentInfo.setAccount(cursor.getString(accountIndex));
                recentInfo.setTime(cursor.getString(timeIndex));
                recentList.add(recentInfo);
            }
        }
        cursor.close();
        database.close();
        return recentList;
    }

    /**
     * 删除该账户已经存在相同门店记录
     *
     * @param databaseHelper
     * @param recentInfo
     */
    public static void addRecentStore(DatabaseHelper databaseHelper, RecentInfo recentInfo) {
        // Deleting then inserting keeps one row per nid, cid and account; the new row gets a new
        // _id and the new time, and the two steps run as separate operations.
        deleteRecordByOrganizeId(databaseHelper, recentInfo.getNid(), recentInfo.getCid(), recentInfo.getAccount());

        insertRecentStore(databaseHelper, recentInfo);
    }

    /**
     * 插入一条浏览记录
     *
     * @param databaseHelper
     * @param recentInfo     实体类
     */
    public static void insertRecentStore(DatabaseHelper databaseHelper, RecentInfo recentInfo) {
        database = databaseHelper.getWritableDatabase();
        String[] values = new String[6];
        // Order matches the column list in insertSql; nid, cid and parentId are written as their
        // decimal text.
        values[0] = recentInfo.getNid() + "";
        values[1] = recentInfo.getCid() + "";
        values[2] = recentInfo.getName();
        values[3] = recentInfo.getParentId() + "";
        values[4] = recentInfo.getAccount();
        values[5] = recentInfo.getTime();
        String insertSql = "insert into recent(nid,cid,name,parent_id,account,time) values(?,?,?,?,?,?)";
        database.execSQL(insertSql, values);
        database.close();
    }

    /**
     * 删除过多的历史浏览记录
     *
     * @param databaseHelper
     */
    public static void clearOvertimeRecord(DatabaseHelper databaseHelper) {
        // Covers all accounts; a row whose time equals the cutoff exactly is neither deleted here
        // nor returned by getRecentStore, which asks for later times.
        String deleteSql = "delete from recent " + " where time < datetime('now' ," + "'" + retainDay + " day','localtime')";
        database = databaseHelper.getWritableDatabase();
        database.execSQL(deleteSql);
        database.close();
    }

    /**
     * 删除所有历史浏览记录
     *
     * @param databaseHelper
     */
    public static void deleteAllRecord(DatabaseHelper databaseHelper, String account) {
        database = databaseHelper.getWritableDatabase();
        // Removes only the given account's records; a null account is bound as the text "null".
        database.execSQL("delete from recent where account=?", new Object[]{String.valueOf(account)});
        database.close();
    }

    /**
     * 删除记录
     *
     * @param databaseHelper
     * @param nid             门店id
     */
    public static void deleteRecordByOrganizeId(DatabaseHelper databaseHelper, long nid, int cid, String account) {
        String[] params = new String[3];
        params[0] = String.valueOf(nid);
        params[1] = String.valueOf(cid);
        params[2] = account;
        database = databaseHelper.getWritableDatabase();
        String deleteSql = "delete from recent where nid=? and cid=? and account=?";
        database.execSQL(deleteSql, params);
        database.close();
    }

    public int getRetainDay() {
        return retainDay;
    }

    /**
     * Accepts only 0 to -365 and ignores other values, so -30 widens the window to thirty days
     * while 7 leaves it unchanged; the static field changes for every caller even though this is
     * an instance method.
     */
    public void setRetainDay(int retainDay) {
        if (retainDay <= 0 && retainDay >= -365) {
            RecentDao.retainDay = retainDay;
        }
    }

}
