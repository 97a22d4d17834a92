/*
 * Two AsyncTasks drive the screen: SendCodeTask asks for an SMS code and, on a reply without
 * err_msg, restarts the countdown that keeps the code button disabled; BindTask verifies the code,
 * binds the account and writes the returned login into userConfigPrefs. Each task checks the
 * network in onPreExecute, keeps any background failure in its own exception field and turns it
 * into a toast in onPostExecute. Starting a task cancels the held one of the same kind, and
 * onDestroy cancels both and stops the tick chain. countdownRunnable is built in onCreate and must
 * exist before a SendCodeTask finishes.
 */
package com.dravonex.med.dic.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import app.model.LoginUser;
import app.dorvebex.api.DictApi;
import app.storage.StoragePaths;
import app.user.model.UserInfo;
import app.util.DeviceIdProvider;
import app.util.PrefsHolder;
import app.util.StringUtils;
import app.util.SystemUtil;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方账号绑定手机号。After a third-party login the server could not match to an account, the
 * user enters a phone number and an SMS code; the code is verified, the third-party account
 * (extra "userThirdBind": title = platform, author = unionid, imageUrl = nickname) is bound to the
 * phone, the returned login is saved, and the screen finishes with RESULT_OK.
 */
public class UserThirdPartyBindActivity extends BaseActivity {

    public Context context;
    public InputMethodManager inputMethodManager;

    public EditText mobileEdit;
    public EditText authCodeEdit;
    public Button authCodeButton;
    public Button bindButton;

    /**
     * Null when the extra is missing; submitIfValid then refuses to bind, so BindTask can read its
     * fields without a check.
     */
    public UserInfo thirdUser;

    /**
     * Seconds to wait before another code can be requested, one per tick.
     */
    public int countdown = StoragePaths.sessionTimeout;

    /**
     * Only the latest request is held; a new click cancels this one first, and a cancelled
     * AsyncTask never reaches onPostExecute.
     */
    public SendCodeTask sendCodeTask;
    public BindTask bindTask;

