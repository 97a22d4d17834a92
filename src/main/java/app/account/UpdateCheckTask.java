/*
 * Checks the server for a newer app version. When one exists, it either opens UpdateActivity with
 * the raw reply or shows the reply's message as a toast. doInBackground sends device, channel and
 * push-registration details and keeps the raw reply. It parses that reply at most once a day
 * unless forceCheck is set, and the parsed version code decides the Boolean passed to
 * onPostExecute. The parse time is stored in appConfigPrefs, so the daily limit holds across runs.
 */
package app.account;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.util.AppUtil;
import app.util.HttpHelper;
import app.util.DeviceIdProvider;
import app.util.SystemUtil;
import app.util.PrefsHolder;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.UpdateActivity;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 应用更新检查任务
 * 检查服务器端最新版本信息
 */
public class UpdateCheckTask extends AsyncTask<String, Integer, Boolean> {
    public static final String TAG = UpdateCheckTask.class.getName();
    public Activity activity;
    /**
     * Used only in onPostExecute, to check that the activity still exists and is not finishing.
     */
    public final WeakReference<Activity> activityRef;
    /**
     * Stays -1 when no version info is parsed, which keeps the update comparison false for any
     * non-negative current version.
     */
    public int latestVersion = -1;
    /**
     * Read once in the constructor from the activity.
     */
    public int currentVersion = 0;
    /**
     * When true, the one-day limit on parsing version info is bypassed.
     */
    public boolean forceCheck;
    public VersionInfo versionInfo;
    /**
     * The raw reply is kept so onPostExecute can pass it unchanged to UpdateActivity.
     */
    public String response;

    public UpdateCheckTask(Activity act, boolean forceCheckUpdate) {
        this.activity = act;
        this.forceCheck = forceCheckUpdate;
        this.activityRef = new WeakReference<>(act);
        this.currentVersion = AppUtil.getVersionCode(this.activity);
    }

    @Override
    public Boolean doInBackground(String... strings) {
        boolean hasUpdate;
        // A network type of 0 means offline; no request is made and the result is false.
        if (SystemUtil.getNetworkType(this.activity) != 0) {
            try {
                // The request is sent even when its reply will not be parsed below.
                this.response = requestVersionInfo();
                long lastTime = PrefsHolder.appConfigPrefs.getLong("last_view_version_info_time", 0L);
                // 未强制检查且距上次查看不足一天时不解析版本信息
                if (!this.forceCheck && System.currentTimeMillis() - lastTime <= 86400000L) {
                    // 86400000 ms is 24 × 60 × 60 × 1000, one day. A stored time of 0 (never
                    // parsed) always exceeds that, so a first check parses the reply.
                    this.versionInfo = null;
                } else if ((this.versionInfo = parseVersionInfo(this.response)) != null) {
                    // The time is saved only when parsing produced an object, so an empty reply is
                    // checked again on the next run.
                    PrefsHolder.appConfigPrefs.edit().putLong("last_view_version_info_time", System.currentTimeMillis()).commit();
                }
            } catch (Exception e) {
                // Any failure, including an err_msg thrown by parseVersionInfo, is logged and
                // leaves versionInfo as it was, so no update is shown.
                Log.e(TAG, e.getMessage());
            }
            VersionInfo info = this.versionInfo;
            if (info != null) {
                this.latestVersion = info.getVersionCode();
            }
            // For example, current 35 and latest 36 give true; latest -1 or an equal version give
            // false.
            hasUpdate = this.latestVersion > this.currentVersion;
        } else {
            hasUpdate = false;
        }
        return hasUpdate;
    }

    /**
     * Returns null for a null or empty reply and throws with the server text when err_msg is
     * present; otherwise it builds a VersionInfo.
     */
    public final VersionInfo parseVersionInfo(String response) throws Exception {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        JSONObject json = new JSONObject(response);
        String errMsg = json.optString("err_msg");
        if (!TextUtils.isEmpty(errMsg)) {
            throw new Exception(json.getString("err_msg"));
        }
        return new VersionInfo(json);
    }

