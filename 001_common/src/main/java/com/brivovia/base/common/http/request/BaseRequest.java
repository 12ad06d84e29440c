/*
 * Wraps a Client and a payload map with a request id, so JSONUtil can write each non-null field,
 * including the format and v defaults, as one JSON body.
 */
package com.brivovia.base.common.http.request;

import com.brivovia.base.common.util.json.JSONable;

import java.util.Map;

public class BaseRequest implements JSONable {
	
	public BaseRequest(Client c) {
		client = c;
	}
	
	public String id;
	public Client client;
	public Map<String, Object> data;
	public String encrypt;
	public String sign;
	public String format = "json";
	public String v = "1.0";

	/**
	 * The format and v fields are left out of this text.
	 */
	@Override
	public String toString() {
		return "RequestJson [id=" + id + ", client=" + client + ", data="
				+ data + ", encrypt=" + encrypt + ", sign=" + sign + "]";
	}
}
