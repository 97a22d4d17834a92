/*
 * Builds user-account requests: registration and mobile codes, password reset, profile and avatar
 * editing, user-info lookups, lookups by id for car class, hospital, profession and school, and
 * check-in data. Each method assembles a HashMap and sends it through HttpHelper, mostly with
 * getWithQuery or postFormWithCookie plus the stored user id. getUserToken, register and the
 * multipart uploads use HttpHelper calls that take no user id. The id lookups swallow failures and
 * return null, while the other methods either log and rethrow or let the exception propagate
 * without logging. The code-request and reset calls carry a time and a check value built from it,
 * as resetPassword and buildCheckSign show.
 */
package app.dorvebex.api;

import android.text.TextUtils;
import android.util.Log;

import app.model.UserProfile;
import app.storage.StoragePaths;
import app.util.CryptoUtils;
import app.util.HttpHelper;
import app.util.PrefsHolder;

import java.util.HashMap;

public class UserApi extends BaseApi {
    public static final String logTag = "c.f.b.a.f.e";

    /**
     * userBase and collectBase can be reassigned, but the URL fields are concatenated once at
     * class initialisation, so a later change to a base leaves them unchanged. Many URL fields are
     * non-final, so each can be reassigned on its own.
     */
    public static String userBase = "https://api.portal.example/user/";
    public static String collectBase = "https://api.portal.example/collect/";

    public static String userInfoUrl = userBase + "get_user_info.php";
    private static String friendStatisticsUrl = userBase + "get_friend_statistics.php";
    private static String userStatisticsUrl = userBase + "get_user_statistics.php";
    private static String linkmanListUrl = userBase + "get_linkman_list.php";
    private static String messageListUrl = userBase + "get_message_list.php";
    private static String messageSendUrl = userBase + "user_send_msg.php";
    private static String noticeListUrl = userBase + "get_notice_list.php";
    private static String friendListUrl = userBase + "get_friend_list.php";
    private static String userFocusUrl = userBase + "user_focus.php";
    private static String userFollowedCheckUrl = userBase + "user_followed_check.php";
    private static String userMsgCountUrl = userBase + "get_user_msg_count.php";
    private static String collectListUrl = collectBase + "get_collect_list_v2.php";
    private static String addCollectUrl = collectBase + "add_collect.php";
    private static String delCollectUrl = collectBase + "del_collect.php";
    public static String avatarEditUrl = userBase + "user_avatar_edit.php";
    public static String userEditUrl = userBase + "user_edit.php";
    public static String hospitalUrl = userBase + "get_ext_hospital.php";
    public static String schoolUrl = userBase + "get_ext_school.php";
    public static String professionUrl = userBase + "get_ext_profession.php";
    public static String carClassUrl = userBase + "get_ext_carclass.php";

    public static String checkinHistoryUrl = userBase + "checkin_project/get_history.ajax.php";
    public static String checkinInfoUrl = userBase + "checkin_project/get_info.ajax.php";
    public static String checkinUrl = userBase + "checkin_project/check_in.php";
    private static String checkinUserUrl = userBase + "get_checkin.php";
    private static String userFeedUrl = userBase + "get_user_feed.php";

    public static String regUrl = userBase + "user_reg.php";
    public static String regCheckUrl = userBase + "user_reg_check.php";
    public static String mobileCodeUrl = userBase + "user_open_mobile_code_v3.php";

    private static String resetPwdUrl = userBase + "reset_pwd.php";
    private static String mobileLoginCheckUrl = userBase + "user_mobile_login_check.php";
    public static String checkUserInfoUrl = userBase + "check_userinfo_complete.php";
    public static String userTokenUrl = userBase  + "user_token.php";

