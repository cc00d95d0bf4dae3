/*
 * Registers the device with the XG push SDK, reports the resulting token and a readable device
 * name to the backend, and decides for each incoming notification whether to show it. Construct
 * the object, then call initTencentPush, which sets this object as the notification callback. The
 * stored application context is shared by registration, the lazily created web service and
 * notification handling.
 */
package com.evralin.shaihei.models;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;
import com.evralin.shaihei.Web.AutoParseWS;
import com.evralin.shaihei.Web.ShaiHeiWebResult;
import com.evralin.shaihei.ui.AppForegroundTracker;
import com.evralin.xgvolleyex.WebCall;
import com.evralin.xgvolleyex.utils.JsonParser;

import java.util.Map;

public class PushConsumer implements XGPushNotifactionCallback{

    private Context mContext;



    //type of messages
    public static final String TYPE_INVITE_BIND = "invite";
    public static final String TYPE_BOUND = "bind";
    public static final String TYPE_UNBOUND = "unbind";

    public static final String TYPE_COMMENT = "comment";
    public static final String TYPE_FOLLOW = "follow";
    public static final String TYPE_LIKE = "like";

    public static final String TYPE_SHIT = "unlike";

    public static final String TYPE_GREET = "greet";
    public static final String TYPE_DISAGREE_GREET = "disagree_greet";


    public static final String TYPE_RECOMMEND = "recommended";




    public PushConsumer(Context context)
    {
        // Keeping the application context lets this object outlive the component that created it
        // without holding that component.
        mContext = context.getApplicationContext();
    }




    //
    // init tencent push sdk
    //
    public void initTencentPush()
    {
        XGPushConfig.enableDebug(mContext, false);


        //register push
        XGPushManager.registerPush(mContext, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                // On success the SDK's data is cast to the token string and sent to the backend.
                sendPushInfos((String)data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
            }
        });

        //handle push message
        XGPushManager.setNotifactionCallback(this);
    }








    //
    // web part
    //

    private AutoParseWS mWs;

    final void sendPushInfos(String token)
    {
        String deviceName = getDeviceName();

        // The web service is created on the first token report and reused for any later one.
        if(mWs == null){
            mWs = new AutoParseWS(mContext);
        }

        TypeToken<ShaiHeiWebResult> type = new TypeToken<ShaiHeiWebResult>() {};
        mWs.registerPushInfos(token, deviceName, type, new WebCall.WebCallback() {
            @Override
            public void onWebCallFinish(boolean isSuccess, Object object) {
                // A failed upload is only logged and is not retried, so the backend lacks the
                // token until registration succeeds again.
                if(!isSuccess) {
                    Log.e("jianren", "submit push token fail for web request failed");
                }
            }
        });
    }

    /**
     * Returns the consumer friendly device name
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix check is case-sensitive: manufacturer "Google" with model "Google Pixel"
        // gives "Google Pixel", while "samsung" with "SM-G930" gives "Samsung SM-G930".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        // Only the first character changes, so "xiaomi" becomes "Xiaomi" and the rest of the
        // string is left as it is.
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }








    /**
     * 收到通知的回调
     *
     * @param notifaction 通知的内容
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void handleNotify(XGNotifaction notifaction) {
        String content = notifaction.getCustomContent();
        // Empty or missing custom content shows nothing at all.
        if(!TextUtils.isEmpty(content)) {
            Map<String, Object> map = JsonParser.parse(content,new TypeToken<Map<String,Object>>(){});

            String type = null;
            if(map != null && map.size() > 0){
                // A missing key leaves type null, and a non-string value would fail this cast.
                type = (String) map.get("type");
            }

            if(TextUtils.equals(type, "pass_schoolverify") || TextUtils.equals(type, "nopass_schoolverify"))
            {
                // School verification results update the account state and are never shown.
                Account.currentAccount().setStateByAccountResult(type, mContext);
            }
            else if(TextUtils.equals(type,TYPE_BOUND) || TextUtils.equals(type,TYPE_UNBOUND) || TextUtils.equals(type, TYPE_COMMENT) || TextUtils.equals(type, TYPE_FOLLOW))
            {
                // A started count above zero means the app is in use, so these four types are
                // silently dropped.
                if(AppForegroundTracker.getStartedCount()>0)
                {
                    //do not notify while the app is running
                    Log.i("jianren", "Get a notification when the app is running.Do not notify");
                }
                else
                {
                    notifaction.doNotify();
                }
            }
            else
            {
                // Any other type, including a null one, is always shown.
                notifaction.doNotify();
            }

        }
    }

}
