/*
 * Rewrites each outgoing OkHttp request according to marker headers before passing it down the
 * chain. A request with no headers at all only gets a User-Agent. Otherwise two markers are
 * handled and stripped. add-cookie is replaced by Cookie and User-Agent headers. host-header sends
 * the request to another scheme, host and port while keeping its path and query. A request that
 * has headers but no add-cookie marker gets no User-Agent added.
 */
package app.network.interceptor;

import app.net.retrofit.YmtInfo;

import app.util.HttpHelper;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public final class HeaderInterceptor implements Interceptor {

  @Override
  public Response intercept(Interceptor.Chain chain) throws IOException {
    if (chain.request().headers().size() > 0) {
      Request.Builder builder = chain.request().newBuilder();
      // "add-cookie" marks requests that need the cookie and user agent headers
      if (chain.request().headers().get("add-cookie") != null) {
        builder.removeHeader("add-cookie");
        builder.header("Cookie", YmtInfo.buildYmtInfo());
        builder.header("User-Agent", HttpHelper.getUserAgent());
      }
      // "host-header" carries a base url whose scheme, host and port replace the request's
      if (chain.request().headers().get("host-header") != null) {
        String hostHeader = chain.request().headers().get("host-header");
        builder.removeHeader("host-header");
        if (hostHeader != null) {
          HttpUrl httpUrl = HttpUrl.parse(hostHeader);
          // Only scheme, host and port change; the original path, query and fragment stay. When
          // the host-header URL has no explicit port, HttpUrl.port gives the scheme's default, 443
          // for https or 80 for http.
          HttpUrl.Builder urlBuilder = chain.request().url().newBuilder();
          urlBuilder.host(httpUrl.host());
          urlBuilder.scheme(httpUrl.scheme());
          urlBuilder.port(httpUrl.port());
          builder.url(urlBuilder.build());
        }
      }
      Response response = chain.proceed(builder.build());
      return response;
    } else {
      Request.Builder builder = chain.request().newBuilder();
      builder.header("User-Agent", HttpHelper.getUserAgent());
      Response response = chain.proceed(builder.build());
      return response;
    }
  }
}
