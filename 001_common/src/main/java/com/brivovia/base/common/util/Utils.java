package com.brivovia.base.common.util;

public class Utils {

	/**
	 * Returns the value, or throws IllegalArgumentException naming it when it is null.
	 */
	public static <T> T notNull(T value, String name) {
		if (value == null) {
			throw new IllegalArgumentException(name + " must not be null");
		}
		return value;
	}
}
