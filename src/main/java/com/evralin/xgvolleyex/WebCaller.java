/*
 * Sends HTTP requests through Volley and reports the outcome to a WebCallback. Every sendRequest
 * overload funnels into doSend. doSend supplies a default error listener, asks getRequest for a
 * StringRequest carrying form parameters and headers, and adds it to one queue shared by all
 * instances. Volley then calls the success or error listener on the main thread. Subclasses steer
 * the result through getHeaders and isAutoParseJson; with parsing on, the body is turned into the
 * requested type before the callback sees it.
 */
package com.evralin.xgvolleyex;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evralin.xgvolleyex.utils.JsonParser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley-based web caller: builds a request for a url and its parameters, queues it on one shared
 * queue, and hands the (optionally parsed) answer to a WebCallback on the main thread.
 * Instance fields stay transient: subclasses are held by models that Gson parses.
 */
public class WebCaller {

    public interface WebCallback<T> {
        /**
         * @param isSuccess false on a transport failure; result is then null
         */
        void onWebCallFinish(boolean isSuccess, T result);
    }

    /**
     * Static and created lazily, so every caller shares one queue built from the first caller's
     * context.
     */
    private static RequestQueue requestQueue;

    private transient Context appContext;

    public WebCaller(Context context) {
        // The application context outlives individual screens, which suits a queue kept in a
        // static field; the passed context is used only when it has none.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Synchronized so two threads asking at once cannot build two queues.
     */
    private static synchronized RequestQueue getQueue(Context context) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);
        return requestQueue;
    }

    /**
     * Without a method the request is a POST.
     */
    protected Request sendRequest(String url, Object params, TypeToken type, WebCallback l) {
        return this.sendRequest(Request.Method.POST, url, params, type, l);
    }

    protected Request sendRequest(int method, String url, Object params, TypeToken type, WebCallback l) {
        return doSend(method, url, params, type, l, null);
    }

    protected Request sendRequest(int method, String url, Object params, TypeToken type, WebCallback l, Response.ErrorListener el) {
        return doSend(method, url, params, type, l, el);
    }

    private Request doSend(int method, String url, Object params, TypeToken type, WebCallback l, Response.ErrorListener el) {
        // Without an explicit error listener, any failure reaches the callback as
        // onWebCallFinish(false, null).
        if (el == null)
            el = getErrorListener(l);
        Request r = getRequest(method, url, params, type, l, el);
        getQueue(appContext).add(r);
        return r;
    }

    protected Request getRequest(int method, String url, Object params, TypeToken type, WebCallback l, Response.ErrorListener el) {
        // A GET carries no form parameters; anything it needs must already be in the url.
        final Map<String, String> formParams = method == Request.Method.GET ? null : toFormParams(params);
        // Headers are read once here, so later changes in getHeaders do not affect an already
        // built request.
        final Map<String, String> headers = getHeaders();
        StringRequest request = new StringRequest(method, url, getSuccessListener(type, l), el) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers != null ? headers : super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return formParams;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String body;
                try {
                    // Decodes with the response's charset, or UTF-8 when the header names none.
                    body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    body = new String(response.data);
                }
                return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // Answers are never taken from Volley's cache.
        request.setShouldCache(false);
        if (method != Request.Method.GET)
            request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, 1));
        return request;
    }

    /**
     * A Map gives its entries (null values left out); any other object its top-level JSON fields.
     */
    static Map<String, String> toFormParams(Object params) {
        // A null map means getParams gives Volley nothing, so the request has no form body.
        if (params == null)
            return null;
        Map<String, String> form = new HashMap<String, String>();
        if (params instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) params).entrySet()) {
                if (e.getKey() != null && e.getValue() != null)
                    form.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        } else {
            // Other objects go through Gson. A field n = 3 becomes "3", a list field [1,2] becomes
            // the JSON text "[1,2]", and null fields are dropped. A value that does not serialize
            // to a JSON object yields an empty map.
            JsonElement tree = new Gson().toJsonTree(params);
            if (tree.isJsonObject()) {
                JsonObject obj = tree.getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                    JsonElement v = e.getValue();
                    if (v == null || v.isJsonNull())
                        continue;
                    form.put(e.getKey(), v.isJsonPrimitive() ? ((JsonPrimitive) v).getAsString() : v.toString());
                }
            }
        }
        return form;
    }

    protected Response.Listener<String> getSuccessListener(final TypeToken type, final WebCallback l) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (l == null)
                    return;
                // JsonParser returns null for empty or mismatched text, so a successful call can
                // still hand the callback a null result.
                Object result = isAutoParseJson() ? JsonParser.parseJson(response, type) : response;
                l.onWebCallFinish(true, result);
            }
        };
    }

    protected Response.ErrorListener getErrorListener(final WebCallback l) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (l != null)
                    l.onWebCallFinish(false, null);
            }
        };
    }

    protected Map<String, String> getHeaders() {
        return new HashMap<String, String>();
    }

    protected boolean isAutoParseJson() {
        return true;
    }
}
