/*
 * Wraps dictionary, account, verification-code and audio requests for the app. Static methods read
 * only shared settings: the user id and token in PrefsHolder.userConfigPrefs, and
 * StoragePaths.appName. Instance methods also need the Context saved by the constructor to read
 * the app version name. Most calls hand HttpHelper the stored user id from getUserId alongside the
 * parameters, and the search and translate calls decrypt the reply with AesCodec. Login, binding
 * and verification-code methods log and rethrow failures; getUserAccess, syncWordBook and the
 * list, search and translate methods return null instead, with search returning "" when only
 * decryption fails.
 */
package app.dorvebex.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import app.crypto.AesCodec;
import app.storage.StoragePaths;
import app.util.AppUtil;
import app.util.CryptoUtils;
import app.util.HttpHelper;
import app.util.Md5Util;
import app.util.PrefsHolder;

import java.util.HashMap;
import java.util.Map;

public class DictApi {
    public static final String tag = "c.f.b.a.f.g";
    /**
     * Application context saved by the constructor; the instance methods use it only to read the
     * version name sent as clientVersion.
     */
    public Context context;

    public static String baseUrl = "https://www.service.example";
    /**
     * Fixed from baseUrl when the class is initialised, so later changes to baseUrl are not picked
     * up.
     */
    public static String userAccessUrl = baseUrl + "/api/auth/user_access_app";
    /**
     * The version query parameter is part of the URL itself, so getDictList can send an empty
     * parameter map.
     */
    public static String dictListUrl = baseUrl + "/api/meddic/getdiclist.php?version=2";

    static {
        String accessUrl = baseUrl + "/api/auth/get_access";
        String sdkIniUrl = baseUrl + "/api/meddic/getsdkini.php?type=android";
    }

    /**
     * playAudio appends a one-character folder and the word to this base.
     */
    public static String audioUrl = "http://audio.service.example/";
    //第三方登陆
    public static String thirdLoginUrl = baseUrl + "/api/auth/third_login";
    public static String thirdBindUrl = baseUrl + "/api/auth/third_bind";

