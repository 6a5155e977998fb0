/*
 * Opens one HttpURLConnection per call, writes an optional UTF-8 body, and reads the whole
 * response into memory. get and post share request; post sends its body as text/plain. Connecting
 * and reading each time out after 15 seconds. A connection that opened is disconnected in finally,
 * even when the request throws.
 */
package com.myapp.sdkproxy.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP requests that return the response body; a failed connection or an error status
 * throws.
 */
public class HttpConnection {

	private static final int TIMEOUT_MS = 15000;

	/**
	 * The context is not kept.
	 */
	public HttpConnection(Context context) {
	}

	public byte[] get(String url) throws IOException {
		return request(url, "GET", null);
	}

	/**
	 * The body comes first and the URL second, the reverse of what request takes.
	 */
	public byte[] post(String body, String url) throws IOException {
		return request(url, "POST", body);
	}

	private byte[] request(String url, String method, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// getInputStream throws for an error status, so no error body is ever returned as a
			// result.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0) {
				result.write(buffer, 0, len);
			}
			in.close();
			return result.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
