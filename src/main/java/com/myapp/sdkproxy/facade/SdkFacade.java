/*
 * Gives game code one static entry point for startup, activity lifecycle forwarding, payments,
 * ads, redeem codes and exit, and hands most of the work to a single ISdkClient installed through
 * setSdkClient. initialize stores the activity, the application context and a fresh session id,
 * then loads local configuration through initCore. fetchOnlineConfig then posts a Base64 JSON
 * request on a worker thread, merges the server reply into the "." config section, and calls
 * sdkClient.init on the UI thread. Payment calls build a PayOrder from the configured pay point,
 * pass it to the client, and record each outcome through reportPay and trackEvent. When the "demo"
 * config value is "y", ad, pay and exit calls show toasts or dialogs instead of reaching the
 * client, and trackEvent sends nothing.
 */
package com.myapp.sdkproxy.facade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.myapp.sdkproxy.AdPosition;
import com.myapp.sdkproxy.ConfigItem;
import com.myapp.sdkproxy.ISdkClient;
import com.myapp.sdkproxy.OnAdListener;
import com.myapp.sdkproxy.OnExcodeListener;
import com.myapp.sdkproxy.OnExitListener;
import com.myapp.sdkproxy.OnInitListener;
import com.myapp.sdkproxy.OnPayListener;
import com.myapp.sdkproxy.PayOrder;
import com.myapp.sdkproxy.PayPoint;
import com.myapp.sdkproxy.SdkProxy;
import com.myapp.sdkproxy.util.HttpConnection;
import com.myapp.sdkproxy.util.Logger;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

@SuppressWarnings("unused")
public class SdkFacade {

	/**
	 * Set by initialize and setActivity; getFee and getFeeAbility read cached values through this
	 * field, so they depend on one of those having run.
	 */
	protected static Activity currentActivity;

	/**
	 * Stored by initialize and called once by the worker thread in fetchOnlineConfig, either
	 * onInitSuccess or onInitFailure; null means the caller gets no init callback.
	 */
	protected static OnInitListener initListener;

	/**
	 * Guards initCore so SdkConfig.init and analytics setup happen once; pay, payWithFallback,
	 * reportPay and onCreate test it to initialize lazily. initialize itself does not test it, so
	 * a second initialize still replaces the session id and starts another config fetch.
	 */
	protected static boolean initialized = false;
	/**
	 * Bound to the main looper; handleMessage has no cases of its own and passes every message to
	 * the default Handler behaviour.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	/**
	 * The delegate that does the channel-specific work. Most forwarding methods skip the call when
	 * it is null. The reward-video methods, destroyInterstitialAd and the final UI step of
	 * fetchOnlineConfig call it without a null check, so a client must be set before those run.
	 */
	private static ISdkClient sdkClient;
	protected static Context appContext;

	/**
	 * Regenerated on each initialize: a random UUID with its four dashes removed, giving 32 hex
	 * characters. Every trackEvent passes it to EventReporter so events from one run can be
	 * grouped.
	 */
	protected static String sessionId;

	/**
	 * True whenever a non-empty string reaches setDebugFlag; initCore sets it from a config key
	 * when that key has a value.
	 */
	private static boolean debugFlag = false;

	/**
	 * Resolves a name written as "R.<type>.<name>" through Resources.getIdentifier in the app's
	 * own package. For example, "R.layout.excode_dialog" splits into ["R", "layout",
	 * "excode_dialog"] and looks up name excode_dialog of type layout. Any parts after the third
	 * are ignored. The method returns 0 when the prefix is not "R" or there are fewer than three
	 * parts, and getIdentifier also returns 0 for an unknown name.
	 */
	public static int getResourceId(Context context, String resname) {
		String[] parts = resname.split("\\.");
		if (parts.length >= 3 && parts[0].equals("R")) {
			return context.getResources().getIdentifier(parts[2], parts[1],
					context.getPackageName());
		}
		return 0;
	}

	public static String getSdkConfig(Activity activity, String key) {
		return SdkConfig.getSdkConfig(key);
	}

	public static String readConfig(String section, String key) {
		
		// Returns "" until SdkConfig has an instance, so checks such as isDemoMode and the debug
		// test in initialize read as false before configuration is loaded.
		return SdkConfig.getInstance() != null ? SdkConfig.getInstance().read(section, key) : "";
	}

