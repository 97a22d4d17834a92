/*
 * Fetches the user's profile from url on a background thread through UserApi.getUserInfo, then on
 * the UI thread parses the JSON reply, builds a UserProfile from its "data" object and stores the
 * certification status label under "is_certify" in PrefsHolder.userConfigPrefs. Success is
 * reported by sending message 1 to the optional handler.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import app.model.UserProfile;
import app.dorvebex.api.UserApi;
import app.util.SystemUtil;
import app.util.PrefsHolder;

import android.os.AsyncTask;

import org.json.JSONObject;

public class CertifyTask extends AsyncTask<Object, Integer, String> {
    public String url;
    public Context context;
    public Exception error;
    public boolean online = false;
    public Handler handler;

    public CertifyTask(Context context, String url, Handler handler) {
        this.url = url;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public String doInBackground(Object... params) {
        String response = null;
        try {
            response = UserApi.getUserInfo(url, null);
        } catch (Exception e) {
            error = e;
        }
        return response;
    }

    @Override
    public void onPreExecute() {
        // Runs on the UI thread before doInBackground; online is true for any network type other
        // than 0.
        online = SystemUtil.getNetworkType(context) != 0;
    }

    @Override
    public void onPostExecute(String result) {
        // A fetch that threw leaves error set, so nothing is stored and the handler gets no
        // message.
        if (error != null) {
            return;
        }

        try {
            JSONObject json = new JSONObject(result);

            UserProfile profile = new UserProfile(json.optJSONObject("data"));

            SharedPreferences.Editor editor = PrefsHolder.userConfigPrefs.edit();
            editor.putString("is_certify", profile.certifyStatus.getLabel());
            editor.apply();

            if (handler != null) {
                // Sent only after the edit is applied, so a receiver reading the preferences sees
                // the new is_certify value.
                handler.sendEmptyMessage(1);
            }
        } catch (Exception e) {
            //ignore
        }
    }
}
