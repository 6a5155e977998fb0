/*
 * Wraps the Torch ad loader library to provide banner, interstitial and rewarded video ads. Every
 * loader, loaded flag and listener is kept in a static field. onCreate reads the three ad position
 * ids from the app config and builds the main-thread Handler that the load, hide and destroy
 * methods post their work to. Each ad type goes through load, then a loader callback that sets its
 * loaded flag and forwards to the caller's OnAdListener, then show. The shared isAdShow flag
 * records whether an interstitial or rewarded video is on screen, and an interstitial is not shown
 * while it is set.
 */
package com.cylaza.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.loader.view.banner.TorchRenderBannerAdLoader;
import com.ak.torch.core.loader.view.interstitial.TorchRenderInterstitialAdLoader;
import com.ak.torch.core.loader.view.reward.TorchRenderRewardAdLoader;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.myapp.sdkproxy.AdPosition;
import com.myapp.sdkproxy.OnAdListener;
import com.myapp.sdkproxy.SdkProxy;

import org.json.JSONObject;

public class Ads
{
	private static final String TAG = "MyPay";
	private static Activity _activity;
	/**
	 * Handler on the activity's main looper, created in onCreate. Every method that posts to it
	 * throws a NullPointerException if it is called before onCreate.
	 */
	private static Handler _handler;
	
	private static TorchRenderInterstitialAdLoader mInterstitialAd = null;
	/**
	 * Set to true only by the loader's onAdLoadSuccess, and reset to false at the start of each
	 * loadInterstitialAd.
	 */
	private static boolean mIsInterstitialAdLoaded = false;
	private static String mInterstitialAd_PosId;
	
	private static TorchRenderRewardAdLoader mRewardVideoAd = null;
	private static boolean mIsRewardVideoAdLoaded = false;
	private static String mRewardVideoAd_PosId;
	
	private static View mBannerView = null;
	private static TorchRenderBannerAdLoader mBannerAd = null;
	private static boolean mIsBannerAdLoaded = false;
	private static String mBannerAd_PosId;
	/**
	 * Read by showBannerAd when the banner view is first added. TOP places the banner at the top;
	 * any other value, including null, places it at the bottom.
	 */
	private static AdPosition mAdPosition;
	/**
	 * Saved by loadBannerAd. The banner loader's callbacks read this field when they fire, so a
	 * later loadBannerAd call redirects the events of a banner that already exists.
	 */
	private static OnAdListener mBannerAdListener = null;
	
	/**
	 * True while an interstitial or rewarded video is on screen. It is set by the loaders'
	 * onAdShow and by showRewardVideoAd, and cleared by their onAdClose.
	 */
	private static boolean isAdShow = false;
	
	private static AlertDialog mAlertDialog = null;
	
	public static void init(Activity activity)
	{
	}
	
