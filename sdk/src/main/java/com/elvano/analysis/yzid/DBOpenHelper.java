/*
 * Opens a private SQLite database holding one table of integer id keys and VARCHAR(100) yzid
 * values. Every constructor passes the fixed database name and version 1 to SQLiteOpenHelper,
 * whatever name or version it is given. The table is therefore created by onCreate the first time
 * the database is opened, and the upgrade hook only logs the version pair.
 */
package com.elvano.analysis.yzid;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DBOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = "DBOpenHelper";
    // 数据库名
    private static final String DATABASE_NAME = "com_android_elvano_id_provider.db";
    // 数据库版本号
    private static final int DATABASE_VERSION = 1;
    // 表名
    public static final String DATABASE_TABLE_NAME = "elvano_id_table";
    // 创建youzuid的表语句声明
    private static final String CREATE_YZID_TABLE = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_NAME + "(" +
            "id" + " INTEGER PRIMARY KEY," + "yzid" + " VARCHAR(100))";
    private  Context mContext;


    public DBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
        mContext = context;
    }

    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version, DatabaseErrorHandler errorHandler) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION, errorHandler);
        mContext = context;
    }

    @Override public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate");
        // SQLiteOpenHelper calls this only for a brand-new database, before it records the
        // version.
        db.execSQL(CREATE_YZID_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade o = " + oldVersion + " , n = " + newVersion);
    }
}
