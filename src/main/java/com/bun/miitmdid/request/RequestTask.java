/*
 * Runs one HttpRequest as an AsyncTask, with the background step and the post-execution step both
 * native. Two further natives take Void arguments and return a Result, or accept a Result.
 */
package com.bun.miitmdid.request;

import android.os.AsyncTask;

import androidx.annotation.Keep;

/**
 * 请求任务类
 */
@Keep
public class RequestTask extends AsyncTask {

    /**
     * 请求对象
     */
    @Keep
    public final HttpRequest request;

    /**
     * 请求所有者引用
     */
    @Keep
    public HttpRequest owner;

    @Keep
    public RequestTask(HttpRequest request) {
        this.request = request;
        // owner starts as the same object as request, but unlike request it is not final and can
        // be reassigned later.
        this.owner = this.request;
    }

    @Keep
    public native HttpRequest.Result a(final Void... params);

    @Keep
    public native void a(HttpRequest.Result result);

    /**
     * Because the class extends the raw AsyncTask type, these overrides take and return Object
     * rather than typed parameters and results.
     */
    @Override
    @Keep
    public native Object doInBackground(final Object[] params);

    @Override
    @Keep
    public native void onPostExecute(Object param);

}