	/**
	 * Forwards to the client's onDestroy and does nothing when no client is set.
	 */
	public static void destroy() {
		if (debugFlag) {
		}
		if (sdkClient != null) {
			sdkClient.onDestroy();
		}
	}

	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (sdkClient != null) {
			sdkClient.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static void initialize(Activity activity) {
		// Null appid and channel leave the stored values untouched, and a null listener means no
		// init callback.
		initialize(activity, null, null);
	}

	public static void initialize(Activity activity, String appid, String channel) {
		initialize(activity, appid, channel, null);
	}

	/**
	 * Order matters here. State is stored first, then local config is loaded, then the explicit
	 * appid and channel override the stored properties, and only then does the online fetch start.
	 */
	public static void initialize(Activity activity, String appid, String channel, OnInitListener onInitListener) {

		// From Android 6.0 (API 23) READ_PHONE_STATE is a runtime permission. The request is
		// asynchronous, so initialization continues without waiting for the user's answer. 55433
		// is the request code that comes back to the activity's onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(activity,
					android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(activity, new String[] { android.Manifest.permission.READ_PHONE_STATE },
						55433);
			}
		}

		currentActivity = activity;
		appContext = activity.getApplicationContext();
		sessionId = UUID.randomUUID().toString().replace("-", "");
		initListener = onInitListener;
		// TalkingData is started inside initCore with the channel already in SdkConfig, before the
		// channel argument below is stored. initCore does nothing on any later call.
		initCore(activity.getApplicationContext());

		if (!TextUtils.isEmpty(appid)) {
			setAppid(appid);
		}

		if (!TextUtils.isEmpty(channel)) {
			setChannel(channel);
		}

		// Can only switch Logger debugging on; nothing in this method switches it off.
		if ("true".equals(SdkFacade.readConfig(".", "debug"))) {
			setDebugMode(true);
		}

