/*
 * Robolectric tests for the ad calls through SdkFacade, built on SdkTestBase's activity,
 * controller and seen list. Each listener records its callbacks in seen as "name event" strings.
 * idle runs the queued main-looper tasks, so posted ad callbacks arrive before the asserts. The
 * cases cover banner placement and visibility, interstitial gating, reward video, a retry after a
 * failed banner load, BannerActivity and demo mode.
 */
package com.cylaza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.myapp.sdkproxy.AdPosition;
import com.myapp.sdkproxy.OnAdListener;
import com.myapp.sdkproxy.OnPayListener;
import com.myapp.sdkproxy.facade.SdkFacade;
import com.myapp.sdkproxy.facade.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AdsTest extends SdkTestBase {

	/**
	 * Tagging each callback with its ad's name lets one list show the order across several ads.
	 */
	private OnAdListener listener(final String name) {
		return new OnAdListener() {
			public void onAdLoaded() { seen.add(name + " loaded"); }
			public void onAdFailed(String message) { seen.add(name + " failed"); }
			public void onAdOpened() { seen.add(name + " opened"); }
			public void onAdStarted() { seen.add(name + " started"); }
			public void onAdClosed() { seen.add(name + " closed"); }
			public void onAdRewarded(String reward, int amount) { seen.add(name + " rewarded"); }
		};
	}

	private static void idle() {
		// Ad callbacks are posted to the main looper; without this they would not have run when
		// the asserts read seen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bannerLoadsOnShowHidesAndCloses() {
		SdkFacade.loadBannerAd(activity, AdPosition.TOP, listener("banner"));
		idle();
		// Loading alone does not count: the banner reports loaded, and "banner loaded" arrives,
		// only after show.
		assertFalse(SdkFacade.isBannerAdLoaded(activity));
		SdkFacade.showBannerAd(activity);
		idle();
		assertTrue(SdkFacade.isBannerAdLoaded(activity));
		assertEquals("[banner loaded, banner opened]", seen.toString());
		ViewGroup container = activity.findViewById(SdkFacade.getResourceId(activity, "R.id.ad_container"));
		// The banner view is the container's parent; position TOP gives it CENTER_HORIZONTAL | TOP
		// gravity.
		View banner = (View) container.getParent();
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		SdkFacade.hideBannerAd(activity);
		idle();
		assertEquals(View.INVISIBLE, banner.getVisibility());
		// Hide leaves the banner INVISIBLE, still in layout. This second show makes it VISIBLE
		// again without another "opened", which is why "closed" is seen.get(2).
		SdkFacade.showBannerAd(activity);
		idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		// Clicking the ad's first child closes it: the banner goes GONE, its view is removed, and
		// it no longer counts as loaded.
		container.getChildAt(0).performClick();
		idle();
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(0, container.getChildCount());
		assertFalse(SdkFacade.isBannerAdLoaded(activity));
		assertEquals("banner closed", seen.get(2));
	}

	@Test
	public void interstitialShowsAndClosesButNotWhilePayingOrAnotherAdShows() throws Exception {
		initialize(null);
		SdkFacade.loadInterstitialAd(activity, listener("interstitial"));
		SdkFacade.loadRewardVideoAd(activity, listener("reward"));
		idle();
		assertTrue(SdkFacade.isInterstitialAdLoaded(activity));
		SdkFacade.payWithFallback(activity, "1", new OnPayListener() {
			public void onPaySuccess() {}
			public void onPayFailure(int errorCode, String errorMessage) { seen.add("unpaid"); }
			public void onPayCanceled() {}
		});
		// These two shows around the end of the pay yield a single "interstitial opened,
		// interstitial closed", recorded after "unpaid".
		SdkFacade.showInterstitialAd(activity);
		idle();
		SdkFacade.showInterstitialAd(activity);
		idle();
		SdkFacade.loadInterstitialAd(activity, listener("interstitial"));
		idle();
		SdkFacade.showRewardVideoAd(activity);
		// Called in the same turn as the reward video, this interstitial show adds nothing to
		// seen; only the reward's started, rewarded and closed appear.
		SdkFacade.showInterstitialAd(activity);
		idle();
		// Once the reward has closed, the same call opens and closes the reloaded interstitial.
		SdkFacade.showInterstitialAd(activity);
		idle();
		assertEquals("[interstitial loaded, reward loaded, unpaid, interstitial opened, interstitial closed, "
				+ "interstitial loaded, reward started, reward rewarded, reward closed, "
				+ "interstitial opened, interstitial closed]", seen.toString());
	}

	@Test
	public void rewardVideoPlaysAndRewards() {
		SdkFacade.loadRewardVideoAd(activity, listener("reward"));
		idle();
		assertTrue(SdkFacade.isRewardVideoAdLoaded(activity));
		SdkFacade.showRewardVideoAd(activity);
		idle();
		// The reward order is started, then rewarded, then closed.
		assertEquals("[reward loaded, reward started, reward rewarded, reward closed]", seen.toString());
		SdkFacade.destroyRewardVideoAd(activity);
	}

	@Test
	public void bannerLoadsAgainAfterAFailedLoad() {
		// The real fee setting is kept here so it can be restored below.
		String fee = SdkFacade.readConfig(".", "config.ability.fee");
		SdkFacade.putConfig("config.ability.fee", "{\"360\":{}}");
		SdkFacade.onCreate(activity);
		// With an ability whose "360" entry is empty, this load ends in "banner failed".
		SdkFacade.loadBannerAd(activity, AdPosition.BOTTOM, listener("banner"));
		SdkFacade.showBannerAd(activity);
		idle();
		SdkFacade.putConfig("config.ability.fee", fee);
		SdkFacade.onCreate(activity);
		// After the setting is restored and onCreate has run, a show alone, with no new load call,
		// loads and opens the banner.
		SdkFacade.showBannerAd(activity);
		idle();
		assertTrue(SdkFacade.isBannerAdLoaded(activity));
		assertEquals("[banner failed, banner loaded, banner opened]", seen.toString());
		controller.destroy();
		idle();
	}

	@Test
	public void bannerActivityShowsABannerOfItsOwn() {
		// Robolectric records startActivity instead of running it, so the test takes the started
		// intent and builds BannerActivity itself.
		BannerActivity.start(activity, "torch-banner", AdPosition.BOTTOM, new TorchAdViewLoaderListener() {
			public void onAdLoadSuccess(String spaceId) { seen.add("loaded " + spaceId); }
			public void onAdLoadFailed(int code, String message) {}
			public void onAdShow() { seen.add("shown"); }
			public void onAdClose() {}
			public void onAdClick() {}
		});
		Intent started = shadowOf(activity).getNextStartedActivity();
		BannerActivity banner = Robolectric.buildActivity(BannerActivity.class, started).setup().get();
		ViewGroup container = banner.findViewById(SdkFacade.getResourceId(banner, "R.id.layout_banner_container"));
		// The banner view lands in layout_banner_container, and the space id passed to start comes
		// back in onAdLoadSuccess.
		assertEquals(1, container.getChildCount());
		assertEquals("[loaded torch-banner, shown]", seen.toString());
	}

	@Test
	public void demoModeOnlyShowsToasts() {
		// With demo set to "y", ad calls only show toasts and reach no listener, and the
		// interstitial check answers true with no load at all.
		SdkFacade.putConfig("demo", "y");
		SdkFacade.showRewardVideoAd(activity);
		assertEquals("显示视频", ShadowToast.getTextOfLatestToast());
		assertTrue(SdkFacade.isInterstitialAdLoaded(activity));
		assertEquals("检查插屏", ShadowToast.getTextOfLatestToast());
		assertTrue(seen.isEmpty());
	}
}
