/*
 * Keeps, in static fields, the parsed myapp_info asset and a map of device and app properties that
 * buildRequestJson turns into request JSON. init must run first. It stores the application context
 * and fills both the config and the properties. The token, the saved ability and the saved plugins
 * all reach the myapp_sdk preferences through that stored context.
 */
package com.myapp.sdkproxy.facade;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cylaza.sdk.utils.Config;
import com.myapp.sdkproxy.ConfigItem;
import com.myapp.sdkproxy.PayPoint;
import com.myapp.sdkproxy.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The app's config (asset myapp/myapp_info), the device and app properties sent to the SDK
 * server, and what the online config leaves on the device.
 */
public class SdkConfig {

	public static final String CONFIG_ASSET = "myapp/myapp_info";
	private static final String PREFS = "myapp_sdk";

	/**
	 * A shared instance; its token needs init to have set appContext first.
	 */
	public static final Runtime runtime = new Runtime();

	private static Context appContext;
	private static Config instance;
	private static final Map<String, String> properties = new LinkedHashMap<String, String>();

	/** The token made once for this install and kept on the device. */
	public static class Runtime {
		public String getToken() {
			SharedPreferences prefs = prefs(appContext);
			// The token is made on the first call and saved, so later calls and later launches
			// return the same 32-character hex id. commit writes synchronously, so the token is on
			// disk before it is returned.
			String token = prefs.getString("token", null);
			if (token == null) {
				token = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString("token", token).commit();
			}
			return token;
		}
	}

	public static void init(Context context) {
		appContext = context.getApplicationContext();
		instance = new Config(readAsset(context, CONFIG_ASSET));
		// Both come from section ".", so a myapp_info without them puts null values into the map.
		properties.put("appid", instance.read(".", "appid"));
		properties.put("chid", instance.read(".", "chid"));
		// Empty defaults go in first, so these keys exist even when the telephony calls below
		// throw.
		properties.put("imsi", "");
		properties.put("imei", "");
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			properties.put("imsi", tm.getSubscriberId());
			properties.put("imei", tm.getImei());
		} catch (Exception e) {
			// without READ_PHONE_STATE these stay empty
		}
		properties.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		properties.put("package", context.getPackageName());
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// versionCode is stored as text, since the map holds only strings.
			properties.put("versionCode", String.valueOf(info.versionCode));
			properties.put("versionName", info.versionName);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	private static String readAsset(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Copies the asset in 1024-byte chunks until read reports the end of the stream.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			// Any failure, a missing asset included, gives an empty string, so Config is built
			// with only its empty "." section.
			Logger.error(e);
			return "";
		}
	}

	public static Config getInstance() {
		// Null until init has run.
		return instance;
	}

	public static Map<String, String> getProperties() {
		return properties;
	}

	public static String getProperty(String name) {
		return properties.get(name);
	}

	public static String getSdkConfig(String key) {
		// Returns null both before init and for a missing key.
		return instance != null ? instance.read(".", key) : null;
	}

	public static ConfigItem getConfigItem(String key) {
		String value = getSdkConfig(key);
		// Null when the key is absent, so an item always carries a non-null value.
		return value != null ? new ConfigItem(key, value) : null;
	}

	/** The pay point whose section in myapp_info is named by payId, or null when there is none. */
	public static PayPoint findPayPoint(String payId) {
		// A pay point is a whole section: for payId "1", section [1] with price=600 gives a
		// PayPoint priced 600 fen. A missing price gives 0. A non-numeric price makes
		// Integer.parseInt throw NumberFormatException.
		Map<String, String> section = instance != null ? instance.getSection(payId) : null;
		if (section == null) {
			return null;
		}
		String price = section.get("price");
		return new PayPoint(section.get("code"), section.get("name"),
				price != null ? Integer.parseInt(price) : 0, section.get("desc"));
	}

	public static JSONObject buildRequestJson() {
		// A new object is built on each call, so the fields a caller puts into it stay out of
		// properties.
		return new JSONObject(properties);
	}

	public static void saveAbility(String ability) {
		// commit blocks until the value is written, and appContext must already be set by init.
		prefs(appContext).edit().putString("ability", ability).commit();
	}

	public static void savePlugins(String plugins) {
		prefs(appContext).edit().putString("plugins", plugins).commit();
	}

	/** Entry key of the saved ability as text, or null when none is saved. */
	public static String readCachedValue(Context context, String key) {
		// A null context falls back to the one init stored.
		String ability = prefs(context != null ? context : appContext).getString("ability", null);
		if (ability == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(ability);
			// For the saved ability {"360":{}} and key "360", this returns "{}"; a nested value
			// comes back as its JSON text. An unparsable ability is logged and gives null.
			return json.has(key) ? json.get(key).toString() : null;
		} catch (Exception e) {
			Logger.error(e);
			return null;
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
