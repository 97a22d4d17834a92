package com.dravonex.med.dic.receiver.mi;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import app.util.CryptoUtil;
import app.util.PrefsHolder;
import app.push.log.DeliveryLogTask;
import app.storage.StoragePaths;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push callbacks. regId is set only by a "register" result whose getResultCode() is 0 in this instance. Until
 * then buildTaskParams uses the regId saved in the app config.
 */
public class MiPushMessageReceiver extends PushMessageReceiver {
	public static final String TAG = MiPushMessageReceiver.class.getSimpleName();
	public String regId;

	/**
	 * Wraps the whole report JSON, encrypted, as the single "info" parameter.
	 */
	public HashMap<String, Object> buildTaskParams(String taskId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("app_id", StoragePaths.appName);
			jsonObject.put("deveice_type", "android");
			// user_id is kept as a string and defaults to "0", so a missing user reports 0. A
			// non-numeric value also reports 0.
			jsonObject.put("user_id", PrefsHolder.userIdOrZero());
			// A null regId falls back to the saved one; if that is also null, "mi_regid" is dropped
			// from the JSON, because putting null removes the key.
			jsonObject.put("mi_regid", regId != null ? regId : PrefsHolder.appConfigPrefs.getString("mi_regid", null));
			jsonObject.put("task_id", taskId);
		} catch (JSONException e) {
			// The keys put before the failure are still encrypted and sent.
			Log.e(TAG, e.getMessage());
		}
		params.put("info", CryptoUtil.encrypt(jsonObject.toString()));

		return params;
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		Log.v(TAG, "onCommandResult is called. " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// A null or short argument list gives null for the missing positions instead of throwing.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		String log;
		if ("register".equals(command)) { //注册结果。
			if (message.getResultCode() == 0) { //成功。
				regId = cmdArg1;
				log = "Register push success and regId is:" + regId;
				//保存regId至应用配置中
				SharedPreferences.Editor editor = PrefsHolder.appConfigPrefs.edit();
				editor.putString("mi_regid", regId);
				// commit() writes synchronously, so the stored regId is on disk before this method
				// returns.
				editor.commit();
			} else {
				log = "Register push fail.";
			}
		} else if ("set-alias".equals(command)) { //设置别名
            log = (message.getResultCode() == 0) ? "Set alias success." : "Set alias fail.";
		} else if ("unset-alias".equals(command)) { //取消别名。
            log = (message.getResultCode() == 0) ? "Unset alias success." : ("Unset alias fail for " + message.getReason());
		} else if ("set-account".equals(command)) { //设置账号。
            log = (message.getResultCode() == 0) ? "Set account success." : ("Set account fail for " + message.getReason());
		} else if ("unset-account".equals(command)) { //取消账号。
            log = (message.getResultCode() == 0) ? "Unset account success." : ("Unset account fail for " + message.getReason());
		} else if ("subscribe-topic".equals(command)) { //订阅Topic。
            log = (message.getResultCode() == 0) ? "Subscribe topic success." : ("Subscribe topic fail for " + message.getReason());
		} else if ("unsubscibe-topic".equals(command)) { //取消订阅Topic
            log = (message.getResultCode() == 0) ? "UnSubscribe topic success." : ("UnSubscribe topic fail for " + message.getReason());
		} else if ("accept-time".equals(command)) { //设置接受推送时间前,后分钟。
            log = (message.getResultCode() == 0) ? "Set accept time success." : ("Unset accept time fail for " + message.getReason());
		} else {
			// For any other command, getReason() is logged as it stands.
			log = message.getReason();
		}

		Log.d(TAG, "onCommandResult: " + log);

	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		Log.v(TAG, "onReceiveRegisterResult is called. " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String log;
		if ("register".equals(command)) { //注册结果。
			if (message.getResultCode() == 0) { //成功。
			    // Unlike onCommandResult, this only sets the field and does not persist the regId
			    // to the app config.
			    regId = cmdArg1;
				log = "Register push success.";
			}
			else {
				log = "Register push fail.";
			}
		}
		else {
			log = message.getReason();
		}

		Log.d(TAG, "onReceiveRegisterResult: " + log);
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		Log.v(TAG, "onNotificationMessageClicked is called. " + message.toString());
		Log.d(TAG, "onNotificationMessageClicked: " + message.getContent());

		String taskid = "";
		if (!TextUtils.isEmpty(message.getTopic())) {
			taskid = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			taskid = message.getAlias();
		}
	}

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		Log.v(TAG, "onReceivePassThroughMessage is called. " + message.toString());
		Log.d(TAG, "onReceivePassThroughMessage: " + message.getContent());
		String taskid = "";
		if (!TextUtils.isEmpty(message.getTopic())) {
			taskid = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			taskid = message.getAlias();
		}
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		Log.v(TAG, "onNotificationMessageArrived is called. " + message.toString());
		Log.d(TAG, "onNotificationMessageArrived: " + message.getContent());
		String taskid = "";
		// getTopic() wins, and getAlias() is used only when getTopic() is empty. If both are empty, taskid stays "".
		if (!TextUtils.isEmpty(message.getTopic())) {
			taskid = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			taskid = message.getAlias();
		}
		// The reported task_id is read from the JSON in getContent(), not from taskid.
		String content = message.getContent();
		if (content != null) {
			try {
				JSONObject jsonObject = new JSONObject(content);
				String task_id = jsonObject.getString("task_id");
				HashMap<String, Object> params = buildTaskParams(task_id);

				DeliveryLogTask task = new DeliveryLogTask(params);
				// Content that is not JSON or has no "task_id" (getString throws) ends here: it is
				// only logged and nothing is sent.
				task.execute();
			} catch (Exception e) {
				Log.e(TAG, "获取小米task_id参数错误");
			}
		}
	}


}
