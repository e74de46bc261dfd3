/*
 * Receives a task's final outcome, success or failure, together with the task itself.
 */
package com.dormenix.agentapp.download;

/**
 * 下载结果监听
 */
public interface DownloadListener {

    void onSuccess(Downloadable downloadable);

    void onFailure(Downloadable downloadable);
}
