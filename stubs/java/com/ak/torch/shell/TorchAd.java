// Stand-in for the Torch ad SDK (not available from a registry): its entry point. It serves no
// ads; its loaders load for any non-empty slot id and show at once.
package com.ak.torch.shell;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.loader.view.banner.TorchRenderBannerAdLoader;
import com.ak.torch.core.loader.view.interstitial.TorchRenderInterstitialAdLoader;
import com.ak.torch.core.loader.view.reward.TorchRenderRewardAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

public class TorchAd
{
	private static String appKey;

	public static void initSdk(Context context, String key, boolean option1, boolean option2)
	{
		appKey = key;
		Log.i("TorchAd", "initSdk appKey=" + key);
	}

	/** The key given to initSdk. */
	public static String getAppKey()
	{
		return appKey;
	}

	public static TorchRenderBannerAdLoader getRenderBannerAdLoader(Activity activity, TorchAdSpace space, ViewGroup container, TorchAdViewLoaderListener listener)
	{
		return new TorchRenderBannerAdLoader(activity, space, container, listener);
	}

	public static TorchRenderInterstitialAdLoader getRenderInterstitialAdLoader(Activity activity, TorchAdSpace space, TorchAdViewLoaderListener listener)
	{
		return new TorchRenderInterstitialAdLoader(space, listener);
	}

	public static TorchRenderRewardAdLoader getRenderRewardAdLoader(Activity activity, TorchAdSpace space, TorchAdRewordLoaderListener listener)
	{
		return new TorchRenderRewardAdLoader(space, listener);
	}
}
