/*
 * Untyped key-value bag handed to plugins at construction. The typed getters return the caller's
 * default when the key is missing or holds a different boxed type.
 */
package com.telnotra.plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册时的参数，每个插件根据自己的需要来解析<br/>
 *
 */
public class PluginParams {
	private Map<String, Object> params;
	public PluginParams() {
		params = new HashMap<String, Object>();
	}
	public Object getParameter(String key) {
		return params.get(key);
	}
	public void setParameter(String key, Object value) {
		params.put(key, value);
	}
	public int getIntValue(String key, int defaultValue) {
		Object v = params.get(key);
		// No conversion is done: a value stored as Long 5L is not an Integer, so the default comes
		// back.
		if (v != null && v instanceof Integer) {
			return (Integer) v;
		} else {
			return defaultValue;
		}
	}
	public float getFloatValue(String key, float defaultValue) {
		Object v = params.get(key);
		// Likewise, a Double 1.5 stored under the key yields the default here, not 1.5f.
		if (v != null && v instanceof Float) {
			return (Float) v;
		} else {
			return defaultValue;
		}
	}
	public double getDoubleValue(String key, double defaultValue) {
		Object v = params.get(key);
		if (v != null && v instanceof Double) {
			return (Double) v;
		} else {
			return defaultValue;
		}
	}
	public boolean getBooleanVlaue(String key, boolean defaultValue) {
		Object v = params.get(key);
		if (v != null && v instanceof Boolean) {
			return (Boolean) v;
		} else {
			return defaultValue;
		}
	}
	public String getStringValue(String key) {
		Object v = params.get(key);
		// Null both when the key is absent and when it maps to a non-String object.
		if (v != null && v instanceof String) {
			return v.toString();
		} else {
			return null;
		}
	}
	
}
