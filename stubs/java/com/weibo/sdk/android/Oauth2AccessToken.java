// Stand-in for the Sina Weibo SDK 2.x (not served by Maven Central): an access token with its
// expiry. expiresIn is the token's lifetime in seconds from now; a missing, zero or non-numeric
// value leaves it without an expiry, and such a token is not valid.
package com.weibo.sdk.android;

import android.text.TextUtils;

public class Oauth2AccessToken {

    private final String token;
    private final long expiresTime;

    public Oauth2AccessToken(String token, String expiresIn) {
        this.token = token;
        this.expiresTime = expiryOf(expiresIn);
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public String getToken() {
        return token;
    }

    private static long expiryOf(String expiresIn) {
        try {
            long seconds = Long.parseLong(expiresIn);
            return seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