		// Returns at once. The init result arrives later through initListener, from a background
		// thread.
		fetchOnlineConfig(activity);

	}

	/**
	 * Runs its body only while initialized is false. It loads SdkConfig first, because every
	 * readConfig below depends on it, and then starts TalkingData when an app id is configured. An
	 * exception from TalkingData or setDebugFlag is logged and setup continues, and initialized
	 * becomes true either way.
	 */
	public static void initCore(Context context) {
		if (!initialized) {
			appContext = context;
			SdkConfig.init(context);
			if (!TextUtils.isEmpty(readConfig(".", "bugly.appid"))) {
			}
			if (!TextUtils.isEmpty(readConfig(".", "talkingdata.appid"))) {
				try {
					initTalkingData(readConfig(".", "talkingdata.appid"));
				} catch (Exception e) {
					Logger.error(e);
				}
			}
			if (!TextUtils.isEmpty(readConfig(".", "umeng.appkey"))) {
				try {
					setDebugFlag(SdkFacade.readConfig(".", "umeng.appkey"));
				} catch (Exception e) {
					Logger.error(e);
				}
			}
			initialized = true;
		}
	}

	/**
	 * An empty id turns TalkingData tracking off. Otherwise TalkingData is initialized with the
	 * application context and current channel, and the account is keyed by TalkingData's device
	 * id: type ANONYMOUS when the stored imsi is empty, REGISTERED otherwise. talkingDataEnabled
	 * is set only after these calls return, so an exception leaves it false.
	 */
	public static void initTalkingData(String talkingdata_appid) {
		if (TextUtils.isEmpty(talkingdata_appid)) {
			talkingDataEnabled = false;
		} else {
			TalkingDataGA.setVerboseLogDisabled();
			TalkingDataGA.init(SdkFacade.appContext,
					talkingdata_appid,
					SdkFacade.getChannel());
			
			TDGAAccount.setAccount(TalkingDataGA.getDeviceId(SdkFacade.appContext))
					.setAccountType(TextUtils.isEmpty(getImsi())
							? TDGAAccount.AccountType.ANONYMOUS
									: TDGAAccount.AccountType.REGISTERED);
			talkingDataEnabled = true;
		}
	}

	public static boolean isTalkingDataEnabled() {
		return talkingDataEnabled;
	}

	/**
	 * Gates every TalkingData call in the lifecycle and payment methods; a failed or skipped
	 * initTalkingData keeps those calls from running.
	 */
	private static boolean talkingDataEnabled = false;

	/**
	 * Writes into the "." section that readConfig(".", key) reads, which is how fetchOnlineConfig
	 * makes server values visible to getProvider, isDemoMode and the rest. Values are dropped
	 * silently if SdkConfig has no instance yet.
	 */
	public static void putConfig(String key, String value) {
		if(SdkConfig.getInstance() != null){
			SdkConfig.getInstance().getSection(".").put(key, value);
		}
	}

	/**
	 * Initializes lazily, resolves the provider and pay point, and asks the client's check_pay to
	 * handle the order. Each client outcome goes to the caller and is also reported: cancel as
	 * 100001, success as 100000, and failure as 100099 with the client's code folded into the
	 * text. For example, client error 3 with "timeout" reaches the caller as onPayFailure(100099,
	 * "[3]timeout"). Without a client, no callback fires at all.
	 */
	public static void pay(final Activity activity, final String payId, final OnPayListener callback) {
		if (!initialized) {
			initialize(activity);
		}
		final String provider = SdkFacade.getProvider(activity);
		PayPoint point = findPayPoint(payId);
		final PayOrder order = point != null
				? new PayOrder(point.getCode(), point.getName(),
						point.getPrice(),
						point.getDesc(), "")
						: null;

				// Rejects a missing provider or an unknown pay id. order may be null here, in
				// which case reportPay sends "{}" as the order field.
				if (provider == null || order == null) {
					callback.onPayFailure(100099, "非法计费请求！");
					reportPay(appContext, payId, order, provider, 100099, "非法计费请求！");
					return;
				}

				if (sdkClient != null) {
					sdkClient.check_pay(activity, payId, order, new OnPayListener() {

						@Override
						public void onPayCanceled() {
							callback.onPayCanceled();
							reportPay(activity, payId, order, provider, 100001, "用户取消");
						}

						@Override
						public void onPayFailure(int errorCode, String errorMessage) {
							callback.onPayFailure(100099, "[" + errorCode + "]" + errorMessage);
							reportPay(activity, payId, order, provider, 100099,
									"[" + errorCode + "]" + errorMessage);
						}

						@Override
						public void onPaySuccess() {
							callback.onPaySuccess();

							reportPay(activity, payId, order, provider, 100000, "支付成功");
							// Marks the TalkingData charge as complete, keyed by the same order id
							// as the charge request.
							if (talkingDataEnabled) {
								TDGAVirtualCurrency.onChargeSuccess(order.getId());
							}

						}
					});
				}

	}

	/**
	 * Records a payment made outside pay(): success maps to result code 100000, anything else to
	 * 100099. The order carries the padded code, while the payId field keeps the value as passed.
	 */
	public static void reportPayResult(Activity activity, String payId, String payName, int price, String payDesc,
			String provider, boolean success, String message) {
		// pay point codes are zero-padded to at least three digits
		String code = payId;
		// For example, "7" goes through the loop twice and becomes "007", while "1234" is left
		// unchanged.
		while (code.length() < 3) {
			code = "0" + code;
		}
		int resultCode = success ? 100000 : 100099;
		reportPay(activity, payId, new PayOrder(code, payName, price, payDesc, ""), provider, resultCode, message);
	}

	/**
	 * Fills in provider "100000", which the six-argument form reports as the built-in provider.
	 */
	public static void reportPay(Context context, String payId, PayOrder order, int rcode, String rmsg) {
		reportPay(context, payId, order, "100000", rcode, rmsg);
	}

	/**
	 * Builds the "onPay" event in a fixed key order (payId, order, provider, result_code,
	 * result_msg); LinkedHashMap keeps insertion order. It calls initCore first so it also works
	 * before initialize, but trackEvent still needs appContext, which initCore sets.
	 */
	public static void reportPay(Context context, String payId, PayOrder order, final String provider, final int rcode,
			final String rmsg) {
		if (!initialized) {
			SdkFacade.initCore(context);
		}

		Map<String, String> payEventMap = new LinkedHashMap<String, String>();
		payEventMap.put("payId", payId);
		JSONObject content = new JSONObject();
		if (order != null) {
			// If a getter throws partway through, the fields already added stay in the JSON and
			// the event is still sent.
			try {
				content.put("id", order.getId());
				content.put("code", order.getCode());
				content.put("name", order.getName());
				content.put("amount", String.valueOf(order.getAmount()));
				content.put("desc", order.getDesc());
			} catch (Exception ex) {
				Logger.error(ex);
			}
		}

		payEventMap.put("order", content.toString());
		// provider "100000" is reported as the built-in kpay provider
		payEventMap.put("provider", "100000".equals(provider) ? "kpay" : provider);
		// Sent as a string, for example 100001 becomes "100001".
		payEventMap.put("result_code", rcode + "");
		payEventMap.put("result_msg", rmsg);
		trackEvent("onPay", payEventMap);
	}

	public static void setAppid(String appid) {
		// Stored in SdkConfig's property map, not in a config section, so readConfig does not see
		// it; getAppid reads the same "appid" key back.
		SdkConfig.getProperties().put("appid", appid);
	}

	public static String getAppid() {
		return SdkConfig.getProperty("appid");
	}

	public static void setChannel(String channel) {
		// Uses the "chid" property key, which getChannel and readChannelFromXml read.
		SdkConfig.getProperties().put("chid", channel);
	}

	public static String getChannel() {
		return SdkConfig.getProperty("chid");
	}

	public static String getImsi() {
		// Reads a device property kept by SdkConfig; initTalkingData uses an empty value here to
		// mark the account anonymous.
		return SdkConfig.getProperty("imsi");
	}

	public static String getImei() {
		return SdkConfig.getProperty("imei");
	}

	public static String getAndroidId() {
		return SdkConfig.getProperty("android_id");
	}

	public static String getVersionCode() {
		return SdkConfig.getProperty("versionCode");
	}

	public static String getVersionName() {
		return SdkConfig.getProperty("versionName");
	}

	public static String getPackageName() {
		return SdkConfig.getProperty("package");
	}

	public static String getProvider(Activity activity) {
		// Reads "provider" from the "." section, which fetchOnlineConfig overwrites with the fee
		// ability from the server reply.
		return readConfig(".", "provider");
	}

	public static String getPid() {
		return readConfig(".", "pid");
	}

	public static String getFee(Activity activity) {
		// Reads the cached value through currentActivity, so initialize or setActivity must have
		// run first.
		return SdkConfig.readCachedValue(currentActivity, "fee");
	}

	public static void setDebugMode(boolean debug) {
		// Changes a global Logger flag, so it affects logging across the whole process.
		Logger.debugEnabled = debug;

	}

	/**
	 * Any non-empty string sets the flag; null or "" clears it.
	 */
	public static void setDebugFlag(String value) {
		if (TextUtils.isEmpty(value)) {
			debugFlag = false;
		} else {

			debugFlag = true;
		}
	}

	/**
	 * Builds the redeem-code dialog on the UI thread. Its layout and views are looked up by name
	 * through getResourceId, so the host app must ship those resources; a missing one resolves to
	 * 0. Back and outside touches are disabled, so the user has to pick a button. Confirm leaves
	 * the dialog open while the code is checked.
	 */
	public static void showExcodeDialog(final Activity activity, final OnExcodeListener listener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Dialog dialog = new Dialog(activity);
				// Android requires window features to be requested before content is set, so this
				// call has to come before setContentView.
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.setContentView(getResourceId(activity, "R.layout.excode_dialog"));

				Button confirmButton = dialog
						.findViewById(getResourceId(activity, "R.id.excode_alert_dialog_button_left"));
				Button cancelButton = dialog
						.findViewById(getResourceId(activity, "R.id.excode_alert_dialog_button_right"));

				confirmButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String excode = ((EditText) dialog.findViewById(getResourceId(activity, "R.id.excode")))
								.getText().toString();
						// Accepts exactly eight characters: "12345678" goes on to the server,
						// while "1234567" only shows a toast.
						if (excode == null || excode.length() != 8) {
							Toast.makeText(activity, "请输入8位的兑换码", Toast.LENGTH_SHORT).show();
						} else {
							exchangeExcode(activity, excode, listener);
						}
					}
				});

				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener is told first, then the dialog closes.
						listener.onCanceled();
						dialog.dismiss();
					}
				});

				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		});
	}

	/**
	 * Shows a non-cancelable progress dialog on the UI thread, then does the request on a new
	 * thread, because Android does not allow network access on the main thread. Every listener
	 * callback runs on that worker thread, so a listener that updates views must switch threads
	 * itself.
	 */
	public static void exchangeExcode(final Activity activity, final String excodeCode, final OnExcodeListener listener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final ProgressDialog dialog = new ProgressDialog(activity);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMessage("验证兑换码，请稍候......");
				dialog.show();

				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							HttpConnection connection = new HttpConnection(activity);
							// Sends protocol v=2, the app and device identifiers, and the code
							// URL-encoded as UTF-8 so characters such as "&" cannot break the
							// query.
							String url = ServerConfig.getExcodeUrl() + "?v=2&appid=" + SdkProxy.getAppid()
									+ "&chid=" + SdkProxy.getChannel() + "&imsi=" + SdkProxy.getImsi()
									+ "&imei=" + SdkProxy.getImei() + "&android_id=" + SdkProxy.getAndroidId()
									+ "&excode=" + URLEncoder.encode(excodeCode, "UTF-8");
							byte[] data = connection.get(url);
							// Dismissed before the reply is parsed, so the dialog is closed
							// whichever outcome follows.
							if (dialog.isShowing()) {
								dialog.dismiss();
							}

							// A body starting with "{" is treated as JSON: code "200" passes the
							// "content" object to onSuccess, any other code passes "msg" to
							// onFailure, and a missing code or parse error gives a generic
							// failure. Any other body is plain text: "ok" in any case, such as
							// "OK", calls onSuccess(null), and anything else becomes the failure
							// message.
							String result = new String(data);
							if (result.startsWith("{")) {
								try {
									JSONObject jsonData = new JSONObject(result);
									if (!jsonData.isNull("code")) {
										if (jsonData.getString("code").equals("200")) {
											listener.onSuccess(jsonData.getJSONObject("content"));
										} else {
											listener.onFailure(jsonData.getString("msg"));
										}
									} else {
										listener.onFailure("接口异常，暂时无法兑换");
									}
								} catch (Exception e) {
									e.printStackTrace();
									listener.onFailure("接口异常，暂时无法兑换");
								}
							} else {
								if (result.equalsIgnoreCase("ok")) {
									listener.onSuccess(null);
								} else {
									listener.onFailure(result);
								}
							}

						} catch (Exception e) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							Logger.error(e);
							e.printStackTrace();
							listener.onFailure("网络错误");
						}
					}
				}).start();
			}
		});
	}

	/**
	 * Starts with the stored channel as the default, then scans mmiap.xml from the class path and
	 * takes the text of each <channel> start tag, so the last one wins. A missing file or parse
	 * error is logged and the default is returned. The result is not written back to
	 * configuration.
	 */
	public static String readChannelFromXml() {

		String channel = getChannel();
		XmlPullParser xmlPullParser;
		int eventType;
		String tagName;
		try (InputStream input = appContext.getClassLoader().getResourceAsStream("mmiap.xml")) {
			xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(input, "UTF-8");
			eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xmlPullParser.getName();
					if ("channel".equals(tagName)) {
						channel = xmlPullParser.nextText();
					}
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			Logger.error(e);
		}

		return channel;
	}

	/**
	 * Initializes lazily when the host skipped initialize, then forwards to the client.
	 */
	public static void onCreate(Activity activity) {
		if (!initialized) {
			initialize(activity);
		}
		if (debugFlag) {
		}
		if (sdkClient != null) {
			sdkClient.onCreate(activity);
		}
	}

	public static void onRestart() {

		if (sdkClient != null) {
			sdkClient.onRestart();
		}
	}

	public static void onActive(Activity activity) {
		// Reported before forwarding, with the provider and the activity class name.
		reportActivityEvent("onActive", activity);
		if (sdkClient != null) {
			sdkClient.onActive(activity);
		}
	}

	public static void onStop() {

		if (sdkClient != null) {
			sdkClient.onStop();
		}
	}

	public static void onResume(Activity activity) {
		// TalkingData session tracking needs onResume and onPause in pairs, and both are gated by
		// the same flag.
		if (talkingDataEnabled) {
			TalkingDataGA.onResume(activity);
		}
		if (sdkClient != null) {
			sdkClient.onResume(activity);
		}
	}

	public static void onPause(Activity activity) {
		if (talkingDataEnabled) {
			TalkingDataGA.onPause(activity);
		}
		if (sdkClient != null) {
			sdkClient.onPause(activity);
		}
	}

	/**
	 * Validates like pay, then branches on demo mode. In demo mode, a test dialog shows the name,
	 * amount and description, and its buttons call the callback directly, with -1 "failed" or
	 * success; nothing is reported. Otherwise a TalkingData charge request is logged and the order
	 * goes to the client's pay, with outcomes mapped and reported as in pay. Exceptions thrown
	 * while this method runs become failure 100099.
	 */
	public static void payWithFallback(final Activity activity, final String payId, final OnPayListener callback) {
		if (!initialized) {
			initialize(activity);
		}
		final String provider = SdkFacade.getProvider(activity);
		PayPoint point = findPayPoint(payId);
		final PayOrder order = point != null
				? new PayOrder(point.getCode(), point.getName(),
						point.getPrice(),
						point.getDesc(), "")
						: null;

				if (provider == null || order == null) {
					callback.onPayFailure(100099, "非法计费请求！");
					reportPay(appContext, payId, order, provider, 100099, "非法计费请求！");
					return;
				}

				try {
					if (isDemoMode()) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								builder.setTitle("测试");
								builder.setMessage("商品：" + order.getName() + "\n价格：" + order.getAmount() + "\n说明："
										+ order.getDesc() + "\n\n测试中，不实际支付，请直接选择结果？");
								builder.setNegativeButton("失败", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										callback.onPayFailure(-1, "failed");
									}
								});
								builder.setPositiveButton("成功", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										callback.onPaySuccess();
									}
								});
								builder.show();
							}
						});
					} else {
						if (talkingDataEnabled) {
							// Order amounts are divided by 100 and tagged CNY, so an amount of 600
							// is logged as 6.0 for both the price and the virtual currency value.
							TDGAVirtualCurrency.onChargeRequest(order.getId(), order.getName(),
									order.getAmount() / 100.0, "CNY", order.getAmount() / 100.0, provider);
						}

						if (sdkClient != null) {
							sdkClient.pay(activity, payId, order, new OnPayListener() {
								@Override
								public void onPayCanceled() {
									callback.onPayCanceled();
									reportPay(activity, payId, order, provider, 100001, "用户取消");
								}

								@Override
								public void onPayFailure(int errorCode, String errorMessage) {
									callback.onPayFailure(100099, "[" + errorCode + "]" + errorMessage);
									reportPay(activity, payId, order, provider, 100099,
											"[" + errorCode + "]" + errorMessage);
								}

								@Override
								public void onPaySuccess() {
									callback.onPaySuccess();
									reportPay(activity, payId, order, provider, 100000, "支付成功");

									if (talkingDataEnabled) {
										TDGAVirtualCurrency.onChargeSuccess(order.getId());
									}
								}
							});
						}
					}
				} catch (Exception ex) {
					Logger.error(ex);
					callback.onPayFailure(100099, "支付接口异常!");
					reportPay(appContext, payId, order, provider, 100099, "支付接口异常");
				}

	}

	/**
	 * In demo mode only a toast appears and adListener is never called. Exceptions from the client
	 * are logged and not passed on.
	 */
	public static void loadBannerAd(final Activity activity, AdPosition position, OnAdListener adListener) {
		try {
			if (isDemoMode()) {
				showToast(activity, "加载横幅", Toast.LENGTH_SHORT);
			} else {
				if (sdkClient != null) {
					sdkClient.loadBannerAd(activity, position, adListener);
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	public static boolean isBannerAdLoaded(Activity activity) {
		// Demo mode answers true, so game code that checks before showing goes on to the show
		// call, which also just toasts.
		if (isDemoMode()) {
			showToast(activity, "检查横幅", Toast.LENGTH_SHORT);
			return true;
		} else {
			return sdkClient != null ? sdkClient.isBannerAdLoaded(activity) : false;
		}
	}

	public static void showBannerAd(final Activity activity) {
		if (isDemoMode()) {
			showToast(activity, "显示横幅", Toast.LENGTH_SHORT);
		} else {
			if (sdkClient != null) {
				sdkClient.showBannerAd(activity);
			}
		}
	}

	public static void hideBannerAd(final Activity activity) {
		if (isDemoMode()) {
			showToast(activity, "隐藏横幅", Toast.LENGTH_SHORT);
		} else {
			if (sdkClient != null) {
				sdkClient.hideBannerAd(activity);
			}
		}
	}

	public static void destroyBannerAd(final Activity activity) {
		if (isDemoMode()) {
			showToast(activity, "销毁横幅", Toast.LENGTH_SHORT);
		} else {
			if (sdkClient != null) {
				sdkClient.destroyBannerAd(activity);
			}
		}
	}

	public static void loadInterstitialAd(final Activity activity, OnAdListener adListener) {
		if (isDemoMode()) {
			showToast(activity, "加载插屏", Toast.LENGTH_SHORT);
		} else {
			if (sdkClient != null) {
				sdkClient.loadInterstitialAd(activity, adListener);
			}
		}
	}

	public static boolean isInterstitialAdLoaded(Activity activity) {
		// As with banners, demo mode reports the interstitial as loaded.
		if (isDemoMode()) {
			showToast(activity, "检查插屏", Toast.LENGTH_SHORT);
			return true;
		} else {
			return sdkClient != null ? sdkClient.isInterstitialAdLoaded(activity) : false;
		}
	}

	public static void showInterstitialAd(final Activity activity) {
		if (isDemoMode()) {
			showToast(activity, "显示插屏", Toast.LENGTH_SHORT);
		} else {
			if (sdkClient != null) {
				sdkClient.showInterstitialAd(activity);
			}
		}
	}

	public static void destroyInterstitialAd(final Activity activity) {
		if (isDemoMode()) {
			showToast(activity, "销毁插屏", Toast.LENGTH_SHORT);
		} else {
			sdkClient.destroyInterstitialAd(activity);
		}
	}

	public static void loadRewardVideoAd(Activity activity, OnAdListener adListener) {
		if (isDemoMode()) {
			showToast(activity, "加载视频", Toast.LENGTH_SHORT);
		} else {
			sdkClient.loadRewardVideoAd(activity, adListener);
		}
	}

	public static boolean isRewardVideoAdLoaded(Activity activity) {
		// Demo mode reports the video as loaded; otherwise the answer comes straight from the
		// client.
		if (isDemoMode()) {
			showToast(activity, "检查视频", Toast.LENGTH_SHORT);
			return true;
		} else {
			return sdkClient.isRewardVideoAdLoaded(activity);
		}
	}

	public static void showRewardVideoAd(final Activity activity) {
		if (isDemoMode()) {
			showToast(activity, "显示视频", Toast.LENGTH_SHORT);
		} else {
			sdkClient.showRewardVideoAd(activity);
		}
	}

	public static void destroyRewardVideoAd(Activity activity) {
		if (isDemoMode()) {
			showToast(activity, "销毁视频", Toast.LENGTH_SHORT);
		} else {
			sdkClient.destroyRewardVideoAd(activity);
		}
	}

	public static void onNewIntent(Intent intent) {
		if (sdkClient != null) {
			sdkClient.onNewIntent(intent);
		}
	}

	/**
	 * The request JSON is Base64-encoded with NO_WRAP so the body has no line breaks, and the
	 * reply is Base64-decoded before parsing. The success or failure callback goes to
	 * initListener. Whatever the outcome, the UI thread then runs sdkClient.init and reports
	 * "onInit", so the client always starts after the merge has been tried.
	 */
	public static void fetchOnlineConfig(final Activity activity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = SdkConfig.buildRequestJson();
					Logger.log("updateOnlineConfig", "post:" + json.toString());

					HttpConnection connection = new HttpConnection(activity);
					String body = Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
					String url = ServerConfig.getConfigUrl();
					byte[] data = connection.post(body, url);
					if (data != null && data.length > 0) {
						JSONObject config = new JSONObject(new String(Base64.decode(data, Base64.DEFAULT)));
						Logger.log("updateOnlineConfig", "config: " + config.toString());

						// the server can mark the app signature as invalid, which terminates the process
						JSONObject sign = config.optJSONObject("sign");
						if (sign != null) {
							String valid = sign.optString("valid", "");
							if ("false".equalsIgnoreCase(valid)) {
								android.os.Process.killProcess(android.os.Process.myPid());
								System.exit(0);
							}
						}
						// Like the local debug key, this can only switch debug logging on.
						if ("true".equals(config.optString("isDebug"))) {
							setDebugMode(true);
						}

						// Each key overwrites the local "." value. For example,
						// {"program":{"demo":"y"}} turns on demo mode for every later call.
						JSONObject program = config.optJSONObject("program");
						if (program != null) {
							Iterator<String> keys = program.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								putConfig(key, program.optString(key));
							}
						}

						JSONObject ability = config.optJSONObject("ability");
						// {"ability":{"fee":{"ability":"x"}}} makes getProvider return "x". A
						// "fee" entry that is not an object throws, and the whole fetch ends in
						// onInitFailure.
						if (ability != null && ability.has("fee")) {
							putConfig("provider", ability.getJSONObject("fee").optString("ability", ""));
						}

						if (ability != null) {
							SdkConfig.saveAbility(ability.toString());
						}
						// An absent plugins object is saved as "{}", so plugins stored by an
						// earlier fetch are replaced.
						JSONObject plugins = config.optJSONObject("plugins");
						if (plugins != null) {
							SdkConfig.savePlugins(plugins.toString());
						} else {
							SdkConfig.savePlugins(new JSONObject().toString());
						}

					} else {
						// An empty or null reply also clears the saved plugins, and is still
						// reported as success below.
						SdkConfig.savePlugins(new JSONObject().toString());
					}

					if (initListener != null) {
						initListener.onInitSuccess();
					}
				} catch (Exception e) {
					Logger.error(e);
					if (initListener != null) {
						initListener.onInitFailure(-1, e.getMessage());
					}
				}

				// Placed after the try/catch so the client is initialized even when the fetch
				// failed.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SdkFacade.sdkClient.init(activity);
						reportActivityEvent("onInit", activity);
					}
				});
			}

		}).start();
	}

	/**
	 * The provider is always included; the activity class name is left out when activity is null.
	 */
	private static void reportActivityEvent(String eventId, Activity activity) {
		Map<String, String> evtMap = new LinkedHashMap<String, String>();
		evtMap.put("provider", getProvider(activity));
		if (activity != null) {
			evtMap.put("activity", activity.getClass().getName());
		}
		trackEvent(eventId, evtMap);
	}

	public static PayPoint findPayPoint(String payId) {
		// Returns null for an unknown id, which both pay paths treat as an illegal request.
		return SdkConfig.findPayPoint(payId);
	}

	public static boolean isKpayChannel() {
		// True only when the configured pid is exactly "100000".
		return SdkFacade.getPid() != null && SdkFacade.getPid().equals("100000");
	}

	public static String getDefaultString() {
		return "";
	}

	/**
	 * Returns the "ability" field of the cached fee JSON, or "" when the field is absent. For
	 * example, {"ability":"x"} gives "x". The method returns null when nothing is cached or the
	 * JSON cannot be parsed.
	 */
	public static String getFeeAbility() {
		try {
			String fee = SdkConfig.readCachedValue(currentActivity, "fee");
			if (fee != null && fee.length() > 0) {
				JSONObject feeJson = new JSONObject(fee);
				return feeJson.optString("ability", "");
			}
		} catch (Exception ex) {
			Logger.error(ex);
		}
		return null;
	}

	/**
	 * Always logs the event name, but sends only outside demo mode. It uses appContext, so
	 * initCore or initialize must have run first.
	 */
	public static void trackEvent(String event, Map<String, String> detail) {
		Logger.log("onEvent " + event);
		if (!isDemoMode()) {
			EventReporter.report(appContext.getApplicationContext(), sessionId, event, detail);
		}
	}

	public static void showToast(final Activity activity, final String text, final int duration) {
		// Posts to the UI thread, so it can be called from worker threads such as the ones in this
		// class.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, duration).show();
			}
		});
	}

	public static boolean isDemoMode() {

		// Only "y" or "Y" counts; "yes" does not. Before configuration loads, readConfig returns
		// "", so this is false.
		return "y".equalsIgnoreCase(SdkFacade.readConfig(".", "demo"));
	}

	public static void setActivity(Activity activity) {
		currentActivity = activity;
	}

	/**
	 * With no client, music is reported as enabled.
	 */
	public static boolean isMusicEnabled(Activity activity) {
		if (sdkClient != null) {
			return sdkClient.isMusicEnable(activity);
		}
		return true;
	}

	public static void setSdkClient(ISdkClient client) {
		sdkClient = client;
	}

	public static String getRuntimeToken() {
		return SdkConfig.runtime.getToken();
	}

	public static ConfigItem getConfigItem(String key) {
		return SdkConfig.getConfigItem(key);
	}

	public static void onMoreGame(Activity activity) {
		if (sdkClient != null) {
			sdkClient.onMoreGame(activity);
		}
	}

	public static void exit(final Activity activity, final OnExitListener listener) {
		// In demo mode a confirm dialog drives the listener. Otherwise the client's onExit
		// decides, and without a client the listener is never called. Exceptions are logged.
		try {
			if (isDemoMode()) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle("提示");
						builder.setMessage("是否退出游戏？");
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								listener.onExitCancel();
							}
						});
						builder.setPositiveButton("是的", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								listener.onExitConfirm();
							}
						});
						builder.show();
					}
				});
			} else {
				if (sdkClient != null) {
					sdkClient.onExit(activity, listener);
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Re-runs the online config fetch, so its side effects repeat: server values are merged again,
	 * initListener from the last initialize fires again, and sdkClient.init runs again.
	 */
	public static void checkUpdate(Activity activity, final SdkProxy.OnUpdateOnlineListener listener) {

		fetchOnlineConfig(activity);
	}
}
