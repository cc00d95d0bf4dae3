/*
 * Holds WebCallback, an alias interface adding nothing to WebCaller.WebCallback.
 */
package com.evralin.xgvolleyex;

/**
 * Older name of the web call callback; the same thing as WebCaller.WebCallback.
 */
public final class WebCall {

    private WebCall() {
    }

    public interface WebCallback<T> extends WebCaller.WebCallback<T> {
    }
}
