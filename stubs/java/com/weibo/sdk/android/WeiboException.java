// Stand-in for the Sina Weibo SDK 2.x (not served by Maven Central): a failed Weibo request with
// its status code.
package com.weibo.sdk.android;

public class WeiboException extends Exception {

    private final int statusCode;

    public WeiboException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
