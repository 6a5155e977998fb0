// Stand-in for the Torch ad SDK (not available from a registry): the reward video loader. A shown
// video is reported playing, then played through and closed as completed on the main thread's
// next turn.
package com.ak.torch.core.loader.view.reward;

import android.os.Handler;
import android.os.Looper;

import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;

public class TorchRenderRewardAdLoader
{
	private final TorchAdSpace space;
	private final TorchAdRewordLoaderListener listener;
	private boolean loaded;

	public TorchRenderRewardAdLoader(TorchAdSpace space, TorchAdRewordLoaderListener listener)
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
			listener.onAdVideoPlay();
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				public void run()
				{
					listener.onAdVideoStop();
					listener.onAdClose(true);
				}
			});
		}
	}

	public void destroy()
	{
		loaded = false;
	}
}
