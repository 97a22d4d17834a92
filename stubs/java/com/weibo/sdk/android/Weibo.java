// Stand-in for the Sina Weibo SDK 2.x (not served by Maven Central): there is no Weibo sign-in
// service here, so every authorization is reported as cancelled and nothing is sent.
package com.weibo.sdk.android;

import android.content.Context;

public class Weibo {

    private static Weibo instance;

    public static synchronized Weibo getInstance(String appKey, String redirectUrl, String scope) {
        if (instance == null) {
            instance = new Weibo();
        }
        return instance;
    }

    // The SDK spells it this way.
    public void anthorize(Context context, WeiboAuthListener listener) {
        listener.onCancel();
    }
}
