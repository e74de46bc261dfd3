/*
 * Events a Downloadable forwards to the screen: start, progress, failure and success.
 */
package com.dormenix.agentapp.download;

/**
 * 下载进度回调，用于刷新界面
 */
public interface DownloadCallback {

    void onStart();

    void onProgress(long completedSize, long totalSize);

    void onFailure();

    void onSuccess();
}
