// Stand-in for the Baidu Mobstat SDK (not served by Maven Central): the statistics calls the app
// makes, all accepted and dropped. Nothing is recorded or sent.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void setAuthorizedState(Context context, boolean authorized) {
    }

    public static void setDebugOn(boolean debugOn) {
    }

    public static void setOaid(Context context, String oaid) {
    }
}
