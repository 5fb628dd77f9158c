/*
 * Wraps an org.json JSONObject for dot-separated lookups such as "data.user.id". get() resolves
 * one segment per dot and caches each nested JSONObject under its path prefix. The typed getters
 * call get() and return a default when the value has another type. A string that fails to parse
 * leaves json null, so every lookup returns null or the default.
 */
package com.gardenix.lib.utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONQuery {
	private JSONObject json;
	/**
	 * Keys are path prefixes such as "data" and "data.user"; entries persist for the life of the
	 * instance.
	 */
	private HashMap<String, JSONObject> objectCache = new HashMap<String, JSONObject>();
	
	public JSONQuery(String jsonStr) {
		if (jsonStr != null && jsonStr.length() > 0) {
			try {
				json = new JSONObject(jsonStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public JSONQuery(JSONObject json) {
		this.json = json;
	}
	
	/**
	 * Returns the last segment's value. A non-object value midway keeps the search in the current
	 * object: for "a.b" where a is 5, b is looked up in the root. A missing last segment gives
	 * null.
	 */
	public Object get(String path) {
		Object ret = null;
		
		if (json == null) {
			return ret;
		}
		JSONObject o = json;
		try {
			int len = path.length();
			int st = 0, et = path.indexOf('.');
			while (true) {
				if (et == -1) {
					et = len;
				}
				
				String name = path.substring(st, et);
				String assumePath = path.substring(0, et);
				JSONObject newO = objectCache.get(assumePath);
				if (newO == null) {
					// 缺少的层级被跳过，继续在当前对象中查找下一段
					if (!o.has(name)) {
						newO = o;
						ret = null;
					} else {
						Object v = o.get(name);
						if (v instanceof JSONObject) {
							newO = (JSONObject)v;
							objectCache.put(assumePath, newO);
						} else {
							newO = o;
						}
						ret = v;
					}
				} else {
					// A cached prefix yields the cached object itself as the current result.
					ret = newO;
				}
				
				if (et < len) {
					o = newO;
					st = et + 1;
					et = path.indexOf('.', st);
					if (et > len) {
						break;
					}
				} else {
					break;
				}
			}
		} catch (Exception e) {
			ret = null;
		}
		
		return ret;
	}
	
	public boolean getBoolean(String path) {
		Object v = get(path);
		if (v != null && v instanceof Boolean) {
			return (Boolean)v;
		} else {
			return false;
		}
	}
	
	public double getDouble(String path) {
		Object v = get(path);
		// Only Double matches; org.json parses an integral number such as 3 as Integer, so that
		// returns 0.
		if (v != null && v instanceof Double) {
			return (Double)v;
		} else {
			return 0;
		}
	}
	
	public int getInt(String path) {
		return getInt(path, 0);
	}
	public int getInt(String path, int defaultValue) {
		Object v = get(path);
		// Only Integer matches; a Long or Double value returns defaultValue.
		if (v != null && v instanceof Integer) {
			return (int)(Integer)v;
		} else {
			return defaultValue;
		}
	}
	
	public JSONArray getJSONArray(String path) {
		Object v = get(path);
		if (v != null && v instanceof JSONArray) {
			return (JSONArray)v;
		} else {
			return null;
		}
	}
	
	public JSONQuery getJSONQuery(String path) {
		Object v = get(path);
		JSONQuery jq = null;
		if (v != null && v instanceof JSONObject) {
			JSONObject j = (JSONObject)v;
			jq = new JSONQuery(j);
		}
		
		return jq;
	}
	public JSONQuery[] getJSONQueryArray(String path) {
		JSONQuery[] qs = null;
		
		JSONArray ary = getJSONArray(path);
		if (ary != null) {
			int len = ary.length();
			try {
				qs = new JSONQuery[len];
				for (int i = 0; i < len; ++i) {
					// A single non-object element makes the whole result null.
					qs[i] = new JSONQuery(ary.getJSONObject(i));
				}
			} catch (Exception e) {
				qs = null;
			}
		}
		
		return qs;
	}
	
	public long getLong(String path) {
		return getLong(path, 0);
	}
	
	public long getLong(String path, long defaultValue) {
		Object o = get(path);
		long v = defaultValue;
		if (o != null) {
			// Both Integer and Long are accepted; any other type returns defaultValue.
			if (o instanceof Integer) {
				v = (Integer)o;
			} else if (o instanceof Long) {
				v = (Long)o;
			}
		}
		
		return v;
	}
	
	public String getString(String path) {
		Object v = get(path);
		if (v != null && v instanceof String) {
			return (String)v;
		} else {
			return null;
		}
	}
}
