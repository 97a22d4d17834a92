/*
 * Builds a string carrying the current user id and app name as JSON, encoded with Base64Encoder
 * and then URL-encoded.
 */
package app.net.retrofit;

import app.storage.StoragePaths;
import app.util.Base64Encoder;

import com.dravonex.med.dic.AppApplication;

import java.net.URLEncoder;

import org.json.JSONObject;

public class YmtInfo {

    public static String buildYmtInfo(){
        String ymtinfo = "";
        JSONObject object = new JSONObject();
        try {
            object.put("uid", AppApplication.getCurrentUserId());
            object.put("resource", "app");
            object.put("app_name", StoragePaths.appName);
            object.put("ext_version", "1");
            String json = object.toString();
            ymtinfo = Base64Encoder.encodeBase64(json);
            // URL-encoding runs on the Base64 output, so the value can travel in a URL or header
            // without escaping problems.
            ymtinfo = URLEncoder.encode(ymtinfo,"utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result has the form "ymtinfo= " followed by the value. If any step above throws, the
        // value part stays empty.
        return String.format("%s= %s","ymtinfo",ymtinfo);
    }
}
