/*
 * Sends and receives the app's events through LocalBroadcastManager, always on the application
 * context. Broadcasts therefore stay inside this process, and senders and receivers reach the same
 * manager whatever context they pass.
 */
package com.evralin.shaihei.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * In-app broadcasts (LocalBroadcastManager) of the app's events.
 */
public class BroadcastHelper {

    public static void sendLocalBroadcast(String action, Context context) {
        sendLocalIntent(context, new Intent(action));
    }

    public static void sendLocalIntent(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Reaches the same receivers as the local broadcasts.
     */
    public static void sendBroadcast(String action, Context context) {
        sendLocalBroadcast(action, context);
    }

    public static void registerReceiver(String action, Context context, BroadcastReceiver receiver) {
        registerReceiverForActions(new String[]{action}, context, receiver);
    }

    public static void registerReceiverForActions(String[] actions, Context context, BroadcastReceiver receiver) {
        // One filter holds all the actions, so the receiver gets any of them; an empty array
        // registers a filter that matches nothing.
        IntentFilter filter = new IntentFilter();
        for (String action : actions)
            filter.addAction(action);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        // Removes every registration of this receiver, whatever actions it had.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(receiver);
    }
}
