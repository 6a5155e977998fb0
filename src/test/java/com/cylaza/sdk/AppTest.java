/*
 * Robolectric tests for the 360 login, account switch and exit flows, driven through the Matrix
 * class used by the tests. Each test primes Matrix.setResult for a code and resets it to null at
 * the end, so a scripted result does not leak into the next test. Reports are checked through the
 * type of the last entry in Matrix.stats.
 */
package com.cylaza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.myapp.sdkproxy.OnExitListener;
import com.myapp.sdkproxy.facade.SdkFacade;
import com.myapp.sdkproxy.facade.SdkTestBase;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AppTest extends SdkTestBase {

	private final OnExitListener exitListener = new OnExitListener() {
		@Override
		public void onExitConfirm() {
			seen.add("exit");
		}

		@Override
		public void onExitCancel() {
			seen.add("stay");
		}
	};

	@Before
	public void clearStats() {
		// stats is static and survives between tests, so it is cleared before each one.
		Matrix.stats.clear();
	}

	private String lastStat() {
		// Null when nothing has been reported yet, so await keeps polling until a report exists.
		return Matrix.stats.isEmpty() ? null : Matrix.stats.get(Matrix.stats.size() - 1).get("type");
	}

	@Test
	public void loginAgainAfter2091StoresTheUserAndReportsEnterServer() throws Exception {
		initialize(null);
		Matrix.setResult(257, "{\"errno\":0,\"data\":{\"access_token\":\"token-360-demo\"}}");
		Matrix.callBack(activity, 2091, "");
		// The repeated login runs after a delay: at 2900 ms nothing has been reported, and the
		// extra 100 ms, 3000 ms in all, lets the report through.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertTrue(Matrix.stats.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		await(() -> "enterServer".equals(lastStat()));
		assertEquals("3600001", App.mQihooUserInfo.getId());
		Matrix.setResult(257, null);
	}

	@Test
	public void switchAccountAfter258AsksTheAppServer() throws Exception {
		initialize(null);
		Matrix.setResult(258, "{\"errno\":0,\"data\":{\"access_token\":\"token-360-demo\"}}");
		Matrix.callBack(activity, 258, "");
		await(() -> "enterServer".equals(lastStat()));
		assertEquals("token-360-demo", App.mAccessToken);
		// A token the app server does not accept only shows the failure toast, and the user from
		// the first login stays.
		Matrix.setResult(258, "{\"errno\":0,\"data\":{\"access_token\":\"stranger\"}}");
		Matrix.callBack(activity, 258, "");
		await(() -> "从应用服务器获取用户信息失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("3600001", App.mQihooUserInfo.getId());
		Matrix.setResult(258, null);
	}

	@Test
	public void cancelledLoginChangesNothingAndNoTokenOnlyWarns() throws Exception {
		initialize(null);
		// With no result scripted for 257, a login leaves the stored token unchanged.
		App.mAccessToken = "kept";
		App.doSdkLogin(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("kept", App.mAccessToken);
		// A reply with errno 0 but no access_token in data only shows a toast and reports nothing.
		Matrix.setResult(257, "{\"errno\":0,\"data\":{}}");
		App.doSdkLogin(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("get access_token failed!", ShadowToast.getTextOfLatestToast());
		assertTrue(Matrix.stats.isEmpty());
		Matrix.setResult(257, null);
	}

	@Test
	public void liveExitReportsExitServerThenConfirms() throws Exception {
		initialize(null);
		// Back press goes through MainActivity to SdkFacade.exit; with no 2050 result scripted,
		// the exit reports exitServer and finishes the activity.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("exitServer", lastStat());
		assertTrue(activity.isFinishing());
		// With a 2050 reply of which=1, the exit listener gets neither call, so seen stays empty.
		Matrix.setResult(2050, "{\"which\":1}");
		SdkFacade.exit(activity, exitListener);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(seen.isEmpty());
		Matrix.setResult(2050, null);
	}

	@Test
	public void demoExitAsksInADialog() {
		// In demo mode exit opens an AlertDialog: the negative button gives onExitCancel ("stay"),
		// and the positive button gives onExitConfirm ("exit").
		SdkFacade.putConfig("demo", "y");
		SdkFacade.exit(activity, exitListener);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		SdkFacade.exit(activity, exitListener);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[stay, exit]", seen.toString());
	}
}
