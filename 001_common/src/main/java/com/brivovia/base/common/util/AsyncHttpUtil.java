/*
 * Builds a BaseRequest around a caller-supplied Client and payload, serializes it to JSON,
 * encrypts the text through the security guard static-data component and posts it with one shared
 * asynchronous client. When the debug flag is on, the body is logged both before and after
 * encryption.
 */
package com.brivovia.base.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;
import com.brivovia.base.common.CommonManager;
import com.brivovia.base.common.http.AsyncHttpClient;
import com.brivovia.base.common.http.RequestHandle;
import com.brivovia.base.common.http.ResponseHandlerInterface;
import com.brivovia.base.common.http.request.BaseRequest;
import com.brivovia.base.common.http.request.Client;
import com.brivovia.base.common.util.json.JSONUtil;

import java.util.Map;

public final class AsyncHttpUtil {

	/**
	 * One instance serves every request, so settings applied to it affect all callers.
	 */
	public static final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private static final String TAG = AsyncHttpUtil.class.getSimpleName();

	public static RequestHandle getJson(Context context, String url,
			Map<String, Object> data, Client client,
			ResponseHandlerInterface responseHandler) {
		// Requests that share one Client instance are built and sent one at a time, while distinct
		// Client objects do not block each other.
		synchronized (client) {
			final BaseRequest request = new BaseRequest(client);
			// Concatenating with the empty string turns the numeric id into its decimal text.
			request.id = "" + IdGenerator.getBigIntId();
			request.data = data;
			String reportContent = JSONUtil.getJSONStr(request);
			Logger.debug(context, TAG,
					"Before encrypt, url=%s, reportContent=%s.", url,
					reportContent);
			reportContent = safeGuardEncode(context, reportContent);
			Logger.debug(context, TAG,
					"After encrypt, url=%s, reportContent=%s.", url,
					reportContent);
			// If encryption threw, reportContent is now the empty string, and that is what gets
			// posted.
			RequestHandle handle = asyncHttpClient.post(context, url,
					reportContent, responseHandler);
			return handle;
		}
	}

	/**
	 * Returns enStr unchanged when the manager or its component is null, the encrypted text on
	 * success, and the empty string when SecException is thrown. The key is read from the shared
	 * preferences in multi-process mode, so a value written by another process can be seen.
	 */
	private static String safeGuardEncode(Context context, String enStr) {
		SharedPreferences sp = context.getSharedPreferences(CommonManager.SHARE_PREFERENCE_NAME,
				Context.MODE_MULTI_PROCESS);
		String strEncrypted = enStr;
		try {
			String AUTH_CODE = "YOUR_AUTH_CODE";
			String key = sp.getString(CommonManager.WSG_KEY, "");
			SecurityGuardManager securityGuardManager = SecurityGuardManager
					.getInstance(context);
			if (securityGuardManager != null) {
				IStaticDataEncryptComponent staticEnc = securityGuardManager
						.getStaticDataEncryptComp();
				if (staticEnc != null) {
					strEncrypted = staticEnc.staticSafeEncrypt(16, key,
							enStr, AUTH_CODE);
				}
			}
		} catch (SecException e) {
			Logger.error(TAG, e, "Failed to encrypt reportContent.");
			return "";
		}
		return strEncrypted;
	}
}
