// Stand-in for the Sina Weibo SDK 2.x (not served by Maven Central): posting a status. There is no
// Weibo service here, so every post fails with a WeiboException and nothing is sent.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI {

    // Not a Weibo status code: the request never left the device.
    private static final int NOT_SENT = -1;

    public StatusesAPI(Oauth2AccessToken accessToken) {
    }

    public void update(String content, String lat, String lon, RequestListener listener) {
        listener.onError(new WeiboException("No Weibo service is available", NOT_SENT));
    }
}
