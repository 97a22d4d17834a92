/*
 * HttpRequest.Callback implementation built from a Config, whose handling of the exception, status
 * code and message is native.
 */
package com.bun.miitmdid.request;

import androidx.annotation.Keep;

@Keep
public class ConfigCallback implements HttpRequest.Callback {

    @Keep
    public ConfigCallback(Config config) {
    }

    @Override
    @Keep
    public native void a(Exception error, int code, String message);

}
