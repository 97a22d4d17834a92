// Stand-in for ShareSDK's QZone platform class (not served by Maven Central): only the
// platform's name, which the app passes to ShareSDK.getPlatform.
package cn.sharesdk.tencent.qzone;

public class QZone {

    public static final String NAME = "QZone";
}
