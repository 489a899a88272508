/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), which no package registry serves.
 * Written from the app's own callers; only the members the app calls.
 */
package com.umeng.socialize.bean;

/**
 * Share targets offered by the app. getName() is the readable name shown in the result toasts.
 */
public enum SHARE_MEDIA {
    SINA("新浪微博"),
    QQ("QQ"),
    QZONE("QQ空间"),
    WEIXIN("微信"),
    WEIXIN_CIRCLE("微信朋友圈"),
    DINGTALK("钉钉");

    private final String name;

    SHARE_MEDIA(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
