// Stand-in for the Torch ad SDK (not available from a registry): the listener of banner and
// interstitial ads.
package com.ak.torch.base.listener;

public interface TorchAdViewLoaderListener
{
	void onAdLoadSuccess(String spaceId);

	void onAdLoadFailed(int code, String message);

	void onAdShow();

	void onAdClose();

	void onAdClick();
}
