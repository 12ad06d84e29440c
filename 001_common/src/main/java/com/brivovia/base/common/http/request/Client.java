/*
 * Caller and device description nested inside BaseRequest; JSONUtil writes each non-null field
 * under its own name, and ex carries extra business entries as a nested JSON object.
 */
package com.brivovia.base.common.http.request;

import com.brivovia.base.common.util.json.JSONable;

import java.util.Map;

public class Client implements JSONable {
	public String caller; // 调用者
	public Long appKey;
	public String os; // "android"
	public String ver; // 手机系统版本
	public String dt; // android手机型号
	public String ttid; // android渠道参数
	public String userAlias; // CD渠道:游戏别名
	public String apiVer;// sdk版本
	public String imei; // imei
	public Long appTime; // 时间
	public String brand; // 手机品牌
	public String model; // 手机型号
	// 业务扩展参数
	public Map<String, Object> ex;
	
	/**
	 * Only caller and ex are printed, which keeps BaseRequest.toString short.
	 */
	@Override
	public String toString() {
		return "Client [caller=" + caller + ", ex=" + ex + "]";
	}
}
