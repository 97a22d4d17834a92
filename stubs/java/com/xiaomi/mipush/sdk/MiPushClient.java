// Stand-in for the Xiaomi MiPush SDK (not served by Maven Central): registering is accepted and
// does nothing, so no register result ever reaches a PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }
}
