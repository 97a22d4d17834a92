/*
 * Builds encrypted requests for an account and activation server and returns the decrypted
 * replies. Each method joins an "action=..." string with "&key=value" pairs, after whatever
 * argument checks it makes, and encrypts the whole string with CryptoUtils2. It sends the result
 * as the single "code" parameter through HttpHelper and decrypts a non-empty answer. login,
 * activate, verify and cancel go to authUrl with getWithParams, while quickLogin and
 * getQuickLoginInfo go to quickAuthUrl with getWithQuery. An empty reply becomes null, and any
 * exception is logged under tag and rethrown.
 */
package app.dorvebex.api;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.util.CryptoUtils2;
import app.util.HttpHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ActivationApi {
    /**
     * Log tag shared by every method below for the error logged just before an exception is
     * rethrown.
     */
    public static final String tag = "c.f.b.a.f.f";

    public static String baseUrl = "http://product.service.example/api/";
    /**
     * Built once when the class is initialised, so assigning a new baseUrl later leaves authUrl
     * and quickAuthUrl pointing at the old address.
     */
    public static String authUrl = baseUrl + "auth/auth";
    public static String quickAuthUrl = baseUrl + "auth/auth_quick";//免注册登录

    public static int productId = 202001;

    /**
     * 登录方法
     *
     * @param uid          用户账号
     * @param passWord     用户密码
     * @param vid          用户的终端唯一标识
     * @param productId    产品ID
     */
    public static String login(String uid, String passWord, String vid,
                               int productId) throws Exception {
        String result = null;
        // TextUtils.isEmpty treats null and "" alike, so a missing account or password fails here
        // before any network call; vid is not checked, and a null vid ends up as the text "null"
        // in the payload.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(passWord)) {
            throw new Exception("参数错误！");
        }
        try {
            // Each value becomes a "&key=value" piece; the account name is URL-encoded so an '@'
            // or '&' in it becomes %40 or %26 and cannot split the pair.
            uid = "&uid=" + URLEncoder.encode(uid, "utf-8");
            passWord = "&passwd=" + passWord;
            vid = "&vid=" + vid;
            String productIdStr = "&product_id=" + productId;
            // Manufacturer and model are joined with a space and URL-encoded, so manufacturer
            // "Foo" and model "Bar 2" become "&machine_name=Foo+Bar+2".
            String machineName = "&machine_name=" + URLEncoder.encode(Build.MANUFACTURER + " "
                    + Build.MODEL, "utf-8");
            String machineModel = "&machine_model=" + Build.MODEL;
            String systemVer = "&system_ver=" + Build.VERSION.RELEASE;
            String systemName = "&system_name=Android";
            String type = "&type=android";
            String action = "action=login";
            // The action comes first and carries no '&', so with productId 202001 the plaintext
            // starts "action=login&uid=...&passwd=...&vid=...&product_id=202001".
            String code = action + uid + passWord + vid + productIdStr + machineName + systemName + machineModel + systemName + systemVer + type;
            //加密
            code = CryptoUtils2.encrypt(code);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("code", code);
            result = HttpHelper.getWithParams(authUrl, params);
            // A null or empty body is turned into null instead of being decrypted, so callers get
            // null for no answer and the decrypted text otherwise.
            if (!TextUtils.isEmpty(result)) {
                //解密
                result = CryptoUtils2.decrypt(result);
            } else {
                result = null;
            }
        } catch (Exception e) {
            // Encoding, encryption, network and decryption failures all end here; the original
            // exception is rethrown so the caller decides how to report it.
            Log.e(tag, e.getMessage());
            throw e;
        }
        return result;
    }


    /**
     * 在线激活的方法
     */
    public static String activate(String uid, String code, String deviceId,
                                  int productId) throws Exception {
        String result = null;
        // Both the token (passed as uid) and the activation code are required; a null deviceId is
        // sent as the text "null".
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(uid)) {
            throw new Exception("参数错误！");
        }

        try {
            // The uid argument is sent under the key "token", and the code under
            // "activation_code".
            uid = "&token=" + uid;
            code = "&activation_code=" + code;
            deviceId = "&vid=" + deviceId;
            String productIdStr = "&product_id=" + productId;
            String machineName = "&machine_name=" + Build.MANUFACTURER + " "
                    + Build.MODEL;
            String machineModel = "&machine_model=" + Build.MODEL;
            String systemVer = "&system_ver=" + Build.VERSION.RELEASE;
            String systemName = "&system_name=Android";
            String type = "&type=android";
            String action = "action=activate";
            // Same device description fields as login but with action=activate; the request still
            // goes to authUrl, so login and activation differ only inside the encrypted payload.
            String params = action + uid + code + deviceId + productIdStr + machineName + systemName + machineModel + systemName + systemVer + type;

            //加密
            params = CryptoUtils2.encrypt(params);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("code", params);
            result = HttpHelper.getWithParams(authUrl, map);

            if (!TextUtils.isEmpty(result)) {
                //解密
                result = CryptoUtils2.decrypt(result);
            } else {
                result = null;
            }
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw e;
        }
        return result;
    }

    /**
     * 一键注册
     *
     * @param vid       用户的终端唯一标识
     * @param productId 产品ID
     */
    public static String quickLogin(String vid,
                                    int productId) throws Exception {
        // No argument is checked here: a null vid is sent as "vid=null", and the request carries
        // device data only.
        String result = null;
        try {
            String productIdStr = "&product_id=" + productId;
            vid = "&vid=" + vid;
            String machineName = "&machine_name=" + URLEncoder.encode(Build.MANUFACTURER + " "
                    + Build.MODEL, "utf-8");
            String machineModel = "&machine_model=" + Build.MODEL;
            String systemVer = "&system_ver=" + Build.VERSION.RELEASE;
            String systemName = "&system_name=Android";
            String type = "&type=android";
            String action = "action=quickLogin";
            // Field order differs from login: product id comes before vid, and no account or
            // password field is included.
            String code = action + productIdStr + vid + type + machineName + machineModel + systemName + systemVer;

            //加密
            code = CryptoUtils2.encrypt(code);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("code", code);
            // Uses quickAuthUrl and getWithQuery with null as its third argument, whereas DictApi
            // passes the stored user id in that position.
            result = HttpHelper.getWithQuery(quickAuthUrl, params, null);
            if (!TextUtils.isEmpty(result)) {
                //解密
                result = CryptoUtils2.decrypt(result);
            } else {
                result = null;
            }
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw e;
        }
        return result;
    }

    /**
     * 获取一键注册信息
     *
     * @param vid       用户的终端唯一标识
     * @param productId 产品ID
     */
    public static String getQuickLoginInfo(String vid,
                                           int productId) throws Exception {
        String result = null;
        try {
            vid = "&vid=" + vid;
            String productIdStr = "&product_id=" + productId;
            String action = "action=getQuickLoginInfo";
            // Smallest payload of the class, e.g.
            // "action=getQuickLoginInfo&vid=abc&product_id=202001" before encryption.
            String code = action + vid + productIdStr;

            //加密
            code = CryptoUtils2.encrypt(code);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("code", code);
            result = HttpHelper.getWithQuery(quickAuthUrl, params, null);
            if (!TextUtils.isEmpty(result)) {
                //解密
                result = CryptoUtils2.decrypt(result);
            } else {
                result = null;
            }
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw e;
        }
        return result;
    }

    /**
     * 激活验证接口
     *
     * @param uid       用户token
     * @param code      激活码
     * @param deviceId  用户的终端唯一标识
     * @param productId 产品id
     */
    public static String verify(String uid, String code, String deviceId,
                                int productId) throws Exception {
        String result = null;
        // Token and activation code are required, as in activate.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(uid)) {
            throw new Exception("参数错误！");
        }

        try {
            uid = "&token=" + uid;
            code = "&activation_code=" + code;
            deviceId = "&vid=" + deviceId;
            String productIdStr = "&product_id=" + productId;
            String action = "action=verify";
            // Unlike activate, no device model or system version is sent; the payload is just
            // action, token, activation code, vid and product id.
            String params = action + uid + code + deviceId + productIdStr;

            //加密
            params = CryptoUtils2.encrypt(params);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("code", params);
            result = HttpHelper.getWithParams(authUrl, map);

            if (!TextUtils.isEmpty(result)) {
                //解密
                result = CryptoUtils2.decrypt(result);
            } else {
                result = null;
            }
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw e;
        }
        return result;
    }

    /**
     * 取消激活
     *
     * @param uid       用户token
     * @param code      激活码
     * @param deviceId  用户的终端唯一标识
     * @param productId 产品id
     */
    public static String cancel(String uid, String code, String deviceId,
                                int productId) throws Exception {
        String result = null;
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(uid)) {
            throw new Exception("参数错误！");
        }

        try {
            uid = "&token=" + uid;
            code = "&activation_code=" + code;
            deviceId = "&vid=" + deviceId;
            String productIdStr = "&product_id=" + productId;
            // Built exactly like the verify payload except for the action value.
            String action = "action=cancel";
            String params = action + uid + code + deviceId + productIdStr;

            //加密
            params = CryptoUtils2.encrypt(params);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("code", params);
            result = HttpHelper.getWithParams(authUrl, map);

            if (!TextUtils.isEmpty(result)) {
                //解密
                result = CryptoUtils2.decrypt(result);
            } else {
                result = null;
            }
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw e;
        }
        return result;
    }
}
