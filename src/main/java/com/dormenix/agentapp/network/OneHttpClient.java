/*
 * Eagerly created singleton that wraps a Retrofit JuheApiService. The base URL comes from the
 * update.api.url system property, with a built-in fallback. Jackson converts the replies, and they
 * come back as RxJava Observables. checkUpdate and checkRNUpdate pass their params map on
 * unchanged. isWiFi is a static helper that looks only at the active network.
 */
package com.dormenix.agentapp.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

import rx.Observable;

public class OneHttpClient {

	private static OneHttpClient ourInstance = new OneHttpClient();
	private JuheApiService juheApiService;

	public static OneHttpClient getInstance() {
		return ourInstance;
	}

	private OneHttpClient() {
		// The base URL is read once, when the singleton is created, so a later change to the
		// property has no effect.
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(System.getProperty("update.api.url", "http://update-api.example"))
				.addConverterFactory(JacksonConverterFactory.create())
				.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
				.build();

		juheApiService = retrofit.create(JuheApiService.class);
	}

	public Observable<NetData> checkUpdate(HashMap<String, Object> params) {
		return juheApiService.checkUpdate(params);
	}

	public Observable<NetData> checkRNUpdate(HashMap<String, Object> params) {
		return juheApiService.checkRNUpdate(params);
	}

	/**
	 * 当前是否已连接WiFi
	 */
	public static boolean isWiFi(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// Returns false when there is no active network or it is not connected. Otherwise the type
		// name is compared with WIFI, ignoring case.
		if (info != null && info.isConnected())
			return info.getTypeName().equalsIgnoreCase("WIFI");
		else
			return false;
	}

}
