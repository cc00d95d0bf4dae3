// Stand-in for Xiaomi MiPush's MiPushClient (not served by any registry). No push service is
// reached: registerPush computes a registration id from the app id and this device and answers the
// app's PushMessageReceiver with command "register", as the SDK would; deliverMessage is how a
// message comes in (the stand-in's entry for whatever plays the push server).
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.ArrayList;

public final class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String MESSAGE_PASS_THROUGH = "passthrough";
    public static final String MESSAGE_ARRIVED = "arrived";
    public static final String MESSAGE_CLICKED = "clicked";

    private MiPushClient() {
    }

    /**
     * Unlike the Xiaomi SDK, this stub never contacts a push service and ignores appKey. It builds
     * the registration id itself, as the SHA-1 hex of appId, package name and ANDROID_ID, so the
     * id stays the same for one app on one device.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        ArrayList<String> arguments = new ArrayList<String>();
        arguments.add(hash(appId + "/" + context.getPackageName() + "/" + device));
        Intent intent = newIntent(context, PushMessageReceiver.KIND_COMMAND);
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, COMMAND_REGISTER);
        intent.putStringArrayListExtra(PushMessageReceiver.EXTRA_ARGUMENTS, arguments);
        // The result code is always 0, which the SDK uses for success, so registration here never
        // reports a failure.
        intent.putExtra(PushMessageReceiver.EXTRA_RESULT, 0L);
        context.sendBroadcast(intent);
    }

    /** Hands a message (kind MESSAGE_*) with this payload to the app's receiver. */
    public static void deliverMessage(Context context, String kind, String content) {
        Intent intent = newIntent(context, kind);
        intent.putExtra(PushMessageReceiver.EXTRA_CONTENT, content);
        context.sendBroadcast(intent);
    }

    private static Intent newIntent(Context context, String kind) {
        Intent intent = new Intent(PushMessageReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_KIND, kind);
        return intent;
    }

    private static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
