/*
 * Receives push-service callbacks, mostly to log them. A successful bind stores the app id,
 * channel id and user id in the shared app config preferences, and a successful unbind removes
 * them. When a notification arrives with custom JSON content, its task_id is combined with those
 * stored ids into an encrypted report. A DeliveryLogTask then sends that report.
 */
package com.dravonex.med.dic.receiver.baidu;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Log;

import app.util.CryptoUtil;
import app.util.PrefsHolder;
import app.storage.StoragePaths;
import app.push.log.DeliveryLogTask;

import com.baidu.android.pushservice.PushMessageReceiver;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushMessageReceiver extends PushMessageReceiver {
   
	public static final String TAG = MyPushMessageReceiver.class.getSimpleName();
	
   @Override
    public void onBind(Context context, int errorCode, String appid,
            String userId, String channelId, String requestId) {
    	String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Log.d(TAG, "responseString = " + responseString);

        // 绑定成功，保存绑定信息
        if (errorCode == 0) {
        	Editor editor = PrefsHolder.appConfigPrefs.edit();
        	editor.putString("bd_appid", appid);
        	editor.putString("bd_channel_id", channelId);
        	editor.putString("bd_user_id", userId);
        	// The bind time is saved alongside the ids; unbind removes the three ids but leaves
        	// this time in place.
        	editor.putLong("bd_push_last_start_work_time", System.currentTimeMillis());
        	editor.apply();
        }
    }
   
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
    	String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        Log.d(TAG, responseString);
        // 解绑成功
        if (errorCode == 0) {
        	Editor editor = PrefsHolder.appConfigPrefs.edit();
        	editor.remove("bd_appid");
        	editor.remove("bd_channel_id");
        	editor.remove("bd_user_id");
        	editor.apply();
        }
    }
    
    @Override
    public void onSetTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {
    	String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
    }

    @Override
    public void onDelTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {
    	String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
            String requestId) {
    	String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;

    }

    @Override
    public void onMessage(Context context, String message,
            String customContentString) {
    	String messageString = "透传消息 message=" + message
                + " customContentString=" + customContentString;
        Log.d(TAG, messageString);
    }

    @Override
    public void onNotificationArrived(Context context, String title,
            String description, String customContentString) {
    	String notifyString = "通知到达 title=" + title + " description=" + description
                + " customContent=" + customContentString;
        Log.d(TAG, notifyString);
        // Null or empty custom content sends no report, and malformed JSON is logged and dropped;
        // a missing task_id becomes an empty string through optString.
        if (!TextUtils.isEmpty(customContentString)) {
        	try {
				JSONObject customJson = new JSONObject(customContentString);
				String taskId = customJson.optString("task_id");
				HashMap<String, Object> params = buildPushParams(taskId);
				DeliveryLogTask deliveryLogTask = new DeliveryLogTask(params);
				deliveryLogTask.execute();
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
			}
        }
    }

    @Override
    public void onNotificationClicked(Context context, String title,
            String description, String customContentString) {
    	String notifyString = "通知点击 title=" + title + " description="
                + description + " customContent=" + customContentString;
        Log.d(TAG, notifyString);
    }
    
    /**
     * Returns a map with the single key info, holding the encrypted JSON text. Any Baidu ids not
     * yet stored by onBind are sent as empty strings. If a put throws, the exception is logged and
     * the keys added before it are still encrypted and returned.
     */
    public HashMap<String, Object> buildPushParams(String taskId){
    	HashMap<String, Object> params = new HashMap<String, Object>();
    	JSONObject infoObject = new JSONObject();
    	try {
			infoObject.put("app_id", StoragePaths.appName);
			infoObject.put("deveice_type", "android");
			// user_id is sent as a number and falls back to 0 when none is stored or it does not parse.
			infoObject.put("user_id", PrefsHolder.userIdOrZero());
			infoObject.put("bd_app_id", PrefsHolder.appConfigPrefs.getString("bd_appid",""));
			infoObject.put("bd_channel_id", PrefsHolder.appConfigPrefs.getString("bd_channel_id", ""));
			infoObject.put("bd_user_id", PrefsHolder.appConfigPrefs.getString("bd_user_id", ""));
			infoObject.put("task_id", taskId);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}	
    	String infoString = CryptoUtil.encrypt(infoObject.toString());
    	params.put("info", infoString);
    	return params;
    }
}
