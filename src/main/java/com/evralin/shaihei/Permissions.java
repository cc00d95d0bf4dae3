/*
 * Holds the custom permission name required to receive push messages.
 */
package com.evralin.shaihei;

public final class Permissions {
    public static final class MiPushPermission{
        public static final String RECEIVE_PERMISSION = "com.evralin.shaihei.permission.MIPUSH_RECEIVE";
    }
}
