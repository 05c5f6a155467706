/*
 * A singleton SQLite store with one row per event. open must run first: it sets the helper, and
 * without it insert returns false, queryDatas returns null and hasData returns false.
 * AnalysisSDK.reportEvent inserts rows; queryDatas reads them oldest first and delete removes them
 * by id. Every method is synchronized on the singleton, so replacing the helper, reading and
 * writing never interleave.
 */
package com.elvano.analysis.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvano.analysis.AnalysisLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The event store: one row of the stats_info table an InternalInfo. description, stack and extra
 * are stored as their getters give them (Base64), so that toJson on a row read back decodes them.
 */
public class DataHandler {
    private static final String TAG = "DataHandler";
    private static final String DATABASE_NAME = "elvano_analysis.db";
    private static final String TABLE = "stats_info";

    private static class InstanceImpl {
        private static final DataHandler mInstance = new DataHandler();
    }

    public static DataHandler getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * Null until open; insert, queryDatas and hasData check for null, while delete requires open
     * to have run.
     */
    private SQLiteOpenHelper helper;

    private DataHandler() {
    }

    /**
     * Each call replaces the helper; the database file is opened or created only on the first
     * getWritableDatabase or getReadableDatabase.
     */
    public synchronized void open(Context context) {
        // Version 1; onCreate runs only when the database file does not yet exist.
        helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // With AUTOINCREMENT, ids rise in insertion order and are not reused after a
                // delete, so ordering by id gives the oldest row first.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " event_label TEXT, event_id TEXT, description TEXT, stack TEXT, extra TEXT,"
                        + " create_time INTEGER)");
            }

            // Only logs, leaving the table as it is.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                AnalysisLog.d(TAG, "onUpgrade o = " + oldVersion + " , n = " + newVersion);
            }
        };
    }

    public synchronized boolean insert(InternalInfo info) {
        if (helper == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("event_label", info.getEventLabel());
        values.put("event_id", info.getEventId());
        values.put("description", info.getDescription());
        values.put("stack", info.getStack());
        values.put("extra", info.getExtra());
        values.put("create_time", info.getCreateTime());
        // SQLiteDatabase.insert returns -1 on error, which gives false here.
        return helper.getWritableDatabase().insert(TABLE, null, values) != -1;
    }

    /**
     * Every stored event, oldest first; null when the store cannot be read.
     */
    public synchronized List<InternalInfo> queryDatas() {
        if (helper == null) {
            return null;
        }
        List<InternalInfo> datas = new ArrayList<InternalInfo>();
        // A null column list selects every column, and "id" orders the rows by insertion.
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                InternalInfo info = new InternalInfo();
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing;
                // the catch below turns that into null for the whole query.
                info.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                info.setEventLabel(cursor.getString(cursor.getColumnIndexOrThrow("event_label")));
                info.setEventId(cursor.getString(cursor.getColumnIndexOrThrow("event_id")));
                info.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                info.setStack(cursor.getString(cursor.getColumnIndexOrThrow("stack")));
                info.setExtra(cursor.getString(cursor.getColumnIndexOrThrow("extra")));
                info.setCreateTime(cursor.getLong(cursor.getColumnIndexOrThrow("create_time")));
                datas.add(info);
            }
        } catch (RuntimeException e) {
            AnalysisLog.e(TAG, "query failed: " + e);
            // Null rather than a partial list, so a caller can tell a failed read apart from an
            // empty store.
            return null;
        }
        return datas;
    }

    /**
     * Deletes by id only, ignoring the other fields, inside one transaction: either every listed
     * row goes or, if an exception is thrown, none does. An empty list commits nothing.
     */
    public synchronized void delete(List<InternalInfo> datas) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (InternalInfo info : datas) {
                db.delete(TABLE, "id = ?", new String[]{String.valueOf(info.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized boolean hasData() {
        // False before open; otherwise it is a COUNT(*) of the table.
        return helper != null && DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), TABLE) > 0;
    }
}
