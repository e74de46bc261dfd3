/*
 * Gives React Native, under the name ConfigModule, a getBusinessId call. It reads the AGENT_ID
 * entry from the app's manifest meta-data and resolves the promise with a map whose businessId key
 * holds that value.
 */
package com.dormenix.agentapp.module;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class ConfigModule extends ReactContextBaseJavaModule {
	/**
	 * Fallback businessId, used when the meta-data bundle has no AGENT_ID key.
	 */
	private String defaultValue="R1IgI0AGXbQ3Y";
	private String AGENT_ID = "AGENT_ID";
	private Context context;

	public ConfigModule(ReactApplicationContext reactContext) {
		super(reactContext);
		context=this.getReactApplicationContext();
	}

	@Override
	public String getName() {
		return "ConfigModule";
	}

	@ReactMethod
	public void getBusinessId(Promise promise){
		WritableMap res = Arguments.createMap();
		try{
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			// getString(key, default) returns defaultValue when the key is absent, so the promise
			// still resolves with a string.
			String businessId = appInfo.metaData.getString(AGENT_ID,defaultValue);

			res.putString("businessId",businessId);
			promise.resolve(res);
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			res.putString("businessId",defaultValue);
		}

	}
}
