/*
 * Base class for a channel client: every method has a default body, so a subclass overrides only
 * the calls its channel supports. Void calls do nothing by default, each isXxxLoaded check answers
 * false, and isMusicEnable answers true. The application calls attachBaseContext and then
 * onCreate(Application) come before any activity call.
 */
package com.myapp.sdkproxy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

/**
 * The channel client that SdkFacade hands pay, ads, exit and lifecycle calls to. A channel
 * overrides what it supports; every other call does nothing.
 */
public abstract class ISdkClient {

	public void attachBaseContext(Application app, Context base) {
	}

	public void onCreate(Application app) {
	}

	public void init(Activity act) {
	}

	public void onCreate(Activity act) {
	}

	public void onPause(Activity act) {
	}

	public void onResume(Activity act) {
	}

	public void onDestroy() {
	}

	public void onStop() {
	}

	public void onRestart() {
	}

	public void onNewIntent(Intent data) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onActive(Activity act) {
	}

	/**
	 * True by default, so the game keeps its music unless a channel turns it off.
	 */
	public boolean isMusicEnable(Activity act) {
		return true;
	}

	public void onMoreGame(Activity act) {
	}

	/**
	 * The default never calls the listener, so without an override neither confirm nor cancel ever
	 * arrives.
	 */
	public void onExit(Activity act, OnExitListener listener) {
	}

	/**
	 * Without an override no OnPayListener callback is made, and the caller gets no result at all.
	 */
	public void pay(Activity act, String id, PayOrder order, OnPayListener listener) {
	}

	public void check_pay(Activity act, String id, PayOrder order, OnPayListener listener) {
	}

	public void loadBannerAd(Activity act, AdPosition position, OnAdListener listener) {
	}

	/**
	 * False by default, so a channel without banners reports that none is loaded.
	 */
	public boolean isBannerAdLoaded(Activity act) {
		return false;
	}

	public void showBannerAd(Activity act) {
	}

	public void hideBannerAd(Activity act) {
	}

	public void destroyBannerAd(Activity act) {
	}

	public void loadInterstitialAd(Activity act, OnAdListener listener) {
	}

	public boolean isInterstitialAdLoaded(Activity act) {
		return false;
	}

	public void showInterstitialAd(Activity act) {
	}

	public void destroyInterstitialAd(Activity act) {
	}

	public void loadRewardVideoAd(Activity act, OnAdListener listener) {
	}

	public boolean isRewardVideoAdLoaded(Activity act) {
		return false;
	}

	public void showRewardVideoAd(Activity act) {
	}

	public void destroyRewardVideoAd(Activity act) {
	}
}
