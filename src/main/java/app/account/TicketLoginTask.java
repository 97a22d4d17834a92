/*
 * Completes a login from one argument through ActivationApi.quickLogin and stores the returned
 * account in userConfigPrefs. It then fetches the certification status with the inner
 * CertifyThenFinishTask and finishes the hosting Activity with RESULT_OK. The login button is
 * disabled while work runs. Failure paths restore it to "登录" and enable it; a login that returns a
 * token keeps it disabled until the inner task completes. Messages appear as centered toasts.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.TextView;
import android.view.Gravity;
import android.widget.Toast;

import app.dorvebex.api.ActivationApi;
import app.dorvebex.api.UserApi;
import app.model.LoginUser;
import app.model.UserProfile;
import app.util.SystemUtil;
import app.util.PrefsHolder;

import com.baidu.mobstat.StatService;
import com.dravonex.med.dic.R;

import org.json.JSONObject;

public class TicketLoginTask extends AsyncTask<String, Integer, String> {
    /**
     * The same object as context, held as an Activity so the inner task can set the result and
     * finish it.
     */
    public Activity activity;
    public Context context;
    public Exception error;
    public TextView loginButton;
    public int productId;

    public TicketLoginTask(Context context, TextView loginButton) {
        this.context = context;
        // The constructor requires an Activity; any other Context throws ClassCastException here.
        this.activity = (Activity) context;
        this.loginButton = loginButton;
        // product_id is parsed up front, so a non-integer resource throws from the constructor.
        this.productId = Integer.parseInt(context.getResources().getString(R.string.product_id));
    }

    @Override
    public String doInBackground(String... strings) {
        String response = null;
        try {
            // Only the first argument is sent, together with the product id.
            response = ActivationApi.quickLogin(strings[0], this.productId);
        } catch (Exception e) {
            this.error = e;
        }
        return response;
    }

    @Override
    public void onPostExecute(String response) {
        // There is no connectivity check in this task, so a network failure reaches onPostExecute
        // as the stored exception.
        if (this.error != null) {
            showToast(this.error.getMessage());
            if (this.loginButton != null) {
                this.loginButton.setText("登录");
                this.loginButton.setEnabled(true);
                return;
            }
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(response);
            String errMsg = jsonObj.optString("err_msg");
            // A server err_msg is shown as is, and the task ends with the button re-enabled.
            if (!TextUtils.isEmpty(errMsg)) {
                showToast(jsonObj.getString("err_msg"));
                if (this.loginButton != null) {
                    this.loginButton.setText("登录");
                    this.loginButton.setEnabled(true);
                    return;
                }
                return;
            }
            LoginUser user = new LoginUser(jsonObj);
            String userToken = user.token;
            if (!TextUtils.isEmpty(userToken)) {
                SharedPreferences.Editor editor = PrefsHolder.userConfigPrefs.edit();
                editor.putString("user_id", user.userId);
                editor.putString("user_nick", user.nickname);
                editor.putString("user_avatar", user.avatar);
                editor.putString("user_email", user.email);
                editor.putString("user_token", userToken);
                editor.putString("user_mobile", user.mobile);
                // The keys written here match those written by PasswordLoginTask, so both login
                // paths leave the same preference state.
                editor.putInt("syn_uid_flag", 0);
                if (!TextUtils.isEmpty(user.activationCode)) {
                    editor.putString("user_activate_code", user.activationCode);
                }
                if (!TextUtils.isEmpty(user.androidResource)) {
                    editor.putString("user_res_android", user.androidResource);
                }
                editor.apply();
                StatService.onEvent(this.context, "AccountLoginActivity_success", "pass", 1);
                // The button stays disabled here; CertifyThenFinishTask re-enables it when it
                // finishes.
                new CertifyThenFinishTask(userToken).execute();
            } else if (this.loginButton != null) {
                // A reply with neither a token nor an err_msg ends with only the button restored
                // and no message.
                this.loginButton.setText("登录");
                this.loginButton.setEnabled(true);
            }
        } catch (Exception e) {
            // Parse or other errors restore the button before showing the exception message.
            if (this.loginButton != null) {
                this.loginButton.setText("登录");
                this.loginButton.setEnabled(true);
            }
            showToast(e.getMessage());
        }
    }

    /**
     * Centers a short toast on screen; every message from this task goes through here.
     */
    public void showToast(String msg) {
        Toast toast = Toast.makeText(this.context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onPreExecute() {
        if (this.loginButton != null) {
            this.loginButton.setText("登录中...");
            this.loginButton.setEnabled(false);
        }
    }

    /**
     * Inner task that requests user info with the new token and saves its certification label
     * under is_certify before closing the activity.
     */
    public class CertifyThenFinishTask extends AsyncTask<Object, Integer, String> {
        public Exception error;
        public boolean networkAvailable = false;
        public String token;

        public CertifyThenFinishTask(String token) {
            this.token = token;
        }

        @Override
        public String doInBackground(Object... params) {
            String response = null;
            try {
                response = UserApi.getUserInfo(this.token, null);
                return response;
            } catch (Exception e) {
                this.error = e;
                return response;
            }
        }

        @Override
        public void onPostExecute(String response) {
            // The button is restored first, whether or not the request succeeded.
            if (TicketLoginTask.this.loginButton != null) {
                TicketLoginTask.this.loginButton.setText("登录");
                TicketLoginTask.this.loginButton.setEnabled(true);
            }
            if (this.error == null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    UserProfile userProfile = new UserProfile(jsonObject.optJSONObject("data"));
                    SharedPreferences.Editor editor = PrefsHolder.userConfigPrefs.edit();
                    editor.putString("is_certify", userProfile.certifyStatus.getLabel());
                    editor.apply();
                    // The activity finishes only after the certification status is stored. A failed
                    // request or parse leaves it open.
                    TicketLoginTask.this.activity.setResult(Activity.RESULT_OK);
                    TicketLoginTask.this.activity.finish();
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onPreExecute() {
            this.networkAvailable = SystemUtil.getNetworkType(TicketLoginTask.this.context) != 0;
        }
    }
}
