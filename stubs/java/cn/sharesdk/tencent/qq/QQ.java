// Stand-in for ShareSDK's QQ platform class (not served by Maven Central): only the
// platform's name, which the app passes to ShareSDK.getPlatform.
package cn.sharesdk.tencent.qq;

public class QQ {

    public static final String NAME = "QQ";
}
