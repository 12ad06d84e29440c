/*
 * Posts run as AsyncHttpRequests on this client's cached thread pool, and each caller gets back a
 * RequestHandle over that same request object.
 */
package com.brivovia.base.common.http;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each posted request on the client's own thread pool.
 */
public class AsyncHttpClient {

	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	public RequestHandle post(Context context, String url, String body,
			ResponseHandlerInterface responseHandler) {
		AsyncHttpRequest request = new AsyncHttpRequest(context, url, body, responseHandler);
		// submit returns at once; the request then runs on a pool thread, which is created if none
		// is idle.
		threadPool.submit(request);
		return new RequestHandle(request);
	}
}
