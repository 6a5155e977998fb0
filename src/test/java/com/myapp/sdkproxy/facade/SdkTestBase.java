/*
 * Starts the example app under Robolectric against an in-process stub server before each test and
 * stops it after. Each test gets a fresh copy of the online config, SdkFacade's init flag reset
 * and its server URLs pointed at the stub. Helpers let tests rewrite the config, run initialize,
 * and poll the main looper until the stub server has the events they expect.
 */
package com.myapp.sdkproxy.facade;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cylaza.qqbb.qihoo.MainActivity;
import com.myapp.sdkproxy.OnInitListener;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The example app started against the stub server, as the README's start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

	protected StubServer server;
	protected String url;
	protected File onlineConfig;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	/**
	 * Filled by the subclasses' listeners and compared as strings; inits gets one entry per init
	 * callback.
	 */
	protected final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
	protected final List<String> inits = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void startApp() throws Exception {
		onlineConfig = File.createTempFile("online", ".json");
		// Copied to a temp file so initialize can overwrite it without touching the shared data
		// file.
		Files.copy(new File("stubs/data/online_config.json").toPath(), onlineConfig.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// The server rereads the config file on each config request, so a rewrite takes effect on
		// the next fetch.
		server = new StubServer(onlineConfig, new File("stubs/data/excodes.json"), new File("stubs/data/users.json"));
		url = server.start();
		// SdkFacade keeps static state across tests; without this reset initCore would see the
		// last test's init.
		SdkFacade.initialized = false;
		SdkFacade.initCore(RuntimeEnvironment.getApplication());
		// Set after initCore, so the stub URLs replace whatever initCore loaded.
		SdkFacade.putConfig("server", url);
		SdkFacade.putConfig("qihoo.userinfo.url", url + "/user");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		SdkFacade.setActivity(activity);
	}

	@After
	public void stopServer() {
		server.stop();
		onlineConfig.delete();
	}

	/** Initialises the SDK as the game does, and waits until the client is initialised. */
	protected void initialize(String onlineConfigJson) throws Exception {
		// null keeps the current file, the default data on the first call; "" writes an empty
		// file.
		if (onlineConfigJson != null) {
			Files.write(onlineConfig.toPath(), onlineConfigJson.getBytes("UTF-8"));
		}
		SdkFacade.initialize(activity, null, null, new OnInitListener() {
			@Override
			public void onInitSuccess() {
				inits.add("provider=" + SdkFacade.getProvider(null) + " pid=" + SdkFacade.getPid());
			}

			@Override
			public void onInitFailure(int code, String message) {
				inits.add("failure " + code);
			}
		});
		// Returns once any onInit event exists, so a second call does not wait for its own event;
		// tests needing that count events.
		awaitEvent("onInit");
	}

	/** Runs the main looper until done holds, for 10 s at most. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws, ending the loop after 10 s.
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	protected List<JSONObject> events(String name) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		// Keeps the order in which the server received the events.
		for (JSONObject event : server.events()) {
			if (name.equals(event.optString("event"))) {
				found.add(event);
			}
		}
		return found;
	}

	/** The detail of the latest event with that name, once the server has it. */
	protected JSONObject awaitEvent(final String name) throws InterruptedException {
		await(() -> !events(name).isEmpty());
		List<JSONObject> found = events(name);
		// optJSONObject gives null when the event has no detail.
		return found.get(found.size() - 1).optJSONObject("detail");
	}
}
