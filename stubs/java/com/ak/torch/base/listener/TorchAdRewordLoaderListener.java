// Stand-in for the Torch ad SDK (not available from a registry): the listener of reward video ads.
package com.ak.torch.base.listener;

public interface TorchAdRewordLoaderListener
{
	void onAdLoadSuccess(String spaceId);

	void onAdLoadFailed(int code, String message);

	void onAdShow();

	void onAdVideoPlay();

	void onAdVideoStop();

	/** completed is true when the video played through. */
	void onAdClose(boolean completed);

	void onAdClick();
}
