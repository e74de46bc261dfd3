/*
 * Gives the rest of the app one entry point for download commands. init stores the context,
 * creates the download directory and initialises the database. Each command method then wraps a
 * task or its id in an Intent for DownloadService, which does the work. getDownloadables reads the
 * service's static queue directly.
 */
package com.dormenix.agentapp.download;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.List;

public class DownloadManager {
    /**
     * 下载请求指令
     */
    public static final int DOWNLOAD_ACTION_START = 10000;
    public static final int DOWNLOAD_ACTION_PAUSE = 10001;
    public static final int DOWNLOAD_ACTION_RESUME = 10002;
    public static final int DOWNLOAD_ACTION_REMOVE = 10003;


    /**
     * Root directory on external storage; DownloadService saves each task inside it as <name>.apk.
     */
    public static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + "/yqwb/apps";

    private static DownloadManager ourInstance = new DownloadManager();

    public static DownloadManager getInstance() {
        return ourInstance;
    }

    private Context context;

    private DownloadManager() {
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // Must run before any command method, since each one builds its Intent from this context.
        this.context = context;
        // 创建下载总目录
        createDownloadPath();
        DownLoadDataBase.getInstance().init(context); // 初始化数据库
    }

    /**
     * 创建下载总目录
     */
    public void createDownloadPath() {
        File file = new File(DOWNLOAD_PATH);
        if (!file.exists()) {
            // mkdirs also creates missing parent directories; its result is only logged.
            boolean bRet = file.mkdirs();
            Logger.i("qqqqq" + bRet);
        }
    }

    /**
     * 开始下载
     *
     * @param downloadable
     */
    public void start(Downloadable downloadable) {
        // Only start sends the whole task. The other commands send just the id, and the service
        // looks the task up in its queue.
        sendToDownloadService(downloadable, DOWNLOAD_ACTION_START);
    }

    /**
     * 暂停下载
     *
     * @param id
     */
    public void pause(String id) {
        sendToDownloadService(id, DOWNLOAD_ACTION_PAUSE);
    }

    /**
     * 恢复下载
     *
     * @param id
     */
    public void resume(String id) {
        sendToDownloadService(id, DOWNLOAD_ACTION_RESUME);
    }

    /**
     * 移除下载
     *
     * @param id
     */
    public void remove(String id) {
        sendToDownloadService(id, DOWNLOAD_ACTION_REMOVE);
    }

    /**
     * 发送指令到指定Service
     *
     * @param downloadable
     * @param downloadAction
     */
    private void sendToDownloadService(Downloadable downloadable, int downloadAction) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("download_action", downloadAction);
        // The service reads this back under the same "downloadable" key and casts it, so
        // Downloadable has to stay Serializable.
        intent.putExtra("downloadable", downloadable);
        context.startService(intent);
    }

    /**
     * 发送指令到指定Service
     *
     * @param id
     * @param downloadAction
     */
    private void sendToDownloadService(String id, int downloadAction) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("download_action", downloadAction);
        intent.putExtra("id", id);
        context.startService(intent);
    }

    /**
     * 取得下载任务列表
     *
     * @return
     */
    public List<Downloadable> getDownloadables() {
        // Works without starting the service, because the queue is a static field created when
        // DownloadService is loaded.
        return DownloadService.downloadableQueue.getListOfDownloadables();
    }
}
