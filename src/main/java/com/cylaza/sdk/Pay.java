/*
 * Sends a purchase to the Qihoo game center payment activity when the configured payment provider
 * is "360", and reports the result to the caller's OnPayListener. init chooses the provider from
 * the SdkProxy pay policies and stores it as app info. onCreate keeps the activity that later
 * intent building and callbacks rely on. pay saves the pending ids in the "360_pay" shared
 * preferences, builds a QihooPayInfo and its intent bundle, and starts it through Matrix.
 * mPayCallback then clears those ids and maps the returned error_code to listener calls. The
 * activity, order and listener are held in static fields, so a later pay call replaces the
 * listener that the callback reports to.
 */
package com.cylaza.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.cylaza.sdk.utils.QihooPayInfo;
import com.myapp.sdkproxy.OnPayListener;
import com.myapp.sdkproxy.PayOrder;
import com.myapp.sdkproxy.SdkProxy;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class Pay
{
    public interface LoginCallback
    {
        void onLogin(int event);
    }

    private static final String TAG = "Pay";

    private static Handler _handler;
    private static Activity _activity;
    private static PayOrder _order;
    public static OnPayListener _listener;

    /**
     * A null or empty policy string gives the default provider "360"; otherwise the JSON "ability"
     * field is used. Only a non-empty provider is stored, so an empty "ability" leaves the earlier
     * stored value as it was. Malformed JSON is caught and printed, and nothing is stored.
     */
    public static void init(Activity activity)
    {
        try
        {
            String data = SdkProxy.getPayPolicies(activity);
            String provider = null;
            if (data == null || data.length() == 0)
            {
                provider = "360";
            }
            else
            {
                JSONObject jcfg = new JSONObject(data);
                provider = jcfg.optString("ability", "");
            }

            if (provider != null && provider.length() > 0)
            {
                SdkProxy.setAppInfo("provider", provider);
            }
        }
        catch (Exception e){ e.printStackTrace();}
    }

    /**
     * Must run before pay, because getQihooPayInfo, getPayIntent, getUserId and mPayCallback all
     * read _activity rather than the activity passed to pay.
     */
    public static void onCreate(Activity activity)
    {
        _activity = activity;
        _handler = new Handler(activity.getMainLooper());
    }

    private static boolean running = false;
    /**
     * The stored provider is the fallback, and live pay policies override it when present. For
     * example, policies {"ability":"360"} take the Qihoo path whatever was stored. Any other
     * provider, including "", fails at once with code -1 and starts nothing.
     */
    public static void pay(Activity activity, String id, PayOrder order, OnPayListener listener)
    {
        if (running) return;
        String provider = SdkProxy.getAppInfo(".", "provider");
        try
        {
            //获取计费和折扣
            String data = SdkProxy.getPayPolicies(activity);

            if (data != null && data.length() > 0)
            {
                JSONObject jcfg = new JSONObject(data);
                provider = jcfg.optString("ability", "");
            }
        }
        catch (Exception e){ e.printStackTrace();}
        if("360".equals(provider))
        {
            // Both ids are written with commit() before the payment activity launches, so
            // check_pay can still find them if no result ever arrives.
            beforePay(activity, id);
            _order = order;
            _listener = listener;
            // The same function code goes into the QihooPayInfo step, the bundle built by
            // getPayIntent, and the intent extras.
            int functionCode = 1025;
            QihooPayInfo qihooPay = getQihooPayInfo(order, functionCode);
            Intent intent = getPayIntent(App.isLandscape(_activity), qihooPay, functionCode);
            intent.putExtra("function_code", functionCode);
            startPay(activity, order.getId());
            Matrix.invokeActivity(_activity, intent, mPayCallback);
        }else
            listener.onPayFailure(-1, "暂未开通");
    }

    /**
     * Stores the caller's pay id under "payId"; commit() writes it synchronously.
     */
    private static void beforePay(Activity activity, String payId)
    {
        SharedPreferences sp = activity.getSharedPreferences("360_pay", Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("payId", payId);
        ed.commit();
    }

    /**
     * Runs first in mPayCallback for every result, so the stored ids and the paying flag are
     * cleared even when the JSON is empty or unparsable.
     */
    private static void afterPay(Activity activity)
    {
        SharedPreferences sp = activity.getSharedPreferences("360_pay", Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.remove("payId");
        ed.remove("reqId");
        ed.commit();
        isPaying = false;
    }

    private static void startPay(Activity activity, String reqId)
    {
        SharedPreferences sp = activity.getSharedPreferences("360_pay", Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("reqId", reqId);
        ed.commit();

        isPaying = true;
    }

    /**
     * Outcome kinds that callback() turns into OnPayListener calls.
     */
    private enum CALLBACK
    {
        SUCCESS,
        CANCELED,
        FAILURE
    }

    /**
     * When data is empty, only the stored state is cleared and the listener is not called. optInt
     * gives 0 when "error_code" is absent, which takes the success branch. Codes 1, 4009911 and
     * 4010201 report failure with "error_msg", and -1 reports cancellation. Codes -2, 5 and any
     * other value call no listener.
     */
    protected static IDispatcherCallback mPayCallback = new IDispatcherCallback()
    {
        @Override
        public void onFinished(String data)
        {
            afterPay(_activity);
            if (!TextUtils.isEmpty(data))
            {
                try
                {
                    JSONObject jsonRes = new JSONObject(data);
                    // error_code 状态码： 0 支付成功， -1 支付取消， 1 支付失败
                    int error_code = jsonRes.optInt("error_code");
                    switch (error_code)
                    {
                        case 0:           //付款成功
                            if(_listener != null) _listener.onPaySuccess();
                            break;

                        case 1:           //付款失败
                            if(_listener != null) _listener.onPayFailure(error_code, jsonRes.optString("error_msg"));
                            break;

                        case -1:          //付款取消
                            if(_listener != null) _listener.onPayCanceled();
                            break;
                        case 4009911:
                            if(_listener != null) _listener.onPayFailure(error_code, jsonRes.optString("error_msg")); break;
                        case -2:
                            String error_msg = jsonRes.optString("error_msg");
                            break;
                        case 5:
                            error_msg = jsonRes.optString("error_msg");
                            break;
                        case 4010201:
                            if(_listener != null) _listener.onPayFailure(error_code, jsonRes.optString("error_msg")); break;
                        default:
                            break;
                    }
                }
                catch (JSONException e){ e.printStackTrace(); }
            }
        }
    };

    /**
     * Fails with -1 and "not exist" only when no pay id is stored; when one is stored, the
     * listener is not called here.
     */
    public static void check_pay(Activity activity, String id, PayOrder order, OnPayListener listener)
    {
        SharedPreferences sp = activity.getSharedPreferences("360_pay", Activity.MODE_PRIVATE);
        if(sp.contains("payId"))
        {
            String reqId = sp.getString("reqId", "");
        }else
        {
            listener.onPayFailure(-1, "not exist");
        }
    }

    /**
     * Converts the order amount to its decimal text without scaling; 600 becomes "600".
     */
    private static String formatPrice(int price)
    {
        return "" + price;
    }
    /**
     * Does nothing when listener is null; otherwise dispatches on the UI thread. Failure always
     * uses code -1, with the code appended to the message: msg "timeout" and code "7" give
     * "timeout[7]".
     */
    private static void callback(final Activity activity, final OnPayListener listener, final CALLBACK cb, final String code, final String msg)
    {
        if(listener != null)
        {
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    switch (cb)
                    {
                        case CANCELED: listener.onPayCanceled(); break;
                        case SUCCESS: listener.onPaySuccess(); break;
                        default:
                        {
                            listener.onPayFailure(-1, msg + "[" + code + "]");
                        }
                    }
                }
            });
        }
    }

    /**
     * Maps order id to app order id, order code to product id, and the amount through formatPrice,
     * with exchange rate "1". The Qihoo user id stays null until App.mQihooUserInfo is set, and
     * the app user id is the device's ANDROID_ID taken from getUserId.
     */
    protected static QihooPayInfo getQihooPayInfo(PayOrder order, int functionCode)
    {
        String appOrderId = order.getId();
        String qihooUserId = null;

        if (null != App.mQihooUserInfo)
        {
            qihooUserId = App.mQihooUserInfo.getId();
        }
        QihooPayInfo qihooPay = new QihooPayInfo();
        qihooPay.setQihooUserId(qihooUserId);
        qihooPay.setMoneyAmount(formatPrice(order.getAmount()));
        qihooPay.setExchangeRate("1");
        qihooPay.setProductName(order.getName());
        qihooPay.setProductId(order.getCode());
        qihooPay.setNotifyUri("http://203.0.113.10:9188/sync2/360/notify.jsp");
        qihooPay.setAppName(getAppName(_activity));
        qihooPay.setAppUserName("无");
        qihooPay.setAppUserId(getUserId());
        qihooPay.setAppOrderId(appOrderId);
        return qihooPay;
    }

    /**
     * Copies each QihooPayInfo field into the bundle keys that ContainerActivity reads. The
     * app_ext fields carry whatever QihooPayInfo holds, because getQihooPayInfo does not set them.
     */
    protected static Intent getPayIntent(boolean isLandScape, QihooPayInfo qihooPayInfo,
                                         int functionCode)
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putString("qihoo_user_id", qihooPayInfo.getQihooUserId());
        bundle.putString("amount", qihooPayInfo.getMoneyAmount());
        bundle.putString("product_name", qihooPayInfo.getProductName());
        bundle.putString("product_id", qihooPayInfo.getProductId());
        bundle.putString("notify_uri", qihooPayInfo.getNotifyUri());
        bundle.putString("app_name", qihooPayInfo.getAppName());
        bundle.putString("app_user_name", qihooPayInfo.getAppUserName());
        bundle.putString("app_user_id", qihooPayInfo.getAppUserId());
        bundle.putString("app_ext_1", qihooPayInfo.getAppExt1());
        bundle.putString("app_ext_2", qihooPayInfo.getAppExt2());
        bundle.putString("app_order_id", qihooPayInfo.getAppOrderId());
        bundle.putInt("function_code", functionCode);
        Intent intent = new Intent(_activity, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Returns "" if the lookup throws.
     */
    private static String getUserId()
    {
        String androidId = "";
        try
        {
            androidId = Settings.Secure.getString(_activity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }catch(Exception e){}
        return androidId;
    }
    /**
     * Reads the application's label through its resource id and returns null if any step throws.
     */
    public synchronized static String getAppName(Context context)
    {
        String appName = null;
        try
        {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return appName;
    }
    /**
     * Set true by startPay and false by afterPay; IsPaying exposes it to callers.
     */
    private static boolean isPaying = false;
    public static boolean IsPaying()
    {
        return isPaying;
    }
}
