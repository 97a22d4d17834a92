/*
 * Posts a delivery log in the background through PushLogClient, sending the params map given at
 * construction. Any failure is then logged on the main thread.
 */
package app.push.log;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryLogTask extends AsyncTask<String, Integer, String> {

    public static final String TAG = DeliveryLogTask.class.getName();
    public Exception error;
    public HashMap<String, Object> params;

    public DeliveryLogTask(HashMap<String, Object> params) {
        super();
        this.params = params;
    }

    @Override
    public String doInBackground(String... urls) {
        try {
            // The url arguments passed to execute are ignored, so params alone makes up the
            // request.
            return PushLogClient.postDeliveryLog(params);
        } catch (Exception e) {
            error = e;
        }
        return null;
    }

    @Override
    public void onPostExecute(String result) {
        // An exception caught in the background is kept in error and logged here, and the result
        // is not parsed.
        if (error != null) {
            Log.e(TAG, error.getMessage());
            return;
        }
        if (TextUtils.isEmpty(result))
            return;
        try {
            JSONObject jObj = new JSONObject(result);
            String msg = jObj.optString("err_msg");
            // optBoolean returns false when success_msg is missing, so a reply without it that has
            // an err_msg gets logged.
            boolean success = jObj.optBoolean("success_msg");
            if (!success && !TextUtils.isEmpty(msg)) {
                Log.e(TAG, msg);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }
}
