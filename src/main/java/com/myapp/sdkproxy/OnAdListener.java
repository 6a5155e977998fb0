/*
 * Callbacks for one ad's life: load, failure, open, start, close and reward.
 */
package com.myapp.sdkproxy;

public interface OnAdListener {

	void onAdLoaded();

	void onAdFailed(String message);

	void onAdOpened();

	void onAdStarted();

	void onAdClosed();

	void onAdRewarded(String name, int amount);
}
