/*
 * Runs a sign-in screen that uses a phone number and an SMS verification code. The user must tick
 * the protocol checkbox first. The code button then runs SendAuthCodeTask, which signs its request
 * with a fresh nonce and timestamp. On success it starts a one-second countdown on tickHandler
 * that keeps the button disabled, while one server result code opens a verification dialog
 * instead. Submitting (login button or keyboard Done) validates the fields and runs
 * AuthCodeLoginTask; a reply carrying a token is saved to shared preferences and opens the main
 * tabs screen. The tasks, the runnable and updateCountdownState all read and write countdown and
 * countdownState on the main thread.
 */
package com.dravonex.med.dic.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.model.LoginUser;
import app.util.CryptoUtils;
import app.util.DeviceIdProvider;
import app.util.SystemUtil;
import app.util.PrefsHolder;
import app.account.dialog.AccountCheckDialogFragment;
import app.dorvebex.api.UserApi;
import app.storage.StoragePaths;
import app.util.StringUtils;
import app.user.UserParser;
import app.user.model.UserInfo;

import com.dravonex.med.dic.activity.WebViewActivity;
import com.dravonex.med.dic.AppApplication;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.account.activity.AbstractLoginActivity;
import com.dravonex.med.dic.activity.MainTabsActivity;
import com.dravonex.med.dic.activity.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides showLoginMessage, onBindRequired and onLoginSucceeded from the parent login activity;
 * the toast, keyboard and progress helpers it calls are inherited.
 */
public class UserAuthCodeActivity extends AbstractLoginActivity {

    public Context context;
    public Bundle extras;
    public InputMethodManager inputMethodManager;

    public EditText userIdEdit;
    public EditText authCodeEdit;
    public Button loginButton;
    public Button authCodeButton;
    public TextView forgetPwdText;
    public TextView normalLoginText;

    public String userName;

    /**
     * Seconds left before another code may be requested; reset to StoragePaths.sessionTimeout each
     * time a send succeeds and lowered by one on every tick.
     */
    public int countdown = StoragePaths.sessionTimeout;
    /**
     * SendAuthCodeTask reads this to decide whether it must set the button's countdown text
     * itself; updateCountdownState and that task write it.
     */
    public int countdownState = 1; //0:倒时中;1:结束

    public AuthCodeLoginTask authCodeLoginTask;
    public SendAuthCodeTask sendCodeTask;
    public CheckBox protocolCheckBox;
    public TextView protocolText;

    /**
     * Each tick of countdownRunnable is posted here; onDestroy removes pending ticks from this
     * handler only.
     */
    public Handler tickHandler = new Handler();
    public Runnable countdownRunnable;
    /**
     * Static, so it is shared by every instance of this screen; posts made through it are not
     * removed in onDestroy.
     */
    public static Handler countdownHandler = new Handler();

