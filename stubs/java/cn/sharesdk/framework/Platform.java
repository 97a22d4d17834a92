// Stand-in for ShareSDK's Platform (not served by Maven Central): a sign-in platform that answers
// plainly. showUser reports a user whose id and nickname come from the platform name; share keeps the
// content (getShared) and reports the share as done; nothing is fetched or sent.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Locale;

public class Platform {

    // The action code ShareSDK reports for a user-info request.
    public static final int ACTION_USER_INFOR = 8;
    // The action code ShareSDK reports for a share.
    public static final int SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private ShareParams shared;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    // There is no platform client to sign in through, so the setting changes nothing.
    public void SSOSetting(boolean disabled) {
    }

    public void showUser(String account) {
        String userId = name.toLowerCase(Locale.ROOT) + "_user";
        db.userId = userId;
        if (listener != null) {
            HashMap<String, Object> user = new HashMap<>();
            user.put("userid", userId);
            user.put("nickname", name + "用户");
            listener.onComplete(this, ACTION_USER_INFOR, user);
        }
    }

    // There is no platform client to hand the content to, so the share is reported as done.
    public void share(ShareParams params) {
        shared = params;
        if (listener != null) {
            listener.onComplete(this, SHARE, new HashMap<String, Object>());
        }
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** The content of the last share handed to this platform, or null. */
    public ShareParams getShared() {
        return shared;
    }

    // The content of a share, keyed as ShareSDK keys it ("title", "text", "url", ...).
    public static class ShareParams {

        private final HashMap<String, Object> params;

        public ShareParams(HashMap<String, Object> params) {
            this.params = new HashMap<>(params);
        }

        public String getUrl() {
            return (String) params.get("url");
        }
    }
}
