/*
 * Checks SdkFacade's other entry points against the running example app and stub server: online
 * config fetched at initialize and on checkUpdate, local config and pay point queries, pay and
 * event reports, the exchange-code dialog, and lifecycle calls passed on to analytics. Results are
 * read from three places: inits for init callbacks, seen for exchange-code outcomes, and the
 * events the stub server records.
 */
package com.myapp.sdkproxy.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.ak.torch.shell.TorchAd;
import com.myapp.sdkproxy.OnExcodeListener;
import com.myapp.sdkproxy.PayPoint;
import com.myapp.sdkproxy.util.Logger;
import com.tendcloud.tenddata.TalkingDataGA;

import java.net.ServerSocket;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SdkFacadeTest extends SdkTestBase {

	/**
	 * Records each exchange-code outcome in seen, with the JSON content or the failure message.
	 */
	private final OnExcodeListener excodeListener = new OnExcodeListener() {
		@Override
		public void onSuccess(JSONObject content) {
			seen.add("excode " + content);
		}

		@Override
		public void onFailure(String message) {
			seen.add("excode failure " + message);
		}

		@Override
		public void onCanceled() {
			seen.add("excode canceled");
		}
	};

	@Test
	public void startFetchesAndAppliesOnlineConfigThenInitsClient() throws Exception {
		assertEquals("torch-app-key", TorchAd.getAppKey());
		initialize(null);
		// The default online config leaves provider and pid at 360.
		assertEquals("[provider=360 pid=360]", inits.toString());
		assertEquals("360", SdkFacade.getFeeAbility());
		assertEquals("com.cylaza.qqbb.qihoo.MainActivity", awaitEvent("onInit").getString("activity"));
		assertEquals("qqbb", events("onInit").get(0).getString("appid"));
	}

	@Test
	public void programKeysOverrideLocalOnesAndFeeAbilityWinsForProvider() throws Exception {
		// pid 100000 from program replaces the local 360; provider stays 360 because fee ability
		// wins, yet isKpayChannel still reports true.
		initialize("{\"isDebug\":\"true\",\"program\":{\"pid\":\"100000\",\"provider\":\"kpay\"},"
				+ "\"ability\":{\"fee\":{\"ability\":\"360\"}}}");
		assertEquals("[provider=360 pid=100000]", inits.toString());
		assertTrue(SdkFacade.isKpayChannel());
		assertTrue(Logger.debugEnabled);
	}

	@Test
	public void checkUpdateFetchesAgainAndAnEmptyAnswerEmptiesThePlugins() throws Exception {
		// The plugins object from the online config is stored in the shared preferences file
		// myapp_sdk.
		initialize("{\"plugins\":{\"share\":{}}}");
		assertEquals("{\"share\":{}}", plugins());
		// Writes an empty config file, so the stub server answers with the Base64 of an empty
		// string.
		initialize("");
		SdkFacade.checkUpdate(activity, null);
		// Two initialize calls plus checkUpdate give three onInit events; checkUpdate also brings
		// a third init callback.
		await(() -> events("onInit").size() == 3);
		// The empty answer replaces the stored plugins with an empty object, and pid falls back to
		// the local 360.
		assertEquals("{}", plugins());
		assertEquals(3, inits.size());
		assertEquals("provider=360 pid=360", inits.get(2));
	}

	private String plugins() {
		return activity.getSharedPreferences("myapp_sdk", Context.MODE_PRIVATE).getString("plugins", null);
	}

	@Test
	public void configQueries() {
		// The "." section reads local config; an absent key gives null.
		assertEquals("360", SdkFacade.readConfig(".", "pid"));
		assertNull(SdkFacade.readConfig(".", "missing"));
		SdkFacade.putConfig("level", "7");
		assertEquals("7", SdkFacade.getSdkConfig(activity, "level"));
		assertEquals("7", SdkFacade.getConfigItem("level").getValue());
		assertNull(SdkFacade.getConfigItem("missing"));
		PayPoint point = SdkFacade.findPayPoint("2");
		// Pay id 2 maps to code 002 and price 1200; pay id 9 has no pay point.
		assertEquals("002 超值礼包 1200", point.getCode() + " " + point.getName() + " " + point.getPrice());
		assertNull(SdkFacade.findPayPoint("9"));
		assertFalse(SdkFacade.isKpayChannel());
		assertEquals("qqbb", SdkFacade.getAppid());
		SdkFacade.setChannel("c2");
		assertEquals("c2", SdkFacade.readChannelFromXml());
		assertEquals("com.cylaza.qqbb.qihoo", SdkFacade.getPackageName());
		assertEquals("1.0", SdkFacade.getVersionName());
		// Only the "R.type.name" form resolves; a bare name gives 0.
		assertNotEquals(0, SdkFacade.getResourceId(activity, "R.layout.excode_dialog"));
		assertEquals(0, SdkFacade.getResourceId(activity, "excode_dialog"));
		// The runtime token has 32 characters and is the same on the next call.
		String token = SdkFacade.getRuntimeToken();
		assertEquals(32, token.length());
		assertEquals(token, SdkFacade.getRuntimeToken());
		assertTrue(SdkFacade.isMusicEnabled(activity));
		assertFalse(SdkFacade.isDemoMode());
		// Uppercase Y turns demo mode on as lowercase y does elsewhere.
		SdkFacade.putConfig("demo", "Y");
		assertTrue(SdkFacade.isDemoMode());
	}

	@Test
	public void payReportsReachTheServer() throws Exception {
		// Pay id 5 becomes order code 005; success true is reported with result code 100000.
		SdkFacade.reportPayResult(activity, "5", "gold", 600, "d", "360", true, "ok");
		// With a null name the report carries provider kpay and an empty order object.
		SdkFacade.reportPay(activity, "1", null, 100099, "bad");
		await(() -> events("onPay").size() == 2);
		JSONObject result = events("onPay").get(0).getJSONObject("detail");
		assertEquals("005", new JSONObject(result.getString("order")).getString("code"));
		assertEquals("360 100000", result.getString("provider") + " " + result.getString("result_code"));
		JSONObject kpay = events("onPay").get(1).getJSONObject("detail");
		assertEquals("kpay 100099 {}", kpay.getString("provider") + " " + kpay.getString("result_code") + " "
				+ kpay.getString("order"));
	}

	@Test
	public void eventsAreSentOutsideDemoModeOnly() throws Exception {
		SdkFacade.putConfig("demo", "y");
		SdkFacade.trackEvent("hidden", Collections.<String, String>emptyMap());
		SdkFacade.putConfig("demo", "n");
		SdkFacade.trackEvent("level", Collections.singletonMap("n", "3"));
		// Hidden is checked only after level arrived, since both go over HTTP.
		assertEquals("3", awaitEvent("level").getString("n"));
		assertTrue(events("hidden").isEmpty());
	}

	@Test
	public void exchangeCodeIsRedeemedOnceAndShortCodesOnlyWarn() throws Exception {
		SdkFacade.showExcodeDialog(activity, excodeListener);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText input = dialog.findViewById(SdkFacade.getResourceId(activity, "R.id.excode"));
		input.setText("GIFT");
		confirm(dialog);
		// A four-character code is refused with a toast and nothing reaches the listener.
		assertEquals("请输入8位的兑换码", ShadowToast.getTextOfLatestToast());
		input.setText("GIFT2026");
		confirm(dialog);
		await(() -> seen.size() == 1);
		assertEquals("excode {\"gold\":1000}", seen.get(0));
		// The same code again: the stub server redeems each code once, so this gives the failure
		// message.
		confirm(dialog);
		await(() -> seen.size() == 2);
		assertEquals("excode failure 兑换码无效或已被使用", seen.get(1));
		// The right button cancels and dismisses the dialog; the listener is called synchronously.
		dialog.findViewById(SdkFacade.getResourceId(activity, "R.id.excode_alert_dialog_button_right")).performClick();
		assertEquals("excode canceled", seen.get(2));
		assertFalse(dialog.isShowing());
	}

	private void confirm(Dialog dialog) {
		dialog.findViewById(SdkFacade.getResourceId(activity, "R.id.excode_alert_dialog_button_left")).performClick();
	}

	@Test
	public void exchangeCodeWithNoServerGivesNetworkError() throws Exception {
		// Binding port 0 finds a free port; closing it leaves nothing listening there, so the
		// request cannot connect.
		ServerSocket socket = new ServerSocket(0);
		SdkFacade.putConfig("server", "http://127.0.0.1:" + socket.getLocalPort());
		socket.close();
		SdkFacade.exchangeExcode(activity, "GIFT2026", excodeListener);
		await(() -> seen.size() == 1);
		assertEquals("excode failure 网络错误", seen.get(0));
	}

	@Test
	public void lifecycleReachesAnalyticsAndOnActiveIsReported() throws Exception {
		SdkFacade.initTalkingData("td-app");
		controller.pause().stop().restart().start().resume();
		SdkFacade.onActive(activity);
		assertEquals("com.cylaza.qqbb.qihoo.MainActivity", awaitEvent("onActive").getString("activity"));
		// TalkingData is initialised with the app id given and channel 360.
		assertTrue(TalkingDataGA.calls.contains("init td-app 360"));
		assertTrue(TalkingDataGA.calls.contains("onPause MainActivity"));
		assertTrue(TalkingDataGA.calls.contains("onResume MainActivity"));
		// Drives the remaining lifecycle calls through to destroy; nothing is asserted on them.
		controller.newIntent(new Intent()).pause().stop().destroy();
	}
}
