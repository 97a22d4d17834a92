/*
 * Runs the password login screen: the user enters a name and password and ticks the agreement box,
 * then a PasswordLoginTask starts with the name, the password and a device id. A successful login
 * ends the screen with RESULT_OK, whether it is signalled through the handler's message 1 or
 * through onLoginSucceeded. The WeChat and QQ buttons go to loginWithPlatform in the parent class,
 * and a platform account that needs linking opens the bind screen under request 1001.
 * Registration, password recovery and the code login start from here, and the agreement text
 * carries two tappable links. onCreate binds listeners before initAgreementText finds the
 * checkbox, which is safe only because the listeners read it at click time.
 */
package com.dravonex.med.dic.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.DeviceIdProvider;
import app.util.PrefsHolder;
import app.util.StatUtils;
import app.account.PasswordLoginTask;
import app.db.UserDataStore;
import app.user.model.UserInfo;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.dravonex.med.dic.activity.WebViewActivity;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.account.activity.AbstractLoginActivity;

public class UserLoginActivity extends AbstractLoginActivity {
	public EditText usernameInput;
	public EditText passwordInput;
	public TextView loginButton;
	public TextView registerButton;
	public TextView forgetPasswordButton;
	public ImageView backButton;
	public View wechatLoginView;
	public View qqLoginView;
	public View quickLoginView;
	public CheckBox protocolCheckBox;

	public Context context;
	public InputMethodManager inputMethodManager;
	public Bundle extras;
	public PasswordLoginTask passwordLoginTask;

	/**
	 * Every PasswordLoginTask created in attemptLogin is given this handler; a message whose what
	 * is 1 ends the screen with RESULT_OK, and any other what is ignored.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) { // 关闭登录界面
				finishWithResultOk();
			}
		}
	};

	/**
	 * 用户名密码登录，取消之前未完成的登录任务后重新发起。
	 */
	public final void attemptLogin() {
		// normal login
		String deviceId = getDeviceId(this);
		String username = usernameInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		// Only one password login is held at a time, and onDestroy cancels whichever task is
		// stored here last.
		if (passwordLoginTask != null)
			passwordLoginTask.cancel(true);
		passwordLoginTask = new PasswordLoginTask(this, inputMethodManager, loginButton, handler);
		// The task receives its arguments in the order name, password, device id.
		passwordLoginTask.execute(new String[] { username, password, deviceId });
	}

