// Stand-in for the TalkingData game analytics SDK (not available from a registry): it sends
// nothing and records each call in calls.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TalkingDataGA
{
	/** Every call made to the analytics stand-ins, in order. */
	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	public static void setVerboseLogDisabled()
	{
		calls.add("setVerboseLogDisabled");
	}

	public static void init(Context context, String appId, String channel)
	{
		calls.add("init " + appId + " " + channel);
	}

	/** The device's ANDROID_ID. */
	public static String getDeviceId(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static void onResume(Activity activity)
	{
		calls.add("onResume " + activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity)
	{
		calls.add("onPause " + activity.getClass().getSimpleName());
	}
}
