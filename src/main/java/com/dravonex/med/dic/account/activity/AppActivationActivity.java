/*
 * Lets the user redeem an activation code for the professional version. activate checks for a
 * network and a non-empty code, then starts ActivationTask on a background thread. The task sends
 * the stored user token, a device id and the product id from resources to ActivationApi.activate.
 * If the JSON reply carries a res_android URL, the task saves it, downloads pic.zip into the net
 * file directory and extracts it with unzip. onPostExecute then shows the reply's success or error
 * message; on success it saves the code and closes the screen.
 */
package com.dravonex.med.dic.account.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.util.HttpHelper;
import app.util.DeviceIdProvider;
import app.util.PrefsHolder;
import app.storage.StoragePaths;
import app.util.StringUtils;
import app.util.SystemUtil;
import app.dorvebex.api.ActivationApi;

import com.baidu.mobstat.StatService;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品-激活页面
 */
public class AppActivationActivity extends BaseActivity {
    /**
     * Shows the stored user_id. It is set in onCreate and again in every onResume, so it stays
     * current when the user returns to this screen.
     */
    public TextView tvToken;
    public Context context;

    @Override
    public void onBackPressed() {
        // Back reports RESULT_CANCELED to the caller explicitly.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activation);
        context = this;
        setHeaderTitle("专业版升级");

        Button btnActivation = (Button) findViewById(R.id.dic_app_activation_btn_activation);

        tvToken = (TextView) findViewById(R.id.dic_app_activation_tv_token);
        tvToken.setText(PrefsHolder.userConfigPrefs.getString("user_id", ""));

        btnActivation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activate();
            }
        });

        setHeaderBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        tvToken.setText(PrefsHolder.userConfigPrefs.getString("user_id", ""));
    }
    
    /**
     * 账户激活
     */
    public final void activate() {
        // The keyboard is hidden before any check can return early, so it is dismissed even when a
        // toast follows.
        SystemUtil.hideKeyboard(AppActivationActivity.this);
        EditText editTextCode = (EditText) findViewById(R.id.dic_app_activation_et_code);
        String code = editTextCode.getText().toString();

        // Network is checked before the code, so an empty code with no network shows only the
        // network message.
        if (!SystemUtil.isNetworkConnected(AppActivationActivity.this)) {
            Toast.makeText(AppActivationActivity.this, "没有网络无法激活账户！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (code == null || code.length() == 0) {
            Toast.makeText(AppActivationActivity.this, "激活码不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        // The code travels as the only execute argument and is read back as params[0].
        ActivationTask task = new ActivationTask();
        task.execute(code);
    }
    
    
    public class ActivationTask extends AsyncTask<String, Integer, String> {
        /**
         * Kept on the task so onPostExecute can save the exact code that succeeded.
         */
        public String activationCode;

        @Override
        public String doInBackground(String... params) {

            HashMap<String, Object> ticket = new HashMap<String, Object>();

            String deviceToken = SystemUtil.getTelephonyManager(AppActivationActivity.this).getDeviceId();
            deviceToken = StringUtils.padLeft(deviceToken, 20, "X");
            String userToken = null;

            activationCode = params[0];

            // An empty string is sent when no user token is stored.
            userToken = PrefsHolder.userConfigPrefs.getString("user_token", "");
            String strNt = DeviceIdProvider.INSTANCE.getDeviceId();
            // The product_id string resource must parse as an int, or NumberFormatException is
            // thrown on the background thread.
            int productID = Integer.parseInt(context.getResources().getString(R.string.product_id));
            String strRet = null;
            // Any exception from the API call leaves strRet null, and that takes the same branch
            // as a server error.
            try {
                strRet = ActivationApi.activate(userToken, activationCode, strNt, productID);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null reply, or one containing err_msg, skips the resource download. The raw reply
            // is still returned so onPostExecute can show the server's err_msg.
            if (null == strRet || strRet.contains("err_msg")) {
                ticket.put("message","服务器原因，激活账户！");
                ticket.put("success", false);
            } else {
                try {
                    JSONObject jsonTemp = new JSONObject(strRet);
                    // Resources are fetched only when the reply names res_android. The URL is also
                    // kept in preferences under user_res_android.
                    if (strRet.contains("res_android")) {
                        String strZipUrl = jsonTemp.getString("res_android");
                        PrefsHolder.userConfigPrefs.edit().putString("user_res_android", strZipUrl).commit();
                        String userId = PrefsHolder.userConfigPrefs.getString("user_id", "0");
                        String filePath = StoragePaths.getNetFileDir();
                        String fileName = "pic.zip";
                        File destDir = new File(filePath);
                        // The target directory must exist before the download writes pic.zip into
                        // it.
                        if (!destDir.exists()) {
                            new File(filePath).mkdirs();
                        }
                        HttpHelper.downloadFile("数据文件", strZipUrl, filePath + fileName, null, userId);
                        // Extraction reads the same path the download wrote to and runs on this
                        // background thread, before the result is posted to the main thread.
                        unzip(filePath + fileName, filePath);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return strRet;
        }

        @Override
        public void onPostExecute(String result) {
            // A null result (API failure) shows nothing. success_msg is checked before err_msg, so
            // a reply holding both counts as success.
            if (result != null) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (result.contains("success_msg")) {
                        StatService.onEvent(AppActivationActivity.this,"Activation-success","pass",1);
                        Toast.makeText(AppActivationActivity.this, object.getString("success_msg"), Toast.LENGTH_LONG).show();
                        PrefsHolder.userConfigPrefs.edit().putString("user_activate_code", activationCode).commit();
                        // Only success closes the screen; on error it stays open so another code
                        // can be entered.
                        finish();
                    } else if (result.contains("err_msg")) {
                        Toast.makeText(AppActivationActivity.this, object.getString("err_msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Extracts every file entry while dropping the first path component: with outPathString "/x",
     * entry "pic/a/b.png" becomes "/x/a/b.png" and "b.png" becomes "/x/b.png". Any exception is
     * logged and returns false; otherwise it returns true.
     */
    public final boolean unzip(String zipFileString, String outPathString) {
        Integer ONE_KB = 1024;
        Integer BUFFER_SIZE = 100 * ONE_KB;
        try {
            ZipInputStream inZip = new ZipInputStream(new FileInputStream(
                    zipFileString));
            ZipEntry zipEntry = null;
            while ((zipEntry = inZip.getNextEntry()) != null) {
                if (!zipEntry.isDirectory()) {
                    String szName = "";
                    // ZipEntry.toString returns the entry name.
                    String entryName = String.valueOf(zipEntry);
                    String[] dirPaths = entryName.split("/");
                    szName = outPathString + "/";
                    Integer i = 0;
                    Integer dirPathAmount = dirPaths.length;
                    // In both branches i ends at the index of the last component, the file name.
                    if (dirPathAmount == 1) {
                        i = 0;
                    } else {
                        i = 1;
                        while (i < dirPathAmount - 1) {
                            szName = szName + dirPaths[i] + "/";
                            i++;
                        }
                    }
                    File outFile = new File(szName + dirPaths[i]);
                    // The resolved output file must lie under the target directory. An entry such
                    // as "p/../../f" throws, which aborts the whole extraction with false.
                    if (!isInsideDir(new File(outPathString + "/"), outFile)) {
                        throw new IOException("Zip entry outside target dir: " + entryName);
                    }
                    File dirs = new File(szName);
                    // Creates any intermediate directories the entry path needs.
                    dirs.mkdirs();
                    byte[] content = new byte[BUFFER_SIZE];
                    FileOutputStream out = new FileOutputStream(outFile);
                    Integer readLen = 0;
                    Integer pos = 0;
                    // Reads into the 100 KB buffer from offset 0 until read returns -1 at the end
                    // of the current entry.
                    while ((readLen = inZip.read(content, pos, BUFFER_SIZE)) > -1) {
                        out.write(content, pos, readLen);
                    }
                    out.close();
                }
                inZip.closeEntry();
            }
            inZip.close();
        } catch (Exception e) {
            Log.e("ZipError", "Failed to Thaw!", e);
            return false;
        }
        return true;
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. The separator is
     * appended so that a sibling such as "/data/net2" does not pass as inside "/data/net".
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }
}
