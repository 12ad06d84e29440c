package com.brivovia.base.common.http;

/**
 * AsyncHttpRequest calls these from its worker thread, and calls sendFailureMessage from the
 * cancelling thread too.
 */
public interface ResponseHandlerInterface {
	/**
	 * 处理请求成功
	 * 
	 * @param statusCode
	 *            请求状态
	 * @param responseBody
	 *            请求实体对象
	 */
	void sendSuccessMessage(int statusCode, String responseBody);

	/**
	 * 处理请求失败
	 * 
	 * @param statusCode
	 *            请求状态
	 * @param responseBody
	 *            请求响应实体
	 * @param error
	 *            请求异常
	 */
	 void sendFailureMessage(int statusCode, String responseBody, Throwable error);
}
