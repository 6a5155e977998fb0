/*
 * Connects the game to the Matrix game-center SDK. Lifecycle calls are forwarded to Matrix, and
 * login, account switching and the exit dialog are started as ContainerActivity intents whose
 * function_code selects the action. init must run first, because it stores the activity and builds
 * the main-thread Handler that the other methods use. A successful login or switch yields a JSON
 * result whose access token is used to fetch user info; on success an "enterServer" event is
 * reported through Matrix.statEventInfo. Confirming exit reports "exitServer".
 */
package com.cylaza.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cylaza.sdk.utils.QihooUserInfo;
import com.cylaza.sdk.utils.QihooUserInfoListener;
import com.cylaza.sdk.utils.QihooUserInfoTask;
import com.myapp.sdkproxy.OnExitListener;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class App
{
	private static final String TAG = "App";
	private static Activity _activity = null;
	private static Handler _handler;
	protected static boolean mIsLandscape;
	protected static String mAccessToken = null;
	private static boolean mIsInOffline = false;
	protected static boolean mIsRightToLogin = false;
	protected static Intent mIntent;
	protected static QihooUserInfo mQihooUserInfo;
	//360登入登出
	protected static CPCallBackMgr.MatrixCallBack mSDKCallback = new CPCallBackMgr.MatrixCallBack()
	{
		// Code 258 starts account switching in the orientation of the given context. Code 2091
		// schedules a new login after 3000 ms on the main handler, using _activity's orientation.
		// Any other code is only logged.
		public void execute(Context context, int function_code, String resultString)
		{
			Log.e(TAG, function_code + ", " + resultString);
			switch(function_code)
			{
				case 258:
					App.doSdkSwitchAccount(App.isLandscape(context));
					break;
				case 2091:
					// 延迟后重新登录
					_handler.postDelayed(new Runnable()
					{
						public void run()
						{
							App.doSdkLogin(App.isLandscape(_activity));
						}
					}, 3000L);
					break;
			}
		}
	};
	private static IDispatcherCallback mLoginCallback = new IDispatcherCallback()
	{
		@Override
		public void onFinished(String data)
		{
			// A cancel returns early. Otherwise the offline flag and the cached user info are
			// reset before parsing, so a failed token parse leaves mQihooUserInfo null. For
			// example, {"errno":0,"data":{"access_token":"t"}} sets mAccessToken to "t" and
			// fetches user info, while a result without data.access_token shows a failure toast.
			if (App.isCancelLogin(data))
			{
				return;
			}
			App.mIsInOffline = false;
			App.mQihooUserInfo = null;
			Log.d(TAG, "mLoginCallback, data is " + data);
			App.mAccessToken = App.parseAccessTokenFromLoginResult(data);
			if (!TextUtils.isEmpty(App.mAccessToken))
			{
				App.getUserInfo();
				return;
			}
			Toast.makeText(App._activity, "get access_token failed!", Toast.LENGTH_LONG).show();
		}
	};
	private static IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback()
	{
		@Override
		public void onFinished(String data)
		{
			// Unlike mLoginCallback, this callback toasts the raw result first and leaves
			// mIsInOffline and the previous mQihooUserInfo untouched until getUserInfo replaces
			// them.
			if(App.isCancelLogin(data))
			{
				return;
			}
			if(data != null)
			{
				Toast.makeText(App._activity, data, Toast.LENGTH_LONG).show();
			}
			App.mAccessToken = App.parseAccessTokenFromLoginResult(data);
			// 隐式的帐号注销，登出该应用的帐号，登入新的帐号。
			if(!TextUtils.isEmpty(App.mAccessToken))
			{
				App.getUserInfo();
			}
			else
			{
				Toast.makeText(App._activity, "get access_token failed!", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	public static void init(Activity activity)
	{
		// The stored activity is used by every no-argument lifecycle method, by the login and
		// switch intents, and by the toasts.
		_activity = activity;
		_handler = new Handler(activity.getMainLooper());
	}
	
	public static void onCreate(Activity activity)
	{
		// Registers mSDKCallback. Its 2091 branch posts to _handler, so init must already have
		// run.
		Matrix.setActivity(activity, mSDKCallback, false);
	}
	
	protected static void doSdkLogin(boolean isLandScape)
	{
		mIsInOffline = false;
		// The intent carries function_code 257, and the result arrives in mLoginCallback.
		Intent intent = getLoginIntent(isLandScape);
		Matrix.execute(_activity, intent, mLoginCallback);
	}
	
	private static Intent getLoginIntent(boolean isLandScape)
	{
		Intent intent = new Intent(_activity, ContainerActivity.class);
		intent.putExtra("screen_orientation", isLandScape);
		intent.putExtra("function_code", 257);
		return intent;
	}
	
	protected static void doSdkSwitchAccount(boolean isLandScape)
	{
		Intent intent = getSwitchAccountIntent(isLandScape);
		// Uses Matrix.invokeActivity rather than execute, and sends function_code 258, the same
		// code on which mSDKCallback calls this method.
		Matrix.invokeActivity(_activity, intent, mAccountSwitchCallback);
	}
	
	protected static boolean isLandscape(Context context)
	{
		// A null context counts as portrait.
		return (context != null) && (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	}
	
	private static Intent getSwitchAccountIntent(boolean isLandScape)
	{
		Intent intent = new Intent(_activity, ContainerActivity.class);
		intent.putExtra("screen_orientation", isLandScape);
		intent.putExtra("function_code", 258);
		return intent;
	}
	
	private static void getUserInfo()
	{
		// Requests user info with the stored token and the app key. A null or invalid result only
		// shows a toast; a valid one is cached and reported as "enterServer".
		QihooUserInfoTask.newInstance().doRequest(_activity, mAccessToken, Matrix.getAppKey(_activity), new QihooUserInfoListener()
		{
			public void onGotUserInfo(QihooUserInfo userInfo)
			{
				Log.e(TAG, "onGotUserInfo " + userInfo);
				if((userInfo == null) || (!userInfo.isValid()))
				{
					Toast.makeText(_activity, "从应用服务器获取用户信息失败", Toast.LENGTH_LONG).show();
				}
				else
				{
					mQihooUserInfo = userInfo;
					App.doSdkGetUserInfoByCP("enterServer");
				}
			}
		});
	}
	
	private static boolean isCancelLogin(String data)
	{
		try
		{
			// An errno that is missing or equal to -1 counts as cancelled, and the raw data is
			// toasted. For example, {"errno":-1} returns true and {"errno":0} returns false. Text
			// that does not parse as JSON returns false, so callers go on to token parsing.
			JSONObject json = new JSONObject(data);
			int errorno = json.optInt("errno", -1);
			if(-1 == errorno)
			{
				Toast.makeText(_activity, data, Toast.LENGTH_LONG).show();
				return true;
			}
		}
		catch(Exception e)
		{
			
		}
		return false;
	}
	
	private static String parseAccessTokenFromLoginResult(String loginRes)
	{
		String token = null;
		try
		{
			// Returns data.access_token, or null when the text is not JSON or either key is
			// missing; the exception is only printed.
			JSONObject jsonRes = new JSONObject(loginRes);
			JSONObject dataJson = jsonRes.getJSONObject("data");
			token = dataJson.getString("access_token");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return token;
	}
	
	public static void onStart()
	{
		Matrix.onStart(_activity);
	}
	
	public static void onPause(Activity activity)
	{
		Matrix.onPause(activity);
	}
	
	public static void onResume(Activity activity)
	{
		Matrix.onResume(activity);
	}
	
	public static void onDestroy(Activity activity)
	{
		Matrix.destroy(activity);
	}
	
	public static void onDestroy()
	{
		// Uses the activity stored by init.
		onDestroy(_activity);
	}
	
	public static void onStop()
	{
		Matrix.onStop(_activity);
	}
	
	public static void onNewIntent(Intent intent)
	{
		Matrix.onNewIntent(_activity, intent);
	}
	
	public static void onRestart()
	{
		Matrix.onRestart(_activity);
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Matrix.onActivityResult(_activity, requestCode, resultCode, data);
	}
	
	public static void onExit(Activity activity, OnExitListener listener)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Opens the exit dialog with function_code 2050. Only a result whose which equals
				// 2 reports "exitServer" and calls onExitConfirm; any other value, or an
				// unparsable result, does nothing.
				Bundle b = new Bundle();
				b.putBoolean("screen_orientation", App.isLandscape(activity));
				b.putString("ui_background_pictrue", "");
				b.putInt("function_code", 2050);
				Intent intent = new Intent(activity, ContainerActivity.class);
				intent.putExtras(b);
				IDispatcherCallback callback = new IDispatcherCallback()
				{
					@Override
					public void onFinished(String data)
					{
						try
						{
							JSONObject jsonRes = new JSONObject(data);
							int which = jsonRes.optInt("which", -1);
							if(which == 2)
							{
								App.doSdkGetUserInfoByCP("exitServer");
								listener.onExitConfirm();
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				};
				Matrix.invokeActivity(activity, intent, callback);
			}
		});
	}
	
	private static String getUserId()
	{
		// Returns the device's ANDROID_ID, or an empty string if the lookup throws. The value is
		// sent as the role id in reported events.
		String androidId = "";
		try
		{
			androidId = Settings.Secure.getString(_activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		catch(Exception e)
		{
		}
		return androidId;
	}
	
	public static synchronized String getAppName(Context context)
	{
		String appName = null;
		try
		{
			// Resolves the app label resource from the package info. Any exception during the
			// lookup yields null.
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			int labelRes = packageInfo.applicationInfo.labelRes;
			appName = context.getResources().getString(labelRes);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return appName;
	}
	
	//上报数据
	protected static void doSdkGetUserInfoByCP(String type)
	{
		JSONArray balancelist = new JSONArray();
		JSONObject balancelist_1 = new JSONObject();
		JSONObject balancelist_2 = new JSONObject();
		JSONArray friendlist = new JSONArray();
		JSONObject friendlist_1 = new JSONObject();
		JSONObject friendlist_2 = new JSONObject();
		JSONArray ranklist = new JSONArray();
		JSONObject ranklist_1 = new JSONObject();
		JSONObject ranklist_2 = new JSONObject();
		try
		{
			balancelist_1.put("balanceid", "1");
			balancelist_1.put("balancename", "bname1");
			balancelist_1.put("balancenum", "200");
			balancelist_2.put("balanceid", "2");
			balancelist_2.put("balancename", "bname2");
			balancelist_2.put("balancenum", "300");
			balancelist.put(balancelist_1).put(balancelist_2);
			
			friendlist_1.put("roleid", "1");
			friendlist_1.put("intimacy", "0");
			friendlist_1.put("nexusid", "300");
			friendlist_1.put("nexusname", "情侣");
			friendlist_2.put("roleid", "2");
			friendlist_2.put("intimacy", "0");
			friendlist_2.put("nexusid", "600");
			friendlist_2.put("nexusname", "情侣");
			friendlist.put(friendlist_1).put(friendlist_2);
			
			ranklist_1.put("listid", "1");
			ranklist_1.put("listname", "listname1");
			ranklist_1.put("num", "num1");
			ranklist_1.put("coin", "coin1");
			ranklist_1.put("cost", "cost1");
			ranklist_2.put("listid", "2");
			ranklist_2.put("listname", "listname2");
			ranklist_2.put("num", "num2");
			ranklist_2.put("coin", "coin2");
			ranklist_2.put("cost", "cost2");
			ranklist.put(ranklist_1).put(ranklist_2);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		
		// Every field except type and roleid has a fixed value. type is "enterServer" after login
		// and "exitServer" after a confirmed exit.
		HashMap<String, String> statEventInfo = new HashMap<String, String>();
		statEventInfo.put("type", type);//事件类型
		statEventInfo.put("zoneid", "0");//游戏区服id
		statEventInfo.put("zonename", "无");//游戏区服名
		statEventInfo.put("roleid", getUserId());//游戏角色id
		statEventInfo.put("rolename", "无");//游戏角色名
		statEventInfo.put("professionid", "0");//玩家职业id
		statEventInfo.put("profession", "无");//玩家职业
		statEventInfo.put("gender", "无");//性别
		statEventInfo.put("professionroleid", "0");//分阵营id
		statEventInfo.put("professionrolename", "无");//分阵营名称
		statEventInfo.put("rolelevel", "0");//玩家等级
		statEventInfo.put("power", "0");//角色战力
		statEventInfo.put("vip", "0");//角色vip等级
		statEventInfo.put("balance", "0");//账号余额
		statEventInfo.put("partyid", "0");//帮派id
		statEventInfo.put("partyname", "无");//帮派名称
		statEventInfo.put("partyroleid", "0");//帮派阶位id
		statEventInfo.put("partyrolename", "无");//帮派阶位名称
		statEventInfo.put("friendlist", "无");//好友列表
		statEventInfo.put("ranking", "无");//排行榜
		Log.e(TAG, "statEventInfo " + statEventInfo.toString());
		// Reads _activity's application context, so this call needs init to have run first.
		Matrix.statEventInfo(_activity.getApplicationContext(), statEventInfo);
	}
}
