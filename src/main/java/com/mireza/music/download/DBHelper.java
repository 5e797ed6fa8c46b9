/*
 * Opens download.db at version 1 and creates a single thread_info table. Each row holds a URL and
 * thread id, a byte range and the count already downloaded. onUpgrade does nothing.
 */
package com.mireza.music.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载线程信息数据库
 */
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        super(context, "download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table thread_info(_id integer primary key autoincrement, "
                + "thread_id integer, url text, start integer, end integer, finished integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
