// Stand-in for ShareSDK's Wechat platform class (not served by Maven Central): only the
// platform's name, which the app passes to ShareSDK.getPlatform.
package cn.sharesdk.wechat.friends;

public class Wechat {

    public static final String NAME = "Wechat";
}
