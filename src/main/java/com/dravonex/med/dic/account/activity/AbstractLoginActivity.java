/*
 * Shared base for screens that log in through a third-party platform. loginWithPlatform fetches
 * the platform, asks it for user info and records a click event. The platform answers through
 * onComplete, onError or onCancel, and each posts a Message with code 5, 4 or 3 that handleMessage
 * handles on the UI thread. Code 5 passes the platform and its user map to handleThirdPartyUser,
 * which builds a UserInfo and starts a ThirdLoginTask. On success that task stores the session in
 * PrefsHolder.userConfigPrefs and calls onLoginSucceeded; if the server reports no linked account,
 * it passes the UserInfo to onBindRequired instead.
 */
package com.dravonex.med.dic.account.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.model.LoginUser;
import app.util.DeviceIdProvider;
import app.util.LogHelper;
import app.util.SystemUtil;
import app.util.PrefsHolder;
import app.util.StatUtils;
import app.account.CertifyTask;
import app.dorvebex.api.DictApi;
import app.storage.StoragePaths;
import app.user.model.UserInfo;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.baidu.mobstat.StatService;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractLoginActivity extends BaseActivity implements Handler.Callback, PlatformActionListener {
	/**
	 * Holds the latest login task so that a new attempt can cancel the previous one.
	 */
	public ThirdLoginTask loginTask;

	public abstract void onLoginSucceeded();

	public abstract void onBindRequired(UserInfo info);

	public abstract void showLoginMessage(String message);


	/**
	 * A null platform, such as one returned for an unknown provider name, is ignored.
	 * showUser(null) requests the current user's info, which arrives in onComplete as
	 * ACTION_USER_INFOR.
	 */
	public final void authorizePlatform(Platform platform) {
		if (platform == null) {
			return;
		}

		platform.setPlatformActionListener(this);
		platform.SSOSetting(false);
		platform.showUser(null);
	}

	public void loginWithPlatform(String provider) {
		final Platform platform = ShareSDK.getPlatform(provider);
		authorizePlatform(platform);
		// Any provider other than QQ is recorded under the second click event key.
		if(QQ.NAME.equals(provider)) {
			StatUtils.onEvent(this, "login_third_qq_click", "D-登录-第三方登录-qq登录");
		} else {
			StatUtils.onEvent(this, "login_third_wechat_click", "D-登录-第三方登录-微信登录");
		}
	}
	/**
	 * Always returns false. Codes 3 and 4 only show a message. Code 5 unpacks the Object[] built
	 * in onComplete, where the platform comes first and the result map second. Any other code,
	 * such as 2, is ignored.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 3:
				final String cancelMessage = "取消授权";
				showLoginMessage(cancelMessage);
				break;
			case 4:
				final String failMessage = getString(R.string.auth_error);
				showLoginMessage(failMessage);
				break;
			case 5:
				Object[] objs = (Object[]) msg.obj;
				Platform platform = (Platform) objs[0];
				HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
				handleThirdPartyUser(platform.getName(), platform.getDb().getUserId(), res);
				break;
		}

		return false;
	}
	
	/**
	 * If the platform user id is empty or the map is null, the method posts code 2 with the
	 * platform name and stops.
	 */
	public final void handleThirdPartyUser(String title, String user, HashMap<String, Object> userInfo) {
		if (TextUtils.isEmpty(user) || userInfo == null) {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = title;
			UIHandler.sendMessage(msg, this);
			return;
		}

		// The lowercased platform name is sent to the server as the login type.
		final String provider = title.toLowerCase();
		String author = (String) userInfo.get("unionid");

		// unionid, when present, takes the place of the platform user id
        String userId = !TextUtils.isEmpty(author) ? author : user;
         // Example: a unionid of "u1" with user id "42" logs in as "u1"; an empty unionid falls
         // back to "42".
         if(TextUtils.isEmpty(userId))return;
		// The device id becomes the task's sessionId argument.
		String deviceId = DeviceIdProvider.INSTANCE.getDeviceId();
		UserInfo loginInfo = new UserInfo();
		loginInfo.title = provider;
		loginInfo.author = userId;
		loginInfo.imageUrl = (String) userInfo.get("nickname");
		if (userInfo.containsKey("headimgurl")) {
            String headimgurl = (String) userInfo.get("headimgurl");
        }

		// Cancelling the previous task means that only the newest attempt reaches onPostExecute.
		if (loginTask != null) {
			loginTask.cancel(true);
		}

		loginTask = new ThirdLoginTask(deviceId, loginInfo);
		loginTask.execute();
	}

	public class ThirdLoginTask extends AsyncTask<String, Integer, String> {
		public Exception error;
		public String sessionId;
		public UserInfo loginInfo;
		/**
		 * Set once on the UI thread before the request runs. When it is false, no request is made
		 * and the result stays null.
		 */
		public boolean networkAvailable = false;

		public ThirdLoginTask(String sessionId, UserInfo loginInfo) {
			this.sessionId = sessionId;
			this.loginInfo = loginInfo;
		}

		@Override
		public void onPreExecute() {
			networkAvailable = SystemUtil.getNetworkType(mContext) != 0;
		}

		@Override
		public String doInBackground(String... params) {
			String result = null;
			try {
				if (networkAvailable) {
					result = DictApi.loginWithThirdParty(this.sessionId,
							this.loginInfo.title, this.loginInfo.author, StoragePaths.appName);
				}
			} catch (Exception e) {
				error = e;
			}

			// A call that succeeds but returns an empty body is turned into a server-busy error.
			if (networkAvailable && error == null && TextUtils.isEmpty(result)) {
				error = new Exception("服务器繁忙，请稍后再试");
			}

			return result;
		}

		@Override
		public void onPostExecute(String result) {
			try {
				if (networkAvailable && error == null) {
					TextUtils.isEmpty(result);
				}
				JSONObject obj = new JSONObject(result);
				String err_msg = obj.optString("err_msg");
				TextUtils.isEmpty(err_msg);
			} catch (Exception e) {
			}

			// The checks run in this order: no network, then a caught error, then the server's
			// err_msg, then the login itself.
			if (!networkAvailable) {
				showToast("网络连接不可用，请稍后再试");
			} else if (error != null) {
				showToast(error.getMessage());
			} else {
				try {
					JSONObject obj = new JSONObject(result);
					String err_msg = obj.optString("err_msg");

					if (!TextUtils.isEmpty(err_msg)) {
						showToast(err_msg);
					} else {
						LoginUser user = new LoginUser(obj);
						String token = user.token;

						// A false third_login_success means no account is linked to this platform
						// id, so the subclass is asked to bind. A true value with an empty token
						// does nothing.
						boolean isExisted = obj.optBoolean("third_login_success", false);
						if (isExisted) {
							if (!TextUtils.isEmpty(token)) {
								SharedPreferences.Editor editor = PrefsHolder.userConfigPrefs.edit();
								editor.putString("user_id", user.userId);
								editor.putString("user_nick", user.nickname);
								editor.putString("user_avatar", user.avatar);
								editor.putString("user_email", user.email);
								editor.putString("user_token", token);
								editor.putString("user_mobile", user.mobile);
								editor.putInt("syn_uid_flag", 0);

								// The activation code and Android resource are written only when
								// present. An earlier stored value therefore survives a response
								// that lacks them.
								if (!TextUtils.isEmpty(user.activationCode)) {
									editor.putString("user_activate_code", user.activationCode);
								}
								if (!TextUtils.isEmpty(user.androidResource)) {
									editor.putString("user_res_android", user.androidResource);
								}
								editor.apply();

								//提交统计信息
								StatService.onEvent(mContext, "AccountLoginActivity_success", "pass", 1);
								new CertifyTask(AbstractLoginActivity.this, token, handler);

								onLoginSucceeded();
							}
						} else {
							onBindRequired(loginInfo);
						}
					}
				} catch (JSONException e) {
					showToast("服务器数据错误，请稍后再试");
				} catch (Exception e) {
					showToast(e.getMessage());
				}
			}
		}
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Only the user-info action is forwarded; any other completed action is ignored.
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = 5;
			msg.obj = new Object[] { platform, res };
			UIHandler.sendMessage(msg, this);
		}
	}

	/**
	 * Posts code 4 for any action. The throwable's message is only logged.
	 */
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Message msg = new Message();
		msg.what = 4;
		UIHandler.sendMessage(msg, this);
		if (t != null) {
			LogHelper.log(TAG, t.getLocalizedMessage() + "");
		}
	}

	/**
	 * Posts code 3, which handleMessage shows as a cancelled-authorisation message.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.what = 3;
		UIHandler.sendMessage(msg, this);
	}
}
