/*
 * Shared base for the API classes, supplying the application name, a request-signing helper and
 * the current user id that the request methods pass to HttpHelper.
 */
package app.dorvebex.api;

import app.storage.StoragePaths;
import app.util.CryptoUtils;
import app.util.PrefsHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseApi {
    public static final String appName = StoragePaths.appName;

    // Authorization header: md5(md5(sorted key+value pairs) + token), upper-cased
    public static String sign(String bearerToken, Map<String, Object> map) {
        // Collects the keys, sorts them lexicographically and appends each key followed by its
        // value. For example, {b=2, a=1} with token T gives md5(md5("a1b2") + T). A null value is
        // appended as the text null.
        int size = map.size();
        String[] keyArray = new String[size];
        List<String> keyList = new ArrayList<>();
        for (Map.Entry<String, Object> entry: map.entrySet()) {
            keyList.add(entry.getKey());
        }
        keyList.toArray(keyArray);
        Arrays.sort(keyArray);
        StringBuilder sb = new StringBuilder();
        for (int i=0; i < size; i++) {
            String key = keyArray[i];
            sb.append(key);
            sb.append(map.get(key));
        }
        return "Bearer " + CryptoUtils.md5(CryptoUtils.md5(sb.toString()) + bearerToken).toUpperCase();
    }

    public static String getUserId() {
        // Falls back to "0" when no user id is stored, so requests still carry a value before
        // login.
        return PrefsHolder.userConfigPrefs.getString("user_id", "0");
    }
}
