package com.brivovia.base.common.util;

import java.util.HashMap;
import java.util.Map;

public class MapUtil {

	/**
	 * Each value's text under its key; null values are left out.
	 */
	public static Map<String, String> valueToStringSp(Map<String, Object> map) {
		Map<String, String> result = new HashMap<String, String>();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if (entry.getValue() != null) {
				result.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		return result;
	}
}
