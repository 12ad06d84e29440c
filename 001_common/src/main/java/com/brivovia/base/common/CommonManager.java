/*
 * Stores the given key in a private preferences file, then runs SecurityGuardManager
 * initialization on a background thread, so init returns without waiting for it. Exceptions caught
 * in either step are logged rather than thrown to the caller.
 */
package com.brivovia.base.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.initialize.IInitializeComponent;
import com.brivovia.base.common.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommonManager {

	private static final String TAG = CommonManager.class.getSimpleName();

	/**
	 * Preference key, in the file named SHARE_PREFERENCE_NAME, under which init saves the key it
	 * is given.
	 */
	public static final String WSG_KEY = "wsg_key";
	public static final String SHARE_PREFERENCE_NAME = "BaseSDK";

	/**
	 * 初始化，传入wsgkey
	 * @param context 上下文对象
	 * @param wsgKey wsgkey
	 */
	public static void init(final Context context, String wsgKey) {
		try {
			Logger.debug(context, TAG, "Start to init BaseSDK.");

			// 保存WSGKEY
			final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_PREFERENCE_NAME,
					Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
			final SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString(WSG_KEY, wsgKey);
			// commit writes synchronously, so the key is stored before the initializer task is
			// queued.
			edit.commit();

			// Initialization runs on a new single-thread executor, shut down once the task has
			// run. A non-zero result or SecException is only logged.
			ExecutorService executor = Executors.newSingleThreadExecutor();
			executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						IInitializeComponent initializer = SecurityGuardManager.getInitializer();
						// Only a return of zero counts as success; any other value is logged as a
						// failure.
						if (initializer.initialize(context) == 0) {
							Logger.debug(context, TAG, "Success to init BaseSDK.");
						} else {
							Logger.error(TAG, "Failed to init BaseSDK."
									+ "SecurityGuardManager fail.");
						}
					} catch (SecException e) {
						Logger.error(TAG, e,"Failed to init BaseSDK."
								+ "Exception at init SecurityGuardManager.");
					}
				}
			});
			// shutdown returns at once; the queued task still runs, and the thread ends after it.
			executor.shutdown();

		} catch (Exception e) {
			Logger.error(TAG, e, "Failed to init BaseSDK.");
		}
	}
}