    /**
     * Sends the token through HttpHelper.getWithParams. Along with register, it is one of the
     * calls here that pass no stored user id.
     */
    public static String getUserToken(String userToken) throws Exception {
        try {
            HashMap<String, Object> postData = new HashMap<>();
            postData.put("token", userToken);
            return HttpHelper.getWithParams(userTokenUrl, postData);
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Reads user_id straight from preferences with the same "0" fallback as getUserId, so before
     * login it asks about user 0.
     */
    public static String checkUserInfoComplete() throws Exception {

        try {
            HashMap<String, Object> postData = new HashMap<>();
            postData.put("user_id", PrefsHolder.userConfigPrefs.getString("user_id", "0"));
            return HttpHelper.getWithQuery(checkUserInfoUrl, postData, getUserId());
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Unlike most methods here, a failure is printed and swallowed, so the caller gets null both
     * on error and when nothing is returned. getHospital, getProfession and getSchool behave the
     * same way.
     */
    public static String getCarClass(String id) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("id", id);
        String result = null;
        try {
            result = HttpHelper.getWithQuery(carClassUrl, param, getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Follows the same pattern as getCarClass, against hospitalUrl. Check the result for null
     * before parsing it.
     */
    public static String getHospital(String id) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("id", id);
        String result = null;
        try {
            result = HttpHelper.getWithQuery(hospitalUrl, param, getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // md5 of the reversed token, the time, the mobile number and the salt
    public static String buildCheckSign(String token, String mobile, long time) {
        // StringBuffer.reverse turns a token "ab12" into "21ba", and the long time is appended in
        // decimal. So time 100 and mobile M hash the text "21ba100M" plus the fixed suffix. A null
        // token makes the StringBuffer constructor throw NullPointerException.
        String reverseToken = (new StringBuffer(token)).reverse().toString();
        return CryptoUtils.md5(reverseToken + time + mobile + "YOUR_CHECK_SALT");
    }

    public static String getProfession(String id) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("id", id);
        String result = null;
        try {
            result = HttpHelper.getWithQuery(professionUrl, param, getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getSchool(String id) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("id", id);
        String result = null;
        try {
            result = HttpHelper.getWithQuery(schoolUrl, param, getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * There is no try/catch here, so HttpHelper failures propagate without logging. time and check
     * are sent as given: this method neither computes nor verifies them, so the caller must supply
     * a matching pair.
     */
    public static String requestPwdCode(String type, String mobile, long time, String check) throws Exception {
        HashMap<String, Object> formData = new HashMap<>();
        formData.put("mobile", mobile);
        formData.put("type", type);
        formData.put("time", time);
        formData.put("check", check);
        formData.put("resource", "app");
        formData.put("app_name", appName);

        return HttpHelper.postFormWithCookie(pwdCodeUrl, formData, getUserId());
    }

    /**
     * userId is the account being queried and is sent as a long, separate from the stored user id
     * passed to HttpHelper. year and month go out as plain integers, and project_name is fixed to
     * dic_pc.
     */
    public static String getCheckinHistory(long userId, int year, int month) throws Exception {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("user_id", userId);
            params.put("year", year);
            params.put("month", month);
            params.put("project_name", "dic_pc");
            return HttpHelper.getWithQuery(checkinHistoryUrl, params, getUserId());
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Uses the same project name as getCheckinHistory, without the year and month filter.
     */
    public static String getCheckinInfo(long userId) throws Exception {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("user_id", userId);
            params.put("project_name", "dic_pc");
            return HttpHelper.getWithQuery(checkinInfoUrl, params, getUserId());
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
            throw ex;
        }
    }

    /**
     * A non-empty userId takes precedence, and the token is then not sent at all. With a null or
     * empty userId, the lookup goes by token: for example, ("t", "") sends only token=t.
     */
    public static String getUserInfo(String userToken, String userId) throws Exception {
        try {
            HashMap<String, Object> postData = new HashMap<>();
            if (!TextUtils.isEmpty(userId)) {
                postData.put("user_id", userId);
            } else {
                postData.put("token", userToken);
            }

            return HttpHelper.getWithQuery(userInfoUrl, postData, getUserId());
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Rejects a null or empty mobile before building anything. The appName parameter goes out as
     * mid, while from and app_name use the class-wide names, StoragePaths.appName and
     * BaseApi.appName. BaseApi.appName is written in full because the parameter hides the
     * inherited field here.
     */
    public static String sendMobileCode(String mobile, String appName, long time, String check) throws Exception {
        if (TextUtils.isEmpty(mobile)) {
            throw new Exception("参数错误！");
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("time", time);
        params.put("mid", appName);
        params.put("check", check);
        params.put("from", StoragePaths.appName);
        params.put("resource", "app");
        params.put("app_name", BaseApi.appName);

        return HttpHelper.postFormWithCookie(mobileCodeUrl, params, getUserId());
    }

    public static String resetPassword(String type, String mobile, String code, String password) throws Exception {
        // time is the current time in whole seconds (milliseconds divided by 1000). check is md5
        // of that number, a fixed suffix, "app" and BaseApi.appName, joined with no separators.
        // The same timestamp fills the time field, so both come from a single read of the clock.
        long timestamp =System.currentTimeMillis()/1000L;
        String check = CryptoUtils.md5(timestamp+"YOUR_CHECK_SALT"+"app"+ appName);
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("password", password);
        params.put("time", timestamp);
        params.put("check", check);
        params.put("resource", "app");
        params.put("app_name", BaseApi.appName);

        return HttpHelper.postFormWithCookie(pwdResetUrl, params, getUserId());
    }

    /**
     * Modifies the caller's postData. With an avatar path, it adds file=file and switches to a
     * multipart upload through HttpHelper.uploadFile, which takes no stored user id. Without one,
     * it posts the map as a form.
     */
    public static String editUser(HashMap<String, Object> postData, String avatar) throws Exception {
        try {
            String resultJson;
            if (!TextUtils.isEmpty(avatar)) {
                postData.put("file", "file");
                resultJson = HttpHelper.uploadFile(userEditUrl, postData, avatar, "file");
            } else {
                resultJson = HttpHelper.postFormWithCookie(userEditUrl, postData, getUserId());
            }
            return resultJson;
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
            throw ex;
        }
    }

    /**
     * With a null or empty avatar path, no request is made and null is returned. The form carries
     * the field name itself under file_name, which is also the field name passed to uploadFile.
     */
    public static String uploadAvatar(String userToken, String avatar) throws Exception {
        try {
            String resultJson = null;
            if (!TextUtils.isEmpty(avatar)) {
                String fileField = "file_name";
                HashMap<String, Object> postData = new HashMap<>();
                postData.put("token", userToken);
                postData.put("size", "big");
                postData.put(fileField, fileField);
                resultJson = HttpHelper.uploadFile(avatarEditUrl, postData, avatar, fileField);
            }
            return resultJson;
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Requires userProfile and its carClass, company, school and profession objects to be
     * non-null. A null one throws NullPointerException, which is logged and rethrown like any
     * other failure.
     */
    public static String editProfile(String userToken, UserProfile userProfile, String avatar) throws Exception {
        try {
            HashMap<String, Object> postData = new HashMap<>();
            postData.put("token", userToken);

            // mobile is sent only when it is present and not yet bound (mobileBound 0). email is
            // sent only when emailBound is 0, even if the email is empty.
            if (!TextUtils.isEmpty(userProfile.mobile) && userProfile.mobileBound == 0) {
                postData.put("mobile", userProfile.mobile);
            }

            if (userProfile.emailBound == 0) {
                postData.put("email", userProfile.email);
            }

            postData.put("name", userProfile.name);
            postData.put("gender", userProfile.gender);
            postData.put("title", userProfile.carClass.carClass);
            postData.put("title2", userProfile.carClass.carClass2);
            postData.put("headship", userProfile.level);
            postData.put("company_address", userProfile.nickname);
            postData.put("officetel", userProfile.thumb);
            postData.put("zipcode", userProfile.city);
            postData.put("certify", userProfile.province);
            if(!TextUtils.isEmpty(userProfile.realName))
                postData.put("certify_type", userProfile.realName);

            // Without a free-text company name, the four category ids are sent. With one,
            // company_other replaces company4 and the first three ids still go out.
            if (TextUtils.isEmpty(userProfile.company.companyName)) {
                postData.put("company1", userProfile.company.typeId);
                postData.put("company2", userProfile.company.categoryId);
                postData.put("company3", userProfile.company.subCategoryId);
                postData.put("company4", userProfile.company.industryId);
            } else {
                postData.put("company1", userProfile.company.typeId);
                postData.put("company2", userProfile.company.categoryId);
                postData.put("company3", userProfile.company.subCategoryId);
                postData.put("company_other", userProfile.company.companyName);
            }

            // School follows the same rule: school2 is sent when there is no name, and
            // school_other when a name is given.
            if (TextUtils.isEmpty(userProfile.school.schoolName)) {
                postData.put("school", userProfile.school.typeId);
                postData.put("school2", userProfile.school.levelId);
            } else {
                postData.put("school", userProfile.school.typeId);
                postData.put("school_other", userProfile.school.schoolName);
            }

            postData.put("profession", userProfile.profession.level1Id);
            postData.put("profession2", userProfile.profession.level2Id);
            // level3Id is a boxed Long, so a null value is left out of the form instead of being
            // sent.
            Long profession3 = userProfile.profession.level3Id;
            if (profession3 != null)
                postData.put("profession3", profession3);

            postData.put("practice_number", userProfile.practiceNumber);
            postData.put("certify", "Y");

            String resultJson;
            // Avatar handling matches editUser: a non-empty path adds file=file and switches to a
            // multipart upload.
            if (!TextUtils.isEmpty(avatar)) {
                postData.put("file", "file");
                resultJson = HttpHelper.uploadFile(userEditUrl, postData, avatar, "file");
            } else {
                resultJson = HttpHelper.postFormWithCookie(userEditUrl, postData, getUserId());
            }
            return resultJson;
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Sends the same user_id and project_name as getCheckinInfo, but to checkinUrl.
     */
    public static String getCheckin(long userId) throws Exception {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("user_id", userId);
            params.put("project_name", "dic_pc");
            return HttpHelper.getWithQuery(checkinUrl, params, getUserId());
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
            throw ex;
        }
    }


    /**
     * These URL fields are declared after the methods that use them, but static initialisation
     * still sets them before any method here can run.
     */
    public static final String mobileCheckUrl = userBase + "user_open_mobile_check.php";
    public static String pwdCodeUrl = userBase + "pwd/mobile_get_code.php";
    public static String pwdResetUrl = userBase + "pwd/edit_by_mobile.php";

    /**
     * A null or empty mobile throws a plain Exception before the try block, so that failure is not
     * logged. An empty appType defaults to "app", and mobileCode goes out under the key type. This
     * catch logs ex.toString(), so the log also shows the exception class.
     */
    public static String checkOpenMobile(String mobile, String passcode, String mobileCode, String vid, String appType) throws Exception {
        if (TextUtils.isEmpty(mobile)) {
            throw new Exception("参数错误！");
        }
        if (TextUtils.isEmpty(appType)) {
            appType = "app";
        }

        try {
            HashMap<String, Object> formData = new HashMap<>();
            formData.put("mobile", mobile);
            formData.put("passcode", passcode);
            formData.put("type", mobileCode);
            formData.put("vid", vid);
            formData.put("app_type", appType);
            formData.put("resource", "app");
            formData.put("app_name", BaseApi.appName);
            return HttpHelper.postFormWithCookie(mobileCheckUrl, formData, getUserId());
        } catch (Exception ex) {
            Log.e(logTag, ex.toString());
            throw ex;
        }
    }

    /**
     * Both mobile and pwd must be non-empty, while mobileCode is sent even if null. It uses
     * HttpHelper.postForm, which takes no stored user id, and the appName parameter is sent as
     * app_name in place of BaseApi.appName.
     */
    public static String register(String mobile, String pwd, String mobileCode, String appName) throws Exception {
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(pwd)) {
            throw new Exception("参数错误！");
        }

        try {
            HashMap<String, Object> formData = new HashMap<>();
            formData.put("mobile", mobile);
            formData.put("mobilecode", mobileCode);
            formData.put("password", pwd);
            formData.put("app_name", appName);
            formData.put("reg_type", "app");
            return HttpHelper.postForm(regUrl, formData);
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Posts only the mobile number. An empty number throws before any request, without logging.
     */
    public static String checkRegister(String mobile) throws Exception {
        if (TextUtils.isEmpty(mobile)) {
            throw new Exception("参数错误！");
        }

        try {
            HashMap<String, Object> formData = new HashMap<>();
            formData.put("mobile", mobile);
            return HttpHelper.postFormWithCookie(regCheckUrl, formData, getUserId());
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
            throw ex;
        }
    }
}
