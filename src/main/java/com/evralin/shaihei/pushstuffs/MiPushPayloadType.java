/*
 * Gson type token for parsing a MiPush payload into a string-keyed map.
 */
package com.evralin.shaihei.pushstuffs;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class MiPushPayloadType extends TypeToken<Map<String, Object>> {
    final JRMiPushReceiver receiver;
    MiPushPayloadType(JRMiPushReceiver receiver){
        this.receiver = receiver;
    }
}
