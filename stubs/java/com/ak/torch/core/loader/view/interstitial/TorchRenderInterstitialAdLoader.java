// Stand-in for the Torch ad SDK (not available from a registry): the interstitial loader. A shown
// ad is reported shown, then closed on the main thread's next turn.
package com.ak.torch.core.loader.view.interstitial;

import android.os.Handler;
import android.os.Looper;

import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;

public class TorchRenderInterstitialAdLoader
{
	private final TorchAdSpace space;
	private final TorchAdViewLoaderListener listener;
	private boolean loaded;

	public TorchRenderInterstitialAdLoader(TorchAdSpace space, TorchAdViewLoaderListener listener)
	{
		this.space = space;
		this.listener = listener;
	}

	public void loadAds()
	{
		loaded = space.isValid();
		if(loaded)
		{
			listener.onAdLoadSuccess(space.getId());
		}
		else
		{
			listener.onAdLoadFailed(-1, "no ad slot id");
		}
	}

	public void show()
	{
		if(loaded)
		{
			loaded = false;
			listener.onAdShow();
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				public void run()
				{
					listener.onAdClose();
				}
			});
		}
	}

	public void destroy()
	{
		loaded = false;
	}
}
