/*
 * Static helpers that post the given params as a form to one of two fixed log endpoints through
 * HttpHelper.postForm and return the response text.
 */
package app.push.log;

import android.util.Log;

import app.util.HttpHelper;

import java.util.HashMap;

public class PushLogClient {

    public static final String TAG = "c.f.b.a.v.c";

    // 发送
    public static String postDeliveryLog(HashMap<String, Object> params) throws Exception {
        // Failures are logged and then rethrown so the calling task can store them in its error
        // field.
        try {
            return HttpHelper.postForm("http://api.pushlog.example/apppush/add_delivery_log.php", params);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            throw e;
        }
    }

    // 打开
    public static String postOpenLog(HashMap<String, Object> params) throws Exception {
        try {
            return HttpHelper.postForm("http://api.pushlog.example/apppush/add_open_log.php", params);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            throw e;
        }
    }
}
