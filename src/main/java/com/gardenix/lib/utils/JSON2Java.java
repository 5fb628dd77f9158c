/*
 * Fills public fields of a subclass from a JSON string by reflection. On the first parseJSON call,
 * the subclass fills a map from field paths to JSON paths in setJ2JMap. Each entry is then read
 * with JSONQuery and written through findField and assignValue. Paths are dot-separated. A "[]" in
 * the middle of both sides marks a JSON array. Its elements are walked one by one, and target
 * elements are created with no-arg constructors and filled by recursion on the rest of the paths.
 * Errors are printed and that entry or element is skipped.
 */
package com.gardenix.lib.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JSON2Java
{
	/**
	 * Pairs the last field on a path with the object that owns it, so callers can get or set it.
	 */
	private class FieldTarget {
		public Field field;
		public Object target;
	}
	/**
	 * Keys are dotted field paths on this object, values dotted JSON paths, e.g. "user.name" →
	 * "data.user.name".
	 */
	public abstract void setJ2JMap(HashMap<String, String> map);
	private HashMap<String, String> mappings = null;
	
	/**
	 * Walks dotted names with Class.getField, so only public fields match. If an intermediate
	 * value is null the walk stops there: for "a.b" with a null, field a on o is returned. An
	 * unknown name throws and yields null.
	 */
	private FieldTarget findField(Object o, String fullName) {
		FieldTarget ft = new FieldTarget();
		
		Class<?> cls = o.getClass();
		
		try {
			int len = fullName.length();
			int st = 0;
			int et = fullName.indexOf('.');
			Field fld = null;
			while (true) {
				if (et == -1) {
					et = len;
				}
				String fdName = fullName.substring(st, et);
				ft.target = o;
				fld = cls.getField(fdName);
				ft.field = fld;
				fld.setAccessible(true);
				o = fld.get(o);
				cls = fld.getType();
				if (et < len && o != null) {
					st = et + 1;
					et = fullName.indexOf('.', st);
					if (et <= len) {
						continue;
					}
				}
				break;
			}
			if (fld != null) {
				return ft;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void assignValue(Object o, String path, Object value) {
		try {
			FieldTarget ft = findField(o, path);
			if (ft == null) {
				return;
			}
			
			Class cls = ft.field.getType();
			// Elements are stored as JSONArray.get returns them, so the component type must accept
			// those objects (Array.set unboxes Integer into int[]).
			if (value instanceof JSONArray && cls.isArray()) {
				JSONArray a = (JSONArray)value;
				Class vCls = cls.getComponentType();
				int len = a.length();
				Object v = Array.newInstance(vCls, len);
				ft.field.set(ft.target, v);
				for (int i = 0; i < len; i++) {
					Array.set(v, i, a.get(i));
				}
			} else if (value instanceof JSONArray && List.class.isAssignableFrom(cls)) {
				JSONArray a = (JSONArray)value;
				int len = a.length();
				// Needs a concrete field type with a no-arg constructor, e.g. an ArrayList field;
				// a field declared as List fails here and is printed.
				Object v = cls.newInstance();
				ft.field.set(ft.target, v);
				for (int i = 0; i < len; i++) {
					Reflect.callMethod(v, "add", a.get(i));
				}
			} else {
				ft.field.set(ft.target, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void fillFromQuery(Object o, String to, String from, JSONQuery query) {
		// A trailing "[]" is dropped, so "tags[]" copies the whole array like "tags".
		if (from.endsWith("[]")) {
			from = from.substring(0, from.length() - 2);
		}
		if (to.endsWith("[]")) {
			to = to.substring(0, to.length() - 2);
		}
		
		String[] fromItem = new String[2];
		int fromIdx = from.indexOf("[]");
		if (fromIdx != -1) {
			fromItem[0] = from.substring(0, fromIdx);
			fromItem[1] = from.substring(fromIdx + 2);
		}
		
		String[] toItem = new String[2];
		int toIdx = to.indexOf("[]");
		if (toIdx != -1) {
			toItem[0] = to.substring(0, toIdx);
			toItem[1] = to.substring(toIdx + 2);
		}
		
		JSONArray a = null;
		// The element-wise branch runs only when both sides contain "[]"; an entry where just one
		// side does is ignored.
		if (fromIdx != -1 && toIdx != -1) {
			String arrPath = fromItem[0];
			FieldTarget ft = findField(o, toItem[0]);
			if (ft == null) {
				return;
			}
			
			Object v = query.get(arrPath);
			if (v instanceof JSONArray) {
				a = (JSONArray)v;
				if (a != null) {
					// Grows or creates the target container before elements are filled by index.
					if (!ensureArrayCapacity(ft, a.length())) {
						return;
					}
				}
			}
			
			if (a == null || a == null) {
				return;
			}
			
			String subFrom = fromItem[1];
			if (subFrom.startsWith(".")) {
				subFrom = subFrom.substring(1);
			}
			
			String subTo = toItem[1];
			if (subTo.startsWith(".")) {
				subTo = subTo.substring(1);
			}
			
			Class cls = ft.field.getType();
			
			Object to_obj;
			try {
				to_obj = ft.field.get(ft.target);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			int aLen = a.length();
			
			if (cls.isArray()) {
				Class aCls = cls.getComponentType();
				for (int i = 0; i < aLen; ++i) {
					try {
						Object item = a.get(i);
						if (item instanceof JSONObject) {
							JSONQuery jq = new JSONQuery((JSONObject)item);
							Object aItem = Array.get(to_obj, i);
							if (aItem == null) {
								Constructor ctor = aCls.getConstructor();
								aItem = ctor.newInstance();
								Array.set(to_obj, i, aItem);
							}
							// Recursion with the remaining sub-paths lets nested "[]" levels work
							// the same way.
							fillFromQuery(aItem, subTo, subFrom, jq);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (List.class.isAssignableFrom(cls)) {
				Type generic = ft.field.getGenericType();
				// The element class comes from the field's type argument, so the List field must
				// be declared with one.
				Class actualClass = (Class)((ParameterizedType)generic).getActualTypeArguments()[0];
				List aLst = (List)to_obj;
				for (int i = 0; i < aLen; ++i) {
					try {
						Object item = a.get(i);
						if (item instanceof JSONObject) {
							JSONQuery jq = new JSONQuery((JSONObject)item);
							Object aItem;
							if (i < aLst.size()) {
								aItem = aLst.get(i);
							} else {
								aItem = null;
							}
							if (aItem == null) {
								Constructor ctor = actualClass.getConstructor();
								aItem = ctor.newInstance();
								aLst.add(aItem);
							}
							fillFromQuery(aItem, subTo, subFrom, jq);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else if (fromIdx == -1 && toIdx == -1) {
			// Plain paths copy the value only when the JSON has one, leaving the field untouched
			// otherwise.
			Object v = query.get(from);
			if (v != null) {
				assignValue(o, to, v);
			}
		}
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private boolean ensureArrayCapacity(FieldTarget ft, int size) {
		try {
			Object o = ft.field.get(ft.target);
			Class<?> cls = ft.field.getType();
			if (cls.isArray()) {
				int sz = 0;
				if (o != null) {
					sz = Array.getLength(o);
				}
				if (o == null || sz < size) {
					Class aCls = cls.getComponentType();
					Object to_obj = Array.newInstance(aCls, size);
					ft.field.set(ft.target, to_obj);
					if (sz > 0) {
						for (int i = 0; i < sz; i++) {
							Array.set(to_obj, i, Array.get(o, i));
						}
					}
				}
				return true;
			} else if (List.class.isAssignableFrom(cls)) {
				if (o == null) {
					Object to_obj = cls.newInstance();
					ft.field.set(ft.target, to_obj);
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void parseJSON(String json) {
		if (mappings == null) {
			mappings = new HashMap<String, String>();
			setJ2JMap(mappings);
		}
		JSONQuery query = new JSONQuery(json);
		Iterator iter = mappings.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> map = (Map.Entry<String, String>) iter.next();
			String to = map.getKey();
			String from = map.getValue();
			
			fillFromQuery(this, to, from, query);
		}
	}
}
