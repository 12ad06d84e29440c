/*
 * Builds the device parameters, stamps them with the app name and version from the NGDIDGenerator
 * singleton, and posts them to the generator's server URL. A Client describing this Android build
 * goes with them, and the given handler receives the answer.
 */
package com.brivovia.base.ngdid;

import android.content.Context;
import android.os.Build;

import com.brivovia.base.common.http.JsonResponseHandler;
import com.brivovia.base.common.http.request.Client;
import com.brivovia.base.common.util.AsyncHttpUtil;
import com.brivovia.base.common.util.Contants;

/**
 * Posts the device's parameters to the NGDID server given to NGDIDGenerator.init.
 */
class NGDIDRequestTask {

	public void execute(Context context, JsonResponseHandler responseHandler) {
		NGDIDGenerator generator = NGDIDGenerator.getInstance();
		NGDIDParamenter paramenter = NGDIDParementerUtil.build();
		paramenter.setAppName(generator.getAppName());
		paramenter.setAppVer(generator.getAppVer());

		Client client = new Client();
		client.os = "android";
		client.ver = Build.VERSION.RELEASE;
		client.brand = Build.BRAND;
		client.model = Build.MODEL;
		client.apiVer = Contants.VER;
		client.appTime = System.currentTimeMillis();

		// The returned RequestHandle is dropped, so this request cannot be cancelled.
		AsyncHttpUtil.getJson(context, generator.getServerBaseUrl(), paramenter.toParams(), client,
				responseHandler);
	}
}
