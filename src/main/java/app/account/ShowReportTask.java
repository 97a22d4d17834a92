/*
 * Reports an ad impression to the server and, when the reply has no "error" field, records it
 * through UserDataStore.saveAdLog. It follows the same steps as the click report. onPreExecute
 * checks connectivity and loads the stored token and user id, and doInBackground sends the report
 * only when connected. onPostExecute turns a missing network, an exception or a server error into
 * a short toast.
 */
package app.account;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import app.dorvebex.api.AdApi;
import app.db.UserDataStore;
import app.model.Advert;
import app.model.ResourceInfo;
import app.storage.StoragePaths;
import app.util.SystemUtil;
import app.util.PrefsHolder;

import org.json.JSONObject;

/**
 * 广告展示上报任务
 * 上报广告展示事件
 */
public class ShowReportTask extends AsyncTask<Object, Integer, String> {
    public boolean networkAvailable = false;
    public String userId;
    public Context context;
    public Exception error;
    public UserDataStore listener;
    public Advert request;
    public String token;

    public ShowReportTask(Context context, UserDataStore listener, Advert request) {
        this.context = context;
        this.listener = listener;
        this.request = request;
    }

    @Override
    public String doInBackground(Object... strings) {
        String response = null;
        try {
            if (this.networkAvailable) {
                // When the ad requires login, its userId is replaced with the stored user_id (""
                // if none). This changes the Advert object the caller passed in.
                if (this.request.loginRequired == 1) {
                    this.request.userId = this.userId;
                }
                // Unlike the click report, no target URL is sent; the impression is identified by
                // ad id, place id and branch.
                response = AdApi.reportAdShow(this.request.id, this.request.placeId, this.request.branch, this.request.userId, this.token, StoragePaths.appName);
            }
        } catch (Exception e) {
            this.error = e;
        }
        return response;
    }

    @Override
    public void onPostExecute(String response) {
        if (!this.networkAvailable) {
            Toast.makeText(this.context, "网络连接不可用，请稍后再试", Toast.LENGTH_SHORT).show();
        } else if (this.error != null) {
            Toast.makeText(this.context, this.error.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            try {
                // A thrown call leaves error set and is handled above, so parsing is reached only
                // after the request has returned.
                JSONObject json = new JSONObject(response);
                String errMsg = json.optString("error");
                if (!TextUtils.isEmpty(errMsg)) {
                    Toast.makeText(this.context, errMsg, Toast.LENGTH_SHORT).show();
                } else if (this.listener != null) {
                    // The log entry stores "show" as title, the ad id as text in url and the user
                    // id in localPath. For example, ad 7 shown to user "15" gives url "7" and
                    // localPath "15".
                    ResourceInfo res = new ResourceInfo();
                    res.title = "show";
                    res.url = String.valueOf(this.request.id);
                    res.localPath = this.request.userId;
                    this.listener.saveAdLog(res);
                }
            } catch (Exception e) {
                Toast.makeText(this.context, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPreExecute() {
        // Runs on the UI thread before doInBackground. A network type of 0 means offline and
        // leaves token and userId unset.
        this.networkAvailable = SystemUtil.getNetworkType(this.context) != 0;
        if (this.networkAvailable) {
            this.token = PrefsHolder.userConfigPrefs.getString("user_token", "");
            this.userId = PrefsHolder.userConfigPrefs.getString("user_id", "");
        }
    }
}
