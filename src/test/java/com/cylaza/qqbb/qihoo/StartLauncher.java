package com.cylaza.qqbb.qihoo;

import com.myapp.sdkproxy.facade.SdkFacade;
import com.myapp.sdkproxy.facade.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The README's start (not a test): the example app under Robolectric against the stub server,
 * with the SDK's log on standard output.
 */
public class StartLauncher extends SdkTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("== stub server at " + url);
		SdkFacade.setDebugMode(true);
		initialize(null);
		System.out.println("== init listener: " + inits);
		System.out.println("== provider after the client's init: " + SdkFacade.getProvider(activity));
		// Shows only what the server had received by the time initialize returned.
		for (JSONObject event : server.events()) {
			System.out.println("== stub server received " + event.getString("event") + " " + event.get("detail"));
		}
	}
}
