/*
 * Delivers an async operation's outcome: an error, null on success, plus a result.
 */
package com.evralin.shaihei.models;

public interface OperationCallback<T> {
    public void onResultReceived(JRError error, T itemObject);
}
