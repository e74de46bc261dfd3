/*
 * Holds a response's data map and returns a new MapValueHelper over it on each call for typed
 * reads. The data stays null until setData is called.
 */
package com.dormenix.agentapp.network;

import com.dormenix.agentapp.utils.MapValueHelper;

import java.util.Map;

/**
 * 接口返回的数据
 */
public class NetData {
	private Map<String, Object> data;

	public void setData(Map<String, Object> data) {
		this.data = data;
	}

	public MapValueHelper getMapValueHelper() {
		return new MapValueHelper(data);
	}
}