	/**
	 * 绑定点击事件
	 */
	public final void bindClickListeners() {
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 是否同意隐私协议
				if(!protocolCheckBox.isChecked()){
					showToast(getString(R.string.regist_should_accept_protocol));
				}else if (TextUtils.isEmpty(usernameInput.getText().toString())) {
					showToast("请正确填写用户名");
				} else if (TextUtils.isEmpty(passwordInput.getText().toString())) {
					showToast("请正确填写密码");
				} else {
					//同意的话登录
					StatUtils.onEvent(context, "loDin_loDin_click", "D-登录-登录按钮点击");
					attemptLogin();
				}
			}
		});

		registerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(inputMethodManager);
				Intent intent = new Intent(context, UserAuthCodeActivity.class);
				// Request code 0 has no case in onActivityResult, so the registration screen's
				// result only matters when it is 520, which closes this screen.
				startActivityForResult(intent, 0);
				StatUtils.onEvent(context, "loDin_reD_click", "D-登录-用户注册点击");
			}
		});

		forgetPasswordButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserForgetPwdActivity.class);
				// Request code 1: when the recovery screen returns extras, onActivityResult copies
				// their user_name into the name field.
				startActivityForResult(intent, 1);
				StatUtils.onEvent(context, "loDin_forDet_click", "D-登录-忘记密码点击");
			}
		});
		quickLoginView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// This is started without asking for a result and this screen finishes at once, so
				// the code login takes its place on the back stack.
				Intent intent = new Intent(context, UserAuthCodeActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// 第三方登录前需同意隐私协议
		wechatLoginView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!protocolCheckBox.isChecked()) {
					showToast(getString(R.string.regist_should_accept_protocol));
				} else {
					loginWithPlatform(Wechat.NAME);
				}
			}
		});
		qqLoginView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!protocolCheckBox.isChecked()) {
					showToast(getString(R.string.regist_should_accept_protocol));
				} else {
					loginWithPlatform(QQ.NAME);
				}
			}
		});
	}

	/**
	 * A device id stored in userConfigPrefs under deviceId wins, and DeviceIdProvider is asked
	 * only when none is stored.
	 */
	public final String getDeviceId(Activity context) {
		String deviceId = PrefsHolder.userConfigPrefs.getString("deviceId", null);
		if (deviceId == null)
			deviceId = DeviceIdProvider.INSTANCE.getDeviceId();
		return deviceId;
	}

	public final void initViews() {
		backButton = (ImageView) this.findViewById(R.id.app_header_left);
		usernameInput = (EditText) this.findViewById(R.id.et_userid);
		passwordInput = (EditText) this.findViewById(R.id.et_passwd);
		loginButton = (TextView) this.findViewById(R.id.btn_login);
		registerButton = (TextView) this.findViewById(R.id.tv_reg);
		forgetPasswordButton = (TextView) this.findViewById(R.id.tv_forget_passwd);
		quickLoginView = this.findViewById(R.id.tv_login_quick);
		wechatLoginView = this.findViewById(R.id.image_wechat_login);
		qqLoginView = this.findViewById(R.id.image_qq_login);
	}

	public final void finishWithResultOk() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * Whatever err holds, the user sees the same authorisation-failed toast.
	 */
	@Override
	public void showLoginMessage(final String err) {
		showToast("授权失败");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 520 from any child screen finishes this one, and the switch below still runs for
		// the same result.
		if (resultCode == 520)
			finish();
		switch (requestCode) {
		case 1:
			// Each level is checked, so a missing intent or missing extras leaves the name field
			// unchanged.
			if (data != null) {
				if (data.getExtras() != null) {
					extras = data.getExtras();
					if (extras != null)
						usernameInput.setText(extras.getString("user_name"));
				}
			}
			break;
		// The bind screen started by onBindRequired ends this one whatever result it returns.
		case 1001:
			finish();
		}
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		showToast("取消授权");
	}

	/**
	 * A link span that opens WebViewActivity with its title and url as extras. It is drawn in
	 * main_color without an underline.
	 */
	public class AgreementLinkSpan extends ClickableSpan {
		public String url, title;

		public AgreementLinkSpan(String url, String title) {
			this.url = url;
			this.title = title;
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(context, WebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			bundle.putString("url", url);
			intent.putExtras(bundle);
			startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);// 去掉下划线
			ds.setColor(getResources().getColor(R.color.main_color));
		}
	}

	public final void initAgreementText() {
		protocolCheckBox = findViewById(R.id.re_checkbox);
		TextView agreementTextView = findViewById(R.id.re_text);
		String agreementText = getResources().getString(R.string.login_check_text);
		SpannableStringBuilder sp = new SpannableStringBuilder(agreementText);
		// Each link covers the six characters from 《 through 》. For example, if 《用户协议》 starts at
		// index 10, the link spans 10 to 16. login_check_text must contain both bracketed titles
		// for these offsets to be valid.
		sp.setSpan(new AgreementLinkSpan(getString(R.string.url_user_protocol), "用户协议"), agreementText.indexOf("《用户协议》"),
				agreementText.indexOf("《用户协议》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new AgreementLinkSpan(getString(R.string.url_privacy_policy), "隐私政策"), agreementText.indexOf("《隐私政策》"),
				agreementText.indexOf("《隐私政策》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置此textview的点击事件生效
		agreementTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));// 设置点击后的颜色为透明，否则会一直出现高亮
		agreementTextView.setText(sp);
		// LinkMovementMethod routes taps to the spans' onClick; without it the links would only
		// show their colour.
		agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_user_login);
		// This is kept as a field because the listeners and AgreementLinkSpan build their intents
		// from it.
		context = this;
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Set up the login form.
		initViews();
		bindClickListeners();

		extras = this.getIntent().getExtras();
		if (extras != null) {
			String loginFrom = extras.getString("login_from");
		}

		UserDataStore dataStore = new UserDataStore(this.getApplicationContext());
		// 初始化隐私协议文字
		initAgreementText();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A login still running when the screen is destroyed is cancelled and the reference is
		// dropped.
		if (passwordLoginTask != null) {
			passwordLoginTask.cancel(true);
			passwordLoginTask = null;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 1: {
			// An empty grantResults array is treated as denied.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.e(TAG, "Permission Granted");
				// The returned id is not stored; the call only repeats the lookup once the phone
				// permission is granted.
				DeviceIdProvider.INSTANCE.getDeviceId();
			} else {
				Log.e(TAG, "Permission Denied");
				showToast(R.string.permission_phone_denied);
			}
		}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onLoginSucceeded() {
		finishWithResultOk();
	}

	@Override
	public void onBindRequired(UserInfo user) {
		// The UserInfo goes in under userThirdBind, so it must be Parcelable or Serializable for
		// putExtra. Request 1001 makes onActivityResult close this screen when binding returns.
		Intent i = new Intent(UserLoginActivity.this, UserThirdPartyBindActivity.class);
		i.putExtra("userThirdBind", user);
		startActivityForResult(i, 1001);
	}
}
