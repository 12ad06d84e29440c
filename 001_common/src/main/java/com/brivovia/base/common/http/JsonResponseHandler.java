/*
 * An Android Handler that turns results sent from any thread into callbacks on the looper of the
 * thread that created it. sendSuccessMessage and sendFailureMessage parse the body into a
 * JSONObject when they can and post an Object array in a fixed order: json, status code, body and,
 * for failures, the error. handleMessage unpacks that array and calls the abstract onSuccess or
 * onFailure that subclasses implement. Anything thrown there goes to onUserException, which by
 * default rethrows it wrapped.
 */
package com.brivovia.base.common.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.brivovia.base.common.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json 格式解析预处理
 * 
 */
public abstract class JsonResponseHandler extends Handler implements ResponseHandlerInterface {

	private static final String TAG = JsonResponseHandler.class.getSimpleName();

	protected static final int SUCCESS_MESSAGE = 0;
	protected static final int FAILURE_MESSAGE = 1;

	public JsonResponseHandler() {
		// Binds to the current thread's looper, so construct it on the thread that should run the
		// callbacks.
		super(Looper.myLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		Object[] response;

		try {
			switch (msg.what) {
			case SUCCESS_MESSAGE:
				response = (Object[]) msg.obj;
				// Arrays shorter than expected are logged and dropped without a callback.
				if (response != null && response.length >= 3) {
					onSuccess((JSONObject) response[0], (Integer) response[1], (String) response[2]);
				} else {
					Logger.error(TAG, "SUCCESS_MESSAGE didn't got enough params");
				}
				break;
			case FAILURE_MESSAGE:
				response = (Object[]) msg.obj;
				if (response != null && response.length >= 4) {
					onFailure((JSONObject) response[0], (Integer) response[1], (String) response[2], (Throwable) response[3]);
				} else {
					Logger.error(TAG, "FAILURE_MESSAGE didn't got enough params");
				}
				break;
			}
		} catch (Throwable error) {
			// Throwable is caught, so a payload of the wrong type (ClassCastException) also ends
			// up here.
			onUserException(error);
		}
	}

	/**
	 * 处理回调中抛出的异常
	 */
	public void onUserException(Throwable error) {
		// Merely re-throw any uncaught exceptions from user code
		throw (new RuntimeException(error));
	}

	/**
	 * Obtain a message for sending a success message or failure message of any
	 * kind.
	 */
	public Message obtainMsg(int responseMessageId, Object responseMessageData) {
		return Message.obtain(this, responseMessageId, responseMessageData);
	}

	/**
	 * 处理请求成功
	 */
	public void sendSuccessMessage(int statusCode, String responseBody) {
		JSONObject json = null;
		// A null, empty or non-JSON body leaves json null; the raw text is still passed on.
		if (!TextUtils.isEmpty(responseBody)) {
			try {
				json = new JSONObject(responseBody);
			} catch (JSONException e) {
			}
		}
		sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[] { json, Integer.valueOf(statusCode), responseBody}));
	}


	/**
	 * 处理请求失败
	 */
	public void sendFailureMessage(int statusCode, String responseBody, Throwable error) {
		JSONObject json = null;
		if (!TextUtils.isEmpty(responseBody)) {
			try {
				json = new JSONObject(responseBody);
			} catch (JSONException e) {
			}
		}
		sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] { json, Integer.valueOf(statusCode), responseBody, error }));
	}

	protected abstract void onSuccess(JSONObject json, int statusCode, String responseBody);

	protected abstract void onFailure(JSONObject json, int statusCode, String responseBody, Throwable error);

}