    /**
     * Created on the main thread with the activity, so every tick runs on the UI thread where the
     * button may be changed.
     */
    public Handler tickHandler = new Handler();
    public Runnable countdownRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_third_party_bind);

        context = this;
        inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        thirdUser = (UserInfo) getIntent().getSerializableExtra("userThirdBind");

        // doInit must come first, since bindListeners sets listeners on the buttons doInit looks
        // up.
        doInit();
        bindListeners();

        // Reposts itself every 1000 ms until the count has run out.
        countdownRunnable = new Runnable() {

            @Override
            public void run() {
                tickCountdown();
                // tickCountdown decrements after showing, so from 3 the button shows 3, 2 and 1
                // one second apart, is enabled at 0 and the count drops to -1, which ends the
                // chain.
                if (countdown >= 0) {
                    tickHandler.postDelayed(this, 1000);
                }
            }
        };
    }

    /**
     * Shows the current value, then decrements; at 0 the button is re-enabled.
     */
    public final void tickCountdown() {
        // Every positive tick disables again, keeping the button off for the whole count.
        if (countdown > 0) {
            authCodeButton.setEnabled(false);
            authCodeButton.setText(getResources().getString(
                    R.string.fp_reset_pwd_recode_time_text, String.valueOf(countdown)));
        } else {
            authCodeButton.setEnabled(true);
            authCodeButton.setText(R.string.fp_reset_pwd_recode_text);
        }
        // Also runs at 0, taking the count to -1 so run() stops reposting.
        countdown--;
    }

    public final void doInit() {
        setHeaderTitle("绑定手机号");
        setHeaderBack();
        mobileEdit = (EditText) this.findViewById(R.id.et_mobile);
        authCodeEdit = (EditText) this.findViewById(R.id.et_auth_code);
        authCodeButton = (Button) this.findViewById(R.id.btn_auth_code);
        bindButton = (Button) this.findViewById(R.id.btn_commit);
    }

    public final void bindListeners() {
        authCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimmed so surrounding spaces do not fail the 11-digit pattern.
                String phone = mobileEdit.getText().toString().trim();
                // Checked apart from the pattern only to give the empty field its own message.
                if (TextUtils.isEmpty(phone)) {
                    showToast("请填写手机号码");
                    return;
                }
                if (!StringUtils.isPhoneNumber(phone)) {
                    showToast("手机号码填写有误");
                    return;
                }

                // Cancelling keeps a late reply of an older request from restarting the countdown.
                if (sendCodeTask != null) {
                    sendCodeTask.cancel(true);
                }
                sendCodeTask = new SendCodeTask(phone);
                sendCodeTask.execute();
            }
        });

        bindButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitIfValid();
            }
        });
    }

    /**
     * The phone must match 1 followed by ten digits, e.g. "13800138000"; thirdUser is checked
     * first because the bind sends its title, author and imageUrl.
     */
    public final void submitIfValid() {
        String phone = mobileEdit.getText().toString().trim();
        String code = authCodeEdit.getText().toString().trim();
        if (thirdUser == null) {
            showToast("授权信息丢失，请重新登录");
            return;
        }
        if (!StringUtils.isPhoneNumber(phone)) {
            showToast("手机号码填写有误");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showToast("请正确填写验证码");
            return;
        }

        hideKeyboard(inputMethodManager);
        if (bindTask != null) {
            bindTask.cancel(true);
        }
        bindTask = new BindTask(phone, code);
        bindTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the pending tick would keep setting text on a destroyed screen every
        // second.
        tickHandler.removeCallbacks(countdownRunnable);
        if (sendCodeTask != null) {
            sendCodeTask.cancel(true);
            sendCodeTask = null;
        }
        if (bindTask != null) {
            bindTask.cancel(true);
            bindTask = null;
        }
    }

    /**
     * The phone comes from the constructor; execute passes no params.
     */
    public class SendCodeTask extends AsyncTask<String, Integer, String> {
        public String phone;
        public Exception exception;
        public boolean networkAvailable = false;

        public SendCodeTask(String phone) {
            this.phone = phone;
        }

        @Override
        public void onPreExecute() {
            hideSoftInput(inputMethodManager, mobileEdit);
            // Any network type other than 0 counts as connected.
            networkAvailable = SystemUtil.getNetworkType(context) != 0;
            if (networkAvailable) {
                // Disabled only when a request will be sent, so offline the button stays usable
                // and nothing needs re-enabling.
                authCodeButton.setEnabled(false);
            }
        }

        @Override
        public String doInBackground(String... params) {
            String result = null;
            try {
                if (networkAvailable) {
                    // networkAvailable was set in onPreExecute, which AsyncTask runs before
                    // doInBackground.
                    result = DictApi.requestMobileCode(phone);
                }
            } catch (Exception e) {
                exception = e;
            }
            // A null or empty reply without an exception becomes a busy error, so onPostExecute
            // never parses empty text.
            if (networkAvailable && exception == null && TextUtils.isEmpty(result)) {
                exception = new Exception("服务器繁忙，请稍后再试");
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            if (!networkAvailable) {
                showToast("网络连接不可用，请稍后再试");
                return;
            }
            if (exception != null) {
                // Each failure path re-enables the button so the user can ask again.
                showToast(exception.getMessage());
                authCodeButton.setEnabled(true);
                return;
            }

            try {
                JSONObject jObject = new JSONObject(result);
                String msg = jObject.optString("err_msg");
                if (!TextUtils.isEmpty(msg)) {
                    showToast(msg);
                    authCodeButton.setEnabled(true);
                    return;
                }
                // keep a single ticking chain
                countdown = StoragePaths.sessionTimeout;
                // Dropping the queued tick first stops a second success from starting a second
                // chain that would count two per second.
                tickHandler.removeCallbacks(countdownRunnable);
                // Runs the first tick at once, showing the full count without a one-second wait,
                // and queues the next.
                countdownRunnable.run();
                authCodeEdit.requestFocus();
            } catch (JSONException e) {
                // Reached when the reply is not JSON; the button is freed for a retry.
                showToast("服务器数据错误，请稍后再试");
                authCodeButton.setEnabled(true);
            }
        }
    }

    /**
     * Verifies the SMS code, then binds the third-party account to the phone.
     */
    public class BindTask extends AsyncTask<String, Integer, String> {
        public String phone;
        public String code;
        public Exception exception;
        public boolean networkAvailable = false;

        public BindTask(String phone, String code) {
            this.phone = phone;
            this.code = code;
        }

        @Override
        public void onPreExecute() {
            networkAvailable = SystemUtil.getNetworkType(context) != 0;
            if (networkAvailable) {
                bindButton.setEnabled(false);
                // The progress shows only when a request goes out; onPostExecute dismisses it on
                // every path.
                showBusyProgress();
            }
        }

        @Override
        public String doInBackground(String... params) {
            String result = null;
            try {
                if (networkAvailable) {
                    String deviceId = DeviceIdProvider.INSTANCE.getDeviceId();
                    String verify = DictApi.verifyMobile(phone, code, deviceId);
                    // A verify reply with err_msg becomes the result, a non-empty one without it
                    // leads to the bind call whose reply becomes the result, and an empty one
                    // leaves null, turned into the busy error below; a verify reply that is not
                    // JSON throws, and its message becomes the toast.
                    if (!TextUtils.isEmpty(verify)
                            && !TextUtils.isEmpty(new JSONObject(verify).optString("err_msg"))) {
                        // a rejected code is handed on as the reply, so onPostExecute shows it
                        result = verify;
                    } else if (!TextUtils.isEmpty(verify)) {
                        // The class comment gives the meaning of title, author and imageUrl; the
                        // bind is sent only after the code has passed verification.
                        result = DictApi.bindThirdAccount(phone, code, thirdUser.title,
                                thirdUser.author, thirdUser.imageUrl);
                    }
                }
            } catch (Exception e) {
                exception = e;
            }
            if (networkAvailable && exception == null && TextUtils.isEmpty(result)) {
                exception = new Exception("服务器繁忙，请稍后再试");
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            // Dismissed before every check so no path leaves the progress showing.
            dismissBusyProgress();
            if (!networkAvailable) {
                showToast("网络连接不可用，请稍后再试");
                return;
            }
            // Re-enabled before the outcome is known, so either error path leaves the button
            // usable.
            bindButton.setEnabled(true);
            if (exception != null) {
                showToast(exception.getMessage());
                return;
            }

            try {
                JSONObject obj = new JSONObject(result);
                String errMsg = obj.optString("err_msg");
                if (!TextUtils.isEmpty(errMsg)) {
                    showToast(errMsg);
                    return;
                }

                // 保存登录状态
                LoginUser user = new LoginUser(obj);
                // Login fields are written only when the reply carries a token; the success toast
                // and RESULT_OK follow either way.
                if (!TextUtils.isEmpty(user.token)) {
                    SharedPreferences.Editor editor = PrefsHolder.userConfigPrefs.edit();
                    editor.putString("user_id", user.userId);
                    editor.putString("user_nick", user.nickname);
                    editor.putString("user_avatar", user.avatar);
                    editor.putString("user_email", user.email);
                    editor.putString("user_token", user.token);
                    editor.putString("user_mobile", user.mobile);
                    editor.putInt("syn_uid_flag", 0);
                    // Optional values are written only when present, so an earlier stored value
                    // stays when the reply lacks one.
                    if (!TextUtils.isEmpty(user.activationCode)) {
                        editor.putString("user_activate_code", user.activationCode);
                    }
                    if (!TextUtils.isEmpty(user.androidResource)) {
                        editor.putString("user_res_android", user.androidResource);
                    }
                    // apply makes the values visible at once to readers of the same preferences
                    // and writes the file in the background.
                    editor.apply();
                }

                showToast("绑定成功");
                // RESULT_OK tells the caller that the account is now bound to the phone.
                setResult(Activity.RESULT_OK);
                finish();
            } catch (JSONException e) {
                showToast("服务器数据错误，请稍后再试");
            }
        }
    }
}
