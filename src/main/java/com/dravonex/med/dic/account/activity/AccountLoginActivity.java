/*
 * Handles account-and-password login. When a token is already stored, it shows the saved account
 * read-only instead. initViews chooses between the empty form and the saved-account view, and
 * setupButtons then attaches the login and register listeners. A login click cancels any running
 * AccountLoginTask, checks that both fields are non-empty and starts a new task with the trimmed
 * values and the device id. On success the task writes the user id, nickname, avatar, email and
 * token to PrefsHolder.userConfigPrefs and closes the screen.
 */
package com.dravonex.med.dic.account.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import app.model.LoginUser;
import app.util.DeviceIdProvider;
import app.util.PrefsHolder;
import app.dorvebex.api.DictApi;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;
import com.dravonex.med.dic.login.UserRegisterActivity;

import org.json.JSONObject;

public class AccountLoginActivity extends BaseActivity {
    public Context context;
    public AccountLoginTask loginTask;
    public EditText userNameInput, passwordInput;
    public Button loginButton, registerButton;

    public InputMethodManager inputMethodManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        context = this;
        new DictApi(context);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews();
        setupButtons();
    }

    public final void setupButtons() {
        setHeaderBack();

        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling happens before validation, so even a click with an empty field stops
                // a pending request.
                if (loginTask != null) {
                    loginTask.cancel(true);
                    loginTask = null;
                }

                String userName = userNameInput.getText().toString();
                String password = passwordInput.getText().toString();

                // Emptiness is checked on the raw text, but login trims the values. A field
                // holding only spaces therefore passes this check and is sent as an empty string.
                if(TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)){
                    showToast("示例云账号、密码不能为空!");
                }else{
                    login();
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountLoginActivity.this, UserRegisterActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * registerButton must be looked up here, because setupButtons runs afterwards and uses it
     * directly.
     */
    public final void initViews() {
        setHeaderTitle("登录");
        setHeaderBack();

        userNameInput = (EditText) findViewById(R.id.user_name);
        passwordInput = (EditText) findViewById(R.id.user_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        registerButton = (Button) findViewById(R.id.btn_register);
        SharedPreferences preferences = PrefsHolder.userConfigPrefs;
        String userToken = preferences.getString("user_token", null);
        // With no token, the screen shows a fresh form with the keyboard hidden. With a token, the
        // fields are disabled and filled and the login button is hidden.
        if (userToken == null) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            hideSoftInput(inputMethodManager, userNameInput);
            hideSoftInput(inputMethodManager, passwordInput);
        } else {
            String userId = preferences.getString("user_id", null);
            String userNick = preferences.getString("user_nick", null);
            String userEmail = preferences.getString("user_email", null);
            fillSavedUser(userId, userNick, userEmail);
            loginButton.setVisibility(View.INVISIBLE);
        }
        if (getIntent() != null) {
            getIntent().getStringExtra("login_from");
        }
    }

    public final void fillSavedUser(String userId, String userNick, String userEmail) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        hideSoftInput(inputMethodManager, userNameInput);
        hideSoftInput(inputMethodManager, passwordInput);

        userNameInput.setFocusable(false);
        passwordInput.setFocusable(false);
        userNameInput.setEnabled(false);
        passwordInput.setEnabled(false);
        userNameInput.setText(userId);

        // Replaces the password input type so the stored nickname or email is not masked.
        passwordInput.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        // The nickname is shown if present. A null, empty or whitespace-only nickname falls back
        // to the email.
        if (userNick == null || userNick.trim().length() == 0) {
            passwordInput.setText(userEmail);
        } else {
            passwordInput.setText(userNick);
        }
    }

    public final void login() {
        String platform = DeviceIdProvider.INSTANCE.getDeviceId();
       
        String userName = userNameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        loginTask = new AccountLoginTask();
        // Argument order matters: doInBackground reads params[0] as the name, params[1] as the
        // password and params[2] as the device id.
        loginTask.execute(userName, password, platform);
    }

    public class AccountLoginTask extends AsyncTask<String, Integer, String> {
        @Override
        public void onPreExecute() {
            hideKeyboard(inputMethodManager);
            // The button stays disabled for the whole request and is re-enabled first thing in
            // onPostExecute.
            loginButton.setEnabled(false);
        }

        @Override
        public String doInBackground(String... params) {
            String result = null;
            try {
                result = DictApi.loginWithPassword(params[0], params[1], params[2],
                        Integer.parseInt(getString(R.string.product_id)));
            } catch (Exception e) {
                // Any failure, including a non-numeric product_id, is wrapped as a JSON err_msg so
                // onPostExecute has a single error path. JSONObject.quote escapes the text, and a
                // null message becomes "null".
                result = "{\"err_msg\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            loginButton.setEnabled(true);
            try {
                JSONObject jresult = new JSONObject(result);
                // A non-empty err_msg is shown as a toast and the screen stays open.
                if (!TextUtils.isEmpty(jresult.optString("err_msg"))) {
                    String err_msg = jresult.getString("err_msg");
                    showToast(err_msg);
                } else {
                    LoginUser user = new LoginUser(jresult);
                    PrefsHolder.userConfigPrefs.edit().putString("user_id", user.userId)
                            .putString("user_nick", user.nickname).putString("user_avatar", user.avatar)
                            .putString("user_email", user.email).putString("user_token", user.token).apply();
                    finish();
                }
            } catch (Exception e) {
                showToast(e.getMessage());
            }
        }
    }
}
