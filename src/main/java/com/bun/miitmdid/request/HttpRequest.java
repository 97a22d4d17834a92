/*
 * Describes one HTTP request whose settings are applied through native methods that each return
 * the HttpRequest for chaining, taking a Callback, a body object, a string, a key-value pair or a
 * string map. The private constructor leaves the public static native taking a Context as the way
 * to obtain one. Outcomes travel as Result objects bundling a message, an exception and an integer
 * code, read through static accessors, and completion is reported through Callback with the same
 * three values. Request state lives in the instance fields below.
 */
package com.bun.miitmdid.request;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import androidx.annotation.Keep;

/**
 * HTTP请求处理类
 */
@Keep
public class HttpRequest {

    /**
     * Static, so this flag is shared by every request in the process and starts false.
     */
    @Keep
    private static boolean debugEnabled = false;

    /**
     * The URL, callback and body all start null until a native setter fills them.
     */
    @Keep
    private String url = null;

    @Keep
    private Callback callback = null;

    @Keep
    private Object body = null;

    /**
     * Headers, params and extras begin as separate empty maps for each instance, so one request's
     * entries do not leak into another's.
     */
    @Keep
    private Map<String, String> headers = new HashMap<>();

    @Keep
    private Map<String, String> params = new HashMap<>();

    @Keep
    private Map<String, String> extras = new HashMap<>();

    /**
     * Defaults to "GET", so a request whose method is never changed keeps that value.
     */
    @Keep
    private String method = "GET";

    @Keep
    private HttpRequest(Context context) {
    }

    @Keep
    public native static HttpRequest a(final Context context);

    @Keep
    public native static String a(HttpRequest request);

    @Keep
    private native static void b(String msg);

    @Keep
    private native void a(HttpURLConnection connection);

    @Keep
    public native static Result b(HttpRequest request);

    @Keep
    private native Result b();

    @Keep
    public native static Result c(HttpRequest request);

    @Keep
    private native Result c();

    @Keep
    public native HttpRequest a(Callback callback);

    @Keep
    public native static Callback d(HttpRequest request);

    @Keep
    public native HttpRequest a(Object body);

    @Keep
    public native HttpRequest a(String url);

    @Keep
    public native HttpRequest a(String key, String value);

    @Keep
    public native HttpRequest a(Map<String, String> headers);

    @Keep
    private native String d();

    @Keep
    public native HttpRequest a();

    /**
     * A non-static inner class, so creating a Result needs an enclosing HttpRequest; its fields
     * are private and are read through the static native accessors that take the Result as
     * argument.
     */
    @Keep
    public class Result {

        @Keep
        private Exception error;

        @Keep
        private String message;

        @Keep
        private int code;

        /**
         * The constructor order is message, error, code, while Callback takes error, code,
         * message, so arguments must be reordered when moving values between the two.
         */
        @Keep
        public Result(String message, Exception error, int code) {
            this.message = message;
            this.error = error;
            this.code = code;
        }

        @Keep
        public static native int b(Result result);

        @Keep
        public static native Exception a(Result result);

        @Keep
        public static native String c(Result result);

    }

    @Keep
    public interface Callback {

        @Keep
        void a(Exception error, int code, String message);

    }

}