    public String getUserAccess() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("app_name", StoragePaths.appName);
        // Missing settings are sent as empty strings here, whereas getUserId falls back to "0".
        params.put("uid", PrefsHolder.userConfigPrefs.getString("user_id", ""));
        params.put("resource", "app");
        params.put("token", PrefsHolder.userConfigPrefs.getString("user_token", ""));
        String result = null;
        try {
            // Posted without the user id argument the other calls pass; a failure is logged and
            // null returned.
            result = HttpHelper.postForm(userAccessUrl, params);
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
        }
        return result;
    }

    //第三方登录接口
    public static String loginWithThirdParty(String vid, String auth_type, String unionid, String app_name) throws Exception {
        String result = null;
        // auth_type and unionid are required; vid and app_name are sent as given without checks.
        if (TextUtils.isEmpty(auth_type) || TextUtils.isEmpty(unionid)) {
            throw new Exception("参数错误！");
        }
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("auth_type", auth_type);
            params.put("unionid", unionid);
            params.put("vid", vid);
            params.put("app_name", app_name);
            params.put("type", "android");
            result = HttpHelper.postFormWithCookie(thirdLoginUrl, params, getUserId());
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw e;
        }
        return result;
    }

    //第三方账号绑定
    public static String bindThirdAccount(String mobile, String code, String auth_type, String unionid, String third_nick) throws Exception {
        String result = null;
        try {
            Map<String, Object> params = new HashMap<String, Object>(7);
            // The code argument travels under "token" and mobile under "vid", so callers must pass
            // them by position in this signature, not by key name.
            params.put("token", code);
            params.put("vid", mobile);
            // App name comes from StoragePaths rather than a parameter, unlike
            // loginWithThirdParty.
            params.put("app_name", StoragePaths.appName);
            params.put("auth_type", auth_type);
            params.put("unionid", unionid);
            params.put("type", "android");
            params.put("third_nick", third_nick);
            result = HttpHelper.postFormWithCookie(thirdBindUrl, params, getUserId());
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw e;
        }
        return result;
    }

    public DictApi(Context context) {
        // A null context throws here; only the application context is kept, so the object can
        // outlive the caller's screen.
        this.context = context.getApplicationContext();
    }

    //获取手机验证码
    public static String mobileCodeUrl = "https://api.service.example/user/user_open_mobile_code.php";
    public static String mobileCheckUrl = "https://api.service.example/user/user_open_mobile_check.php";

    //验证手机验证码
    public static String verifyMobile(String account, String code, String deviceId) throws Exception {
        String result = null;
        try {
            Map<String, Object> params = new HashMap<String, Object>(6);
            params.put("mobile", account);
            params.put("passcode", code);
            params.put("vid", deviceId);
            params.put("type", "code");
            params.put("app_name", StoragePaths.appName);
            params.put("app_type", "android");
            result = HttpHelper.postFormWithCookie(mobileCheckUrl, params, getUserId());
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw e;
        }
        return result;
    }

    //下载发音
    public static boolean playAudio(String english, String path) {
        // A null or empty word starts no download and returns false.
        if (TextUtils.isEmpty(english)) {
            return false;
        }
        // Words are grouped by first letter: a lowercase a to z keeps its letter, anything else
        // (capital, digit, symbol) maps to folder '0'; "aorta" gives "a/aorta", "Heart" gives
        // "0/Heart".
        char firstChar = english.charAt(0);
        if (firstChar < 'a' || firstChar > 'z') {
            firstChar = '0';
        }
        // The download result is not looked at, so true only means a request was made, not that
        // the file arrived at path.
        HttpHelper.downloadFile("", audioUrl + firstChar + "/" + english, path, null, getUserId());
        return true;
    }

    //密码登录
    public static String loginWithPassword(String account, String passWord, String deviceId, int productId) throws Exception {
        String result = null;
        // Repeats the empty checks of ActivationApi.login, so the same exception is raised before
        // delegating.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(passWord)) {
            throw new Exception("参数错误！");
        }
        try {
            // The reply is the decrypted activation-server answer, or null when the server sent
            // nothing.
            result = ActivationApi.login(account, passWord, deviceId, productId);
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw e;
        }
        return result;
    }

    //获取发送验证码
    public static String requestMobileCode(String mobile) throws Exception {
        String result = null;
        try {
            Map<String, Object> params = new HashMap<String, Object>(4);
            params.put("mobile", mobile);
            // time is in whole seconds and mid is a fresh 32-character random string per call, so
            // two requests for the same number produce different check values.
            long time = System.currentTimeMillis() / 1000;
            String mid = CryptoUtils.randomString(32);
            // check is the MD5 of the reversed number, the time, mid and a fixed suffix; for
            // mobile "12345", time 7 and mid "m" the hashed input starts "543217m". A null mobile
            // throws in the StringBuffer constructor.
            String check = CryptoUtils.md5(new StringBuffer(mobile).reverse().toString() + time
                    + mid + "hahdjflkadfhadfp9uwradkdhf20170925");
            params.put("time", time);
            params.put("mid", mid);
            params.put("check", check);
            result = HttpHelper.postFormWithCookie(mobileCodeUrl, params, getUserId());
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw e;
        }
        return result;
    }

    //获取用户id
    public static String getUserId() {
        SharedPreferences userPreference = PrefsHolder.userConfigPrefs;
        String uid = userPreference.getString("user_id", "0");
        return uid;
    }


    public String search(String word, String excludes, int userType) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("start", 1);
        params.put("from", 2);
        params.put("apiVersion", 2);
        params.put("clientVersion", AppUtil.getVersionName(context));
        // A null word throws NullPointerException here, outside the try blocks; spaces are
        // replaced by the literal text "%20" before HttpHelper sees the value.
        params.put("word", word.replaceAll(" ", "%20"));
        params.put("type", 1);
        params.put("excludes", excludes);
        params.put("userType", userType);
        // Result count by userType: 2 asks for 19, 3 for 6, any other value for 3.
        int pageSize = 3;
        if (userType == 2) {
            pageSize = 19;
        } else if (userType == 3) {
            pageSize = 6;
        }
        params.put("num", pageSize);
        String result = null;
        try {
            String searchURL = "http://meddic.service.example/api/search.do";
            result = HttpHelper.getWithQuery(searchURL, params, getUserId());
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            // A failed request returns null straight away, before decryption is attempted.
            return null;
        }
        try {
            // Replies are decrypted with a fixed key; if that fails the method returns "", so
            // callers can tell a failed request (null) from an unreadable reply ("").
            result = AesCodec.decryptString(result, "REp5VElVVnZYSGFrZndSdA");
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    //获取词典列表
    public String getDictList() {
        Map<String, Object> params = new HashMap<String, Object>();
        String result = null;
        try {
            // No parameters beyond those in dictListUrl; a failure gives null.
            result = HttpHelper.getWithQuery(dictListUrl, params, getUserId());
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
        }
        return result;
    }

    /**
     * 搜索句子
     */
    public String searchSentences(String word, int start, int num) {
        Map<String, Object> params = new HashMap<String, Object>();
        // start and num are passed through unchecked as the paging window.
        params.put("start", start);
        params.put("num", num);
        params.put("from", 2);
        params.put("apiVersion", 2);
        params.put("clientVersion", AppUtil.getVersionName(context));
        params.put("keyword", word.replaceAll(" ", "%20"));
        String result = null;
        try {
            String searchURL = "http://meddic.service.example/api/searchSentences.do";
            // Request and decryption share one try, so a failure in either returns null, unlike
            // search.
            result = HttpHelper.getWithQuery(searchURL, params, getUserId());
            result = AesCodec.decryptString(result, "REp5VElVVnZYSGFrZndSdA");
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            result = null;
        }
        return result;
    }

    /**
     * 搜索句子
     */
    public String searchAllSentences(String word, int start, int num) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("start", start);
        params.put("num", num);
        params.put("from", 2);
        params.put("apiVersion", 2);
        params.put("clientVersion", AppUtil.getVersionName(context));
        params.put("keyword", word.replaceAll(" ", "%20"));
        String result = null;
        try {
            // Same request shape as searchSentences, pointed at a different endpoint.
            String searchURL = "http://meddic.service.example/api/searchAllSentences.do";
            result = HttpHelper.getWithQuery(searchURL, params, getUserId());
            result = AesCodec.decryptString(result, "REp5VElVVnZYSGFrZndSdA");
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            result = null;
        }
        return result;
    }

    /**
     * 科学一辑库
     */
    public String searchSciOne(String word, int start, int num) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("start", start);
        params.put("num", num);
        params.put("from", 2);
        params.put("apiVersion", 2);
        params.put("clientVersion", AppUtil.getVersionName(context));
        params.put("keyword", word.replaceAll(" ", "%20"));
        String result = null;
        try {
            // Same parameters as searchSentences, differing only in this endpoint.
            String searchURL = "http://meddic.service.example/api/searchSciOneSentences.do";
            result = HttpHelper.getWithQuery(searchURL, params, getUserId());
            result = AesCodec.decryptString(result, "REp5VElVVnZYSGFrZndSdA");
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            result = null;
        }
        return result;
    }

    /**
     * 科学二辑库
     */
    public String searchSciTwo(String word, int start, int num) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("start", start);
        params.put("num", num);
        params.put("from", 2);
        params.put("apiVersion", 2);
        params.put("clientVersion", AppUtil.getVersionName(context));
        params.put("keyword", word.replaceAll(" ", "%20"));
        String result = null;
        try {
            String searchURL = "http://meddic.service.example/api/searchSciTwoSentences.do";
            result = HttpHelper.getWithQuery(searchURL, params, getUserId());
            result = AesCodec.decryptString(result, "REp5VElVVnZYSGFrZndSdA");
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            result = null;
        }
        return result;
    }

    /**
     * 同步词本
     */
    public String syncWordBook(String wb, int time) {
        Map<String, Object> params = new HashMap<String, Object>();
        String uid = getUserId();
        params.put("uid", uid);
        params.put("from", 2);
        params.put("lasttime", time);
        params.put("apiVersion", 2);
        params.put("clientVersion", AppUtil.getVersionName(context));
        params.put("wb", wb);
        // kyinfo is the MD5 of uid, wb, time and a fixed suffix joined as text; uid "42", wb "abc"
        // and time 100 hash "42abc100" followed by the suffix.
        String kyinfo = Md5Util.md5(uid + wb + time + "SYNC_SALT_PLACEHOLDER");
        params.put("kyinfo", kyinfo);
        String result = null;
        try {
            String searchURL = "http://meddic.service.example/api/syncWordBook.do";
            // Sent as a POST form without the user id argument; a failure is printed and null
            // returned.
            result = HttpHelper.postForm(searchURL, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 翻译
     */
    public String translateWord(String word) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("from", 2);
        params.put("apiVersion", 2);
        params.put("clientVersion", AppUtil.getVersionName(context));
        // Unlike the search methods, spaces in word are not replaced before sending.
        params.put("word", word);
        String result = null;
        try {
            String translateURL = "http://meddic.service.example/api/en2en.do";
            result = HttpHelper.getWithQuery(translateURL, params, getUserId());
            // The reply is decrypted with the same fixed key as search; any failure gives null.
            result = AesCodec.decryptString(result, "REp5VElVVnZYSGFrZndSdA");
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            result = null;
        }
        return result;
    }
}
