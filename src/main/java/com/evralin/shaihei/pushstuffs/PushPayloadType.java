/*
 * Gson type token for parsing an XG notification's custom content into a string-keyed map.
 */
package com.evralin.shaihei.pushstuffs;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class PushPayloadType extends TypeToken<Map<String, Object>> {
    final PushManager pushManager;
    PushPayloadType(PushManager pushManager){
        this.pushManager = pushManager;
    }
}
