/*
 * Handles MiPush SDK callbacks. When a notification is clicked, its content is parsed as a JSON
 * map and handed to PushManager, which opens the matching screen. A successful register command
 * sends the returned token to the server. Pass-through messages and arrived notifications are
 * ignored or only logged.
 */
package com.evralin.shaihei.pushstuffs;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.evralin.xgvolleyex.utils.JsonParser;

import java.util.List;

public class JRMiPushReceiver extends PushMessageReceiver {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage mMessage) {
        // 接收服务器推送的透传消息
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // 接收服务器推送的通知消息
        Log.d("jianren", "onNotificationMessgeClicked:" + message.toString());
        String payload = message.getContent();
        // Empty content is skipped; handleMessagePayload ignores a null or empty parsed map.
        if (!TextUtils.isEmpty(payload))
            PushManager.handleMessagePayload(context, JsonParser.parse(payload, new MiPushPayloadType(this)));
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // 接收服务器推送的通知消息
        Log.d("jianren", "onNotificationMessageArrived：" + message.toString());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();

        // Result code 0 counts as success, and the first command argument is submitted as the
        // token.
        if ("register".equals(command) && miPushCommandMessage.getResultCode() == 0) {
            PushManager.submitPushToken(arguments.get(0), context.getApplicationContext());
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
