/* Stand-in for UMeng's SHARE_MEDIA (the real SDK is not served): the platforms the app names. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, QQ, SINA, SMS
}
