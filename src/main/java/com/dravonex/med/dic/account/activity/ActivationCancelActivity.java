/*
 * Shows the stored activation code and user id and lets a logged-in user release that activation
 * on the server. The cancel button checks for a stored token before starting a
 * CancelActivationTask. That task reads the token, activation code, device id and product id; it
 * returns null without a request when no code is stored, and otherwise calls ActivationApi.cancel.
 * If the response carries success_msg, the stored code is cleared and the screen closes.
 */
package com.dravonex.med.dic.account.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.util.DeviceIdProvider;
import app.util.PrefsHolder;
import app.dorvebex.api.ActivationApi;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationCancelActivity extends BaseActivity {
    public Context context;
    public TextView codeView, userView;
    public Button cancelButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activation_cancel);
        context = this;
        initViews();
        setupCancelButton();
    }

    public final void setupCancelButton() {
        setHeaderBack();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences userConfig = PrefsHolder.userConfigPrefs;
                String userToken = userConfig.getString("user_token", "");
                // An empty token means no login, so only a message is shown and no task starts.
                if (userToken.equals("")) {
                    showToast("只有登录后才能解除绑定");
                } else {
                    new CancelActivationTask().execute();
                }
            }
        });
    }

    public final void initViews() {
        setHeaderTitle(R.string.profession_upgrade);
        cancelButton = (Button) findViewById(R.id.btn_cancel_activate);
        codeView = (TextView) findViewById(R.id.dic_app_activation_tv_code);
        userView = (TextView) findViewById(R.id.dic_app_activation_tv_user);
        codeView.setText(PrefsHolder.userConfigPrefs.getString("user_activate_code", ""));
        userView.setText(PrefsHolder.userConfigPrefs.getString("user_id", ""));
    }

    public class CancelActivationTask extends AsyncTask<String, String, String> {
        /**
         * Separates a failed request from the no-code case, since both make doInBackground return
         * null.
         */
        private boolean requestFailed;

        @Override
        public String doInBackground(String... params) {
            String userToken = PrefsHolder.userConfigPrefs.getString("user_token", "");
            String activationCode = PrefsHolder.userConfigPrefs.getString("user_activate_code", "");
            String platform = DeviceIdProvider.INSTANCE.getDeviceId();
            int productId = Integer.parseInt(context.getResources().getString(
                    R.string.product_id));

            // With no stored code, the task returns null while requestFailed is still false, so
            // onPostExecute ends without a message.
            if (activationCode.equals("")) {
                return null;
            }
            String result = null;
            try {
                result = ActivationApi.cancel(userToken, activationCode, platform, productId);
            } catch (Exception e) {
                e.printStackTrace();
                requestFailed = true;
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            if (result == null) {
                if (requestFailed) {
                    showToast("解除绑定失败，请稍后重试");
                }
                return;
            }
            try {
                JSONObject jresult = new JSONObject(result);

                // Only success_msg is acted on. A response without it leaves the screen open and
                // shows nothing.
                if (!TextUtils.isEmpty(jresult.optString("success_msg"))) {
                    String success_msg = jresult.getString("success_msg");
                    // Storing null removes the key, so later reads get the empty-string default.
                    // commit writes synchronously before finish.
                    PrefsHolder.userConfigPrefs.edit().putString("user_activate_code", null).commit();
                    showToast(success_msg);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast("解除绑定失败，请稍后重试");
            }
        }
    }
}
