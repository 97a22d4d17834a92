/*
 * Verifies an activation code with the server in the background. When the returned err_code equals
 * ActivationApi.productId, it tells the user the code is invalid and removes the stored
 * user_activate_code. Exceptions are only logged: onPostExecute reads the error field that
 * doInBackground set.
 */
package app.account;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.dorvebex.api.ActivationApi;
import app.util.DeviceIdProvider;
import app.util.PrefsHolder;

import com.dravonex.med.dic.R;

import org.json.JSONObject;

/**
 * 激活码验证任务
 */
public class ActivateCodeTask extends AsyncTask<Object, Integer, String> {
    public static final String TAG = ActivateCodeTask.class.getName();
    public String activateCode;
    public Context context;
    public Exception error;

    public ActivateCodeTask(Context context, String activateCode) {
        this.context = context;
        this.activateCode = activateCode;
    }

    @Override
    public String doInBackground(Object... params) {
        String response = null;
        try {
            int productId = Integer.parseInt(this.context.getResources().getString(R.string.product_id));
            // The request sends the stored user_token (empty string when none), the constructor's
            // code, the device id and the integer product_id resource. A non-integer resource
            // throws here and leaves response null.
            response = ActivationApi.verify(PrefsHolder.userConfigPrefs.getString("user_token", ""), this.activateCode, DeviceIdProvider.INSTANCE.getDeviceId(), productId);
        } catch (Exception e) {
            this.error = e;
        }
        return response;
    }

    @Override
    public void onPostExecute(String response) {
        if (this.error != null) {
            Log.e(TAG, this.error.getMessage());
        }
        // A null or empty response, as after an exception, skips parsing, so the stored code is
        // kept.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject obj = new JSONObject(response);
                int errCode = obj.optInt("err_code", 0);
                // A missing err_code reads as 0 through optInt.
                if (errCode == ActivationApi.productId) {
                    Toast.makeText(this.context, "激活码无效", 0).show();
                    // commit writes synchronously on the UI thread, so the key is gone before this
                    // method returns.
                    PrefsHolder.userConfigPrefs.edit().remove("user_activate_code").commit();
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }
}
