/*
 * One download task together with its state. Fields come from the JS options or from setters, and
 * onStart, onProgress, onSuccess and onFailure update status and byte counts before forwarding to
 * an optional DownloadCallback. The class is Serializable, but the callback is transient, so it is
 * skipped when the object is serialized and a deserialized copy has none.
 */
package com.dormenix.agentapp.download;

import com.facebook.react.bridge.ReadableMap;

import java.io.Serializable;

/**
 * 下载任务体
 */
public class Downloadable implements Serializable {
    private String id;
    private String name;
    private String url;
    private String path;
    private String icon;
    /**
     * 0 等待中，1 下载中，2 已暂停，3 已下载，4 下载失败
     */
    private int status;
    /**
     * Byte offset where the current run began. It is reset from completedSize on each start, so a
     * resumed download continues after the bytes it already has.
     */
    private int startPos;
    /**
     * The total size last reported by onProgress.
     */
    private int endPos;
    private int completedSize;
    /**
     * Id of the system notification shown for this task; the tests look up the success
     * notification by it.
     */
    private int notificationId;
    /**
     * Transient, so it is not serialized; the null checks below skip it when it is absent.
     */
    private transient DownloadCallback downloadCallback;

    public Downloadable() {
    }

    /**
     * JS端传来的下载参数
     */
    public Downloadable(ReadableMap opt) {
        // Reads only id, name, url and icon. Path stays null and status and positions stay 0, so a
        // new task starts out waiting.
        id = opt.getString("id");
        name = opt.getString("name");
        url = opt.getString("url");
        icon = opt.getString("icon");
    }

    /**
     * Marks the task as downloading and records where this run starts. For example, with 100000
     * bytes already completed, startPos becomes 100000.
     */
    public void onStart() {
        status = 1;
        startPos = completedSize;
        if (downloadCallback != null) downloadCallback.onStart();
    }

    /**
     * Both values are narrowed to int and stored as the latest counts. For example, 150000 of
     * 300000 sets completedSize to 150000 and endPos to 300000.
     */
    public void onProgress(long current, long total) {
        completedSize = (int) current;
        endPos = (int) total;
        if (downloadCallback != null) downloadCallback.onProgress(current, total);
    }

    /**
     * Status 3 is the finished state; the screen shows it as downloaded with an install button.
     */
    public void onSuccess() {
        status = 3;
        if (downloadCallback != null) downloadCallback.onSuccess();
    }

    /**
     * Status 4 is the failed state; the screen offers a retry for it.
     */
    public void onFailure() {
        status = 4;
        if (downloadCallback != null) downloadCallback.onFailure();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStartPos() {
        return startPos;
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    public int getEndPos() {
        return endPos;
    }

    public void setEndPos(int endPos) {
        this.endPos = endPos;
    }

    public int getCompletedSize() {
        return completedSize;
    }

    public void setCompletedSize(int completedSize) {
        this.completedSize = completedSize;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setDownloadCallback(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }
}