    @SuppressLint("ResourceAsColor")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_auth_code_login);

        context = this;
        inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Extras are kept so the normal-login link can forward them unchanged; user_name must be
        // read before doInit, which copies it into the id field.
        extras = getIntent().getExtras();
        if (null != extras) {
            extras.getString("login_from");

            userName = extras.getString("user_name");
        }

        doInit();
        bindListeners();

        // The runnable ticks once and then reposts itself after 1000 ms, so it runs until removed.
        // Both places that start it remove pending callbacks first, so only one chain ticks at a
        // time.
        countdownRunnable = new Runnable() {

            @Override
            public void run() {
                tickCountdown();
                tickHandler.postDelayed(this, 1000);
            }
        };
    }

    /**
     * With countdown 60, the first call shows 60 and disables the button, then stores 59. Once the
     * value reaches 0 the button is re-enabled with the resend text, and later ticks keep setting
     * that enabled state while the value drops below zero.
     */
    public final void tickCountdown() {
        if (countdown > 0) {
            authCodeButton.setEnabled(false);
            authCodeButton.setText(getResources().getString(
                    R.string.fp_reset_pwd_recode_time_text, String.valueOf(countdown)));
        } else {
            authCodeButton.setEnabled(true);
            authCodeButton.setText(R.string.fp_reset_pwd_recode_text);
        }
        countdown--;
    }

    /**
     * false marks the countdown ended and re-enables the button on the next loop pass. true waits
     * 100 ms, then resets the counter, restarts the tick chain and moves focus to the code field.
     */
    public void updateCountdownState(boolean startCountdown) {
        if (!startCountdown) {
            countdownState = 1;
            countdownHandler.post(new Runnable() {

                @Override
                public void run() {
                    authCodeButton.setEnabled(true);
                }
            });
        } else {
            countdownState = 0;
            countdownHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    countdown = StoragePaths.sessionTimeout;

                    // keep a single ticking chain
                    tickHandler.removeCallbacks(countdownRunnable);
                    // Runs the first tick at once rather than after a second; this shows the full
                    // count, decrements it and schedules the next tick.
                    countdownRunnable.run();

                    // This runs after the tick has already decremented, so from 60 the label
                    // briefly shows 59 right after the tick showed 60.
                    authCodeButton.setText(getResources().getString(
                            R.string.fp_reset_pwd_recode_time_text, String.valueOf(countdown)));
                    authCodeButton.setEnabled(false);
                    focusEditText(authCodeEdit);
                }
            }, 100);

        }
    }

    @SuppressLint("ResourceAsColor")
    @SuppressWarnings("deprecation")
    public final void doInit() {
        userIdEdit = (EditText) this.findViewById(R.id.et_userid);
        authCodeEdit = (EditText) this.findViewById(R.id.et_auth_code);
        loginButton = (Button) this.findViewById(R.id.btn_login);
        authCodeButton = (Button) this.findViewById(R.id.btn_auth_code);
        forgetPwdText = (TextView) this.findViewById(R.id.tv_forget_passwd);
        normalLoginText = (TextView) this.findViewById(R.id.tv_login_normal);

        if (!TextUtils.isEmpty(userName)) {
            userIdEdit.setText(userName);
        }

        protocolCheckBox = (CheckBox) findViewById(R.id.re_checkbox);
        protocolText = (TextView) findViewById(R.id.re_text);
        // The check text must contain both bracketed titles. Each span covers 6 characters, the
        // four-character title plus its two brackets. If a title is missing, indexOf returns -1
        // and setSpan throws.
        String _string = getResources().getString(R.string.register_check_text);
        SpannableStringBuilder style = new SpannableStringBuilder(
                _string);

        style.setSpan(
                new ProtocolLinkSpan(getString(R.string.url_user_protocol), "用户协议"),
                _string.indexOf("《用户协议》"),
                _string.indexOf("《用户协议》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(
                new ProtocolLinkSpan(getString(R.string.url_privacy_policy), "隐私政策"),
                _string.indexOf("《隐私政策》"),
                _string.indexOf("《隐私政策》") + 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight stops a tapped link from flashing a background colour.
        protocolText.setHighlightColor(getResources().getColor(
                android.R.color.transparent));
        protocolText.setText(style);
        // Without LinkMovementMethod the TextView does not route touches to ClickableSpan, so the
        // links would not open.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The device id may come back null when READ_PHONE_STATE is not yet granted; the login still
     * goes ahead with that value.
     */
    public final void submitLogin() {
        hideKeyboard(inputMethodManager);

        // 获取设备号
        String deviceId = getDeviceId(UserAuthCodeActivity.this);
        String username = userIdEdit.getText().toString().trim();

        String verificationCode = authCodeEdit.getText().toString()
                .trim();

        // Cancelling the earlier task means AsyncTask calls onCancelled instead of onPostExecute
        // for it, so only the latest attempt updates the screen.
        if (authCodeLoginTask != null) {
            authCodeLoginTask.cancel(true);
        }
        authCodeLoginTask = new AuthCodeLoginTask(username,
                verificationCode, deviceId);
        authCodeLoginTask.execute();
    }

    /**
     * Prefers the id cached in user preferences. If that is empty, it reads the id through
     * DeviceIdProvider when READ_PHONE_STATE is granted. Otherwise it requests the permission with
     * code 1 and returns the empty value, and onRequestPermissionsResult handles the answer.
     */
    public final String getDeviceId(Activity activity) {
        String deviceId = PrefsHolder.userConfigPrefs.getString("deviceId", null);
        if (TextUtils.isEmpty(deviceId)) {
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                deviceId = DeviceIdProvider.INSTANCE.getDeviceId();
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[] { Manifest.permission.READ_PHONE_STATE },
                        1);
            }
        }
        return deviceId;
    }

    public final void bindListeners() {
        // Pressing Done on the keyboard and tapping the login button both go through
        // submitIfValid, so the checks are the same for both.
        authCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitIfValid();
                    return true;
                } else {
                    return false;
                }
            }

        });

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitIfValid();
            }
        });

        forgetPwdText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        UserForgetPwdActivity.class);
                intent.putExtra("userid", userIdEdit.getText().toString().trim());
                // Request code 1 matches case 1 in onActivityResult, which puts the returned
                // user_name into the id field.
                startActivityForResult(intent, 1);
            }
        });

        authCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in order (protocol accepted, field non-empty, phone format), and
                // only the first failing one shows a toast.
                if (!protocolCheckBox.isChecked()) {
                    showToast(getString(R.string.regist_should_accept_protocol));
                    return;
                }

                String phone = userIdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请正确填写用户信息");
                    return;
                }
                if (!StringUtils.isPhoneNumber(phone)) {
                    showToast("手机号码填写有误");
                    return;
                }

                if (sendCodeTask != null) {
                    sendCodeTask.cancel(true);
                }
                sendCodeTask = new SendAuthCodeTask(phone);
                sendCodeTask.execute();
            }
        });

        normalLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the original extras so the password screen gets the same user_name;
                // this screen then finishes instead of staying on the back stack.
                Intent intent = new Intent(context, UserLoginActivity.class);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                startActivity(intent);
                UserAuthCodeActivity.this.finish();
            }
        });

        findViewById(R.id.app_header_left)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserAuthCodeActivity.this.finish();
                    }
                });
    }

    /**
     * Emptiness is checked on the raw field text, while submitLogin sends trimmed values.
     */
    public final void submitIfValid() {
        if (!protocolCheckBox.isChecked()) {
            showToast(getString(R.string.regist_should_accept_protocol));
            return;
        }
        if (TextUtils.isEmpty(userIdEdit.getText().toString())) {
            showToast("请正确填写用户名");
            return;
        }
        if (TextUtils.isEmpty(authCodeEdit.getText().toString())) {
            showToast("请正确填写验证码");
            return;
        }

        submitLogin();
    }

    @Override
    public void showLoginMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 takes an email back into the id field, and code 1 takes a user name back from the
        // forgot-password screen. Code 1000 from onBindRequired falls to default.
        switch (requestCode) {
        case 0:// 更新邮箱
            if (data == null) {
                return;
            }

            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }

            String email = bundle.getString("email");
            String successMsg = bundle.getString("success_msg");
            if (!TextUtils.isEmpty(email)) {
                userIdEdit.setText(email);
            }
            if (!TextUtils.isEmpty(successMsg)) {
            }

            break;
        case 1:// 忘记密码
            if (data != null && data.getExtras() != null) {
                bundle = data.getExtras();
                if (bundle != null) {
                    userIdEdit.setText(bundle
                            .getString("user_name"));
                }
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the login task keeps its result from reaching views of a destroyed screen;
        // removing callbacks stops the countdown chain.
        if (null != authCodeLoginTask) {
            authCodeLoginTask.cancel(true);
            authCodeLoginTask = null;
        }
        tickHandler.removeCallbacks(countdownRunnable);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int action = event.getKeyCode();
        // When anonymous use is off, releasing Back closes every activity rather than returning to
        // a previous one.
        if (action == KeyEvent.KEYCODE_BACK
                && !BaseActivity.ANONYMOUS_ENABLE) {
            AppApplication.finishAllActivities();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        switch (requestCode) {
        // Code 1 is the request made in getDeviceId. On grant, the provider is called again but
        // its value is not stored here, so the next getDeviceId call reads it afresh.
        case 1: {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Log.e(TAG, "Permission Granted");
                DeviceIdProvider.INSTANCE.getDeviceId();
            } else {

                Log.e(TAG, "Permission Denied");
                showToast(R.string.permission_phone_denied);
            }
            return;
        }
        default:
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }

    /**
     * Runs on the three AsyncTask phases: onPreExecute checks the network on the UI thread,
     * doInBackground calls the API only if the network is available, and onPostExecute parses the
     * reply and saves the session.
     */
    public class AuthCodeLoginTask extends AsyncTask<String, Integer, String> {
        public String userId;
        public String authCode;
        public String deviceId;
        public Exception exception;
        public boolean networkAvailable = false;

        public AuthCodeLoginTask(String userId, String authCode, String deviceId) {
            this.userId = userId;
            this.authCode = authCode;
            this.deviceId = deviceId;
        }

        @Override
        public String doInBackground(String... arg0) {
            String result = null;
            try {
                // networkAvailable is set in onPreExecute, which AsyncTask always runs before this
                // method.
                if (networkAvailable) {
                    result = UserApi.checkOpenMobile(userId, authCode, "code", deviceId, null);
                }

            } catch (Exception e) {
                exception = e;
            }

            // An empty reply with no thrown error becomes a server-busy exception, so
            // onPostExecute has a message to show instead of parsing null.
            if (networkAvailable && exception == null && TextUtils.isEmpty(result)) {
                exception = new Exception("服务器繁忙，请稍后再试");
            }

            return result;
        }

        @Override
        public void onPostExecute(String result) {
            // When offline, onPreExecute never disabled the button or showed progress, so nothing
            // needs undoing here.
            if (!networkAvailable) {
                showToast("网络连接不可用，请稍后再试");
                return;
            }

            if (exception != null) {
                loginButton.setEnabled(true);
                showToast(exception.getMessage());
                return;
            }

            // Every failure path below re-enables the login button that onPreExecute disabled.
            JSONObject jObject;
            try {
                jObject = new JSONObject(result);
                String errMsg = jObject.optString("err_msg");
                if (!TextUtils.isEmpty(errMsg)) {
                    loginButton.setEnabled(true);
                    showToast(errMsg);
                    return;
                }

                LoginUser user = UserParser.parseUser(jObject
                        .optJSONObject("data"));
                if (user == null) {
                    loginButton.setEnabled(true);
                    showToast("服务器数据错误，请稍后再试");
                    return;
                }

                // 保存登录状态
                if (!TextUtils.isEmpty(user.token)) {
                    // Only a non-empty token counts as success. The five user fields are written
                    // with apply, which saves asynchronously, and then the main tabs screen opens
                    // and this one closes.
                    user.loginType = 1;
                    SharedPreferences.Editor sharedEditor = PrefsHolder.userConfigPrefs.edit();
                    sharedEditor.putString("user_id", user.userId);
                    sharedEditor.putString("user_nick",
                            user.nickname);
                    sharedEditor.putString("user_avatar",
                            user.avatar);
                    sharedEditor.putString("user_email", user.email);
                    sharedEditor.putString("user_token", user.token);
                    sharedEditor.apply();

                    setResult(Activity.RESULT_OK);
                    startActivity(new Intent(context, MainTabsActivity.class));
                    finish();
                } else {
                    loginButton.setEnabled(true);
                    showToast("服务器数据错误，请稍后再试");
                }
            } catch (JSONException e) {
                loginButton.setEnabled(true);
                showToast("服务器数据错误，请稍后再试");
            } catch (Exception e) {
                loginButton.setEnabled(true);
                showToast(e.getMessage());
            }
        }

        @Override
        public void onPreExecute() {
            hideKeyboard(inputMethodManager);

            // A network type of 0 is treated as no connection.
            networkAvailable = SystemUtil.getNetworkType(context) != 0;
            if (networkAvailable) {
                loginButton.setEnabled(false);
                showBusyProgress();
            }
        }
    }

    /**
     * The nonce, timestamp and signature are made once in onPreExecute, on the UI thread, and
     * reused both for the request and for the verification dialog.
     */
    public class SendAuthCodeTask extends AsyncTask<String, Integer, String> {
        public String phone;
        public Exception exception;
        public String nonce;
        public long timestamp;
        public String signature;

        public SendAuthCodeTask(String phone) {
            this.phone = phone;
        }

        @Override
        public String doInBackground(String... params) {
            String result = null;
            try {
                result = UserApi
                        .sendMobileCode(phone, nonce, timestamp, signature);
            } catch (Exception e) {
                exception = e;
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            // A thrown error re-enables the button that onPreExecute disabled, so the user can ask
            // again.
            if (exception != null) {
                showToast(exception.getMessage());
                authCodeButton.setEnabled(true);
                return;
            }

            try {
                JSONObject jObject = new JSONObject(result);
                String errorCode = jObject.optString("result_code");
                // Result code 30003 sends the user to a dialog built from the url inside data. The
                // data field is read as a string and parsed again as JSON, and the button stays
                // disabled.
                if ("30003".equals(errorCode)) {
                    JSONObject _jObject = new JSONObject(jObject.optString("data"));
                    String url = _jObject.optString("url");
                    showVerifyDialogFor(url, phone, nonce, timestamp, signature);
                } else {
                    String msg = jObject.optString("err_msg");
                    if (!TextUtils.isEmpty(msg)) {
                        showToast(msg);
                        authCodeButton.setEnabled(true);
                        return;
                    } else {
                        // Only when no countdown is running does this set the label, disable the
                        // button and focus the code field; the counter is reset and the chain
                        // restarted in either case.
                        if (countdownState == 1) {
                            authCodeButton.setText(getResources().getString(
                                    R.string.fp_reset_pwd_recode_time_text,
                                    String.valueOf(countdown)));
                            authCodeButton.setEnabled(false);
                            countdownState = 0;
                            focusEditText(authCodeEdit);
                        }
                        countdown = StoragePaths.sessionTimeout;

                        // keep a single ticking chain
                        tickHandler.removeCallbacks(countdownRunnable);
                        countdownRunnable.run();
                    }
                }
            } catch (Exception e) {
                showToast(e.getMessage());
                authCodeButton.setEnabled(true);
            }
        }

        @Override
        public void onPreExecute() {
            hideSoftInput(inputMethodManager,
                    authCodeEdit);
            authCodeButton.setEnabled(false);
            // The nonce is 32 random characters, the timestamp is in whole seconds, and the
            // signature is built from the phone number, nonce and timestamp.
            nonce = CryptoUtils.randomString(32);
            timestamp = System.currentTimeMillis() / 1000;
            signature = UserApi.buildCheckSign(phone, nonce, timestamp);
        }

    }

    /**
     * Checks the phone number again and does nothing if it is invalid. Any dialog already tagged
     * dialog_action is removed in the same transaction, so only one shows; adding to the back
     * stack lets Back dismiss it.
     */
    public final void showVerifyDialogFor(String url, String phone, String nonce, long timestamp,
            String signature) {
        if (!StringUtils.isPhoneNumber(phone)) {
            return;
        }
        authCodeButton.setEnabled(false);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog_action");

        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        DialogFragment df = AccountCheckDialogFragment.newInstance(url, phone, nonce, timestamp,
                signature);
        df.show(ft, "dialog_action");
    }

    /**
     * Setting the window's soft input mode to always visible makes the keyboard open for the
     * focused field.
     */
    public final void focusEditText(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Opens WebViewActivity with the link's title and url as extras. It is drawn in the main
     * colour without an underline, so it reads as styled text rather than a default link.
     */
    public class ProtocolLinkSpan extends ClickableSpan {
        public String url;
        public String title;

        public ProtocolLinkSpan(String url, String title) {
            this.url = url;
            this.title = title;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, WebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", this.title);
            bundle.putString("url", this.url);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(getResources().getColor(R.color.main_color));
        }
    }

    /**
     * Request code 1000 has no case in onActivityResult, so the bind screen's result reaches only
     * the superclass handling.
     */
    @Override
    public void onBindRequired(UserInfo userInfo) {
        Intent intent = new Intent(this, UserThirdPartyBindActivity.class);
        intent.putExtra("userThirdBind", userInfo);
        startActivityForResult(intent, 1000);
    }

    /**
     * Unlike the code-login success path, this only reports RESULT_OK and closes, without opening
     * the main tabs screen.
     */
    @Override
    public void onLoginSucceeded() {
        setResult(RESULT_OK);
        finish();
    }
}
