/*
 * Saves the merchant key and the server address under fixed keys in the "NGDID" shared
 * preferences, so other components can read them later.
 */
package com.brivovia.base.ngdid;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivovia.base.common.util.Logger;

public class NGDIDManager {
	private static final String TAG = NGDIDManager.class.getSimpleName();
	
	public final static String SHARE_PREFERENCE_NAME = "NGDID";
    public final static String WSG_KEY = "wsg_key";// 商户账号

    public final static String BASE_SERVER_URL_KEY = "base_server_url";// basesdk服务器地址;
	
	public static void init(Context context,String wsgKey,String baseServerUrl){
		try {
			Logger.debug(context, TAG, "Start to init BaseSDK.");
			// MODE_MULTI_PROCESS lets other processes of the app reload these values, and commit
			// writes them synchronously. Any exception, for example from a null context, is logged
			// and not rethrown.
			SharedPreferences preferences = context.getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(WSG_KEY, wsgKey);
            editor.putString(BASE_SERVER_URL_KEY, baseServerUrl);
            editor.commit();
		} catch (Exception e) {
            Logger.error(TAG, e, "Failed to init BaseSDK.");
		}
	}
}
