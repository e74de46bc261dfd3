/*
 * Starts an HTTP GET for each download() call and writes the body to the task's path with
 * RangeFileAsyncHttpResponseHandler. Start and progress events go only to the Downloadable.
 * Failure and success go to both the Downloadable and the DownloadListener, and clear
 * isDownloading.
 */
package com.dormenix.agentapp.download;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;

public class Downloader {

    private AsyncHttpClient client;
    private DownloadListener downloadListener;
    private Context context;
    /**
     * Set to true when a request is issued, and set back to false by either completion callback or
     * by stop().
     */
    public boolean isDownloading = false ;

    public Downloader(Context context, DownloadListener downloadListener) {
        client = new AsyncHttpClient();
        this.context = context;
        this.downloadListener = downloadListener;
        // Redirects are followed, so a download URL that answers with a redirect still reaches the
        // file.
        client.setEnableRedirects(true);
    }

    public void download(final Downloadable downloadable) {
        isDownloading = true ;
        File file = new File(downloadable.getPath());

        client.get(context, downloadable.getUrl(), null, new RangeFileAsyncHttpResponseHandler(file) {

            @Override
            public void onProgress(long current, long total) {
                downloadable.onProgress(current,total);

            }

            @Override
            public void onStart() {
                downloadable.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                isDownloading = false ;
                downloadable.onFailure();
                downloadListener.onFailure(downloadable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                isDownloading = false ;
                downloadable.onSuccess();
                downloadListener.onSuccess(downloadable);
            }
        });
    }
    public void stop(){
        // Cancels the requests this client started for the context, with true allowing running
        // ones to be interrupted. The flag is cleared here directly.
        client.cancelRequests(context, true);
        isDownloading = false ;
    }
}
