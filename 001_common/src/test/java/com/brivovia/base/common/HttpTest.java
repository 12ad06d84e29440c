/*
 * Tests AsyncHttpUtil.getJson and HttpRequest under Robolectric against a local JDK HttpServer,
 * which records each request body in received and answers {"ok":1}. Recorder captures the
 * JsonResponseHandler callback, and tests poll it while idling the main looper. The cases cover
 * success, no network, a refused connection, cancelling before and during a request, and a raw
 * HttpRequest post.
 */
package com.brivovia.base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.brivovia.base.common.http.HttpConts;
import com.brivovia.base.common.http.HttpRequest;
import com.brivovia.base.common.http.JsonResponseHandler;
import com.brivovia.base.common.http.RequestHandle;
import com.brivovia.base.common.http.request.Client;
import com.brivovia.base.common.util.AsyncHttpUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private String url;
	/**
	 * volatile because the server's handler thread writes it and the test thread reads it.
	 */
	private volatile String received;

	private static class Recorder extends JsonResponseHandler {
		volatile boolean done;
		JSONObject json;
		int status;

		@Override
		protected void onSuccess(JSONObject json, int statusCode, String responseBody) {
			this.json = json;
			status = statusCode;
			done = true;
		}

		@Override
		protected void onFailure(JSONObject json, int statusCode, String responseBody, Throwable error) {
			status = statusCode;
			done = true;
		}

		/**
		 * Polls for up to about 10 seconds (1000 rounds of 10 ms), running queued main-looper
		 * tasks each round so the callback can fire, and fails if no callback came.
		 */
		void await() throws InterruptedException {
			for (int i = 0; i < 1000 && !done; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(done);
		}
	}

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which is read back below to build url; backlog
		// 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try (InputStream in = exchange.getRequestBody()) {
				// The \A delimiter makes next() return the whole body as a single token.
				received = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			}
			byte[] answer = "{\"ok\":1}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private Recorder getJson(String url) {
		Recorder recorder = new Recorder();
		// Sends the single pair a=1 with a default Client; the recorder is returned before any
		// callback arrives, so callers must await it.
		AsyncHttpUtil.getJson(context, url, Collections.<String, Object>singletonMap("a", 1),
				new Client(), recorder);
		return recorder;
	}

	@Test
	public void getJsonPostsEncryptedBodyAndParsesAnswer() throws InterruptedException {
		// With a key set by CommonManager.init, the posted body must be non-empty and must not
		// begin with '{', so it is not plain JSON.
		CommonManager.init(context, "key");
		Recorder recorder = getJson(url);
		recorder.await();
		assertEquals(200, recorder.status);
		assertEquals(1, recorder.json.optInt("ok"));
		assertNotNull(received);
		assertFalse(received.isEmpty() || received.startsWith("{"));
	}

	@Test
	public void getJsonWithoutNetworkFails() throws InterruptedException {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the request must fail with ERR_NO_NEWORK instead of reaching the
		// server.
		shadowOf(manager).setActiveNetworkInfo(null);
		Recorder recorder = getJson(url);
		recorder.await();
		assertEquals(HttpConts.ERR_NO_NEWORK, recorder.status);
	}

	@Test
	public void getJsonToClosedPortFails() throws Exception {
		int port;
		// Binding port 0 and then closing the socket leaves a port nothing listens on, so the
		// connection is refused; that must surface as ERR_UNKNOW_ERROR.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Recorder recorder = getJson("http://127.0.0.1:" + port + "/");
		recorder.await();
		assertEquals(HttpConts.ERR_UNKNOW_ERROR, recorder.status);
	}

	@Test
	public void cancelledRequestReportsCancel() throws InterruptedException {
		Recorder recorder = new Recorder();
		RequestHandle handle = AsyncHttpUtil.getJson(context, url, null, new Client(), recorder);
		// Cancelling right after submitting must still deliver onFailure with ERR_CANCEL, and the
		// handle must then report done.
		handle.cancel();
		recorder.await();
		assertEquals(HttpConts.ERR_CANCEL, recorder.status);
		assertTrue(handle.isDone());
	}

	@Test
	public void cancelWhileAwaitingAnswerGetsNoSuccess() throws Exception {
		// posted is released once the server holds the request, and answer lets the server reply;
		// together they place the cancel while the client waits for the response.
		CountDownLatch posted = new CountDownLatch(1);
		CountDownLatch answer = new CountDownLatch(1);
		server.createContext("/slow", exchange -> {
			posted.countDown();
			try {
				answer.await();
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("{}".getBytes("UTF-8"));
			exchange.close();
		});
		Recorder recorder = new Recorder();
		RequestHandle handle = AsyncHttpUtil.getJson(context, url + "slow", null, new Client(), recorder);
		posted.await();
		handle.cancel();
		answer.countDown();
		// Idles the main looper for about a second instead of calling await, so a success
		// delivered after the cancel would set status to 200 and fail the check.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(HttpConts.ERR_CANCEL, recorder.status);
	}

	@Test
	public void httpRequestPostsBody() throws InterruptedException {
		HttpRequest request = new HttpRequest(context, url, "hello");
		request.start();
		// HttpRequest is started and joined like a thread with a 15-second limit, after which the
		// server must have received the raw body.
		request.join(15000);
		assertEquals("hello", received);
	}
}
