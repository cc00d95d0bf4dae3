/*
 * Tracks whether any activity of the app is on screen by counting activities between their start
 * and stop lifecycle callbacks, once the single shared instance is registered on the Application
 * as an ActivityLifecycleCallbacks. The counter is static, so isInForeground and getStartedCount
 * read the same value from anywhere. isAppOnTop does not use the counter: it asks ActivityManager
 * about the running tasks.
 */
package com.evralin.shaihei.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class AppForegroundTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Number of activities that have been started and not yet stopped. For example, A starts (1),
     * B starts (2), A stops (1): the app still counts as in the foreground.
     */
    private static int startedCount = 0;
    private static AppForegroundTracker INSTANCE = new AppForegroundTracker();

    private AppForegroundTracker() {

    }

    public static AppForegroundTracker getInstance() {
        return INSTANCE;
    }

    public static int getStartedCount() {
        return startedCount;
    }

    public static boolean isInForeground() {
        return startedCount != 0;
    }

    public static boolean isAppOnTop(Context context) {
        boolean result = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans at most 100 running tasks. The result is true only if some task has both its top
        // and its base activity in this app's package.
        for (ActivityManager.RunningTaskInfo task : am.getRunningTasks(100)) {
            if (task.topActivity.getPackageName().equals(context.getPackageName())
                    && task.baseActivity.getPackageName().equals(context.getPackageName())) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // nothing to do
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Together with the decrement in onActivityStopped, this keeps the count matched to start
        // and stop pairs.
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // nothing to do
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // nothing to do
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // nothing to do
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // nothing to do
    }
}
