/*
 * Stores, lists, marks read and deletes push messages in the tb_push_message SQLite table, whose
 * rows are keyed by message id together with message type. Each database method gets a handle from
 * the shared NetHospitalDBHelper, does its work and closes that handle before returning, so no
 * particular call order is needed. Writes go through replace, so saving a message whose id and
 * type already exist overwrites the stored row. Every list query is passed as SQL text to
 * getMessageListBySQL, which turns cursor rows back into PushMessageDs objects.
 */
package com.calvidor.mhub.netdoctor.lib.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvidor.mhub.netdoctor.lib.bean.PushMessageDs;
import com.calvidor.mhub.netdoctor.lib.db.NetHospitalDBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PushMessageManager
{
    private static final String TAG = PushMessageManager.class.getSimpleName();

    /**
     * Set once by the constructor and passed to NetHospitalDBHelper whenever a database handle is
     * needed.
     */
    private Context mCtx = null;

    private static final String TABLE_NAME_PUSH_MESSAGE = "tb_push_message";

    private static final String COLUMN_NAME_ID = "Id";
    private static final String COLUMN_NAME_MESSAGETYPE = "MessageType";
    private static final String COLUMN_NAME_MESSAGETITLE = "MessageTitle";
    private static final String COLUMN_NAME_CONTENT = "Content";
    private static final String COLUMN_NAME_IMAGEURL = "ImageUrl";
    private static final String COLUMN_NAME_MESSAGEURL = "MessageUrl";
    private static final String COLUMN_NAME_CREATETIME = "CreateTime";
    private static final String COLUMN_NAME_TOUSER = "ToUser";
    private static final String COLUMN_NAME_ISREAD = "IsRead";

    /**
     * The composite primary key (Id, MessageType) lets one numeric id exist once per message type,
     * and it is the key replace uses to decide which row a save overwrites.
     */
    public static final String SQL_CREATE_TABLE_PUSH_MESSAGE =
            "create table if not exists " + TABLE_NAME_PUSH_MESSAGE +
                    "(" + COLUMN_NAME_ID + " integer, " +
                    COLUMN_NAME_MESSAGETYPE + " text, " +
                    COLUMN_NAME_MESSAGETITLE + " text, " +
                    COLUMN_NAME_CONTENT + " text, " +
                    COLUMN_NAME_IMAGEURL + " text, " +
                    COLUMN_NAME_MESSAGEURL + " text, " +
                    COLUMN_NAME_CREATETIME + " integer, " +
                    COLUMN_NAME_TOUSER + " integer, " +
                    COLUMN_NAME_ISREAD + " integer, " +
                    "primary key(" + COLUMN_NAME_ID + "," + COLUMN_NAME_MESSAGETYPE + ")" +
                    ")";

    public PushMessageManager(Context ctx)
    {
        mCtx = ctx;
    }

    /**
     * 保存推送消息列表
     */
    public boolean savePushMessageList(List<PushMessageDs> pushMessageList)
    {
        // Stays true for a null list, which touches no database, and for an empty list, which
        // opens and commits a transaction with no rows.
        boolean result = true;
        if (pushMessageList != null)
        {
            SQLiteDatabase db = null;
            try
            {
                db = NetHospitalDBHelper.getNetHospitalDBHelper(mCtx).getWritableDatabase();
                if (db.isOpen()) {
                    // All rows go into one transaction, so the list is saved as a whole or not at
                    // all.
                    db.beginTransaction();
                    for (int i = 0; i < pushMessageList.size(); i++) {
                        PushMessageDs pushMessage = pushMessageList.get(i);
                        ContentValues value = new ContentValues();
                        value.put(COLUMN_NAME_ID, pushMessage.getId());
                        value.put(COLUMN_NAME_MESSAGETYPE, pushMessage.getMessageType());
                        value.put(COLUMN_NAME_MESSAGETITLE, pushMessage.getMessageTitle());
                        value.put(COLUMN_NAME_CONTENT, pushMessage.getContent());
                        value.put(COLUMN_NAME_IMAGEURL, pushMessage.getImageUrl());
                        value.put(COLUMN_NAME_MESSAGEURL, pushMessage.getMessageUrl());
                        value.put(COLUMN_NAME_CREATETIME, pushMessage.getCreateTime());
                        value.put(COLUMN_NAME_TOUSER, pushMessage.getUserId());
                        value.put(COLUMN_NAME_ISREAD, pushMessage.getIsRead());

                        // replace deletes any row with the same Id and MessageType and then
                        // inserts; -1 means that insert failed, and the loop stops at the first
                        // such row.
                        if (db.replace(TABLE_NAME_PUSH_MESSAGE, null, value) == -1) {
                            result = false;
                            break;
                        }
                    }

                    // endTransaction commits only when this flag is set, so a single failed row
                    // rolls back every row this call had already written.
                    if (result){
                        db.setTransactionSuccessful();
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                // An exception may skip setTransactionSuccessful, in which case endTransaction in
                // finally discards the partial writes.
                result = false;
            }finally {
                if (db != null){
                    // The transaction is ended before close so its commit or rollback happens
                    // while the handle is still open.
                    db.endTransaction();
                }
                close(db);
            }
        }
        return result;
    }

    /**
     * 保存推送消息
     */
    public boolean savePushMessage(PushMessageDs pushMessage)
    {
        // Single-row variant without a transaction; a null message returns true and writes
        // nothing.
        boolean result = true;
        if (pushMessage != null)
        {
            SQLiteDatabase db = null;
            try
            {
                db = NetHospitalDBHelper.getNetHospitalDBHelper(mCtx).getWritableDatabase();
                if (db.isOpen())
                {
                    ContentValues value = new ContentValues();
                    value.put(COLUMN_NAME_ID, pushMessage.getId());
                    value.put(COLUMN_NAME_MESSAGETYPE, pushMessage.getMessageType());
                    value.put(COLUMN_NAME_MESSAGETITLE, pushMessage.getMessageTitle());
                    value.put(COLUMN_NAME_CONTENT, pushMessage.getContent());
                    value.put(COLUMN_NAME_IMAGEURL, pushMessage.getImageUrl());
                    value.put(COLUMN_NAME_MESSAGEURL, pushMessage.getMessageUrl());
                    value.put(COLUMN_NAME_CREATETIME, pushMessage.getCreateTime());
                    value.put(COLUMN_NAME_TOUSER, pushMessage.getUserId());
                    value.put(COLUMN_NAME_ISREAD, pushMessage.getIsRead());

                    if (db.replace(TABLE_NAME_PUSH_MESSAGE, null, value) == -1) {
                        result = false;
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                result = false;
            }finally {
                close(db);
            }
        }
        return result;
    }

    /**
     * 获取所有发送给userId的消息
     */
    public List<PushMessageDs> getAllPushMessage(int userId){
        // Returns one recipient's messages, newest CreateTime first, or null when none match,
        // because getMessageListBySQL never builds an empty list.
        String sql = String.format(Locale.getDefault(),
                "select * from %s where (%s=%d) order by %s desc",
                TABLE_NAME_PUSH_MESSAGE, COLUMN_NAME_TOUSER, userId, COLUMN_NAME_CREATETIME);
        return getMessageListBySQL(sql);
    }

    public List<PushMessageDs> getUnreadMessageByType(int userId, String messageType){
        // Unread means IsRead is 0; messageType is embedded as a quoted literal after escapeSql,
        // so type a'b becomes (MessageType='a''b').
        String sql = String.format(Locale.getDefault(),
                "select * from %s where (%s=%d) and (%s='%s') and (%s=0) order by %s desc",
                TABLE_NAME_PUSH_MESSAGE, COLUMN_NAME_TOUSER, userId, COLUMN_NAME_MESSAGETYPE,
                escapeSql(messageType), COLUMN_NAME_ISREAD, COLUMN_NAME_CREATETIME);
        return getMessageListBySQL(sql);
    }

    public List<PushMessageDs> getMessageListBySQL(String sql){
        // Stays null when sql is null, the database is not open or no row matches, so callers must
        // check for null; the list is created only when the first row arrives.
        List<PushMessageDs> pushMessageList = null;

        if (sql != null) {
            SQLiteDatabase db = NetHospitalDBHelper.getNetHospitalDBHelper(mCtx)
                            .getReadableDatabase();
            if (db.isOpen()) {
                Cursor cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    // Columns are found by name on every row, so any SQL passed here must return
                    // the table's columns under their own names.
                    int Id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
                    String MessageType = cursor.getString(
                            cursor.getColumnIndex(COLUMN_NAME_MESSAGETYPE));
                    String MessageTitle = cursor.getString(
                            cursor.getColumnIndex(COLUMN_NAME_MESSAGETITLE));
                    String Content = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONTENT));
                    String ImageUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IMAGEURL));
                    String MessageUrl = cursor.getString(
                            cursor.getColumnIndex(COLUMN_NAME_MESSAGEURL));
                    // Read with getLong so CreateTime values beyond int range survive.
                    long CreateTime = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_CREATETIME));
                    int ToUser = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TOUSER));
                    int IsRead = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ISREAD));
                    PushMessageDs pushMessage = new PushMessageDs(Id, MessageType, MessageTitle, Content,
                                    ImageUrl, MessageUrl, CreateTime, ToUser, IsRead);
                    if (pushMessageList == null) {
                        pushMessageList = new ArrayList<PushMessageDs>();
                    }
                    pushMessageList.add(pushMessage);
                }
                // The cursor is closed before close(db) releases the database it reads from.
                cursor.close();
            }
            close(db);
        }

        return pushMessageList;
    }

    /**
     *更新某一条消息的未读状态
     */
    public boolean updateDateMessageRedPoint(PushMessageDs pushMessage){
        // Writes the whole object through replace, so its IsRead value and every other field
        // overwrite the row with the same Id and MessageType.
        return savePushMessage(pushMessage);
    }

    /**
     *更新某一类消息的未读状态
     */
    public void updateRedPointByType(int userId, String messageType){
        SQLiteDatabase db = NetHospitalDBHelper.getNetHospitalDBHelper(mCtx).getWritableDatabase();
        // Sets IsRead to 1 on all unread messages of one type for one user; the IsRead=0 condition
        // limits the update to rows that actually change.
        String sql = String.format(Locale.getDefault(),
                "update %s set %s=1 where (%s=%d) and (%s='%s') and (%s=0)",
                TABLE_NAME_PUSH_MESSAGE, COLUMN_NAME_ISREAD, COLUMN_NAME_TOUSER, userId,
                COLUMN_NAME_MESSAGETYPE, escapeSql(messageType), COLUMN_NAME_ISREAD);
        if (db.isOpen()){
            db.execSQL(sql);
        }
        close(db);
    }

    /**
     *根据消息的Id和类型删除消息
     */
    public boolean deleteDateMessageById(int id, String messageType){
        SQLiteDatabase db = NetHospitalDBHelper.getNetHospitalDBHelper(mCtx).getWritableDatabase();
        // Matches on the full primary key, so at most one row is removed.
        String sql = String.format(Locale.getDefault(),
                "delete from %s where (%s=%d) and (%s='%s')",
                TABLE_NAME_PUSH_MESSAGE, COLUMN_NAME_ID, id, COLUMN_NAME_MESSAGETYPE, escapeSql(messageType));
        if (db.isOpen()){
            db.execSQL(sql);
        }
        close(db);
        // Returns true once execSQL returns, including when no row matched.
        return true;
    }

    public long getMaxUpdateTime(long doctorId)
    {
        // Stays 0 when the database is not open.
        long UpdateTime = 0;
        // The doctorId argument is compared against the ToUser column; MAX over a set with no rows
        // still yields one row, holding NULL.
        String sql = String.format("select MAX(%s) from %s where %s=%d",
                COLUMN_NAME_CREATETIME, TABLE_NAME_PUSH_MESSAGE, COLUMN_NAME_TOUSER, doctorId);
        SQLiteDatabase db = NetHospitalDBHelper.getNetHospitalDBHelper(mCtx).getReadableDatabase();
        if (db.isOpen())
        {
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst())
            {
                UpdateTime = cursor.getLong(0);
            }
            cursor.close();
            db.close();
        }

        return UpdateTime;
    }

    private void close(SQLiteDatabase db){
        // Exceptions from close are printed and swallowed so they cannot change the calling
        // method's return value.
        if (db != null) {
            try {
                db.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    // 转义SQL字符串中的单引号
    private static String escapeSql(String value){
        // String.valueOf turns null into the text null, so a null type matches rows stored with
        // that text, not SQL NULL.
        return String.valueOf(value).replace("'", "''");
    }
}
