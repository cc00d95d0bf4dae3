/*
 * Runs a message bridge between Java and the JavaScript page in this web view. Calls from the page
 * arrive on NativeBridge, move to the main thread, and go to a registered or default
 * BridgeHandler. Calls from Java become script text in callHandler and pass through runScript,
 * which holds them in waitingScripts until the page reports ready. Answers are matched by callback
 * ids: ids made here wait in pendingCallbacks, and ids made by the page are passed back untouched.
 */
package com.xg.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.xg.webview.bridge.BridgeCallback;
import com.xg.webview.bridge.BridgeHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A WebView with a two-way bridge to its page.
 * <p>
 * The page calls Java through the object {@value #NATIVE_NAME}: {@code send(handlerName, data, callbackId)} runs the
 * handler registered under that name (or the default one given to {@link #initBridge}), and its answer goes back to
 * {@code xgBridge.onResponse(callbackId, data)}; {@code respond(callbackId, data)} answers a call made by
 * {@link #callHandler}; {@code ready()} says that the page has set up {@code xgBridge}. Java calls the page through
 * {@code xgBridge.receive(handlerName, data, callbackId)}; calls made before the page is ready wait for it.
 */
public class XGBridgeWebView extends WebView {

    public static final String NATIVE_NAME = "XGBridgeNative";

    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    /**
     * Keyed by ids made in callHandler; an entry leaves only when the page answers it.
     */
    private final Map<String, BridgeCallback> pendingCallbacks = new HashMap<String, BridgeCallback>();
    private final List<String> waitingScripts = new ArrayList<String>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private BridgeHandler defaultHandler;
    /**
     * Cleared by every page load that is not a script and set again by the page's ready call.
     */
    private boolean pageReady;
    private int nextCallbackId;

    public XGBridgeWebView(Context context) {
        super(context);
        setUp();
    }

    public XGBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setUp() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeBridge(), NATIVE_NAME);
    }

    /**
     * Sets the handler for page calls whose name has no handler of its own.
     */
    public void initBridge(BridgeHandler handler, Context context) {
        defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, String data) {
        callHandler(handlerName, data, null);
    }

    public void callHandler(String handlerName, String data, BridgeCallback callback) {
        String callbackId = null;
        if (callback != null) {
            // Ids run java_1, java_2 and so on for the life of the view. Only calls that want an
            // answer get one; otherwise null is sent and any reply has nothing to match.
            callbackId = "java_" + (++nextCallbackId);
            pendingCallbacks.put(callbackId, callback);
        }
        // Gson turns each string into a quoted, escaped JavaScript literal and null into null, so
        // quotes or newlines in the data stay inside their literal.
        runScript("xgBridge.receive(" + gson.toJson(handlerName) + "," + gson.toJson(data) + "," + gson.toJson(callbackId) + ")");
    }

    private void runScript(String script) {
        if (!pageReady) {
            waitingScripts.add(script);
        } else if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript(script, null);
        } else {
            loadUrl("javascript:" + script);
        }
    }

    @Override
    public void loadUrl(String url) {
        if (!url.startsWith("javascript:")) {
            // A real navigation replaces the page, so later scripts wait until the new page calls
            // ready again.
            pageReady = false;
        }
        super.loadUrl(url);
    }

    /**
     * The object the page calls; its methods run on a binder thread and hand over to the main thread.
     */
    class NativeBridge {

        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A name registered with a null handler finds null here and is dropped rather
                    // than going to the default handler.
                    BridgeHandler handler = handlers.containsKey(handlerName) ? handlers.get(handlerName) : defaultHandler;
                    if (handler == null) {
                        return;
                    }
                    handler.handle(data, new BridgeCallback() {
                        @Override
                        public void onCallback(String response) {
                            // The page sends a null id when it wants no answer, so the response is
                            // discarded.
                            if (callbackId != null) {
                                runScript("xgBridge.onResponse(" + gson.toJson(callbackId) + "," + gson.toJson(response) + ")");
                            }
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void respond(final String callbackId, final String data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // remove makes each callback fire at most once; an unknown or repeated id
                    // finds nothing.
                    BridgeCallback callback = pendingCallbacks.remove(callbackId);
                    if (callback != null) {
                        callback.onCallback(data);
                    }
                }
            });
        }

        @JavascriptInterface
        public void ready() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    pageReady = true;
                    // The queue is copied and cleared first; with pageReady now true, each
                    // replayed script runs at once in its original order.
                    List<String> scripts = new ArrayList<String>(waitingScripts);
                    waitingScripts.clear();
                    for (String script : scripts) {
                        runScript(script);
                    }
                }
            });
        }
    }
}
