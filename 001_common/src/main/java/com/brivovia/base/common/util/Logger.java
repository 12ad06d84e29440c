/*
 * Wraps android.util.Log. Error output follows the static IS_LOG_ERROR switch, while debug output
 * follows a boolean stored in the "SwanSDK" shared preferences, so it lasts across restarts and is
 * shared between processes. Every message goes through a formatter that falls back to the raw
 * pattern.
 */
package com.brivovia.base.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class Logger {
	/**
	 * 设置调试日志开关
	 * 
	 * @param context
	 * @param isDebug
	 */
	public static void setIsLogDebug(Context context, Boolean isDebug) {
		SharedPreferences setting = context.getSharedPreferences("SwanSDK",
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean("IS_DEBUG", isDebug);
		// commit writes synchronously, so a following getIsLogDebug already sees the new value.
		editor.commit();
	}

	/**
	 * 获取调试日志开关
	 * 
	 * @param context
	 */
	public static boolean getIsLogDebug(Context context) {
		boolean isDebug = false;
		// With no context there is nothing to read the flag from, so debug output is dropped.
		if (context == null) {
			return false;
		}
		SharedPreferences setting = context.getSharedPreferences("SwanSDK",
				Context.MODE_MULTI_PROCESS);
		isDebug = setting.getBoolean("IS_DEBUG", false);
		return isDebug;
	}

	/**
	 * Changing this public flag at runtime switches off both error overloads at once.
	 */
	public static boolean IS_LOG_ERROR = true;

	public static void error(String tag, String msgFormat, Object... objects) {
		if (IS_LOG_ERROR) {
			Log.e(tag, format(msgFormat, objects));
		}
	}

	public static void error(String tag, Throwable throwable, String msgFormat,
			Object... objects) {
		if (IS_LOG_ERROR) {
			Log.e(tag, format(msgFormat, objects), throwable);
		}
	}

	public static void debug(Context context, String tag, String msgFormat,
			Object... objects) {
		if (getIsLogDebug(context)) {
			Log.d(tag, format(msgFormat, objects));
		}
	}

	/**
	 * With no arguments the pattern is returned as is, so a stray '%' is not parsed. If
	 * String.format throws, for example on "%d" with a String argument, the raw pattern is logged
	 * instead.
	 */
	private static String format(String msgFormat, Object... objects) {
		String msg = "";
		try {
			if (null == objects || objects.length <= 0) {
				msg = msgFormat;
			} else {
				msg = String.format(msgFormat, objects);
			}
		} catch (Exception e) {
			msg = msgFormat;
		}
		return msg;
	}
}
