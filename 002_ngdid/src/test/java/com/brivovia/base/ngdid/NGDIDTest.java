package com.brivovia.base.ngdid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.brivovia.base.common.CommonManager;
import com.brivovia.base.stubs.NGDIDServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NGDIDTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final NGDIDGenerator generator = NGDIDGenerator.getInstance();
	private NGDIDServer server;
	private String url;
	private String path1;
	private String path2;

	/**
	 * Records the id or the error type; await idles the main looper for up to about 10 seconds
	 * until a callback arrives.
	 */
	private static class Recorder implements NGDIDGenerator.ICallback {
		volatile boolean done;
		String ngdid;
		int type;

		@Override
		public void onGenerateFinished(String ngid) {
			ngdid = ngid;
			done = true;
		}

		@Override
		public void onGenerateError(int nCode, int nType, String strDesc) {
			type = nType;
			done = true;
		}

		void await() throws InterruptedException {
			for (int i = 0; i < 1000 && !done; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(done);
		}
	}

	@Before
	public void setUp() throws Exception {
		// The storage is a process-wide singleton; each test gets a fresh one on its own external storage.
		Field instance = NGDIDStroage.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
		path1 = storage + "/.NGSystemStorage/ngdid.conf";
		path2 = storage + "/.NGSystemStorage/Global/ngdid.conf";
		server = new NGDIDServer(0);
		url = "http://127.0.0.1:" + server.getPort() + "/";
	}

	@After
	public void tearDown() {
		server.stop();
		// Leaves the singleton generator uninitialized for the next test, which
		// refusesEmptyAppNameAndRequestBeforeInit relies on.
		generator.uninit();
	}

	@Test
	public void managerInitKeepsKeyAndServer() {
		NGDIDManager.init(context, "key", url);
		assertEquals("key", context.getSharedPreferences("NGDID", 0).getString(NGDIDManager.WSG_KEY, null));
		assertEquals(url, context.getSharedPreferences("NGDID", 0).getString(NGDIDManager.BASE_SERVER_URL_KEY, null));
	}

	@Test
	public void refusesEmptyAppNameAndRequestBeforeInit() {
		// An empty app name makes init fail, and with no successful init requestNGDID returns
		// false.
		assertFalse(generator.init(context, "", "1.0", url));
		assertFalse(generator.requestNGDID(new Recorder()));
	}

	@Test
	public void requestStoresServersNewId() throws InterruptedException {
		CommonManager.init(context, "key");
		assertTrue(generator.init(context, "app", "1.0", url));
		Recorder recorder = new Recorder();
		assertTrue(generator.requestNGDID(recorder));
		recorder.await();
		assertNotNull(recorder.ngdid);
		assertEquals(recorder.ngdid, generator.getNGDID());
		// A successful request writes the id to Settings.System under "ngdid" and to both config
		// files.
		assertEquals(recorder.ngdid, Settings.System.getString(context.getContentResolver(), "ngdid"));
		assertEquals(recorder.ngdid, NGDIDConfigFile.open(path1).getString("ngdid"));
		assertEquals(recorder.ngdid, NGDIDConfigFile.open(path2).getString("ngdid"));
		// Once an id is held, a second request is refused.
		assertFalse(generator.requestNGDID(new Recorder()));

		// clear empties the held id, so getNGDID then returns an empty string, not null.
		generator.clear();
		assertEquals("", generator.getNGDID());
	}

	@Test
	public void buildSendsAndroidIdAndCpu() {
		generator.init(context, "app", "1.0", url);
		// Set after init but before build, so aid must reflect this value.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
		Map<String, Object> params = NGDIDParementerUtil.build().toParams();
		assertEquals("a1", params.get("aid"));
		assertNotNull(params.get("freq"));
		assertFalse(((String) params.get("cpu")).isEmpty());
	}

	@Test
	public void serverDownIsNetworkError() throws Exception {
		int port;
		// Closing the socket frees a port with no listener, and the refused connection must be
		// reported as error type -1.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		generator.init(context, "app", "1.0", "http://127.0.0.1:" + port + "/");
		Recorder recorder = new Recorder();
		generator.requestNGDID(recorder);
		recorder.await();
		assertEquals(-1, recorder.type);
	}

	@Test
	public void answerWithoutIdIsResponseError() throws InterruptedException {
		// Without CommonManager.init there is no key, so the body goes out empty.
		generator.init(context, "app", "1.0", url);
		Recorder recorder = new Recorder();
		generator.requestNGDID(recorder);
		recorder.await();
		// An answer with no id gives error type -2, which is distinct from the network error -1.
		assertEquals(-2, recorder.type);
	}

	@Test
	public void getRestoresIdFromOneFile() {
		generator.init(context, "app", "1.0", url);
		// Only path1 holds the id; get must return it and copy it to Settings.System and to path2.
		NGDIDConfigFile.create(path1).putString("ngdid", "kept");
		assertEquals("kept", NGDIDStroage.getInstance().get());
		assertEquals("kept", Settings.System.getString(context.getContentResolver(), "ngdid"));
		assertEquals("kept", NGDIDConfigFile.open(path2).getString("ngdid"));
	}

	@Test
	public void configFileKeepsValuesWithEqualsAndRefusesTooManyKeys() throws Exception {
		File file = new File(path1);
		NGDIDConfigFile config = NGDIDConfigFile.create(path1);
		// A value that contains '=' must read back whole.
		assertTrue(config.putString("k", "a=b"));
		assertEquals("a=b", config.getString("k"));

		StringBuilder keys = new StringBuilder();
		for (int i = 0; i < 11; i++) {
			keys.append("k").append(i).append("=v\n");
		}
		// With 11 keys already in the file, a further put must be refused.
		Files.write(file.toPath(), keys.toString().getBytes("UTF-8"));
		assertFalse(config.putString("x", "y"));
	}
}
