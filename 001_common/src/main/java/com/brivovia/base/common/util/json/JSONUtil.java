/*
 * Converts JSONable objects, maps and collections into org.json trees. Fields are read by
 * reflection, and nested JSONable, Collection and Map values recurse into the matching converter.
 * Null values are skipped and any other value is handed straight to put. A failure on one field or
 * entry is logged and only that entry is dropped, so the output can be partial.
 */
package com.brivovia.base.common.util.json;

import com.brivovia.base.common.util.Logger;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
	private static final String TAG = JSONUtil.class.getName();

	/**
	 * Returns "{}" when jsonable is null.
	 */
	public static String getJSONStr(JSONable jsonable) {
		JSONObject jsonObject = null;
		if (jsonable != null && (jsonObject = getJSONObjectFor(jsonable)) != null) {
			return jsonObject.toString();
		}
		return new JSONObject().toString();
	}

	public static JSONObject getJSONObjectFor(JSONable jsonable) {
		JSONObject jsonObject = new JSONObject();
		// getDeclaredFields sees only fields declared on the concrete class, not inherited ones,
		// but it includes private and static fields, so static constants on a JSONable are written
		// too.
		final Field[] fs = jsonable.getClass().getDeclaredFields();
		for (int i = 0, len = fs.length; i < len; i++) {
			try {
				Field f = fs[i];
				f.setAccessible(true);
				String name = f.getName();
				Object value = f.get(jsonable);
				// Null fields are omitted, so a BaseRequest without encrypt produces no "encrypt"
				// key.
				if (value != null) {
					if (value instanceof JSONable) {
						JSONObject jo = getJSONObjectFor((JSONable) value);
						if (jo != null) {
							jsonObject.put(name, jo);
						}
					} else if (value instanceof Collection) {
						JSONArray array = getJSONArrayFor((Collection) value);
						if (array != null) {
							jsonObject.put(name, array);
						}
					} else if (value instanceof Map) {
						JSONObject jo = getJSONObjectFor((Map) value);
						if (jo != null) {
							jsonObject.put(name, jo);
						}
					} else {
						// JSONObject.put rejects NaN or infinite doubles with JSONException, which
						// is caught below.
						jsonObject.put(name, value);
					}
				}
			} catch (IllegalAccessException e) {
				// Each catch logs the error and moves on to the next field.
				Logger.error(TAG, e, "field is not accessble.");
			} catch (IllegalArgumentException e) {
				Logger.error(TAG, e, "field is can not put to jsonobject.");
			} catch (JSONException e) {
				Logger.error(TAG, e, "field is can not put to jsonobject.");
			}
		}
		return jsonObject;
	}

	public static JSONObject getJSONObjectFor(Map map) {
		final JSONObject jsonObject = new JSONObject();
		// A null or empty map yields "{}".
		if (map != null && map.size() > 0) {
			for (Iterator iterator = map.keySet().iterator(); iterator
					.hasNext();) {
				try {
					Object key = iterator.next();
					// Entries with a null key or a null value are skipped.
					if (key == null) {
						continue;
					}
					// Keys are stringified, so the keys 1 and "1" collide and the one iterated
					// later overwrites the other.
					String name = key.toString();
					final Object value = map.get(key);
					if (value == null) {
						continue;
					}
					if (value instanceof JSONable) {
						JSONObject jo = getJSONObjectFor((JSONable) value);
						if (jo != null) {
							jsonObject.put(name, jo);
						}
						continue;
					}
					if (value instanceof Collection) {
						JSONArray array = getJSONArrayFor((Collection) value);
						if (array != null) {
							jsonObject.put(name, array);
						}
						continue;
					}
					if (value instanceof Map) {
						JSONObject jo = getJSONObjectFor((Map) value);
						if (jo != null) {
							jsonObject.put(name, jo);
						}
						continue;
					}
					jsonObject.put(name, value);
				} catch (JSONException e) {
					Logger.error(TAG, e, "Fail at getJSONObjectFor %s.", map);
				}
			}
		}
		return jsonObject;
	}

	/**
	 * Null elements are dropped, so indices shift: [a, null, b] becomes ["a", "b"].
	 */
	public static JSONArray getJSONArrayFor(Collection collection) {
		final JSONArray jsonArray = new JSONArray();
		if (collection != null && collection.size() > 0) {
			for (Iterator iterator = collection.iterator(); iterator.hasNext();) {
				try {
					final Object value = iterator.next();
					if (value == null) {
						continue;
					}
					if (value instanceof JSONable) {
						JSONObject jo = getJSONObjectFor((JSONable) value);
						if (jo != null) {
							jsonArray.put(jo);
						}
						continue;
					}
					if (value instanceof Collection) {
						JSONArray array = getJSONArrayFor((Collection) value);
						if (array != null) {
							jsonArray.put(array);
						}
						continue;
					}
					if (value instanceof Map) {
						JSONObject jo = getJSONObjectFor((Map) value);
						if (jo != null) {
							jsonArray.put(jo);
						}
						continue;
					}
					jsonArray.put(value);
				} catch (Exception e) {
					Logger.error(TAG, e, "Fail at getJSONArrayFor %s.",
							collection);
				}
			}
		}
		return jsonArray;
	}
}
