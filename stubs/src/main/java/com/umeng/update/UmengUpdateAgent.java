// Stand-in for Umeng update's UmengUpdateAgent (not served by any registry): every check answers
// "no update" (status 1) on the main looper. The members keep the only names the app calls:
// d(boolean) auto-popup switch, a(listener) set listener, b(Context) check now,
// a(Context, UpdateResponse) show the update dialog.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UmengUpdateAgent {
    private static UmengUpdateListener listener;

    private UmengUpdateAgent() {
    }

    public static void d(boolean autoPopup) {
    }

    public static void a(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void b(Context context) {
        final UmengUpdateListener current = listener;
        if (current == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                current.onUpdateReturned(1, null);
            }
        });
    }

    /** There never is an update to show. */
    public static void a(Context context, UpdateResponse response) {
    }
}
