/*
 * Sends requests for message pages, extra content, likes, votes, visit choices, statements,
 * prizes, news statistics and viewing-time reports. Most calls append a per-message token to a
 * fixed path, add skipauth=1 and a device identifier, and issue a GET through
 * HttpHelper.getWithQuery with the stored user id. submitVote is the only one that posts a form.
 * Every method logs the exception under logTag and rethrows it, so callers must handle failures.
 */
package app.dorvebex.api;

import android.text.TextUtils;
import android.util.Log;

import app.util.HttpHelper;

import java.util.HashMap;

public class MessageApi extends BaseApi {
    public static final String logTag = "c.f.b.a.f.c";

    /**
     * adBaseUrl and mrApiBase can be reassigned, but each URL constant below is fixed at class
     * initialisation, so a later change to a base has no effect on them.
     */
    public static String adBaseUrl = "http://mr.service.portal.example/apiad/";
    public static final String newsUrl = adBaseUrl + "dorvebex-app-news/";

    public static String mrApiBase = "http://mr.service.portal.example/mrapi/";


    public static final String surveyUrl = mrApiBase + "api-show-survey/";
    public static final String messageUrl = mrApiBase + "api-show-msgv2/";
    public static final String supportUrl = mrApiBase + "api-msg-support/";
    public static final String packageUrl = mrApiBase + "api-show-package/";
    public static final String voteUrl = mrApiBase + "api-vote-do/";
    public static final String visitUrl = mrApiBase + "visitv2/";
    public static final String visitChooseUrl = mrApiBase + "visit-choosev2/";
    public static final String statementUrl = mrApiBase + "statement/";
    public static final String statementAgreeUrl = mrApiBase + "statement-agree/";
    public static final String onlineTimeUrl = mrApiBase + "statistics-online-time/";
    public static final String videoStartUrl = mrApiBase + "statistics-video-start/";
    public static final String prizeUrl = mrApiBase + "custom-prize/";
    public static final String otherContentUrl = mrApiBase + "content-other/";

    /**
     * Builds messageUrl + token, so the token becomes the last path segment. from is added only
     * when it is non-empty, and TextUtils.isEmpty treats null and "" alike, so a missing source
     * sends no from key at all.
     */
    public static String showMessage(String token, long msgid, String network, String from) throws Exception {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("skipauth", 1);
            params.put("msgid", msgid);
            params.put("network", network);
            params.put("device_type", "meddic_android");
            if (!TextUtils.isEmpty(from)) {
                params.put("from", from);
            }
            return HttpHelper.getWithQuery(messageUrl + token, params, getUserId());
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Unlike the other calls, it identifies the client with device=android rather than
     * device_type.
     */
    public static String getOtherContent(String token, long msgid, String type) throws Exception {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("skipauth", 1);
            params.put("msgid", msgid);
            params.put("type", type);
            params.put("device", "android");
            return HttpHelper.getWithQuery(otherContentUrl + token, params, getUserId());
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Sends the same parameters as showMessage, minus network and from.
     */
    public static String supportMessage(String token, long msgid) throws Exception {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("skipauth", 1);
            params.put("msgid", msgid);
            params.put("device_type", "meddic_android");
            return HttpHelper.getWithQuery(supportUrl + token, params, getUserId());
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Posts a form instead of a query string, and converts every value to a String first. For
     * example, msgid 42 and choose 1 go out as "42" and "1".
     */
    public static String submitVote(String token, long msgid, int choose) throws Exception {
        try {
            HashMap<String, Object> formData = new HashMap<>();
            formData.put("skipauth", String.valueOf(1));
            formData.put("msgid", String.valueOf(msgid));
            formData.put("choose", String.valueOf(choose));
            formData.put("device_type", "meddic_android");
            return HttpHelper.postFormWithCookie(voteUrl + token, formData, getUserId());
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
            throw ex;
        }
    }

    /**
     * The visit endpoints key the message as message_id, not msgid as showMessage does, so the two
     * parameter sets are not interchangeable.
     */
    public static String getVisitInfo(String token, long msgid) throws Exception {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("skipauth", 1);
            params.put("message_id", msgid);
            params.put("device_type", "meddic_android");
            return HttpHelper.getWithQuery(visitUrl + token, params, getUserId());
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Sends the same parameters as getVisitInfo, plus the chosen option.
     */
    public static String chooseVisit(String token, long msgid, int choose) throws Exception {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("skipauth", 1);
            params.put("message_id", msgid);
            params.put("choose", choose);
            params.put("device_type", "meddic_android");
            return HttpHelper.getWithQuery(visitChooseUrl + token, params, getUserId());
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Uses the news id, not a message token, as the final path segment under newsUrl, and tags the
     * call with a fixed from value.
     */
    public static String reportNewsStatistics(String newsId) throws Exception {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("skipauth", String.valueOf(1));
            params.put("device_type", "meddic_android");
            params.put("from", "ad_dic_android_news_statistics");

            return HttpHelper.getWithQuery(newsUrl + newsId, params, getUserId());
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Fetches a statement for a message. agreeStatement then sends the user's selection for the
     * same message_id as select_id.
     */
    public static String getStatement(String token, long msgid) throws Exception {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("skipauth", 1);
            params.put("message_id", msgid);
            params.put("device_type", "meddic_android");
            return HttpHelper.getWithQuery(statementUrl + token, params, getUserId());
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
            throw ex;
        }
    }

    public static String agreeStatement(String token, long msgid, int selectId) throws Exception {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("skipauth", 1);
            params.put("message_id", msgid);
            params.put("select_id", selectId);
            params.put("device_type", "meddic_android");
            return HttpHelper.getWithQuery(statementAgreeUrl + token, params, getUserId());
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Converts the values to strings, as submitVote does, though here they go out over GET. The
     * mobile number is passed through as given.
     */
    public static String requestPrize(String token, long msgid, String mobile) throws Exception {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("skipauth", String.valueOf(1));
            params.put("message_id", String.valueOf(msgid));
            params.put("mobile", mobile);
            params.put("device_type", "meddic_android");
            return HttpHelper.getWithQuery(prizeUrl + token, params, getUserId());
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
            throw ex;
        }
    }

    /**
     * videoplayseconds is added only when videoSeconds is positive, so 0 or a negative value
     * reports page time alone. For example, seconds 30 with videoSeconds 0 sends only skipauth,
     * statistics_id and seconds.
     */
    public static String reportOnlineTime(String token, long id, long seconds, long videoSeconds) throws Exception {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("skipauth", 1);
            params.put("statistics_id", id);
            params.put("seconds", seconds);
            if (videoSeconds > 0) {
                params.put("videoplayseconds", videoSeconds);
            }
            return HttpHelper.getWithQuery(onlineTimeUrl + token, params, getUserId());
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Uses the same statistics_id key as reportOnlineTime and sends nothing else besides skipauth.
     */
    public static String reportVideoStart(String token, long id) throws Exception {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("skipauth", 1);
            params.put("statistics_id", id);
            return HttpHelper.getWithQuery(videoStartUrl + token, params, getUserId());
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
            throw ex;
        }
    }

}
