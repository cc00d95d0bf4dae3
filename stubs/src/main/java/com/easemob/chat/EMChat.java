// Stand-in for the Easemob chat SDK: its start. init opens the chat store in the app's files dir.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
    private static final EMChat instance = new EMChat();

    private Context appContext;

    public static EMChat getInstance() {
        return instance;
    }

    /** Starts the chat for this app: a fresh manager over the store in the app's files dir. */
    public void init(Context context) {
        appContext = context.getApplicationContext();
        EMChatManager.getInstance().start(appContext);
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * Ignored in this stub; the Easemob SDK switches its debug logging on or off here.
     */
    public void setDebugMode(boolean debugMode) {
    }

    /** Nothing logs in by itself here; Account.loginIm logs in. */
    public void setAutoLogin(boolean autoLogin) {
    }

    /** The app's listeners are in place: events held until now are handed on. */
    public void setAppInited() {
        EMChatManager.getInstance().appInited();
    }
}
