package com.brivovia.base.common.util;

public class IdGenerator {

	private static long lastId;

	/**
	 * An id unique within the process: the time in microseconds, moved on by one where another id
	 * has taken it already.
	 */
	public static synchronized long getBigIntId() {
		lastId = Math.max(System.currentTimeMillis() * 1000, lastId + 1);
		return lastId;
	}
}
