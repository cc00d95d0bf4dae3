// Stand-in for Umeng social's SHARE_MEDIA (not served by any registry): the platforms the app uses.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, QQ, SINA
}
