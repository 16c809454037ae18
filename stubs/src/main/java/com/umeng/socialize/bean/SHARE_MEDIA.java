// Stand-in for the Umeng share SDK (not served by any registry here): the platforms, each with the app
// that takes its share.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"), WEIXIN_CIRCLE("com.tencent.mm"), WEIXIN_FAVORITE("com.tencent.mm"),
    SINA("com.sina.weibo"), QQ("com.tencent.mobileqq"), QZONE("com.tencent.mobileqq"),
    MORE(null), SMS(null), EMAIL(null), FLICKR(null), FOURSQUARE(null), TUMBLR(null), POCKET(null),
    PINTEREST(null), LINKEDIN(null), INSTAGRAM(null), GOOGLEPLUS(null), YNOTE(null), EVERNOTE(null);

    public final String appPackage;

    SHARE_MEDIA(String appPackage) {
        this.appPackage = appPackage;
    }
}
