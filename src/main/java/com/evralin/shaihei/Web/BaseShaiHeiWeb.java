/*
 * Adds session handling and a version parameter on top of WebCaller for the app's API calls. The
 * token is read from the "config" shared preferences when an instance is built and kept in a
 * static field that every instance shares. That field feeds the Authorization header. Every
 * outgoing URL gets "v=1.2" appended. Each raw response is first checked for a 401 error code,
 * which clears the saved token, logs the account out locally and broadcasts "sessionExpired"
 * before the caller's callback runs.
 */
package com.evralin.shaihei.Web;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.util.ApiConfig;
import com.evralin.shaihei.util.BroadcastHelper;
import com.evralin.xgvolleyex.WebCaller;
import com.evralin.xgvolleyex.utils.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求基类
 */
public class BaseShaiHeiWeb extends WebCaller {

    private static final String SP_NAME = "config";
    private static final String KEY_TOKEN = "tokenKey";
    /**
     * Static, so all instances and subclasses see one token. Each constructor call overwrites it
     * with whatever is currently persisted.
     */
    private static String mToken;

    Context mContext;

    public BaseShaiHeiWeb(Context context) {
        super(context.getApplicationContext());
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Defaults to "" when nothing is saved, and getHeaders then falls back to the WebCaller
        // headers.
        mToken = sp.getString(KEY_TOKEN, "");
        mContext = context.getApplicationContext();
    }

    protected void saveToken(String token) {
        SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_TOKEN, token);
        // apply() writes in the background, so the in-memory field is set as well and the very
        // next request carries the new token.
        editor.apply();
        mToken = token;
    }

    protected void clearToken() {
        SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removes only the persisted key, so the next constructed instance loads "".
        editor.remove(KEY_TOKEN);
        editor.apply();
    }

    @Override
    protected Request sendRequest(int httpMethod, String url, Object requestParams, TypeToken type, WebCallback listener) {
        // Uses "?" or "&" depending on whether a query already exists. For example "…/feeds/"
        // becomes "…/feeds/?v=1.2", and "…/recommended/?status=1&page=2" becomes "…&page=2&v=1.2".
        // The overload below does the same.
        if (!url.contains("?"))
            url += "?v=1.2";
        else
            url += "&v=1.2";

        return super.sendRequest(httpMethod, url, requestParams, type, listener);
    }

    @Override
    protected Request sendRequest(int httpMethod, String url, Object requestParams, TypeToken type, WebCaller.WebCallback listener, Response.ErrorListener errorListener) {

        if (!url.contains("?"))
            url += "?v=1.2";
        else
            url += "&v=1.2";

        return super.sendRequest(httpMethod, url, requestParams, type, listener, errorListener);
    }

    public String getToken() {
        return mToken;
    }

    @Override
    protected Response.Listener<String> getSuccessListener(final TypeToken type, final WebCallback listener) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // 广播过期失效消息事件
                if (!TextUtils.isEmpty(result) && isNeedSendBroadcast(JsonParser.<ShaiHeiWebResult>parseJson(result, ShaiHeiWebResult.class))) {
                    clearToken();
                    Account.logoutLocally();
                    BroadcastHelper.sendLocalBroadcast("sessionExpired", mContext);
                }

                // 回调
                if (listener != null) {
                    // A null body is reported as a failed call with no result.
                    if (result == null) {
                        listener.onWebCallFinish(false, null);
                    } else {
                        Object json = null;

                        Log.d("XG_VOLLEY", result);

                        // When auto-parsing is off, as in JsonWS, the raw string is passed through
                        // unchanged.
                        if (isAutoParseJson()) {
                            json = JsonParser.parseJson(result, type);
                            // If parsing yields null, an empty instance of the raw type is
                            // created, which needs an accessible no-argument constructor. If that
                            // fails, json stays null, but the call is still reported as
                            // successful.
                            if (json == null) {
                                Class<?> clazz = type.getRawType();

                                try {
                                    json = clazz.newInstance();
                                } catch (InstantiationException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else
                            json = result;
                        listener.onWebCallFinish(true, json);
                    }
                }
            }

            private boolean isNeedSendBroadcast(ShaiHeiWebResult result) {
                // Only errcode 401 counts. A code of 200 makes getErrorDescript return null, so it
                // never matches.
                return result != null && result.getErrorDescript() != null && result.getErrorDescript().getCode() == 401;
            }
        };
    }

    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers;

        // With a token, a new map replaces the WebCaller headers rather than adding to them.
        if (TextUtils.isEmpty(mToken))
            headers = super.getHeaders();
        else {
            headers = new HashMap<String, String>();
            headers.put("Authorization", "Token " + mToken);

            // The "host" header is added only when ApiConfig.getToken() returns a non-empty value.
            if (!TextUtils.isEmpty(ApiConfig.getToken()))
                headers.put("host", ApiConfig.getToken());
        }
        return headers;
    }
}
