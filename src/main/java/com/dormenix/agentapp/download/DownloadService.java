/*
 * Runs download commands in a background service that keeps a single shared task queue and a
 * Downloader. onStartCommand dispatches each Intent from DownloadManager to start, pause, resume
 * or remove. These update the queue, the stored rows and the notification. next() hands a queued
 * task to the downloader whenever it is not downloading. The downloader reports back through
 * onSuccess and onFailure, which persist the task and move on to the next one; a success also
 * opens the package installer on the saved file.
 */
package com.dormenix.agentapp.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

public class DownloadService extends Service implements DownloadListener {
    /**
     * Static, so DownloadManager.getDownloadables can read it without binding; it lives as long as
     * the process, not as long as the service.
     */
    public static final DownloadableQueue downloadableQueue = new DownloadableQueue();

    private Downloader downloader;
    private DownLoadDataBase dataBase;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("一起网吧", "--------------------------------------");
        downloader = new Downloader(this, this);
        dataBase = DownLoadDataBase.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may restart the service with a null Intent; in that case no command is
        // dispatched.
        if (null == intent) return super.onStartCommand(null, flags, startId);

        // 不同指令
        int downloadAction = intent.getIntExtra("download_action", 0);
        // 下载任务体
        Downloadable downloadable = (Downloadable) intent.getSerializableExtra("downloadable");
        // 任务体的id
        String id = intent.getStringExtra("id");

        // A missing action defaults to 0, which matches no case. START uses the task extra, and
        // the other actions use the id extra.
        switch (downloadAction) {
            case DownloadManager.DOWNLOAD_ACTION_START:
                start(downloadable);
                break;
            case DownloadManager.DOWNLOAD_ACTION_PAUSE:
                pause(id);
                break;
            case DownloadManager.DOWNLOAD_ACTION_RESUME:
                resume(id);
                break;
            case DownloadManager.DOWNLOAD_ACTION_REMOVE:
                remove(id);
                break;
            default:
                break;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 开始下载
     *
     * @param downloadable
     */
    private void start(Downloadable downloadable) {
        // resume runs before push, so if the id is already queued it is resumed. The path, the
        // database insert and the notification only happen when push returns true.
        this.resume(downloadable.getId()); // 下载前先取下载任务
        boolean bRet = downloadableQueue.push(downloadable);
        if (bRet) {
            // Example: a task named "demo" gets DOWNLOAD_PATH + "/demo.apk". The path is set
            // before the insert, so the stored row includes it.
            downloadable.setPath(DownloadManager.DOWNLOAD_PATH + "/" + downloadable.getName() + ".apk");
            // 下载任务入库
            dataBase.insertDownloadable(downloadable);
            // 开始下载
            this.next();
            // 通知
            this.sendNotification(downloadable);
        }
    }

    /**
     * 暂停下载
     *
     * @param id
     */
    private void pause(String id) {
        Downloadable downloadable = downloadableQueue.getDownloadable(id);
        if (null != downloadable) {
            // 首先判断任务的状态，如果是正在下载的任务，则停掉下载
            if (downloadable.getStatus() == 1)
                downloader.stop();
            // 修改状态
            dataBase.updateDownloadable(downloadable);
            downloadableQueue.pause(id); // 队列中标记为暂停
            this.sendNotification(downloadable);
        }
        // Runs whether or not the id was found, so an idle downloader always gets a chance to pick
        // up the next queued task.
        this.next();
    }

    /**
     * 恢复下载
     *
     * @param id
     */
    private void resume(String id) {
        // The queue is changed first, so the row and notification are written from the task as it
        // stands after resume.
        downloadableQueue.resume(id);
        Downloadable downloadable = downloadableQueue.getDownloadable(id);
        if (null != downloadable) {
            dataBase.updateDownloadable(downloadable);
            this.sendNotification(downloadable);
        }
        this.next();
    }

    /**
     * 移除下载
     *
     * @param id
     */
    private void remove(String id) {
        Downloadable downloadable = downloadableQueue.getDownloadable(id);
        if (null != downloadable) {
            // Pausing first stops an active transfer before its file is deleted. Pause also writes
            // the row just before deleteDownloadable removes it.
            this.pause(id); // 暂停

            // 删除文件
            File file = new File(downloadable.getPath());
            // The delete result is ignored, so a missing file causes no error here.
            file.delete();
            // 删除表记录
            dataBase.deleteDownloadable(downloadable);
        }

        // 从任务队列删除
        downloadableQueue.remove(id);
    }

    /**
     * 队列里面取下载任务
     */
    private void next() {
        // The isDownloading check means only one task is handed to the downloader at a time.
        if (!downloader.isDownloading) {
            Downloadable downloadable = downloadableQueue.next();
            if (null != downloadable) {
                // 改变状态为正在下载
                downloadable.setStatus(1);
                downloader.download(downloadable);
            }
        }
    }

    @Override
    public void onSuccess(Downloadable downloadable) {
        // The result is persisted first, then the next task starts, then the notification is
        // posted; the installer opens last.
        dataBase.updateDownloadable(downloadable);
        this.next();
        this.sendNotification(downloadable);

        // 安装更新
        File file = new File(downloadable.getPath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
    }

    @Override
    public void onFailure(Downloadable downloadable) {
        dataBase.updateDownloadable(downloadable);
        this.next();
        this.sendNotification(downloadable);
    }

    /**
     * 发送通知栏消息
     *
     * @param downloadable
     */
    private void sendNotification(Downloadable downloadable) {
        String title = downloadable.getName();
        String text = "点击查看";
        // Statuses 0 and 1 share the downloading title, and 3 switches the text to an install
        // prompt. Any other value leaves just the name.
        switch (downloadable.getStatus()) {
            case 0:
            case 1:
                title += "正在下载";
                break;
            case 2:
                title += "已暂停下载";
                break;
            case 3:
                title += "下载成功";
                text = "点击安装";
                break;
            case 4:
                title += "下载失败";
                break;
            default:
                break;
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                // 图标
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                // 标题
                .setContentTitle(title)
                // 描述
                .setContentText(text)
                .setAutoCancel(true);

        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(this, DownloadableManagerActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every download notification share one
        // PendingIntent that opens the manager screen.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        // Each task posts under its own notification id, so a later status replaces that task's
        // earlier notification instead of adding a new one.
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // mId allows you to update the notification later on.
        mNotifyMgr.notify(downloadable.getNotificationId(), mBuilder.build());
    }
}
