/*
 * Builds the advertising requests: fetching a cover and an ad list, and reporting ad clicks and ad
 * impressions. Each method fills a HashMap of parameters and hands it to HttpHelper together with
 * the stored user id from BaseApi.getUserId. Failures are logged under logTag and rethrown, so
 * callers decide how to recover. Only fetchCover wraps its request in an RxJava Observable, so
 * nothing is sent until something subscribes.
 */
package app.dorvebex.api;

import android.util.Log;

import app.storage.StoragePaths;
import app.util.HttpHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.HashMap;

public class AdApi extends BaseApi {
    public static final String logTag = "c.f.b.a.f.d";

    /**
     * promotionBase and apiBase can be reassigned, but the URL constants below are concatenated
     * once when the class initialises, so a later change to a base does not reach them.
     */
    public static String promotionBase = "http://promotion.portal.example/";
    public static String apiBase = "https://api.portal.example/promotion-api/";

    public static final String coverUrl = promotionBase + "getcover";
    private static final String adLogUrl = promotionBase + "addlog";

    public static final String adListUrl = apiBase + "adlist";
    public static final String adClickUrl = apiBase + "adclick";
    public static final String adShowUrl = apiBase + "adshow";

    public static String getCoverUrl() {
        return AdApi.coverUrl;
    }

    /**
     * When userId is null, the userid key is left out entirely, while the user id passed to
     * HttpHelper still comes from preferences. Two form keys differ from the parameter names:
     * fieldId goes out as start and gradeId as number.
     */
    public static String getAdList(String place, int branch, String userId, int fieldId, int gradeId, String appName) throws Exception {
        try {
            HashMap<String, Object> postData = new HashMap<>();
            postData.put("place", place);
            postData.put("branch", branch);
            if (userId != null) {
                postData.put("userid", userId);
            }
            postData.put("add_log_flg", "N");
            postData.put("start", fieldId);
            postData.put("number", gradeId);
            postData.put("app_name", appName);
            return HttpHelper.postFormWithCookie(adListUrl, postData, getUserId());

        } catch (Exception ex) {
            // Logs the message and rethrows the same exception, so the caller still sees the
            // original failure.
            Log.e(logTag, ex.getMessage());
            throw ex;
        }
    }

    /**
     * The request runs on the subscriber's thread when subscribe is called, and its response is
     * emitted once through onNext. Observable.create turns an exception thrown by the request into
     * an onError for the subscriber.
     */
    public static Observable<String> fetchCover() {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                HashMap<String, Object> params = new HashMap<>();
                // app_name here comes from StoragePaths.dicFolderName, not from BaseApi.appName as
                // in the other calls.
                params.put("app_name", StoragePaths.dicFolderName);
                emitter.onNext(HttpHelper.getWithQuery(AdApi.getCoverUrl(), params, getUserId()));
            }
        });
    }

    /**
     * Sent as a GET query even though the map is called postData. userid is always included, so a
     * null userId is passed to HttpHelper as it is.
     */
    public static String reportAdClick(String urlTo, long placeId, long advertId, int branch, String userId, String userToken, String appName) throws Exception {
        try {
            HashMap<String, Object> postData = new HashMap<>();
            postData.put("url_to", urlTo);
            postData.put("place_id", placeId);
            postData.put("advert_id", advertId);
            postData.put("branch", branch);
            postData.put("userid", userId);
            postData.put("user_token", userToken);
            postData.put("app_name", appName);
            postData.put("is_redirect_flg", "N");
            return HttpHelper.getWithQuery(adClickUrl, postData, getUserId());
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Has the same shape as reportAdClick, but without url_to, and the user's token goes under the
     * key token instead of user_token.
     */
    public static String reportAdShow(long advertId, long placeId, int branch, String userId, String token, String appName) throws Exception {
        try {
            HashMap<String, Object> postData = new HashMap<>();
            postData.put("advert_id", advertId);
            postData.put("place_id", placeId);
            postData.put("branch", branch);
            postData.put("userid", userId);
            postData.put("token", token);
            postData.put("app_name", appName);
            return HttpHelper.getWithQuery(adShowUrl, postData, getUserId());
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
            throw ex;
        }
    }
}
