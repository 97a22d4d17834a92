/*
 * Runs a forgotten-password screen that takes a phone number, a six-digit verification code and a
 * new password. Tapping the code button validates the number and starts SendAuthCodeTask, which
 * signs the request, calls UserApi.requestPwdCode, and either starts a per-second countdown on the
 * button or opens a verification dialog. Tapping submit validates all three fields and starts
 * ResetPwdTask, which checks connectivity, calls UserApi.resetPassword and, on success, returns
 * the phone number and a message to the caller. The countdown state lives in countdownSeconds and
 * countdownState, which the tasks, the Runnable and tickCountdownText all read and write on the
 * main thread.
 */
package com.dravonex.med.dic.login;

import androidx.fragment.app.FragmentTransaction;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.CryptoUtils;
import app.util.SystemUtil;
import app.util.StatUtils;
import app.util.StringUtils;
import app.account.dialog.AccountCheckDialogFragment;
import app.dorvebex.api.BaseApi;
import app.dorvebex.api.UserApi;
import app.storage.StoragePaths;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class UserForgetPwdActivity extends BaseActivity {

	// 发送验证码按钮
	public TextView authCodeButton;
	// 提交按钮
	public TextView submitButton;

	// 用户手机号
	public EditText userIdEdit;
	// 验证码
	public EditText authCodeEdit;
	// 新密码
	public EditText newPwdEdit;

	// 键盘管理类
	public InputMethodManager inputMethodManager;

	public  Context context;
	//返回按钮
	public ImageView headerBackView;
	
	/**
	 * Static, so it is shared by every instance of this screen; toggleCountdown posts its button
	 * updates through it.
	 */
	public static Handler uiHandler = new Handler();
	// 重发验证码倒计时
	public int countdownSeconds = StoragePaths.sessionTimeout; // 重新获取验证码的间隔时间
	// 倒计时状态，1：完成，0：未完成
	public int countdownState = 1;
	/**
	 * Created in onCreate; each run updates the button and reposts itself one second later on
	 * handler, so it must be removed from handler before it is restarted.
	 */
	public Runnable countdownRunnable;
	/**
	 * Owns the countdown loop; onDestroy removes countdownRunnable from it so no tick runs after
	 * the screen is gone.
	 */
	public Handler handler = new Handler();

	// 异步任务
	public SendAuthCodeTask sendAuthCodeTask;
	/**
	 * Kept so a repeated submit can cancel the previous request and onDestroy can cancel an
	 * unfinished one.
	 */
	public ResetPwdTask resetPwdTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_user_forget_pwd);
		context = this;
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 初始化控件
		initViews();
		// 绑定监听器
		bindListeners();
		//自定义runnable，每秒更新一次倒计时
		countdownRunnable = new Runnable() {
			@Override
			public void run() {
				// 更新button显示状态
				tickCountdownText();
				// Reposting from inside run keeps the tick going once per second until
				// removeCallbacks is called.
				handler.postDelayed(this, 1000L);
			}
		};
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// 停止倒计时
		handler.removeCallbacks(countdownRunnable);
		// Cancelling here means AsyncTask will not deliver onPostExecute, so the callbacks never
		// update views of a destroyed screen.
		if (sendAuthCodeTask != null) {
			sendAuthCodeTask.cancel(true);
			sendAuthCodeTask = null;
		}
		if(resetPwdTask != null){
			resetPwdTask.cancel(true);
			resetPwdTask = null;
		}
	}

	/* 初始化控件 */
	public final void initViews() {
		setHeaderTitle("忘记密码");
		setHeaderBack();
		//设置状态栏颜色
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) { //android 5.0 以上改变状态栏颜色
			View decorView = getWindow().getDecorView();
			int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			decorView.setSystemUiVisibility(option);
			getWindow().setStatusBarColor(getResources().getColor(R.color.main_color));
		}
		headerBackView = findViewById(R.id.app_header_left);
		userIdEdit = findViewById(R.id.fp_et_userid);
		authCodeEdit = findViewById(R.id.fp_et_auth_code);
		newPwdEdit = findViewById(R.id.fp_et_passwd_new);
		authCodeButton = findViewById(R.id.fp_btn_auth_code);
		submitButton = findViewById(R.id.fp_btn_submit);
	}

	/* 绑定监听器 */
	public final void bindListeners() {
		headerBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 获取验证码
		authCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 验证手机号有效性
				String username = userIdEdit.getText().toString().toString();
				// An empty field gets a different message from a non-empty number that fails
				// StringUtils.isPhoneNumber.
				if (TextUtils.isEmpty(username)) {
					showToast("请正确定填写用户信息");
				} else if (!StringUtils.isPhoneNumber(username)) {
					showToast("手机号码填写有误");
				} else {
					// 取消之前的任务
					if (sendAuthCodeTask != null) {
						sendAuthCodeTask.cancel(true);
					}
					// 设置倒计时时间
					countdownSeconds = StoragePaths.sessionTimeout;
					if (sendAuthCodeTask != null) {
						sendAuthCodeTask.cancel(true);
					}
					// A fresh task per tap, because an AsyncTask instance can be executed only
					// once.
					sendAuthCodeTask = new SendAuthCodeTask(username);
					sendAuthCodeTask.execute();
				}
			}
		});

		// 提交
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 验证用户名和密码有效性
				String username = userIdEdit.getText().toString();
				String newPassword = newPwdEdit.getText().toString().trim();
				String authCode = authCodeEdit.getText().toString();

				// Checks run in order and stop at the first failure. For example, code "12345"
				// fails the six-digit pattern, and a 5-character password fails the 6 to 16 range,
				// while 16 characters pass.
				if (TextUtils.isEmpty(username)
						|| TextUtils.isEmpty(newPassword)
						|| TextUtils.isEmpty(authCode)) {
					showToast("请正确填写用户信息");
				} else if (!StringUtils.isPhoneNumber(username)) {
					showToast("手机号码填写有误");
				} else if (!Pattern.compile("^\\d{6}$").matcher(authCode)
						.find()) {
					showToast("验证码填写错误");
				} else if (newPassword.length() < 6 || newPassword.length() > 16) {
					showToast("请正确填写密码");
				} else {
					// The request reads the fields again and trims all three, so the phone number
					// sent can differ from the untrimmed value checked above.
					submitResetPwd();
                    StatUtils.onEvent(context,"loDin_forDet_modify_click","D-登录-忘记密码-提交修改点击");
				}
			}
		});
	}

	@Override
	public void setHeaderBack() {
		findViewById(R.id.app_header_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}

				});

	}


	// 倒计时UI显示状态更新
	public final void tickCountdownText() {

		// With countdownSeconds at 3, successive ticks show 3, 2 and 1 with the button disabled,
		// then re-enable it with the normal text when the value reaches 0.
		if (countdownSeconds > 0) {
			authCodeButton.setEnabled(false);
			authCodeButton.setText(getResources().getString(R.string.fp_reset_pwd_recode_time_text, String.valueOf(countdownSeconds)));
		}else{
			authCodeButton.setEnabled(true);
			authCodeButton.setText(R.string.fp_reset_pwd_recode_text);
		}
		// Decrements after each display, so the number shown is the value before this tick.
		countdownSeconds--;
	}

	/**
	 * 通知UI线程进行更新
	 * 
	 * @param clickable
	 *            true：开始倒计时并禁用按钮，false：恢复按钮可用
	 */
	public void toggleCountdown(boolean clickable) {
		// True marks the countdown as running and, after 100 ms, resets it to
		// StoragePaths.sessionTimeout and restarts the tick loop; false marks it done and
		// re-enables the button.
		if (clickable) {
			countdownState = 0;
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 设置倒计时最大时间
					countdownSeconds = StoragePaths.sessionTimeout;
					//执行验证码倒计时
					handler.removeCallbacks(countdownRunnable);
					countdownRunnable.run();
					authCodeButton.setText(getResources().getString(R.string.fp_reset_pwd_recode_time_text, String.valueOf(countdownSeconds)));
					authCodeButton.setEnabled(false);
				}
			}, 100L);
		} else {
			countdownState = 1;
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					authCodeButton.setEnabled(true);
				}
			});
		}
	}

	// 发送验证码
	public class SendAuthCodeTask extends AsyncTask<String, Integer, String> {

		public String phone;
		public Exception error;

		public long timestamp;
		public String sign;

		public SendAuthCodeTask(String phone) {
			this.phone = phone;
		}

		@Override
		public String doInBackground(String... param) {
			String result = null;
			try {

				 result = UserApi.requestPwdCode("restpwd",
						 phone, timestamp, sign);

			} catch (Exception e) {
				error = e;
			}
			return result;
		}

		@Override
		public void onPreExecute() {
			// 隐藏软键盘
			hideKeyboard(inputMethodManager);
			// 设置按钮状态
			authCodeButton.setEnabled(false);

			// The timestamp is in whole seconds, e.g. 1234567 ms gives 1234; it and the sign are
			// set here on the main thread before doInBackground reads them.
			this.timestamp = System.currentTimeMillis() / 1000;
			// The signature is the MD5 of the seconds timestamp, a constant string and
			// BaseApi.appName, concatenated in that order.
			this.sign = CryptoUtils.md5(this.timestamp
					+ "YOUR_SIGN_SALT" + BaseApi.appName);
		}

		@Override
		public void onPostExecute(String result) {
			// 判断是否出现异常
			if (error != null) {
				showToast(error.getMessage());
				authCodeButton.setEnabled(true);
				return;
			}
			try {
				JSONObject _json = new JSONObject(result);
				String code = _json.optString("result_code");
				// For this result code, the data field holds a JSON string whose url is handed,
				// with the same timestamp and sign, to the verification dialog instead of starting
				// the countdown.
				if("30003".equals(code)){
					JSONObject json = new JSONObject(_json.optString("data"));
					String url = json.optString("url");
					showCaptchaDialog(url, "restpwd", phone, null, timestamp, sign);
					return;
				}
				String message = _json.optString("err_msg");
					

				// An empty err_msg is treated as success; a missing field also yields an empty
				// string from optString.
				if (TextUtils.isEmpty(message)) {
					if (countdownState == 1) {
						// 设置按钮显示时间
						authCodeButton.setText(getResources().getString(R.string.fp_reset_pwd_recode_time_text, String.valueOf(countdownSeconds)));
						authCodeButton.setEnabled(false);
						countdownState = 0;
					}
					// Resetting and restarting the loop here lets a new code request begin a full
					// countdown even if one was already running.
					countdownSeconds = StoragePaths.sessionTimeout;
					handler.removeCallbacks(countdownRunnable);
					countdownRunnable.run();

				} else {
					// 出错则显示错误并且返回不填验证码状态
					showToast(message);
					authCodeButton.setEnabled(true);
				}
			} catch (Exception e) {
				showToast(e.getMessage());
				authCodeButton.setEnabled(true);
			}
		}
	}

	public final void submitResetPwd() {
		String phone = userIdEdit.getText().toString().trim();
		String authCode = authCodeEdit.getText().toString().trim();
		String newPassword = newPwdEdit.getText().toString().trim();

		// 取消异步任务
		if (resetPwdTask != null) {
			resetPwdTask.cancel(true);
		}
		// Cancels any earlier reset request first, so only the latest submission can finish the
		// screen.
		resetPwdTask = new ResetPwdTask(phone, authCode, newPassword);
		resetPwdTask.execute();
	}

	/**
	 * 重置用户密码
	 */
	public class ResetPwdTask extends AsyncTask<String, Integer, String> {

		/**
		 * Set in onPreExecute from SystemUtil.getNetworkType, where 0 counts as no network; when
		 * false, doInBackground makes no request.
		 */
		public boolean networkAvailable = false;
		public String userName; // 用户名
		public String authCode; // 验证码
		public String newPwd; // 新密码
		public Exception error;

		public ResetPwdTask(String userName, String authCode, String newPwd) {
			this.userName = userName;
			this.authCode = authCode;
			this.newPwd = newPwd;
		}

		@Override
		public String doInBackground(String... param) {
			String result = null;
			try {
				if (networkAvailable) {
					result = UserApi.resetPassword("restpwd", userName, authCode, newPwd);
				}
			} catch (Exception e) {
				error = e;
			}
			// With a network and no exception, an empty response is turned into an error, so
			// onPostExecute shows a busy message rather than parsing an empty string.
			if (networkAvailable && error == null) {
				if (TextUtils.isEmpty(result)) {
					error = new Exception("服务器繁忙，请稍后再试");
				}
			}
			return result;
		}

		@Override
		public void onPreExecute() {
			// 隐藏键盘
			hideKeyboard(inputMethodManager);
			// 判断网络
			networkAvailable = SystemUtil.getNetworkType(context) != 0;
			// The button is disabled only when a request will actually be sent.
			if (networkAvailable) {
				// 设置按钮不可用
				submitButton.setEnabled(false);
			}
		}

		@Override
		public void onPostExecute(String result) {
			if (!networkAvailable) {
				showToast("网络连接不可用，请稍后再试");
				return;
			}

			// 异常判断
			if (error != null) {
				// Re-enabled so the user can retry after an exception or an empty response.
				submitButton.setEnabled(true);
				showToast(error.getMessage());
				return;
			}

			try {
				JSONObject json = new JSONObject(result);
				String errorMsg = json.optString("err_msg");
				if (!TextUtils.isEmpty(errorMsg)) {
					// 出错则提示错误信息
					submitButton.setEnabled(true);
					showToast(json.getString("err_msg"));
					return;
				}

				String msg;
				String successMsg = json.optString("success_msg");
				// Uses the server's success_msg when present, otherwise a fixed success text.
				if (!TextUtils.isEmpty(successMsg)) {
					msg = successMsg;
				} else {
					msg = "密码重置成功";
				}

				// 传递成功时的信息
				Bundle bundle = new Bundle();
				// The caller receives the phone number that was sent and the message to show.
				bundle.putString("user_name", userName);
				bundle.putString("success_msg", msg);

				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				// 返回登录页面
				finish();
			} catch (Exception e) {
				submitButton.setEnabled(true);
				showToast(e.getMessage());
			}
		}
	}

	public void showCaptchaDialog(String url,String type,String phone,Long pid,long timestamp,String sign){
		// An invalid phone number closes nothing and shows nothing; the code button stays as it
		// was.
		if(!StringUtils.isPhoneNumber(phone)){
			return;
		}
		authCodeButton.setEnabled(false);
        // Any dialog already shown under the tag "dialog_action" is removed in the same
        // transaction, so at most one such dialog is shown.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // 移除已显示的对话框
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog_action");
        if (prev != null) {
            ft.remove(prev);
        }

        // With the transaction on the back stack, the back key dismisses the dialog and reverses
        // the removal.
        ft.addToBackStack(null);
        // Create and show the dialog.
		AccountCheckDialogFragment newFragment = AccountCheckDialogFragment.newInstanceWithUser(url,type,phone,pid,timestamp,sign);
        newFragment.show(ft, "dialog_action");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 finishes this screen with RESULT_OK and the phone number currently in the
		// field; other request codes are ignored.
		if(requestCode == 0){
			Intent intent = new Intent(context,UserLoginActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("user_name",userIdEdit.getText().toString());
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}

	}
}
