/*
 * Signs a user in with credentials and stores the returned account fields in userConfigPrefs. It
 * then fetches the certification status through the inner CertifyStatusTask and sends the caller's
 * Handler message 1 once that status is saved. onPreExecute hides the keyboard, checks
 * connectivity and disables the login button. onPostExecute re-enables the button first, then
 * reports a missing network, an exception or a server err_msg as a centered toast. Each parsed
 * reply is also sent as a statistics event with event_result "0" or "1".
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.view.Gravity;
import android.widget.Toast;

import app.dorvebex.api.DictApi;
import app.dorvebex.api.UserApi;
import app.model.LoginUser;
import app.model.UserProfile;
import app.util.SystemUtil;
import app.util.PrefsHolder;
import app.util.StatUtils;

import com.baidu.mobstat.StatService;
import com.dravonex.med.dic.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号登录任务
 */
public class PasswordLoginTask extends AsyncTask<String, Integer, String> {
    public Context context;
    public Exception error;
    public Handler handler;
    public InputMethodManager inputMethodManager;
    public TextView loginButton;
    public boolean networkAvailable = false;

    /**
     * loginButton may be null, which skips the button updates and the keyboard hiding.
     * inputMethodManager is only used when the button is present.
     */
    public PasswordLoginTask(Context context, InputMethodManager inputMethodManager, TextView v, Handler handler) {
        this.context = context;
        this.inputMethodManager = inputMethodManager;
        this.loginButton = v;
        this.handler = handler;
    }

    @Override
    public String doInBackground(String... strings) {
        String response = null;
        try {
            if (this.networkAvailable) {
                // The first three arguments go to DictApi.loginWithPassword in order, with the
                // product_id string resource parsed to an int. Fewer than three arguments throw,
                // and the exception is kept as error.
                response = DictApi.loginWithPassword(strings[0], strings[1], strings[2], Integer.parseInt(this.context.getResources().getString(R.string.product_id)));
            }
        } catch (Exception e) {
            this.error = e;
        }
        // A call that returns null or "" without throwing is turned into a busy-server error, so
        // onPostExecute never parses an empty response.
        if (this.networkAvailable && this.error == null && TextUtils.isEmpty(response)) {
            this.error = new Exception("服务器繁忙，请稍后再试");
        }
        return response;
    }

    @Override
    public void onPostExecute(String response) {
        if (this.loginButton != null) {
            this.loginButton.setEnabled(true);
            this.loginButton.setText(R.string.login);
        }
        // The button is restored before these early returns, so it is re-enabled whichever way the
        // task ends.
        if (!this.networkAvailable) {
            showToast("网络连接不可用，请稍后再试");
            return;
        }
        if (this.error != null) {
            showToast(this.error.getMessage());
            return;
        }
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject jsonObj = new JSONObject(response);
            String errMsg = jsonObj.optString("err_msg");
            if (!TextUtils.isEmpty(errMsg)) {
                map.put("event_result", "0");
                StatUtils.onEventWithMap(this.context, "loDin_loDin_result", "D-登录-登录结果返回", map);
                // A non-empty err_msg counts as a failed login: the event is recorded with result
                // "0" and nothing is stored.
                showToast(jsonObj.getString("err_msg"));
                return;
            }
            map.put("event_result", "1");
            StatUtils.onEventWithMap(this.context, "loDin_loDin_result", "D-登录-登录结果返回", map);
            LoginUser user = new LoginUser(jsonObj);
            String userToken = user.token;
            // With no token, nothing is stored, no follow-up task runs and no toast is shown.
            if (!TextUtils.isEmpty(userToken)) {
                SharedPreferences.Editor editor = PrefsHolder.userConfigPrefs.edit();
                editor.putString("user_id", user.userId);
                editor.putString("user_nick", user.nickname);
                editor.putString("user_avatar", user.avatar);
                editor.putString("user_email", user.email);
                editor.putString("user_token", userToken);
                editor.putString("user_mobile", user.mobile);
                // syn_uid_flag is reset to 0 on each login that returns a token.
                editor.putInt("syn_uid_flag", 0);
                // The activation code and Android resource are written only when present, so
                // values from an earlier session stay in place otherwise.
                if (!TextUtils.isEmpty(user.activationCode)) {
                    editor.putString("user_activate_code", user.activationCode);
                }
                if (!TextUtils.isEmpty(user.androidResource)) {
                    editor.putString("user_res_android", user.androidResource);
                }
                // apply writes to disk asynchronously, but the new values are visible in memory at
                // once to CertifyStatusTask and other readers.
                editor.apply();
                StatService.onEvent(this.context, "AccountLoginActivity_success", "pass", 1);
                // The fresh token is passed directly rather than read back from preferences.
                new CertifyStatusTask(userToken).execute();
            }
        } catch (JSONException e) {
            // A JSONException from parsing gets a generic data-error toast; any other exception
            // shows its own message.
            showToast("服务器数据错误，请稍后再试");
        } catch (Exception e2) {
            showToast(e2.getMessage());
        }
    }

    /**
     * Centers a short toast on screen; every message this task shows goes through here.
     */
    public final void showToast(String msg) {
        Toast toast = Toast.makeText(this.context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onPreExecute() {
        if (this.loginButton != null) {
            this.inputMethodManager.hideSoftInputFromWindow(this.loginButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        this.networkAvailable = SystemUtil.getNetworkType(this.context) != 0;
        if (this.loginButton != null) {
            this.loginButton.setText("登录中...");
            this.loginButton.setEnabled(false);
        }
    }

    /**
     * Inner task that can reach the outer context and handler. It requests user info with the new
     * token and stores the certification label under is_certify.
     */
    public class CertifyStatusTask extends AsyncTask<Object, Integer, String> {
        public Exception error;
        public boolean networkAvailable = false;
        public String token;

        public CertifyStatusTask(String token) {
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
            // A request exception is skipped and a parse error below is swallowed; in both cases
            // the handler is not sent message 1.
            if (this.error == null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    UserProfile userProfile = new UserProfile(jsonObject.optJSONObject("data"));
                    SharedPreferences.Editor editor = PrefsHolder.userConfigPrefs.edit();
                    editor.putString("is_certify", userProfile.certifyStatus.getLabel());
                    editor.apply();
                    // Message 1 is sent only after is_certify has been applied.
                    PasswordLoginTask.this.handler.sendEmptyMessage(1);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onPreExecute() {
            this.networkAvailable = SystemUtil.getNetworkType(PasswordLoginTask.this.context) != 0;
        }
    }
}
