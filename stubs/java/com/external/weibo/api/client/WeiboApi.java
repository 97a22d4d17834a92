// Stand-in for the Weibo API client library's WeiboApi (not served by Maven Central): the app only
// declares a field of this type, so the class has no members.
package com.external.weibo.api.client;

public class WeiboApi {
}
