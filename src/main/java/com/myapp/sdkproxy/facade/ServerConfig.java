package com.myapp.sdkproxy.facade;

import android.text.TextUtils;

/**
 * The SDK server's URLs, under the host that the setting "server" of section "." names.
 */
public class ServerConfig {

	public static final String DEFAULT_SERVER = "https://open.sdkhost.example";

	public static String getServer() {
		String server = SdkFacade.readConfig(".", "server");
		return TextUtils.isEmpty(server) ? DEFAULT_SERVER : server;
	}

	public static String getConfigUrl() {
		return getServer() + "/api/i/config.do";
	}

	public static String getEventUrl() {
		return getServer() + "/api/i/event.do";
	}

	public static String getExcodeUrl() {
		return getServer() + "/api/i/excode.do";
	}
}
