/*
 * Queues each event on one single-thread executor, so reports go out one at a time in the order
 * they were submitted, and the caller never waits on the network. Each request is the SdkConfig
 * property JSON plus session, event and detail, posted as text. A failure is only logged, and the
 * event is dropped.
 */
package com.myapp.sdkproxy.facade;

import android.content.Context;

import com.myapp.sdkproxy.util.HttpConnection;
import com.myapp.sdkproxy.util.Logger;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Sends events to the SDK server, one at a time and in order, off the main thread.
 */
public class EventReporter {

	private static final ExecutorService sender = Executors.newSingleThreadExecutor();

	public static void report(final Context context, final String sessionId, final String event,
			final Map<String, String> detail) {
		// The URL is read on the caller's thread when report is called, not later when the task
		// runs.
		final String url = ServerConfig.getEventUrl();
		sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = SdkConfig.buildRequestJson();
					json.put("session", sessionId);
					json.put("event", event);
					json.put("detail", new JSONObject(detail));
					new HttpConnection(context).post(json.toString(), url);
				} catch (Exception e) {
					Logger.error(e);
				}
			}
		});
	}
}
