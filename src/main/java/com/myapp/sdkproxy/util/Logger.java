package com.myapp.sdkproxy.util;

import android.util.Log;

/**
 * The SDK's log: messages are written only in debug mode, errors always.
 */
public class Logger {

	private static final String TAG = "SdkProxy";

	public static boolean debugEnabled = false;

	public static void log(String message) {
		log(TAG, message);
	}

	public static void log(String tag, String message) {
		if (debugEnabled) {
			Log.d(tag, message);
		}
	}

	public static void error(Throwable e) {
		// String.valueOf also copes with a null throwable and logs "null".
		Log.e(TAG, String.valueOf(e), e);
	}
}
