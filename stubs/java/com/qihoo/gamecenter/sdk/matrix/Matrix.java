// Stand-in for the 360 game SDK (not available from a registry): its entry point Matrix. It shows
// no screens; a request is answered on the main thread's next turn, by its function_code, with the
// JSON a test set for that code, or else: login 257 and switch 258 cancelled, pay 1025 unpaid,
// exit 2050 exit chosen.
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Matrix
{
	private static final String TAG = "Matrix";
	private static final Map<Integer, String> results = new HashMap<Integer, String>();
	private static CPCallBackMgr.MatrixCallBack callBack;
	/** Every statEventInfo call, in order. */
	public static final List<HashMap<String, String>> stats = new ArrayList<HashMap<String, String>>();

	/** Answers later requests with this function code with json; null goes back to the default. */
	public static void setResult(int functionCode, String json)
	{
		results.put(functionCode, json);
	}

	/** Sends a function code to the callback kept by setActivity, as the SDK does. */
	public static void callBack(Context context, int functionCode, String resultString)
	{
		callBack.execute(context, functionCode, resultString);
	}

	public static void initInApplication(Application app)
	{
		Log.i(TAG, "initInApplication " + app.getPackageName());
	}

	public static void setActivity(Activity activity, CPCallBackMgr.MatrixCallBack cb, boolean flag)
	{
		callBack = cb;
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback cb)
	{
		answer(intent, cb);
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback cb)
	{
		answer(intent, cb);
	}

	private static void answer(Intent intent, final IDispatcherCallback cb)
	{
		int code = intent.getIntExtra("function_code", 0);
		String data = results.get(code);
		if(data == null)
		{
			switch(code)
			{
				case 1025: data = "{\"error_code\":1,\"error_msg\":\"unpaid\"}"; break;
				case 2050: data = "{\"which\":2}"; break;
				default: data = "{\"errno\":-1,\"errmsg\":\"cancelled\"}"; break;
			}
		}
		Log.i(TAG, "function " + code + " -> " + data);
		final String answer = data;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				cb.onFinished(answer);
			}
		});
	}

	/** The app key that the manifest's meta-data QHOPENSDK_APPKEY gives. */
	public static String getAppKey(Context context)
	{
		try
		{
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("QHOPENSDK_APPKEY");
		}
		catch(Exception e)
		{
			return null;
		}
	}

	public static void statEventInfo(Context context, HashMap<String, String> info)
	{
		Log.i(TAG, "statEventInfo " + info.get("type"));
		stats.add(info);
	}

	public static void onStart(Activity activity) {}

	public static void onPause(Activity activity) {}

	public static void onResume(Activity activity) {}

	public static void onStop(Activity activity) {}

	public static void onRestart(Activity activity) {}

	public static void destroy(Activity activity) {}

	public static void onNewIntent(Activity activity, Intent intent) {}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}
}
