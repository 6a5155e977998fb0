// Stand-in for the Torch ad SDK (not available from a registry): the banner loader. A loaded
// banner is one plain placeholder view in its container; a tap on it closes it.
package com.ak.torch.core.loader.view.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;

public class TorchRenderBannerAdLoader
{
	private final Context context;
	private final TorchAdSpace space;
	private final ViewGroup container;
	private final TorchAdViewLoaderListener listener;
	private TextView view;

	public TorchRenderBannerAdLoader(Context context, TorchAdSpace space, ViewGroup container, TorchAdViewLoaderListener listener)
	{
		this.context = context;
		this.space = space;
		this.container = container;
		this.listener = listener;
	}

	public void loadAds()
	{
		if(!space.isValid())
		{
			listener.onAdLoadFailed(-1, "no ad slot id");
			return;
		}
		float density = context.getResources().getDisplayMetrics().density;
		view = new TextView(context);
		view.setText("AD");
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onAdClose();
			}
		});
		container.addView(view, new ViewGroup.LayoutParams((int) (320 * density), (int) (50 * density)));
		listener.onAdLoadSuccess(space.getId());
		listener.onAdShow();
	}

	public void destroy()
	{
		if(view != null)
		{
			container.removeView(view);
			view = null;
		}
	}
}
