package com.cylaza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.myapp.sdkproxy.OnPayListener;
import com.myapp.sdkproxy.facade.SdkFacade;
import com.myapp.sdkproxy.facade.SdkTestBase;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.tendcloud.tenddata.TalkingDataGA;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PayTest extends SdkTestBase {

	/**
	 * Records each outcome as one string in seen, so a test can compare the whole sequence at once
	 * through seen.toString().
	 */
	private final OnPayListener listener = new OnPayListener() {
		@Override
		public void onPaySuccess() {
			seen.add("success");
		}

		@Override
		public void onPayFailure(int errorCode, String errorMessage) {
			seen.add(errorCode + " " + errorMessage);
		}

		@Override
		public void onPayCanceled() {
			seen.add("canceled");
		}
	};

	/** Pays pay id 1 and returns the detail of the onPay event it reports. */
	private JSONObject pay(String answer) throws Exception {
		Matrix.setResult(1025, answer);
		// Counts earlier onPay events, so the new one is the event at index before.
		int before = events("onPay").size();
		SdkFacade.payWithFallback(activity, "1", listener);
		// The 360 answer comes on a later main-looper turn and the report travels over HTTP, so
		// the test polls.
		await(() -> events("onPay").size() > before);
		// Restores the default answer so a later pay in the same test is not answered with this
		// one.
		Matrix.setResult(1025, null);
		return events("onPay").get(before).getJSONObject("detail");
	}

	@Test
	public void livePayGoesThrough360AndIsReported() throws Exception {
		initialize(null);
		JSONObject unpaid = pay(null);
		// Default answer error_code 1 with message unpaid becomes result code 100099 and the
		// message "[1]unpaid".
		assertEquals("100099 [1]unpaid", unpaid.getString("result_code") + " " + unpaid.getString("result_msg"));
		assertEquals("360", unpaid.getString("provider"));
		assertEquals("001", new JSONObject(unpaid.getString("order")).getString("code"));
		// error_code -1 is reported as 100001 and reaches the listener as onPayCanceled, the
		// second entry checked next.
		assertEquals("100001", pay("{\"error_code\":-1}").getString("result_code"));
		assertEquals("[100099 [1]unpaid, canceled]", seen.toString());
	}

	@Test
	public void paidOrderIsRecordedByTalkingData() throws Exception {
		SdkFacade.initTalkingData("td-app");
		initialize(null);
		JSONObject paid = pay("{\"error_code\":0}");
		assertEquals("100000", paid.getString("result_code"));
		assertEquals("[success]", seen.toString());
		String id = new JSONObject(paid.getString("order")).getString("id");
		assertTrue(TalkingDataGA.calls.contains("onChargeRequest " + id + " 100金币 6.0 CNY 6.0 360"));
		assertTrue(TalkingDataGA.calls.contains("onChargeSuccess " + id));
	}

	@Test
	public void unknownPayIdFailsAndIsStillReported() throws Exception {
		SdkFacade.payWithFallback(activity, "9", listener);
		// Asserted straight after the call: pay id 9 has no pay point, so the failure is given
		// without waiting.
		assertEquals("[100099 非法计费请求！]", seen.toString());
		assertEquals("9", awaitEvent("onPay").getString("payId"));
	}

	@Test
	public void providerOtherThan360FailsAtOnce() {
		SdkFacade.putConfig("provider", "kpay");
		SdkFacade.payWithFallback(activity, "1", listener);
		assertEquals("[100099 [-1]暂未开通]", seen.toString());
	}

	@Test
	public void demoModeAsksForTheResult() throws Exception {
		initialize(null);
		SdkFacade.putConfig("demo", "y");
		SdkFacade.payWithFallback(activity, "2", listener);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SdkFacade.payWithFallback(activity, "2", listener);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(org.robolectric.Shadows.shadowOf(dialog).getMessage().toString().contains("超值礼包"));
		// The negative button gives onPayFailure(-1, "failed"); the test then polls until both
		// outcomes are in seen.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(() -> seen.size() == 2);
		assertEquals("[success, -1 failed]", seen.toString());
	}

	@Test
	public void payCheckFailsWhenNoPayIsPending() throws Exception {
		initialize(null);
		// SdkFacade.pay, unlike payWithFallback, finds no pending pay here and fails with "[-1]not
		// exist", still reported as 100099.
		SdkFacade.pay(activity, "1", listener);
		assertEquals("[100099 [-1]not exist]", seen.toString());
		assertEquals("100099", awaitEvent("onPay").getString("result_code"));
	}
}
