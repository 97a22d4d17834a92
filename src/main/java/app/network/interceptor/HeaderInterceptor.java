package app.network.interceptor;

import app.net.retrofit.YmtInfo;

import app.util.HttpHelper;

import i.a0;
import i.c0;
import i.t;
import i.u;

import java.io.IOException;

/**
 * Rewrites each outgoing request according to the "add-cookie" and "host-header" marker headers.
 */
public final class HeaderInterceptor implements u {

  @Override
  public c0 intercept(u.a_2 chain) throws IOException {
    if (chain.e().d().f() > 0) {
      a0.a_2 builder = chain.e().g();
      // "add-cookie" marks requests that need the cookie and user agent headers
      if (chain.e().d().a("add-cookie") != null) {
        builder.f("add-cookie");
        builder.c("Cookie", YmtInfo.buildYmtInfo());
        builder.c("User-Agent", HttpHelper.getUserAgent());
      }
      // "host-header" carries a base url whose scheme, host and port replace the request's
      if (chain.e().d().a("host-header") != null) {
        // The header is read a second time here, so the null check below guards only this second
        // read.
        String hostHeader = chain.e().d().a("host-header");
        builder.f("host-header");
        if (hostHeader != null) {
          t httpUrl = t.q(hostHeader);
          t.a_2 urlBuilder = chain.e().h().o();
          urlBuilder.g(httpUrl.l());
          urlBuilder.s(httpUrl.D());
          urlBuilder.n(httpUrl.y());
          builder.g(urlBuilder.c());
        }
      }
      c0 response = chain.d(builder.b());
      return response;
    } else {
      // This branch sets only User-Agent: no Cookie is added and the url is left as is.
      a0.a_2 builder = chain.e().g();
      builder.c("User-Agent", HttpHelper.getUserAgent());
      c0 response = chain.d(builder.b());
      return response;
    }
  }
}
