/*
 * Posts text for translation from source to target language to a fixed endpoint, passing a
 * signature from the inherited sign method to HttpHelper.postFormWithAuth.
 */
package app.dorvebex.api;

import android.text.TextUtils;

import app.util.HttpHelper;
import app.util.CryptoUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 中英互译
 */

public class TranslateApi extends BaseApi {
    public static String translateText(String uid, String content,
                                       String source, String target) {
        String url = "https://translate.service.example/api/fanyi";
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(uid)) {
            params.put("userid", uid);
        }
        params.put("from", source);
        params.put("to", target);
        params.put("project_id", "dic_android");
        String nonce = CryptoUtils.randomString(16);
        long timestamp = System.currentTimeMillis() / 1000;
        params.put("nonce", nonce);
        params.put("timestamp", timestamp);
        // Signed before content is added, so the map sign sees holds only the user id, languages,
        // project id, nonce and timestamp.
        String signature = sign("0O3ZsIf2KIQ7iYpW", params);
        params.put("content", content);
        return HttpHelper.postFormWithAuth(url, params, signature);
    }
}