	public static void onCreate(Activity activity)
	{
		_activity = activity;
		_handler = new Handler(activity.getMainLooper());
		
		try
		{
			// The config string is parsed as JSON, and its "360" object supplies the three
			// position ids, each defaulting to an empty string when its key is absent. Without
			// that object, or when parsing throws, the ids stay null and the exception is only
			// printed.
			JSONObject json = new JSONObject(SdkProxy.getAppInfo(".", "config.ability.fee"));
			JSONObject json2 = json.optJSONObject("360");
			if(json2 != null)
			{
				mInterstitialAd_PosId = json.getJSONObject("360").optString("interstitialad_posid", "");
				mRewardVideoAd_PosId = json.getJSONObject("360").optString("rewardvideoad_posid", "");
				mBannerAd_PosId = json.getJSONObject("360").optString("bannerad_posid", "");
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the activity stored by onCreate. Each destroy is posted, so it runs later on the main
	 * thread, not inside this call.
	 */
	public static void onDestroy()
	{
		destroyBannerAd(_activity);
		destroyInterstitialAd(_activity);
		destroyRewardVideoAd(_activity);
	}
	
	/**
	 * Only clears the loaded flag and records the position and listener, on the main thread. No
	 * request is made here; the banner is created and requested by the next showBannerAd.
	 */
	public static void loadBannerAd(Activity activity, AdPosition position, OnAdListener listener)
	{
		_handler.post(new Runnable()
		{
			public void run()
			{
				mIsBannerAdLoaded = false;
				mAdPosition = position;
				mBannerAdListener = listener;
			}
		});
	}
	
	public static boolean isBannerAdLoaded(Activity activity)
	{
		return mIsBannerAdLoaded;
	}
	
	/**
	 * Creates the banner on the first call, or after a failure or close has cleared it. Otherwise
	 * it only makes the existing view visible again, without a new request.
	 */
	public static void showBannerAd(final Activity activity)
	{
		_handler.post(new Runnable()
		{
			public void run()
			{
				Log.e(TAG, "showBannerAd " + mIsBannerAdLoaded);
				if(mBannerView == null || mBannerAd == null)
				{
					try
					{
						LayoutInflater inflater = LayoutInflater.from(activity);
						// The layout and view ids are looked up by name at run time, so the app
						// resources need an activity_360_banner layout with ad_container and
						// ad_close views. A failure here throws and is caught below, where it is
						// only printed.
						mBannerView = inflater.inflate(activity.getResources().getIdentifier("activity_360_banner", "layout", activity.getPackageName()), null);
						
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
						lp.topMargin = 0;
						// For example, AdPosition.TOP gives CENTER_HORIZONTAL | TOP, and
						// AdPosition.BOTTOM gives CENTER_HORIZONTAL | BOTTOM.
						lp.gravity = Gravity.CENTER_HORIZONTAL | (mAdPosition == AdPosition.TOP ? Gravity.TOP : Gravity.BOTTOM);
						
						activity.addContentView(mBannerView, lp);
						
						FrameLayout container = mBannerView.findViewById(activity.getResources().getIdentifier("ad_container", "id", activity.getPackageName()));
						ImageButton closeBtn = mBannerView.findViewById(activity.getResources().getIdentifier("ad_close", "id", activity.getPackageName()));
						closeBtn.setVisibility(View.INVISIBLE);
						
						// The loader renders into the container found above. Its callbacks keep
						// mIsBannerAdLoaded and the saved listener in step with the ad.
						mBannerAd = TorchAd.getRenderBannerAdLoader(activity, new TorchAdSpace(mBannerAd_PosId), container, new TorchAdViewLoaderListener()
						{
							@Override
							public void onAdLoadSuccess(String s)
							{
								Log.e(TAG, "banner " + "onAdReady");
								mIsBannerAdLoaded = true;
								
								if(mBannerAdListener != null)
								{
									mBannerAdListener.onAdLoaded();
								}
							}
							
							@Override
							public void onAdLoadFailed(int i, String s)
							{
								Log.e(TAG, "banner " + "onAdFailed" + ":errMsg=" + (s != null ? s : ""));
								// The failed banner is dropped, so the next showBannerAd loads a new one.
								if(mBannerView != null)
								{
									((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
									mBannerView = null;
								}
								// Posted, so the loader is destroyed and the field cleared after
								// this callback returns.
								destroyBannerAd(activity);
								if(mBannerAdListener != null)
								{
									mBannerAdListener.onAdFailed(s);
								}
							}
							
							@Override
							public void onAdShow()
							{
								Log.e(TAG, "banner " + "onAdShow");
								if(mBannerAdListener != null)
								{
									mBannerAdListener.onAdOpened();
								}
							}
							
							@Override
							public void onAdClose()
							{
								if(mBannerView != null)
								{
									// Hides and detaches the view, then clears the flag and the
									// loader. The next showBannerAd then builds a fresh banner
									// instead of reusing this one.
									mBannerView.setVisibility(View.GONE);
									((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
									mBannerView = null;
								}
								
								mIsBannerAdLoaded = false;
								destroyBannerAd(activity);
								if(mBannerAdListener != null)
								{
									mBannerAdListener.onAdClosed();
								}
							}
							
							@Override
							public void onAdClick()
							{
								
							}
							
						});
						mBannerAd.loadAds();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					if(mBannerView.getVisibility() != View.VISIBLE)
					{
						mBannerView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
	
	/**
	 * INVISIBLE keeps the view's space in the layout. showBannerAd makes it visible again without
	 * reloading.
	 */
	public static void hideBannerAd(Activity activity)
	{
		_handler.post(new Runnable()
		{
			public void run()
			{
				if(mBannerView != null)
				{
					mBannerView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	public static void destroyBannerAd(Activity activity)
	{
		_handler.post(new Runnable()
		{
			public void run()
			{
				// Clearing mBannerAd makes the next showBannerAd take its create branch.
				if(mBannerAd != null)
				{
					mBannerAd.destroy();
					mBannerAd = null;
				}
			}
		});
	}
	
	/**
	 * Each call replaces mInterstitialAd with a new loader and destroys the previous one.
	 */
	public static void loadInterstitialAd(Activity activity, OnAdListener listener)
	{
		_handler.post(new Runnable()
		{
			public void run()
			{
				// Cleared before the old loader is destroyed, so isInterstitialAdLoaded reports
				// false until the new loader succeeds.
				mIsInterstitialAdLoaded = false;
				if(mInterstitialAd != null)
				{
					mInterstitialAd.destroy();
				}
				mInterstitialAd = TorchAd.getRenderInterstitialAdLoader(activity, new TorchAdSpace(mInterstitialAd_PosId), new TorchAdViewLoaderListener()
				{
					@Override
					public void onAdLoadSuccess(String s)
					{
						mIsInterstitialAdLoaded = true;
						if(listener != null)
						{
							listener.onAdLoaded();
						}
					}
					
					@Override
					public void onAdLoadFailed(int i, String s)
					{
						Log.d(TAG, "onAdFailed" + ":errMsg=" + (s != null ? s : ""));
						if(listener != null)
						{
							listener.onAdFailed(s);
						}
					}
					
					@Override
					public void onAdShow()
					{
						Log.d(TAG, "onAdShow");
						isAdShow = true;
						if(listener != null)
						{
							listener.onAdOpened();
						}
					}
					
					@Override
					public void onAdClose()
					{
						Log.d(TAG, "onAdClose");
						isAdShow = false;
						if(listener != null)
						{
							listener.onAdClosed();
						}
					}
					
					@Override
					public void onAdClick()
					{
						
					}
				});
				mInterstitialAd.loadAds();
			}
		});
	}
	
	public static boolean isInterstitialAdLoaded(Activity activity)
	{
		return mIsInterstitialAdLoaded;
	}
	
	public static void showInterstitialAd(Activity activity)
	{
		// runOnUiThread runs at once when already on the UI thread, unlike the posted methods, so
		// ordering against a posted load is not guaranteed. The ad is skipped while Pay.IsPaying()
		// returns true or while another ad is showing.
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(!Pay.IsPaying() && !isAdShow)
				{
					mInterstitialAd.show();
				}
			}
		});
	}
	
	public static void destroyInterstitialAd(Activity activity)
	{
		_handler.post(new Runnable()
		{
			public void run()
			{
				if(mInterstitialAd != null)
				{
					mInterstitialAd.destroy();
				}
			}
		});
	}
	
	/**
	 * Follows the same pattern as loadInterstitialAd: it clears the flag, destroys any previous
	 * loader and starts a new request for the configured position id.
	 */
	public static void loadRewardVideoAd(final Activity activity, OnAdListener listener)
	{
		_handler.post(new Runnable()
		{
			public void run()
			{
				mIsRewardVideoAdLoaded = false;
				if(mRewardVideoAd != null)
				{
					mRewardVideoAd.destroy();
				}
				mRewardVideoAd = TorchAd.getRenderRewardAdLoader(activity, new TorchAdSpace(mRewardVideoAd_PosId), new TorchAdRewordLoaderListener()
				{
					@Override
					public void onAdClick()
					{
						
					}
					
					@Override
					public void onAdVideoPlay()
					{
						// Unlike the interstitial loader, this loader reports onAdStarted from
						// video play rather than from onAdShow.
						Log.e(TAG, "onAdVideoPlay");
						if(listener != null)
						{
							listener.onAdStarted();
						}
					}
					
					@Override
					public void onAdVideoStop()
					{
						Log.e(TAG, "onAdVideoStop");
					}
					
					@Override
					public void onAdClose(boolean b)
					{
						// True means the video finished; only that path grants the reward. Either way
						// the ad is closed.
						if(b)
						{
							Log.e(TAG, "onAdClose: 视频播放完成");
							if(listener != null)
							{
								// The reward is reported with an empty name and an amount of 0, so
								// callers learn only that the video finished.
								listener.onAdRewarded("", 0);
							}
						}
						else
						{
							Log.e(TAG, "onAdClose: 视频未播放完成");
						}
						isAdShow = false;
						if(listener != null)
						{
							listener.onAdClosed();
						}
					}
					
					@Override
					public void onAdLoadSuccess(String s)
					{
						Log.e(TAG, "onAdSuccess");
						mIsRewardVideoAdLoaded = true;
						if(listener != null)
						{
							listener.onAdLoaded();
						}
					}
					
					@Override
					public void onAdLoadFailed(int i, String s)
					{
						Log.e(TAG, "onAdFailed " + s);
						if(listener != null)
						{
							listener.onAdFailed(s);
						}
					}
					
					@Override
					public void onAdShow()
					{
						Log.e(TAG, "onAdShow");
						// Does not notify the listener; it only marks the ad as on screen.
						isAdShow = true;
					}
				});
				mRewardVideoAd.loadAds();
			}
		});
	}
	
	public static boolean isRewardVideoAdLoaded(Activity activity)
	{
		return mIsRewardVideoAdLoaded;
	}
	
	public static void showRewardVideoAd(Activity activity)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Set before show, so an interstitial requested meanwhile is skipped even if the
				// loader's onAdShow has not fired yet.
				isAdShow = true;
				mRewardVideoAd.show();
			}
		});
	}
	
	public static void destroyRewardVideoAd(Activity activity)
	{
		_handler.post(new Runnable()
		{
			public void run()
			{
				if(mRewardVideoAd != null)
				{
					mRewardVideoAd.destroy();
				}
			}
		});
	}
	
}
