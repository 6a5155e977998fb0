/*
 * Hosts a banner ad in its own activity. start stores the position id, position and load listener
 * in static fields, then launches the activity. onCreate inflates the activity_banner layout and
 * starts a Torch banner loader inside its container. The static me field points at the live
 * instance.
 */
package com.cylaza.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.loader.view.banner.TorchRenderBannerAdLoader;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.myapp.sdkproxy.AdPosition;

public class BannerActivity extends Activity
{
	private static final String TAG = "BannerActivity";
	private FrameLayout mLayout;
	private static String SPACE_ID;
	private static AdPosition AD_Position;
	public static BannerActivity me;
	
	private static TorchAdViewLoaderListener _listener;
	private TorchRenderBannerAdLoader mAdLoader;
	
	public static void start(Activity activity, String spaceId, AdPosition position, TorchAdViewLoaderListener listener)
	{
		// The values pass through static fields, so a second start before the activity is created
		// overwrites the first call's values.
		SPACE_ID = spaceId;
		AD_Position = position;
		_listener = listener;
		activity.startActivity(new Intent(activity, BannerActivity.class));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("activity_banner", "layout", getPackageName()));
		initViews();
		me = this;
	}
	
	private void initViews()
	{
		mLayout = findViewById(getResources().getIdentifier("layout_banner_container", "id", getPackageName()));
		mAdLoader = TorchAd.getRenderBannerAdLoader(this, new TorchAdSpace(SPACE_ID), mLayout, _listener);
		if(mAdLoader != null)
		{
			mAdLoader.loadAds();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		if(mAdLoader != null)
		{
			mAdLoader.destroy();
		}
		// Cleared only when me still refers to this instance, so destroying an older instance does
		// not erase a newer one.
		if(me == this)
		{
			me = null;
		}
		super.onDestroy();
	}
}