    /**
     * Builds the query parameters and returns the result of HttpHelper.getWithQuery for the
     * version endpoint, passing the stored user_id or "0". The caller treats that result as the
     * JSON reply.
     */
    public String requestVersionInfo() throws Exception {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("version", AppUtil.getVersionCode(this.activity));
            params.put("appid", this.activity.getPackageName());
            params.put("token", DeviceIdProvider.INSTANCE.getDeviceId());
            params.put("device_type", "android");
            params.put("device_version", Build.VERSION.RELEASE);
            params.put("channel_id", this.activity.getResources().getString(R.string.baidu_channel_id));
            String machineFactory = Build.MANUFACTURER;
            String machineModel = Build.MODEL;
            // Manufacturer and model are URL-encoded as UTF-8 before being added.
            params.put("machine_factory", URLEncoder.encode(machineFactory, "UTF-8"));
            params.put("machine_model", URLEncoder.encode(machineModel, "UTF-8"));
            // The lower-cased manufacturer decides which push registration value is looked up.
            String regId = machineFactory.toLowerCase();
            SharedPreferences preferences = PrefsHolder.appConfigPrefs;
            // 未取到时每秒重试一次，最多 10 次
            if ("xiaomi".equals(regId)) {
                String mi_regid = preferences.getString("mi_regid", null);
                // Polling blocks this background thread. If the value never appears, no mi_regid
                // parameter is sent.
                if (mi_regid == null) {
                    for (int i = 0; i < 10; i++) {
                        Thread.sleep(1000L);
                        String mi_regid2 = preferences.getString("mi_regid", null);
                        if (mi_regid2 != null) {
                            params.put("mi_regid", mi_regid2);
                            mi_regid = mi_regid2;
                        }
                        if (mi_regid != null) {
                            break;
                        }
                    }
                } else {
                    params.put("mi_regid", mi_regid);
                }
            } else if ("huawei".equals(regId)) {
                String hw_token = preferences.getString("hw_token", null);
                // The same waiting rule applies to hw_token, and the loop stops as soon as a value
                // is stored.
                if (hw_token == null) {
                    for (int i2 = 0; i2 < 10; i2++) {
                        Thread.sleep(1000L);
                        String hw_token2 = preferences.getString("hw_token", null);
                        if (hw_token2 != null) {
                            params.put("hw_token", hw_token2);
                            break;
                        }
                    }
                } else {
                    params.put("hw_token", hw_token);
                }
            }
            // The fallback values are added only when neither push value above was found, and each
            // only if it is stored.
            if (TextUtils.isEmpty((CharSequence) params.get("hw_token")) && TextUtils.isEmpty((CharSequence) params.get("mi_regid"))) {
                String bdapp = preferences.getString("bd_appid", null);
                if (bdapp != null) {
                    params.put("bd_appid", bdapp);
                }
                String bdUserId = preferences.getString("bd_user_id", null);
                if (bdUserId != null) {
                    params.put("bd_user_id", bdUserId);
                }
                String bdChannelId = preferences.getString("bd_channel_id", null);
                if (bdChannelId != null) {
                    params.put("bd_channel_id", bdChannelId);
                }
            }
            String queryURL = HttpHelper.getWithQuery("https://service.app.example/mapi/getinfo_and.php", params, PrefsHolder.userConfigPrefs.getString("user_id", "0"));
            return queryURL;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            throw e;
        }
    }

    @Override
    public void onPostExecute(Boolean hasUpdate) {
        // The update is shown only when the activity is alive and not finishing, a VersionInfo was
        // parsed in this run and its version is newer.
        if (this.activityRef.get() != null && !this.activityRef.get().isFinishing() && this.versionInfo != null && hasUpdate) {
            // Update type 1 opens the update screen and 0 shows the message; any other value shows
            // nothing.
            if (this.versionInfo.getUpdateType() == 1) {
                Intent intent = UpdateActivity.createIntent(this.activity, this.response);
                this.activity.startActivity(intent);
            } else if (this.versionInfo.getUpdateType() == 0) {
                Toast.makeText(this.activity, this.versionInfo.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Holds the three values of the version reply that the check uses: message, update type and
     * version code.
     */
    public class VersionInfo implements Serializable {
        private static final long serialVersionUID = 1;
        public String message;
        public int updateType;
        public int versionCode;

        public VersionInfo(JSONObject json) {
            if (json != null) {
                json.optString("url");
                json.optString("title");
                String version = json.optString("version_code");
                // A version_code with other characters leaves versionCode at 0, which counts as
                // newer only for a negative current version.
                if (TextUtils.isDigitsOnly(version)) {
                    this.versionCode = Integer.parseInt(version);
                }
                this.message = json.optString("msg");
                json.optInt("force");
                // A missing "update" reads as 0, which onPostExecute handles by showing the
                // message as a toast.
                this.updateType = json.optInt("update");
            }
        }

        public String getMessage() {
            return this.message;
        }

        public int getUpdateType() {
            return this.updateType;
        }

        public int getVersionCode() {
            return this.versionCode;
        }
    }
}
