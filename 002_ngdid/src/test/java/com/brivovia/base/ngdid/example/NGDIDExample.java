package com.brivovia.base.ngdid.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.brivovia.base.common.CommonManager;
import com.brivovia.base.ngdid.NGDIDGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * How an app asks for its device ID; Robolectric is the host app here. Not in the default test run:
 * the README gives the command, with the server in the system property "ngdid.server".
 */
@RunWith(RobolectricTestRunner.class)
public class NGDIDExample {

	@Test
	public void requestDeviceId() throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		CommonManager.init(context, "example-key");
		final NGDIDGenerator generator = NGDIDGenerator.getInstance();
		generator.init(context, "example", "1.0", System.getProperty("ngdid.server"));

		final boolean[] done = new boolean[1];
		boolean requested = generator.requestNGDID(new NGDIDGenerator.ICallback() {
			@Override
			public void onGenerateFinished(String ngdid) {
				System.out.println("NGDID: " + ngdid);
				done[0] = true;
			}

			@Override
			public void onGenerateError(int code, int type, String desc) {
				System.out.println("NGDID error " + code + ", type " + type + ": " + desc);
				done[0] = true;
			}
		});
		// Callbacks run on the main looper, which the host app would be running.
		for (int i = 0; requested && i < 1000 && !done[0]; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("getNGDID(): " + generator.getNGDID());
	}
}
