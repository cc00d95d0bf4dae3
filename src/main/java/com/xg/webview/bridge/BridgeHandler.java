/*
 * Handles one page call and answers through the given callback.
 */
package com.xg.webview.bridge;

/**
 * Handles one call from the page: data is the string the page sent, callback answers it.
 */
public interface BridgeHandler {
    void handle(String data, BridgeCallback callback);
}
