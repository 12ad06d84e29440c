/*
 * Singleton that hands out a device ID, read from NGDIDStroage or fetched from the server by
 * NGDIDRequestTask. init must succeed first; until then, and after uninit, the context is null,
 * getNGDID returns null, and requestNGDID returns false. A request starts only when no ID is
 * stored and none is already in flight. The response handler saves the ID and reports to the
 * stored callback once, then clears it.
 */
package com.brivovia.base.ngdid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brivovia.base.common.http.JsonResponseHandler;
import com.brivovia.base.common.util.Contants;

import org.json.JSONException;
import org.json.JSONObject;

public class NGDIDGenerator {
	private static final String TAG = "NGDIDGenerator";

	private static volatile NGDIDGenerator mInstance = null;

	private NGDIDGenerator() {
	}

	public static NGDIDGenerator getInstance() {

		// The volatile field plus the second null check inside the lock makes concurrent first
		// calls share one instance.
		if (mInstance == null) {
			synchronized (NGDIDGenerator.class) {
				if (mInstance == null) {
					mInstance = new NGDIDGenerator();
				}
			}
		}
		return mInstance;
	}

	public static interface ICallback {
		// 成功时回调
		public void onGenerateFinished(String ngid);

		// 失败时回调
		public void onGenerateError(int nCode, int nType, String strDesc);
	}

	private String mAppName;

	public String getAppName() {
		return mAppName;
	}

	private String mAppVer;

	public String getAppVer() {
		return mAppVer;
	}

	private String mServerBaseUrl;

	public String getServerBaseUrl() {
		return mServerBaseUrl;
	}

	public boolean init(Context context, String strAppName, String strAppVer,
			String strServerUrl) {

		Log.d(TAG, "init");

		// If any argument is missing, no field is changed and the earlier configuration stays.
		if (context == null || TextUtils.isEmpty(strAppName)
				|| TextUtils.isEmpty(strAppVer)
				|| TextUtils.isEmpty(strServerUrl)) {
			return false;
		}

		mContext = context;
		mAppName = strAppName;
		mAppVer = strAppVer;
		mServerBaseUrl = strServerUrl;

		return true;
	}

	public void uninit() {

		Log.d(TAG, "uninit");

		// mServerBaseUrl and the request state are kept.
		mContext = null;
		mAppName = null;
		mAppVer = null;
		mCallback = null;
	}

	// ===========================================

	private ICallback mCallback;
	private Context mContext = null;

	public Context getContext() {
		return mContext;
	}

	private static enum NGDID_REQUEST_STATE {
		NGDID_REQUEST_STATE_UNKNOWN, // 未请求
		NGDID_REQUEST_STATE_REQUESTING, // 已请求
		NGDID_REQUEST_STATE_FINISH, // 请求完成，成功
		NGDID_REQUEST_STATE_ERROR
		// 请求完成，失败
	}

	/**
	 * Only REQUESTING blocks a new request; FINISH and ERROR both let the next call start another
	 * one.
	 */
	private volatile NGDID_REQUEST_STATE mNGDIDState = NGDID_REQUEST_STATE.NGDID_REQUEST_STATE_UNKNOWN;

	public String getNGDID() {
		if (null != mContext) {
			return NGDIDStroage.getInstance().get();
		}
		return null;
	}

	public void clear() {
		if (null != mContext) {
			NGDIDStroage.getInstance().clear();
		}
	}

	/**
	 * 获取NGID，通过NGID请求
	 * 
	 * @param iCallback
	 *            NGID生成的回调
	 * @return 成功与否
	 */
	public synchronized boolean requestNGDID(ICallback iCallback) {

		Log.d(TAG, "requestNGDID");

		if (null == mContext) {
			return false;
		}

		// The callback is replaced before the checks below. A call made while a request is in
		// flight returns false, but the pending result then goes to this newer callback.
		mCallback = iCallback;

		String ngdid = NGDIDStroage.getInstance().get();
		// When an ID is already stored, the method returns false and the callback is not called.
		if (TextUtils.isEmpty(ngdid)) {
			if (mNGDIDState != NGDID_REQUEST_STATE.NGDID_REQUEST_STATE_REQUESTING) {
				mNGDIDState = NGDID_REQUEST_STATE.NGDID_REQUEST_STATE_REQUESTING;
			} else {
				return false;
			}

			NGDIDRequestTask task = new NGDIDRequestTask();
			task.execute(mContext, new JsonResponseHandler() {

				@Override
				public void onSuccess(JSONObject responseData, int statusCode,
						String response) {
					mNGDIDState = NGDID_REQUEST_STATE.NGDID_REQUEST_STATE_FINISH;
					String resultNGID;
					try {
						if (responseData != null
								&& responseData.optJSONObject("data") != null
								&& responseData.optJSONObject("data").optString(
										"ngdid") != null) {

							String ngdid = responseData.getJSONObject("data")
									.getString("ngdid");

							// Storage is read again, so an ID saved in the meantime wins over the
							// one from the server and is not overwritten.
							String oldNGDID = NGDIDStroage.getInstance().get();
							if (TextUtils.isEmpty(oldNGDID)) {
								resultNGID = ngdid;
								Log.d(TAG, "requestNGDID, onRequestFinished save result="+resultNGID);
								NGDIDStroage.getInstance().save(ngdid);
							} else {
								resultNGID = oldNGDID;
								Log.d(TAG, "requestNGDID, onRequestFinished use oldNGDID="+resultNGID);
							}

							if (null != mCallback) {
								mCallback.onGenerateFinished(resultNGID);
								// Clearing the callback ensures that each request is reported at
								// most once.
								mCallback = null;
							}
						} else {
							if (mCallback != null) {
								// NGDID_ERROR_RESPONSE means a response arrived but had no
								// usable data.ngdid. NGDID_ERROR_NETWORK, below, means the
								// request itself failed.
								mCallback.onGenerateError(statusCode, Contants.NGDID_ERROR_RESPONSE,
										String.format(
												"Response error.Response String:%s",
												response));
								mCallback = null;
							}
						}
					} catch (JSONException e) {
						if (null != mCallback) {
							mCallback.onGenerateError(statusCode, Contants.NGDID_ERROR_RESPONSE, String
									.format("Response error while json parsing.Response String:%s",
											response));

							mCallback = null;
						}

						Log.e(TAG,
								"Failed to get NGDID.JSON parse exception.");
					}

				}

				@Override
				public void onFailure(JSONObject responseData, int statusCode,
						String response, Throwable throwable) {
					// The ERROR state allows the next requestNGDID call to retry.
					mNGDIDState = NGDID_REQUEST_STATE.NGDID_REQUEST_STATE_ERROR;
					if (mCallback != null) {
						mCallback.onGenerateError(statusCode,
								Contants.NGDID_ERROR_NETWORK,
								String.format(
										"Request error.Response String:%s,Exeption:%s",
										response, (throwable != null ? throwable
												.getMessage() : "")));
						mCallback = null;
					}
				}
			});

			return true;
		}
		return false;
	}
}
