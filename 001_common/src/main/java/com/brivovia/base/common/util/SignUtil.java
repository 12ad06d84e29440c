/*
 * Computes a lowercase MD5 signature over the caller, then each data entry as key=value in key
 * order with no separator, then the secret. Values are first turned into strings by MapUtil.
 */
package com.brivovia.base.common.util;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class SignUtil {

	public static String computeSign(String caller, String sign,
			Map<String, Object> data) {
		// Both the caller and the secret are required, but data may be null or empty, in which
		// case only caller plus secret is hashed.
		if (TextUtils.isEmpty(caller) || TextUtils.isEmpty(sign)) {
			throw new IllegalArgumentException(
					"the caller and key must not be empty");
		}

		StringBuilder paramString = new StringBuilder();
		if (data != null && !data.isEmpty()) {

			Map<String, String> formatParam = MapUtil.valueToStringSp(data);
			// Sorting keys makes the signature independent of insertion order: caller "c", secret
			// "k" and data {b=2, a=1} hash the string "ca=1b=2k".
			TreeMap<String, String> paramMap = new TreeMap<String, String>(
					formatParam);

			Iterator<Map.Entry<String, String>> iterator = paramMap.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				paramString.append(entry.getKey());
				paramString.append('=');
				paramString.append(entry.getValue());
			}
		}

		return Md5Util.MD5(caller + paramString.toString() + sign)
				.toLowerCase();
	}
}
