// Stand-in for Xiaomi MiPush's MiPushMessage (not served by any registry): a pushed message's payload.
package com.xiaomi.mipush.sdk;

/**
 * The SDK's message also has a title, description and message id; here there is only content.
 */
public class MiPushMessage {
    private final String content;

    MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + "}";
    }
}
