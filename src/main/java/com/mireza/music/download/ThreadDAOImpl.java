/*
 * SQLite store of download progress records in thread_info, keyed by URL and thread id. Each
 * method is synchronized. Each one opens the database, runs one statement and closes the database
 * again before returning.
 */
package com.mireza.music.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * ThreadDAO 的 SQLite 实现
 */
public class ThreadDAOImpl implements ThreadDAO {
    private final DBHelper mHelper;

    public ThreadDAOImpl(Context context) {
        mHelper = new DBHelper(context);
    }

    @Override
    public synchronized void insertThread(ThreadInfo threadInfo) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // thread_id stores ThreadInfo's id. The table's own _id is assigned by SQLite and is never
        // read back.
        db.execSQL("insert into thread_info(thread_id, url, start, end, finished) values(?, ?, ?, ?, ?)",
                new Object[]{threadInfo.getId(), threadInfo.getUrl(), threadInfo.getStart(), threadInfo.getEnd(), threadInfo.getFinished()});
        db.close();
    }

    @Override
    public synchronized void deleteThread(String url, int thread_id) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.execSQL("delete from thread_info where url = ? and thread_id = ?", new Object[]{url, thread_id});
        db.close();
    }

    @Override
    public synchronized void updateThread(String url, int thread_id, long finished) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // finished is the total byte count for the record, not an increment.
        db.execSQL("update thread_info set finished = ? where url = ? and thread_id = ?", new Object[]{finished, url, thread_id});
        db.close();
    }

    @Override
    public synchronized List<ThreadInfo> getThread(String url) {
        List<ThreadInfo> list = new ArrayList<>();
        SQLiteDatabase db = mHelper.getReadableDatabase();
        // Columns are read by position in select order: thread_id, url, start, end, finished. A
        // URL with no record gives an empty list, not null.
        Cursor cursor = db.rawQuery("select thread_id, url, start, end, finished from thread_info where url = ?", new String[]{url});
        while (cursor.moveToNext()) {
            list.add(new ThreadInfo(cursor.getInt(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3), cursor.getLong(4)));
        }
        cursor.close();
        db.close();
        return list;
    }

    @Override
    public synchronized boolean isExists(String url, int id) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        // Selects a constant only to test whether a row exists. The id is bound as a string
        // because rawQuery takes String arguments.
        Cursor cursor = db.rawQuery("select 1 from thread_info where url = ? and thread_id = ?", new String[]{url, id + ""});
        boolean exists = cursor.moveToNext();
        cursor.close();
        db.close();
        return exists;
    }
}
