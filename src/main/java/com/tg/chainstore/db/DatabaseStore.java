/*
 * Stores per-account messages and each account's chosen store in the chain_store database opened
 * by ChainStoreHelper. Apart from getUnReadMessages, which filters getMessageList's result, each
 * data method fetches a database from the helper, runs one query or change filtered by account and
 * closes it again, so no connection stays open between calls. Message objects travel through
 * SerializationHelper: addMessage turns them into bytes for the MSG_OBJECT column and
 * getMessageList turns them back. addStore reads the current choice first and then inserts or
 * updates.
 */
package com.tg.chainstore.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tg.chainstore.entity.ChooseStore;
import com.tg.chainstore.entity.MessageEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DatabaseStore extends SerializationHelper implements ColumnInterface {
    private ChainStoreHelper helper;
    /**
     * Reassigned by the message methods and closed before each returns; getChooseStore and
     * addStore use their own local variable instead.
     */
    private SQLiteDatabase database;
    private static DatabaseStore instance = null;

    /**
     * Lazily creates the single store; only the Context of the first call reaches
     * ChainStoreHelper.
     */
    public static DatabaseStore getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseStore(context);
        }
        return instance;
    }

    private DatabaseStore(Context context) {
        helper = new ChainStoreHelper(context);
    }

    /**
     * 获取所有消息记录
     *
     * @param account，用户名
     * @return 返回消息记录List
     */
    public List<MessageEntity> getMessageList(String account) {
        database = helper.getReadableDatabase();
        List<MessageEntity> messageList = new ArrayList<>();
        try {
            // Rows come newest first by the TIME text; any exception ends the loop, and the rows
            // read so far are returned.
            Cursor cursor = database.query(MessageTab.TABLE_NAME, null, "ACCOUNT =? ", new String[]{account}, null, null, "TIME desc", null);
            while (cursor.moveToNext()) {
                MessageEntity msgEntity = new MessageEntity();
                msgEntity.account = cursor.getString(cursor.getColumnIndex("ACCOUNT"));
                msgEntity.content = cursor.getString(cursor.getColumnIndex(MessageTab.COL_CONTENT));
                msgEntity.title = cursor.getString(cursor.getColumnIndex(MessageTab.COL_TITLE));
                msgEntity.time = cursor.getString(cursor.getColumnIndex(MessageTab.COL_TIME));
                msgEntity.isRead = cursor.getInt(cursor.getColumnIndex(MessageTab.COL_IS_READ));
                msgEntity.msgId = cursor.getInt(cursor.getColumnIndex(MessageTab.COL_ID));
                // The column is NULL when addMessage had no bytes to store, and deserialize yields
                // null for bytes it cannot read, so msgObject can be null either way.
                byte[] data = cursor.getBlob(cursor.getColumnIndex(MessageTab.COL_OBJECT));
                if (data != null) {
                    msgEntity.msgObject = deserialize(data);
                }
                messageList.add(msgEntity);
            }
            cursor.close();
            database.close();
        } catch (Exception e) {
            e.getMessage();
        }
        return messageList;
    }

    /**
     * 插入一条记录
     *
     * @param messageEntity 实体类
     */
    public void addMessage(MessageEntity messageEntity) {
        // A readable database is used for the insert; SQLiteOpenHelper normally hands back the
        // writable database from this call.
        database = helper.getReadableDatabase();
        //生成ContentValues对象，"key"列名，value想插入的值
        ContentValues value = new ContentValues();
        value.put("ACCOUNT", messageEntity.account);
        value.put(MessageTab.COL_CONTENT, messageEntity.content);
        value.put(MessageTab.COL_TITLE, messageEntity.title);
        value.put(MessageTab.COL_TIME, messageEntity.time);
        value.put(MessageTab.COL_IS_READ, messageEntity.isRead);
        value.put(MessageTab.COL_ID,messageEntity.msgId);
        // The cast throws ClassCastException for a non-Serializable object; a null object still
        // serializes to bytes that read back as null.
        byte[] data = serialize((Serializable) messageEntity.msgObject);
        if (data != null) {
            value.put(MessageTab.COL_OBJECT, data);
        }
        database.insert(MessageTab.TABLE_NAME, null, value);
        database.close();
    }

    /**
     * 将某个用户的指定消息标记为已读
     *
     * @param account 用户名
     * @param msgId
     */
    public void markRead(String account, long msgId) {
        database = helper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(MessageTab.COL_IS_READ, 1);
        //第一个参数String：表名
        //第二个参数ContentValues：要更新的值
        //第三个参数String：选择条件
        //第四个参数String[]：选择条件的参数值
        database.update(MessageTab.TABLE_NAME, values, "ACCOUNT=? AND ID=?", new String[]{account, String.valueOf(msgId)});
        database.close();
    }

    /**
     * 获取未读信息列表
     *
     * @param account
     * @return
     */
    public List<MessageEntity> getUnReadMessages(String account) {
        List<MessageEntity> list = new ArrayList<>();
        // Filters in memory and keeps getMessageList's newest-first order; isRead 0 means unread,
        // and markRead sets it to 1.
        List<MessageEntity> total = getMessageList(account);
        for (MessageEntity m : total) {
            if (m.isRead == 0) {
                list.add(m);
            }
        }
        return list;
    }

    /**
     * 清除某个用户的消息
     *
     * @param account
     */
    public void deleteAllMessageByAccount(String account) {
        database = helper.getReadableDatabase();
        // Removes every message of the account, read or not; other accounts' rows stay.
        database.delete(MessageTab.TABLE_NAME, "ACCOUNT=?", new String[]{account});
        database.close();
    }

    /**
     * 获取选择门店
     *
     * @param account
     */
    public ChooseStore getChooseStore(String account) {
        SQLiteDatabase database = helper.getReadableDatabase();
        ChooseStore chooseStore = null;
        try {
            // The condition names ACCOUNT while the column is account, which matches because
            // SQLite column names ignore case.
            Cursor cursor = database.query(ChooseStoreTab.TABLE_NAME, null, "ACCOUNT =? ", new String[]{account}, null, null, null, null);
            // When several rows exist for the account the last one read wins; with none, the
            // method returns null.
            while (cursor.moveToNext()) {
                chooseStore = new ChooseStore();
                chooseStore.setId(cursor.getInt(cursor.getColumnIndex(ChooseStoreTab.COL_CHOOSE_STORE_ID)));
                chooseStore.setName(cursor.getString(cursor.getColumnIndex(ChooseStoreTab.COL_CHOOSE_STORE_NAME))) ;
            }
            cursor.close();
            database.close();
        } catch (Exception e) {
            e.getMessage();
        }
        return chooseStore;
    }

    /**
     * 添加门店
     *
     * @param account
     * @param id
     */
    public void addStore(String account, int id ,String name) {
        // getChooseStore closes the database before returning, so each branch opens its own
        // writable one.
        if(getChooseStore(account)==null){
            SQLiteDatabase database = helper.getWritableDatabase();
            ContentValues value = new ContentValues();
            value.put(ChooseStoreTab.COL_ACCOUNT,account);
            value.put(ChooseStoreTab.COL_CHOOSE_STORE_ID, id);
            value.put(ChooseStoreTab.COL_CHOOSE_STORE_NAME,name);
            database.insert(ChooseStoreTab.TABLE_NAME, null, value);
            database.close();
        }else{
            SQLiteDatabase database = helper.getWritableDatabase();
            ContentValues value = new ContentValues();
            value.put(ChooseStoreTab.COL_ACCOUNT,account);
            value.put(ChooseStoreTab.COL_CHOOSE_STORE_ID, id);
            value.put(ChooseStoreTab.COL_CHOOSE_STORE_NAME,name);
            // Overwrites id and name on every row of the account, so a call with id 3 replaces an
            // earlier choice of id 5.
            database.update(ChooseStoreTab.TABLE_NAME, value, "ACCOUNT =? ", new String[]{account});
            database.close();
        }

    }

}
