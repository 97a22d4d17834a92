/*
 * Builds an open-log request for one push task and posts it in the background through
 * PushLogClient, logging any failure. The constructor puts the app name, the user id and stored
 * push ids into JSON. It passes that JSON through CryptoUtil.encrypt and stores the result as the
 * only form field, info, so the request content is fixed once the task is created.
 */
package app.push.log;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.storage.StoragePaths;
import app.util.CryptoUtil;
import app.util.PrefsHolder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenLogTask extends AsyncTask<String, Integer, String> {
    public static final String TAG = OpenLogTask.class.getName();
    public Exception error;
    public HashMap<String, Object> params;
    public long userId;

    public OpenLogTask(String taskId) {
        super();
        // 用户id需在组装请求参数之前读取
        userId = PrefsHolder.userIdOrZero();
        JSONObject json = new JSONObject();
        try {
            json.put("app_id", StoragePaths.appName);
            json.put("deveice_type", "android");
            json.put("user_id", userId);
            // Missing preference values are sent as empty strings.
            json.put("bd_app_id", PrefsHolder.appConfigPrefs.getString("bd_appid", ""));
            json.put("bd_channel_id", PrefsHolder.appConfigPrefs.getString("bd_channel_id", ""));
            json.put("bd_user_id", PrefsHolder.appConfigPrefs.getString("bd_user_id", ""));
            // A null or empty taskId is sent as the string 0.
            if (!TextUtils.isEmpty(taskId)) {
                json.put("task_id", taskId);
            } else {
                json.put("task_id", "0");
            }
        } catch (Exception e) {
        }
        String info = json.toString();
        params = new HashMap<String, Object>();
        params.put("info", CryptoUtil.encrypt(info));
    }

    @Override
    public String doInBackground(String... urls) {
        try {
            // The url arguments are ignored, so the params built in the constructor make up the
            // whole request.
            return PushLogClient.postOpenLog(params);
        } catch (Exception e) {
            error = e;
        }
        return null;
    }

    @Override
    public void onPostExecute(String result) {
        if (error != null) {
            Log.e(TAG, error.getMessage());
            return;
        }
        if (TextUtils.isEmpty(result))
            return;
        try {
            JSONObject jObj = new JSONObject(result);
            String msg = jObj.optString("err_msg");
            // A missing success_msg reads as false, so any non-empty err_msg is logged unless
            // success_msg is true.
            boolean success = jObj.optBoolean("success_msg");
            if (!success && !TextUtils.isEmpty(msg)) {
                Log.e(TAG, msg);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // userId is read again here, but params was already built in the constructor, so this
        // value does not change the request.
        userId = PrefsHolder.userIdOrZero();
    }
}
