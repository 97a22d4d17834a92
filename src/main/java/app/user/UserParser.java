/*
 * Maps a user JSON object to LoginUser, returning null for null input; missing string keys become
 * empty strings through optString. Only id, token, nickname, avatar and mobile are kept.
 */
package app.user;

import app.model.LoginUser;

import org.json.JSONObject;

public class UserParser {
    public static LoginUser parseUser(JSONObject objuser) {
        if (objuser == null) {
            return null;
        }
        LoginUser user = new LoginUser();
        user.userId = objuser.optString("user_id");
        user.token = objuser.optString("token");
        user.nickname = objuser.optString("nick");
        user.avatar = objuser.optString("thumb");
        objuser.optString("province");
        objuser.optString("city");
        objuser.optInt("level");
        user.mobile = objuser.optString("mobile");
        objuser.optInt("user_profile_complete");
        return user;
    }
}
