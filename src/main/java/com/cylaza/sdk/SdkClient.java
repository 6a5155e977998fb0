/*
 * Implements the sdkproxy ISdkClient hooks by forwarding lifecycle, payment and ad calls to the
 * static helpers App, Pay and Ads. The Application-level onCreate starts Matrix and TorchAd,
 * taking the ad app key from a bundled asset through readInfo. The activity-level init and
 * onCreate call App, Pay and Ads in that order. The pause, resume, stop, restart, new intent,
 * activity result and exit hooks go only to App. onDestroy reaches App and Ads. Most ad methods
 * pass their arguments to Ads unchanged, and a few hooks defer to the base class.
 */
package com.cylaza.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.ak.torch.shell.TorchAd;
import com.cylaza.sdk.utils.Config;
import com.myapp.sdkproxy.AdPosition;
import com.myapp.sdkproxy.ISdkClient;
import com.myapp.sdkproxy.OnAdListener;
import com.myapp.sdkproxy.OnExitListener;
import com.myapp.sdkproxy.OnPayListener;
import com.myapp.sdkproxy.PayOrder;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class SdkClient extends ISdkClient
{
    /**
     * Assigned in Application onCreate before readInfo runs, which needs it to open the asset.
     */
    private static Application _app;
    /**
     * Matrix is initialized before the ad SDK. If readInfo finds nothing, appKey is "" and TorchAd
     * still initializes. Any exception from that step is printed, not thrown.
     */
    @Override
    public void onCreate(Application app)
    {
        _app = app;
        Matrix.initInApplication(app);
        try
        {
            JSONObject sc = readInfo();
            String appKey = sc.optString("adAppKey", "");
            TorchAd.initSdk(app, appKey, false, false);
        }catch(Exception e){ e.printStackTrace(); }
    }
    /**
     * Installs MultiDex on the application object; base is not used.
     */
    @Override
    public void attachBaseContext(Application app, Context base){ MultiDex.install(app); }

    /**
     * Pay.init only picks and stores the payment provider, so payment readiness does not depend on
     * App or Ads setup here.
     */
    @Override
    public void init(Activity act)
    {
        App.init(act);
        Pay.init(act);
        Ads.init(act);
    }

    /**
     * Pay.onCreate must run before any pay call, because Pay keeps this activity for building
     * payment intents.
     */
    @Override
    public void onCreate(Activity act)
    {
        App.onCreate(act);
        Pay.onCreate(act);
        Ads.onCreate(act);
    }

    /**
     * Only App is notified; Pay and Ads receive no pause or resume.
     */
    @Override
    public void onPause(Activity act)
    {
        App.onPause(act);
    }

    @Override
    public void onResume(Activity act)
    {
        App.onResume(act);
    }

    /**
     * App is torn down before Ads; Pay has no destroy step.
     */
    @Override
    public void onDestroy()
    {
        App.onDestroy();
        Ads.onDestroy();
    }

    @Override
    public void onStop()
    {
        App.onStop();
    }

    @Override
    public void onRestart()
    {
        App.onRestart();
    }

    @Override
    public void onNewIntent(Intent data)
    {
        App.onNewIntent(data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        App.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * These hooks keep the ISdkClient base behaviour.
     */
    @Override
    public void onActive(Activity act)
    {
        super.onActive(act);
    }

    @Override
    public boolean isMusicEnable(Activity act)
    {
        return super.isMusicEnable(act);
    }

    @Override
    public void onMoreGame(Activity act)
    {
        super.onMoreGame(act);
    }

    /**
     * Exit handling, including the listener, is left entirely to App.
     */
    @Override
    public void onExit(Activity act, OnExitListener listener)
    {
        App.onExit(act, listener);
    }

    /**
     * The provider check and any immediate failure happen inside Pay.pay.
     */
    @Override
    public void pay(Activity act, String id, PayOrder order, OnPayListener listener)
    {
        Pay.pay(act, id, order, listener);
    }

    /**
     * Looks only at the "360_pay" shared preferences that Pay.pay wrote.
     */
    @Override
    public void check_pay(Activity act, String id, PayOrder order, OnPayListener listener)
    {
        Pay.check_pay(act, id, order, listener);
    }

    /**
     * Ad calls from here down are forwarded to Ads with the same activity, position and listener.
     */
    @Override
    public void loadBannerAd(Activity act, AdPosition position, OnAdListener listener)
    {
        Ads.loadBannerAd(act, position, listener);
    }

    @Override
    public boolean isBannerAdLoaded(Activity act)
    {
        return Ads.isBannerAdLoaded(act);
    }

    @Override
    public void showBannerAd(Activity act)
    {
        Ads.showBannerAd(act);
    }

    @Override
    public void hideBannerAd(Activity act)
    {
        Ads.hideBannerAd(act);
    }

    @Override
    public void destroyBannerAd(Activity act)
    {
        Ads.destroyBannerAd(act);
    }

    @Override
    public void loadInterstitialAd(Activity act, OnAdListener listener)
    {
        Ads.loadInterstitialAd(act, listener);
    }

    @Override
    public boolean isInterstitialAdLoaded(Activity act)
    {
        return Ads.isInterstitialAdLoaded(act);
    }

    @Override
    public void showInterstitialAd(Activity act)
    {
        Ads.showInterstitialAd(act);
    }

    @Override
    public void destroyInterstitialAd(Activity act)
    {
        Ads.destroyInterstitialAd(act);
    }

    @Override
    public void loadRewardVideoAd(Activity act, OnAdListener listener)
    {
        Ads.loadRewardVideoAd(act, listener);
    }

    @Override
    public boolean isRewardVideoAdLoaded(Activity act)
    {
        return Ads.isRewardVideoAdLoaded(act);
    }

    @Override
    public void showRewardVideoAd(Activity act)
    {
        Ads.showRewardVideoAd(act);
    }

    @Override
    public void destroyRewardVideoAd(Activity act)
    {
        Ads.destroyRewardVideoAd(act);
    }

    /**
     * Reads the whole "myapp/myapp_info" asset in 1024-character chunks using the default charset
     * and passes the text to Config. The value under "config.ability.fee" is parsed as JSON, and
     * its "360" object is returned. For example, a fee value {"360":{"adAppKey":"k"}} yields
     * {"adAppKey":"k"}. A missing asset, invalid JSON or no "360" entry all return an empty
     * object.
     */
    private JSONObject readInfo()
    {
        JSONObject ret = new JSONObject();
        try
        {
            InputStream input = _app.getAssets().open("myapp/myapp_info");
            if(input != null)
            {
                InputStreamReader reader = new InputStreamReader(input);
                StringBuffer sb = new StringBuffer();
                char[] b = new char[1024];
                int len = 0;
                while ((len = reader.read(b)) > 0) sb.append(b, 0, len);
                reader.close();
                Config cfg = new Config(sb.toString());
                // The fee setting must hold a JSON object in string form; anything else throws and
                // is caught below.
                JSONObject data = new JSONObject(cfg.get(".", "config.ability.fee"));
                if(data.optJSONObject("360") != null) ret = data.getJSONObject("360");
            }
        }
        catch(Exception e){ e.printStackTrace(); }
        return ret;
    }
}
