// Stand-in for the Sina Weibo SDK 2.x (not served by Maven Central): the outcome of
// Weibo.anthorize.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onError(WeiboDialogError e);

    void onCancel();

    void onWeiboException(WeiboException e);
}
