/*
 * Holds a version string and three negative error codes that tell network, server-response and
 * other failures apart.
 */
package com.brivovia.base.common.util;

public class Contants {
	public static final String VER = "1.1";
	public static final int NGDID_ERROR_NETWORK = -1; // 网络错误
	public static final int NGDID_ERROR_RESPONSE = -2; // 服务端错误
	public static final int NGDID_ERROR_OTHER = -3; // 其它错误
}
