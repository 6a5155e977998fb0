package com.myapp.sdkproxy;

import android.app.Activity;

import com.myapp.sdkproxy.facade.SdkFacade;

/**
 * The calls a channel client makes back into the SDK layer; each hands on to SdkFacade.
 */
public class SdkProxy {

	/** Handed to SdkFacade.checkUpdate. */
	public interface OnUpdateOnlineListener {
	}

	/**
	 * Each call here passes straight through; what comes back for missing data is SdkFacade's
	 * answer.
	 */
	public static String getAppInfo(String section, String key) {
		return SdkFacade.readConfig(section, key);
	}

	public static void setAppInfo(String key, String value) {
		SdkFacade.putConfig(key, value);
	}

	/** The fee policy JSON saved from the online config, or null when none was saved. */
	public static String getPayPolicies(Activity activity) {
		return SdkFacade.getFee(activity);
	}

	public static String getAppid() {
		return SdkFacade.getAppid();
	}

	public static String getChannel() {
		return SdkFacade.getChannel();
	}

	public static String getImsi() {
		return SdkFacade.getImsi();
	}

	public static String getImei() {
		return SdkFacade.getImei();
	}

	public static String getAndroidId() {
		return SdkFacade.getAndroidId();
	}
}
