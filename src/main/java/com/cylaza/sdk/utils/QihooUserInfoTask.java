package com.cylaza.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.myapp.sdkproxy.SdkProxy;
import com.myapp.sdkproxy.util.HttpConnection;

import java.net.URLEncoder;

/**
 * Asks the game's app server (setting "qihoo.userinfo.url" of section ".") for the user of a 360
 * access token, off the main thread, and answers on the main thread.
 */
public class QihooUserInfoTask
{
	public static QihooUserInfoTask newInstance()
	{
		return new QihooUserInfoTask();
	}

	public void doRequest(final Context context, final String accessToken, final String appKey, final QihooUserInfoListener listener)
	{
		// Bound to the main looper whatever thread calls doRequest, so the listener always runs on
		// the main thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			public void run()
			{
				// Any failure, such as a missing URL setting, a network error or a null
				// accessToken, leaves info null; the listener is still called once.
				QihooUserInfo info = null;
				try
				{
					String url = SdkProxy.getAppInfo(".", "qihoo.userinfo.url")
							+ "?access_token=" + URLEncoder.encode(accessToken, "UTF-8")
							+ "&app_key=" + URLEncoder.encode(String.valueOf(appKey), "UTF-8");
					info = QihooUserInfo.parseJson(new String(new HttpConnection(context).get(url), "UTF-8"));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				final QihooUserInfo result = info;
				handler.post(new Runnable()
				{
					public void run()
					{
						listener.onGotUserInfo(result);
					}
				});
			}
		}).start();
	}
}
