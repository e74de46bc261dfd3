/*
 * Persists download tasks in the download_info SQLite table through one shared instance. init must
 * run with a context before any other method, because every method opens the database from the
 * helper that init creates; DownloadManager.init does this. Every method opens its own connection
 * and closes it before returning. Each write runs a single statement inside a transaction.
 */
package com.dormenix.agentapp.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DownLoadDataBase {

    /**
     * Created eagerly, but it has no helper until init runs.
     */
    private static DownLoadDataBase ourInstance = new DownLoadDataBase();

    public static DownLoadDataBase getInstance() {
        return ourInstance;
    }

    private DownLoadDataBaseHelper downLoadDataBaseHelper;

    private DownLoadDataBase() {
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // Calling init again replaces the helper.
        downLoadDataBaseHelper = new DownLoadDataBaseHelper(context);
    }

    /**
     * 查找所有数据
     *
     * @return
     */
    public List<Downloadable> getDownloadables() {
        // Reads every row; an empty table gives an empty list.
        List<Downloadable> list = new ArrayList<Downloadable>(10);
        Downloadable downloadable;
        SQLiteDatabase db = downLoadDataBaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from download_info", null);
        while (cursor.moveToNext()) {
            downloadable = new Downloadable();
            // Columns are read by position from index 1 onward, so these indices depend on the
            // column order of download_info; column 0 is never read.
            downloadable.setId(cursor.getString(1));
            downloadable.setName(cursor.getString(2));
            downloadable.setUrl(cursor.getString(3));
            downloadable.setPath(cursor.getString(4));
            downloadable.setIcon(cursor.getString(5));
            downloadable.setStatus(cursor.getInt(6));
            downloadable.setStartPos(cursor.getInt(7));
            downloadable.setEndPos(cursor.getInt(8));
            downloadable.setCompletedSize(cursor.getInt(9));
            list.add(downloadable);
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * 插入一条数据
     *
     * @param downloadable
     */
    public void insertDownloadable(Downloadable downloadable) {
        SQLiteDatabase sqLiteDatabase = downLoadDataBaseHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        // Values are bound as arguments, so names and URLs are never parsed as part of the SQL
        // text.
        sqLiteDatabase.execSQL("insert into download_info(id, name, url, path, icon, status, start_pos, end_pos, completed_size) values (?,?,?,?,?,?,?,?,?)",
                new Object[]{
                        downloadable.getId(),
                        downloadable.getName(),
                        downloadable.getUrl(),
                        downloadable.getPath(),
                        downloadable.getIcon(),
                        downloadable.getStatus(),
                        downloadable.getStartPos(),
                        downloadable.getEndPos(),
                        downloadable.getCompletedSize()
                });
        // Marking success before endTransaction commits the insert; without it, endTransaction
        // rolls the insert back.
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        sqLiteDatabase.close();
    }

    /**
     * 更新一条数据
     *
     * @param downloadable
     */
    public void updateDownloadable(Downloadable downloadable) {
        SQLiteDatabase sqLiteDatabase = downLoadDataBaseHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        // Rewrites every column except id on the row whose id matches. An id with no row changes
        // nothing and raises no error.
        sqLiteDatabase.execSQL("update download_info set name = ?, url = ?, path = ?, icon = ?, status = ?, start_pos = ?, end_pos = ?, completed_size = ? where id = ?",
                new Object[]{
                        downloadable.getName(),
                        downloadable.getUrl(),
                        downloadable.getPath(),
                        downloadable.getIcon(),
                        downloadable.getStatus(),
                        downloadable.getStartPos(),
                        downloadable.getEndPos(),
                        downloadable.getCompletedSize(),
                        downloadable.getId()
                });
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        sqLiteDatabase.close();
    }

    /**
     * 删除一条数据
     *
     * @param downloadable
     */
    public void deleteDownloadable(Downloadable downloadable) {
        SQLiteDatabase sqLiteDatabase = downLoadDataBaseHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        // Matches on id alone. The downloaded file is deleted separately, by
        // DownloadService.remove.
        sqLiteDatabase.execSQL("delete from download_info where id = ?",
                new Object[]{downloadable.getId()});
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        sqLiteDatabase.close();
    }
}
