// Stand-in for the Sina Weibo SDK 2.x (not served by Maven Central): an error from the sign-in
// dialog.
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {

    public WeiboDialogError(String message) {
        super(message);
    }
}
