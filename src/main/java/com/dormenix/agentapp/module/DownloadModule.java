/*
 * React Native module DownloadModule with two calls. open() shows DownloadableManagerActivity.
 * download() builds a Downloadable from the JS options map and hands it to the DownloadManager
 * singleton.
 */
package com.dormenix.agentapp.module;

import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.dormenix.agentapp.download.DownloadManager;
import com.dormenix.agentapp.download.Downloadable;
import com.dormenix.agentapp.download.DownloadableManagerActivity;

public class DownloadModule extends ReactContextBaseJavaModule {

	public DownloadModule(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	@ReactMethod
	public void open() {
		//下载管理界面
		Intent intent = new Intent(getReactApplicationContext(), DownloadableManagerActivity.class);
		// NEW_TASK is required because the start comes from the application context rather than
		// from an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getReactApplicationContext().startActivity(intent);
	}

	@ReactMethod
	public void download(ReadableMap opt) {
		//下载功能
		Downloadable downloadable = new Downloadable(opt);
		DownloadManager downloadManager = DownloadManager.getInstance();
		// init is called with the current React context on every download, before start() is given
		// the task.
		downloadManager.init(getReactApplicationContext());
		downloadManager.start(downloadable);
	}

	@Override
	public String getName() {
		return "DownloadModule";
	}
}
