// Stand-in for ShareSDK's PlatformDb (not served by Maven Central): the signed-in user id of a
// Platform, empty until Platform.showUser has run.
package cn.sharesdk.framework;

public class PlatformDb {

    String userId = "";

    public String getUserId() {
        return userId;
    }
}
