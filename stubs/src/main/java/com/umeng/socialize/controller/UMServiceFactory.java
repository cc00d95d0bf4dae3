// Stand-in for Umeng social's UMServiceFactory (not served by any registry).
package com.umeng.socialize.controller;

public final class UMServiceFactory {
    private UMServiceFactory() {
    }

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
    }
}
