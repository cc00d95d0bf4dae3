/*
 * Receives the string answer to a bridge call.
 */
package com.xg.webview.bridge;

/**
 * Receives the answer to a bridge call, on the main thread.
 */
public interface BridgeCallback {
    void onCallback(String data);
}
