// Stand-in for ShareSDK's WechatMoments platform class (not served by Maven Central): only the
// platform's name, which the app passes to ShareSDK.getPlatform.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
