// Stand-in for the Baidu Push SDK (not served by Maven Central): starting the push service is
// accepted and does nothing, so no bind result ever reaches a PushMessageReceiver.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
    }
}
