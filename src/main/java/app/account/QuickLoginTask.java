/*
 * Looks up quick-login user info for one argument and reports the outcome to a Handler. Each
 * outcome is sent as a message carrying login_from in its data and requestCode in arg1. Success is
 * what 1 with the parsed LoginUser under "userInfo". An exception, an empty reply, an err_msg, an
 * empty object or a parse error each end with what 0 through sendResult.
 */
package app.account;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.dorvebex.api.ActivationApi;
import app.model.LoginUser;

import com.dravonex.med.dic.R;

import org.json.JSONObject;

public class QuickLoginTask extends AsyncTask<String, Integer, String> {
    public Handler handler;
    public String loginFrom;
    public int productId;
    public int requestCode;
    public Exception error;

    public QuickLoginTask(Context context, Handler handler, String loginFrom, int requestCode) {
        this.handler = handler;
        // product_id is parsed once here, so a non-integer resource throws from the constructor
        // rather than in the background.
        this.productId = Integer.parseInt(context.getResources().getString(R.string.product_id));
        this.loginFrom = loginFrom;
        this.requestCode = requestCode;
    }

    @Override
    public String doInBackground(String... strings) {
        String response = null;
        try {
            // Only the first argument is used; calling with none throws, and the exception is
            // reported as a failure.
            response = ActivationApi.getQuickLoginInfo(strings[0], this.productId);
        } catch (Exception e) {
            this.error = e;
        }
        return response;
    }

    @Override
    public void onPostExecute(String response) {
        if (this.error != null) {
            Log.d("QuickLoginTask", this.error.getMessage());
            sendResult();
        } else if (TextUtils.isEmpty(response)) {
            sendResult();
        } else {
            try {
                JSONObject json = new JSONObject(response);
                String errMsg = json.optString("err_msg");
                if (!TextUtils.isEmpty(errMsg)) {
                    sendResult();
                } else if (response.equals("{}")) {
                    // A reply of exactly "{}" carries no user and is treated as a failure.
                    sendResult();
                } else {
                    LoginUser userInfo = new LoginUser(json);
                    // A user lacking either nickname or avatar, or a parse failure, sends the
                    // failure message.
                    if (!TextUtils.isEmpty(userInfo.nickname) && !TextUtils.isEmpty(userInfo.avatar)) {
                        Message msg = this.handler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putString("login_from", this.loginFrom);
                        // LoginUser is stored as a Serializable, so the handler has to read it
                        // back with getSerializable.
                        b.putSerializable("userInfo", userInfo);
                        msg.setData(b);
                        msg.what = 1;
                        msg.arg1 = this.requestCode;
                        this.handler.sendMessage(msg);
                    } else {
                        sendResult();
                    }
                }
            } catch (Exception e) {
                sendResult();
                Log.d("QuickLoginTask", e.getMessage());
            }
        }
    }

    /**
     * Builds the failure message with the same data key and arg1 layout as the success message but
     * without userInfo. This lets the handler tell the two apart by what alone.
     */
    public final void sendResult() {
        Message msg = this.handler.obtainMessage();
        Bundle b = new Bundle();
        b.putString("login_from", this.loginFrom);
        msg.setData(b);
        msg.what = 0;
        msg.arg1 = this.requestCode;
        this.handler.sendMessage(msg);
    }

    @Override
    public void onPreExecute() {
    }
}
