/*
 * Opens the SQLite database download.db at schema version 1. On first open it creates the
 * download_info table, whose columns hold a Downloadable's stored fields.
 */
package com.dormenix.agentapp.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownLoadDataBaseHelper extends SQLiteOpenHelper {

    public DownLoadDataBaseHelper(Context context) {
        super(context, "download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is the row key. id holds the task's own string id, and status uses the Downloadable
        // codes 0 to 4.
        db.execSQL("create table download_info(_id integer primary key autoincrement, id text, name text, url text, path text, icon text, status integer, start_pos integer, end_pos integer, completed_size integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
