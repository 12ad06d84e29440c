/*
 * Checks common utilities under Robolectric: the JSONUtil output for a BaseRequest, SignUtil's
 * digest and its refusal of an empty argument, Logger's debug switch, and that CommonManager.init
 * saves its key and logs success.
 */
package com.brivovia.base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.brivovia.base.common.http.request.BaseRequest;
import com.brivovia.base.common.http.request.Client;
import com.brivovia.base.common.util.Logger;
import com.brivovia.base.common.util.SignUtil;
import com.brivovia.base.common.util.json.JSONUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void jsonLeavesOutNullFieldsAndValues() {
		Client client = new Client();
		client.os = "android";
		client.appTime = 5L;
		BaseRequest request = new BaseRequest(client);
		Map<String, Object> nested = new LinkedHashMap<String, Object>();
		nested.put("x", 1);
		nested.put("gone", null);
		request.data = new LinkedHashMap<String, Object>();
		request.data.put("n", nested);
		request.data.put("l", Arrays.asList(1, "a"));
		request.data.put("gone", null);

		// The expected JSON shows null map values dropped at every depth (gone), unset Client
		// fields dropped, insertion order kept, and format and v taken from BaseRequest defaults.
		assertEquals("{\"client\":{\"os\":\"android\",\"appTime\":5},"
				+ "\"data\":{\"n\":{\"x\":1},\"l\":[1,\"a\"]},\"format\":\"json\",\"v\":\"1.0\"}",
				JSONUtil.getJSONStr(request));
	}

	@Test
	public void signHashesCallerSortedPairsAndKey() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("b", 2);
		data.put("a", 1);
		// A fixed expected digest pins how c, k and both pairs are signed, and the input is a
		// HashMap, so any change to pair order, joining or hashing breaks this check.
		assertEquals("234b6ec7167615922f049c46ffb26dbe", SignUtil.computeSign("c", "k", data));
		// An empty first argument must throw IllegalArgumentException; fail() catches the case
		// where it does not.
		try {
			SignUtil.computeSign("", "k", data);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void debugLogsOnlyWhenSwitchedOn() {
		Logger.debug(context, "UtilTest", "quiet");
		// Debug logging is off by default, so nothing is logged until setIsLogDebug turns it on;
		// the later call also checks format-style arguments.
		assertTrue(ShadowLog.getLogsForTag("UtilTest").isEmpty());
		Logger.setIsLogDebug(context, true);
		Logger.debug(context, "UtilTest", "said %d", 1);
		assertEquals("said 1", ShadowLog.getLogsForTag("UtilTest").get(0).msg);
	}

	@Test
	public void initKeepsKeyAndInitializesSecurity() throws InterruptedException {
		Logger.setIsLogDebug(context, true);
		CommonManager.init(context, "key");
		assertEquals("key", context.getSharedPreferences(CommonManager.SHARE_PREFERENCE_NAME,
				Context.MODE_PRIVATE).getString(CommonManager.WSG_KEY, null));
		// Security setup finishes in the background, so the log is polled for up to about 5
		// seconds before the final check.
		for (int i = 0; i < 500 && !logged("CommonManager", "Success to init BaseSDK."); i++) {
			Thread.sleep(10);
		}
		assertTrue(logged("CommonManager", "Success to init BaseSDK."));
	}

	private static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (msg.equals(item.msg)) {
				return true;
			}
		}
		return false;
	}
}
