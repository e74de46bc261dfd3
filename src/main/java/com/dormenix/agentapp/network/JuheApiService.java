/*
 * Retrofit declarations for two update checks, one for the app and one for the React Native
 * bundle. Each sends the given map as query parameters and emits the parsed NetData as an RxJava
 * Observable.
 */
package com.dormenix.agentapp.network;

import java.util.HashMap;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import rx.Observable;

public interface JuheApiService {

	@GET("checkUpdate")
	Observable<NetData> checkUpdate(@QueryMap HashMap<String, Object> params);

	@GET("checkRNUpdate")
	Observable<NetData> checkRNUpdate(@QueryMap HashMap<String, Object> params);
}
