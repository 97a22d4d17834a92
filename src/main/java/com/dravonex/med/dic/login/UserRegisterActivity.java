/*
 * Drives phone-number registration: when the phone field loses focus, the server checks the
 * number; a tap on the code button sends a signed SMS-code request; a tap on submit sends the
 * registration. Each request runs in its own AsyncTask, kept in a field so a new request or
 * onDestroy can cancel it. A code reply whose result_code is "30003" opens a verification dialog;
 * any other reply without an error starts a one-second countdown that keeps the code button
 * disabled. After a successful registration the activity signs in with the same phone and
 * password. When that login reports success through resultHandler, it finishes with result code
 * 520.
 */
package com.dravonex.med.dic.login;

import androidx.fragment.app.FragmentTransaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.account.PasswordLoginTask;
import app.account.dialog.AccountCheckDialogFragment;
import app.dorvebex.api.UserApi;
import app.storage.StoragePaths;
import app.user.model.UserInfo;
import app.util.CryptoUtils;
import app.util.DeviceIdProvider;
import app.util.SystemUtil;
import app.util.PrefsHolder;
import app.util.StatUtils;
import app.util.StringUtils;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.dravonex.med.dic.activity.WebViewActivity;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.account.activity.AbstractLoginActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UserRegisterActivity extends AbstractLoginActivity {
	private TextView userIdInput;
	private EditText authCodeInput;
	private EditText passwordInput;
	private TextView authCodeButton;
	private TextView submitButton;
	private InputMethodManager inputMethodManager;

	private RegisterTask registerTask;
	private SendCodeTask sendCodeTask;
	private PhoneCheckTask phoneCheckTask;
	private PasswordLoginTask autoLoginTask;

	private Context hostContext;

	private View qqLoginView;
	private View wechatLoginView;

	/**
	 * Static, so it is shared by every instance. updateCodeState posts its UI work through it.
	 */
	private static Handler mainHandler = new Handler();

	private CheckBox agreeCheckBox;
	private TextView protocolText;

	/**
	 * 1 means the code button still shows its initial state; 0 means a countdown has been set up.
	 * SendCodeTask sets the countdown text and moves focus only while this is 1, and
	 * updateCodeState(false) sets it back to 1.
	 */
	private int codeState = 1;
	private Handler countdownHandler = new Handler();
	private Runnable countdownRunnable;
	/**
	 * Seconds left on the code button. It is reset to StoragePaths.sessionTimeout before each
	 * countdown and drops by one on each tick of countdownRunnable.
	 */
	private int countdownSeconds = StoragePaths.sessionTimeout;

	/**
	 * Passed to PasswordLoginTask after registration. A message with what == 1 ends the screen
	 * with result 520; other messages are ignored.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				finishWithResult();
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_user_register);
		hostContext = this;
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initViews();
		bindListeners();
		initProtocolText();
		// 验证码倒计时，每秒刷新一次，倒计时结束后停止
		countdownRunnable = new Runnable() {
			@Override
			public void run() {
				updateCountdown();
				if (countdownSeconds >= 0) {
					countdownHandler.postDelayed(this, 1000);
				}
			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels every running request and the pending countdown tick, so no callback updates
		// views after the activity is gone.
		if (phoneCheckTask != null) {
			phoneCheckTask.cancel(true);
			phoneCheckTask = null;
		}
		if (registerTask != null) {
			registerTask.cancel(true);
			registerTask = null;
		}
		if (autoLoginTask != null) {
			autoLoginTask.cancel(true);
			autoLoginTask = null;
		}
		if (sendCodeTask != null) {
			sendCodeTask.cancel(true);
			sendCodeTask = null;
		}
		countdownHandler.removeCallbacks(countdownRunnable);
	}

	@Override
	public void setHeaderBack() {
		findViewById(R.id.app_header_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
	}

	private void finishWithResult() {
		// Result code 520 tells the caller that the user ended up signed in, either after
		// registration or after a third-party login.
		this.setResult(520);
		this.finish();
	}

	@Override
	public void onLoginSucceeded() {
		finishWithResult();
	}

	@Override
	public void onBindRequired(UserInfo userInfo) {
		Intent intent = new Intent(UserRegisterActivity.this,
				UserThirdPartyBindActivity.class);
		// 将账号信息作为参数传递给找绑定页面
		intent.putExtra("userThirdBind", userInfo);
		// The bind screen's result comes back to onActivityResult, which only passes it to the
		// base class.
		startActivityForResult(intent, 1000);
	}

	/**
	 * 绑定注册界面等视图
	 */
	private void initViews() {
		setHeaderTitle("用户注册");
		setHeaderBack();

		userIdInput = (TextView) findViewById(R.id.re_et_userid);
		authCodeInput = (EditText) findViewById(R.id.re_et_auth_code);
		passwordInput = (EditText) findViewById(R.id.re_et_passwd_new);
		authCodeButton = (TextView) findViewById(R.id.re_btn_auth_code);
		submitButton = (TextView) findViewById(R.id.re_btn_submit);

		qqLoginView = findViewById(R.id.image_qq_login);
		wechatLoginView = findViewById(R.id.image_wechat_login);
	}

	/**
	 * 绑定按钮点击等事件
	 */
	private void bindListeners() {
		// 手机号输入框失去焦点时进行检测
		userIdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				String phone = userIdInput.getText().toString();
				// The check runs only when focus leaves a non-empty field. This number is not
				// trimmed, unlike the one the code button reads.
				if (!hasFocus) {
					if (!TextUtils.isEmpty(phone)) {
						if (StringUtils.isPhoneNumber(phone)) {
							// 检测用户是否注册
							phoneCheckTask = new PhoneCheckTask();
							phoneCheckTask.execute(phone);
						} else {
							showToast("请输入正确手机号");
						}
					}
				}
			}
		});

		// 获取验证码
		authCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String phoneNum = userIdInput.getText().toString().trim();
				if (TextUtils.isEmpty(phoneNum)) {
					showToast("请正确填写用户信息");
				} else if (!StringUtils.isPhoneNumber(phoneNum)) {
					showToast("手机号码填写有误");
				} else {
					// Cancels any send still running, so only the latest request can update the
					// button. The countdown is also reset before the new request.
					if (sendCodeTask != null) {
						sendCodeTask.cancel(true);
					}
					StatUtils.onEvent(hostContext, "reD_code_click",
							"D-注册-获取验证码");
					countdownSeconds = StoragePaths.sessionTimeout;
					sendCodeTask = new SendCodeTask(phoneNum);
					sendCodeTask.execute();
				}
			}
		});

		// 提交注册
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNum = userIdInput.getText().toString();
				String password = passwordInput.getText().toString().trim();
				String verifyCode = authCodeInput.getText().toString();
				// The agreement checkbox is checked before anything else, so an unticked box hides
				// every field error.
				if (!agreeCheckBox.isChecked()) {
					showToast(getString(R.string.regist_should_accept_protocol));
					return;
				}
				if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(password)
						&& !TextUtils.isEmpty(verifyCode)) {
					// The code must be exactly six digits, and the password 6 to 16 characters.
					// The password is checked trimmed, as submitRegister sends it; the phone and code
					// checks run on the raw text.
					if (!StringUtils.isPhoneNumber(phoneNum)) {
						showToast("手机号码填写有误");
					} else if (!Pattern.compile("^\\d{6}$")
							.matcher(verifyCode).find()) {
						showToast("验证码填写错误");
					} else if (password.length() < 6 || password.length() > 16) {// 密码长度限制
						showToast("请正确填写密码");
					} else {
						StatUtils.onEvent(hostContext, "reD_reD_click",
								"D-注册-提交注册点击");
						submitRegister();
					}
				} else {
					showToast("请正确填写用户信息");
				}
			}
		});

		// 微信登录
		wechatLoginView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loginWithPlatform(Wechat.NAME);
			}
		});

		// QQ登录
		qqLoginView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loginWithPlatform(QQ.NAME);
			}
		});
	}
	
	@Override
	public void showLoginMessage(String message) {
		showToast(message);
	}

	/**
	 * 检测用户是否注册
	 */
	class PhoneCheckTask extends AsyncTask<String, Integer, String> {
		/**
		 * Set on the UI thread in onPreExecute and read later in doInBackground and onPostExecute.
		 * A network type of 0 counts as offline, and then no request is sent.
		 */
		private boolean networkAvailable = false;
		private Exception error;

		@Override
		protected void onPreExecute() {
			if (SystemUtil.getNetworkType(hostContext) == 0) {
				networkAvailable = false;
			} else {
				networkAvailable = true;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				if (networkAvailable) {
					result = UserApi.checkRegister(params[0]);
				}
			} catch (Exception e) {
				error = e;
			}
			// An empty reply with no exception is turned into a "server busy" error, so
			// onPostExecute never parses an empty string.
			if (networkAvailable && error == null
					&& TextUtils.isEmpty(result)) {
				error = new Exception("服务器繁忙，请稍后再试");
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!networkAvailable) {
				showToast("网络连接不可用，请稍后再试");
			} else if (error != null) {
				showToast(error.getMessage());
			} else {
				try {
					JSONObject json = new JSONObject(result);
					// A reply with an empty err_msg shows nothing; the user only hears about a
					// number that the server rejects.
					if (!TextUtils.isEmpty(json.optString("err_msg"))) {
						showToast(json.optString("err_msg"));
					}
				} catch (Exception e) {
					showToast(e.getMessage());
				}
			}
		}
	}

	/**
	 * 发送验证请到手机上
	 */
	class SendCodeTask extends AsyncTask<String, Integer, String> {

		private String phone;
        private String nonce;
        private long timestamp;
        private String signature;
        private Exception error;

		public SendCodeTask(String phone) {
			this.phone = phone;
		}

		@Override
		protected void onPreExecute() {
			hideSoftInput(inputMethodManager, authCodeInput);
			authCodeButton.setEnabled(false);
			// The nonce, the timestamp (in seconds) and the signature built from the phone, nonce
			// and timestamp are made once on the UI thread. The same values go to the request and,
			// on result_code "30003", to the verification dialog.
			nonce = CryptoUtils.randomString(32);
			timestamp = System.currentTimeMillis() / 1000;
			signature = UserApi.buildCheckSign(phone, nonce, timestamp);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = UserApi.sendMobileCode(phone, nonce, timestamp, signature);
			} catch (Exception e) {
				error = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// This task makes no network check, so an offline failure comes here as an exception.
			// It shows the message and lets the user tap again.
			if (error != null) {
				showToast(error.getMessage());
				authCodeButton.setEnabled(true);
			} else {
				try {
					JSONObject json = new JSONObject(result);
					// For "30003" the data field holds a JSON string whose url goes to the
					// verification dialog. The code button stays disabled until that dialog's
					// outcome reaches updateCodeState.
					if ("30003".equals(json.optString("result_code"))) {
						String url = new JSONObject(json.optString("data")).optString("url");
						showVerifyDialog(url, phone, nonce, timestamp, signature);
					} else {
						String err_msg = json.optString("err_msg");
						if (!TextUtils.isEmpty(err_msg)) {
							showToast(err_msg);
							authCodeButton.setEnabled(true);
						} else {
							// On the first successful send the button shows the full count and
							// focus moves to the code field. Every successful send restarts the
							// countdown from sessionTimeout.
							if (codeState == 1) {
								authCodeButton.setText(getResources().getString(
										R.string.fp_reset_pwd_recode_time_text,
										String.valueOf(countdownSeconds)));
								authCodeButton.setEnabled(false);
								codeState = 0;
								requestFocusOn(authCodeInput);
							}
							countdownSeconds = StoragePaths.sessionTimeout;
							countdownRunnable.run();
						}
					}
				} catch (Exception e) {
					showToast(e.getMessage());
					authCodeButton.setEnabled(true);
				}
			}
		}
	}

	private void showVerifyDialog(String url, String phone, String nonce,
			long timestamp, String sign) {
		// No dialog opens for a phone that StringUtils.isPhoneNumber rejects.
		if (!StringUtils.isPhoneNumber(phone)) {
			return;
		}
		// Disables the button before the dialog opens. Any dialog already shown under the same tag
		// is removed in the same transaction, so only one is open at a time.
		authCodeButton.setEnabled(false);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		Fragment previous = getSupportFragmentManager().findFragmentByTag(
				"dialog_action");
		if (previous != null) {
			transaction.remove(previous);
		}
		// Adding to the back stack lets the back key dismiss the dialog through the fragment
		// manager.
		transaction.addToBackStack(null);
		DialogFragment dlgFragment = AccountCheckDialogFragment.newInstance(url, phone, nonce, timestamp, sign);
		dlgFragment.show(transaction, "dialog_action");
	}

	/**
	 * 进行注册
	 */
	private void submitRegister() {
		// All three values are trimmed here. The submit listener checked only the password in
		// trimmed form.
		String userId = userIdInput.getText().toString().trim();
		String verifyCode = authCodeInput.getText().toString().trim();
		String newPassword = passwordInput.getText().toString().trim();
		// Cancels any earlier registration still running, so two replies cannot both change the
		// submit button.
		if (registerTask != null) {
			registerTask.cancel(true);
		}
		registerTask = new RegisterTask(userId, verifyCode, newPassword);
		registerTask.execute();
	}

	/**
	 * 注册用户
	 */
	class RegisterTask extends AsyncTask<String, Integer, String> {
		private boolean networkAvailable = false;
		private Exception error;
		private String phoneNumber;
		private String verifyCode;
		private String password;

		public RegisterTask(String phoneNumber, String verifyCode,
				String password) {
			this.phoneNumber = phoneNumber;
			this.verifyCode = verifyCode;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			hideKeyboard(inputMethodManager);
			// The submit button is disabled and relabelled only when a request will really be
			// sent. Offline, it stays usable for a retry.
			if (SystemUtil.getNetworkType(hostContext) == 0) {
				networkAvailable = false;
			} else {
				networkAvailable = true;
				submitButton.setText(R.string.fp_btn_submit_text_reging);
				submitButton.setEnabled(false);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				if (networkAvailable) {
					result = UserApi.register(phoneNumber, password, verifyCode,
							StoragePaths.appName);
				}
			} catch (Exception e) {
				error = e;
			}
			if (networkAvailable && error == null
					&& TextUtils.isEmpty(result)) {
				error = new Exception("服务器繁忙，请稍后再试");
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Records event_result "1" for a successful registration and "0" for a server error
			// message, a failed request, or a reply without a positive user id.
			Map<String, String> map = new HashMap<String, String>();
			if (!networkAvailable) {
				showToast("网络连接不可用，请稍后再试");
			} else if (error != null) {
				submitButton.setEnabled(true);
				submitButton.setText(R.string.user_register_btn_submit);
				showToast(error.getMessage());
				map.put("event_result", "0");
				StatUtils.onEventWithMap(hostContext, "reD_reD_result",
						"D-注册-注册返回", map);
			} else {
				try {
					JSONObject json = new JSONObject(result);
					String errMsg = json.optString("err_msg");
					if (!TextUtils.isEmpty(errMsg)) {
						submitButton.setEnabled(true);
						submitButton
								.setText(R.string.user_register_btn_submit);
						showToast(errMsg);
						map.put("event_result", "0");
						StatUtils.onEventWithMap(hostContext, "reD_reD_result",
								"D-注册-注册返回", map);
						return;
					}

					JSONObject data = json.optJSONObject("data");
					// Registration counts as a success only when data.user is a positive number. A
					// missing data object or a user id of 0 leads to the failure branch.
					if ((data != null) && (data.optLong("user") > 0)) {
						map.put("event_result", "1");
						StatUtils.onEventWithMap(hostContext, "reD_reD_result",
								"D-注册-注册返回", map);
						showToast("注册成功");
						submitButton.setEnabled(true);
						submitButton
								.setText(R.string.user_register_btn_submit);
						if (autoLoginTask != null) {
							autoLoginTask.cancel(true);
						}
						// The auto-login uses the trimmed phone and password that were just
						// registered, plus the stored or newly fetched device id. Its outcome
						// reaches resultHandler.
						String deviceId = readDeviceId(UserRegisterActivity.this);
						autoLoginTask = new PasswordLoginTask(hostContext,
								inputMethodManager,
								null, resultHandler);
						autoLoginTask.execute(phoneNumber, password, deviceId);
					} else {
						showToast("注册失败");
						map.put("event_result", "0");
						StatUtils.onEventWithMap(hostContext, "reD_reD_result",
								"D-注册-注册返回", map);
					}
				} catch (Exception e) {
					submitButton.setEnabled(true);
					submitButton.setText(R.string.user_register_btn_submit);
					showToast(e.getMessage());
				}
			}
		}
	}

	// 读取已保存的设备号，没有时重新获取
	private String readDeviceId(Activity activity) {
		// Reads the id saved under "deviceId" in PrefsHolder.userConfigPrefs. Only when none is
		// saved does it ask DeviceIdProvider.
		String devId = PrefsHolder.userConfigPrefs.getString("deviceId", null);
		if (devId == null) {
			devId = DeviceIdProvider.INSTANCE.getDeviceId();
		}
		return devId;
	}

	/**
	 * When complete is true, codeState becomes 0 at once and the countdown starts 100 ms later on
	 * mainHandler. When it is false, codeState goes back to 1 and the code button is enabled so
	 * the user can ask again.
	 */
	public void updateCodeState(boolean complete) {
		if (complete) {
			codeState = 0;
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					countdownSeconds = StoragePaths.sessionTimeout;
					countdownRunnable.run();
					authCodeButton.setText(getResources().getString(
							R.string.fp_reset_pwd_recode_time_text,
							String.valueOf(countdownSeconds)));
					authCodeButton.setEnabled(false);
					requestFocusOn(authCodeInput);
				}
			}, 100);
		} else {
			codeState = 1;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					authCodeButton.setEnabled(true);
				}
			});
		}
	}
	
	private void updateCountdown() {
		// The last tick, at 0 or below, puts back the normal label and re-enables the button. The
		// decrement after the if runs on every tick, whatever branch ran.
		if (countdownSeconds > 0) {
			authCodeButton.setEnabled(false);
			authCodeButton.setText(getResources().getString(
					R.string.fp_reset_pwd_recode_time_text,
					String.valueOf(countdownSeconds)));
		} else {
			authCodeButton.setEnabled(true);
			authCodeButton.setText(R.string.fp_reset_pwd_recode_text);
		}
		countdownSeconds--;
	}

	private void requestFocusOn(EditText input) {
		// Makes the field focusable even in touch mode before asking for focus. The soft-input
		// mode then opens the keyboard on it.
		input.setFocusable(true);
		input.setFocusableInTouchMode(true);
		input.requestFocus();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	private void initProtocolText() {
		agreeCheckBox = (CheckBox) findViewById(R.id.re_checkbox);
		protocolText = (TextView) findViewById(R.id.re_text);
		// The agreement string must contain both 《用户协议》 and 《隐私政策》. indexOf returns -1 for a
		// missing marker, and setSpan rejects that range with an exception. Each span covers the
		// title with its brackets.
		String protocol = getResources().getString(R.string.register_check_text);
		SpannableStringBuilder style = new SpannableStringBuilder(protocol);
		style.setSpan(new ProtocolSpan(getString(R.string.url_user_protocol), "用户协议"), protocol.indexOf("《用户协议》"),
				protocol.indexOf("《用户协议》") + "《用户协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new ProtocolSpan(getString(R.string.url_privacy_policy), "隐私政策"), protocol.indexOf("《隐私政策》"),
				protocol.indexOf("《隐私政策》") + "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Without a transparent highlight, a tap on a link would briefly tint its background.
		// LinkMovementMethod is what passes taps on to the ClickableSpans.
		protocolText.setHighlightColor(getResources().getColor(android.R.color.transparent));
		protocolText.setText(style);
		protocolText.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * A clickable part of the agreement text. A tap opens WebViewActivity with the given title and
	 * url.
	 */
	public class ProtocolSpan extends ClickableSpan {

		private String url;
		private String title;

		public ProtocolSpan(String url, String title) {
			this.url = url;
			this.title = title;
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(hostContext, WebViewActivity.class);
			Bundle params = new Bundle();
			params.putString("title", title);
			params.putString("url", url);
			intent.putExtras(params);
			startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.setColor(getResources().getColor(R.color.main_color));
		}
	}
}
