package com.brivovia.base.common.http;

/**
 * Lets the caller of a post cancel its request or ask whether it is done.
 */
public class RequestHandle {

	private final AsyncHttpRequest request;

	public RequestHandle(AsyncHttpRequest request) {
		this.request = request;
	}

	public boolean cancel() {
		return request.cancel();
	}

	public boolean isDone() {
		return request.isDone();
	}
}
