/*
 * Builds invite requests for the current user: one fetches invite information from the server, and
 * the other only assembles an invite link locally, with an MD5 check value derived from the user
 * id.
 */
package app.dorvebex.api;

import android.util.Log;

import app.util.HttpHelper;
import app.util.Md5Util;

import java.util.HashMap;

public class InviteApi extends BaseApi {
    public static final String logTag = "c.f.b.a.f.b";

    public static String getInviteInfo() throws Exception {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("userid", getUserId());
            return HttpHelper.getWithQuery("https://api.portal.example/user/invite_info.php", params, getUserId());
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
            throw ex;
        }
    }

    public static String getProductInviteUrl() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userid", getUserId());
        params.put("product", "dic");
        // The check value is md5 of "dic_" plus the user id plus a fixed suffix, so it differs for
        // each user id, including the "0" fallback.
        params.put("salt", Md5Util.md5("dic_" + getUserId() + "_YOUR_INVITE_SALT"));
        String queryStr = HttpHelper.buildQueryString(params);
        String inviteUrl = "http://i.portal.example/game/product_invite/product_invite.php";
        // A null or empty query string leaves the bare URL, with no trailing question mark.
        if(queryStr!=null&&!queryStr.equals(""))
            inviteUrl += "?" + queryStr;
        return inviteUrl;
    }

}
