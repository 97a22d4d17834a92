/*
 * Creates the HTTP stack pieces that the provider classes request: an RxJava2 call adapter
 * factory, a logging interceptor, a header interceptor, an OkHttp client combining both
 * interceptors, and a Retrofit instance over that client. The methods keep no state, and each call
 * returns a new object; sharing comes only from the DoubleCheck wrappers that call them.
 */
package app.inject.module;

import app.network.interceptor.HeaderInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public final class AppModule {

    public final CallAdapter.Factory provideCallAdapterFactory(){
        RxJava2CallAdapterFactory create = RxJava2CallAdapterFactory.create();
        return create;


    }



    public final HttpLoggingInterceptor provideLoggingInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // At level NONE the logging interceptor passes traffic through without writing anything.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        return interceptor;
    }


    public final HeaderInterceptor provideInterceptor() {
        return new HeaderInterceptor();
    }


    public final OkHttpClient provideOkHttpClient(HttpLoggingInterceptor interceptor, HeaderInterceptor i) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Interceptors run in the order added, so the logging interceptor sees each request before
        // the header interceptor acts on it.
        builder.addInterceptor(interceptor);
        builder.addInterceptor(i);
        // 40-second limits on connecting and on each read; a slower server fails the call with a
        // timeout.
        builder.connectTimeout(40, TimeUnit.SECONDS);
        builder.readTimeout(40, TimeUnit.SECONDS);
        OkHttpClient build = builder.build();
        return build;
    }


    public final Retrofit provideRetrofit(OkHttpClient okHttpClient,
                                          Converter.Factory converterFactory,
                                          CallAdapter.Factory callAdapterFactory,
                                          String baseUrl) {

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(okHttpClient);
        builder.addConverterFactory(converterFactory);
        builder.addCallAdapterFactory(callAdapterFactory);
        // baseUrl throws IllegalArgumentException for a malformed URL or for one whose path does
        // not end in a slash.
        builder.baseUrl(baseUrl);
        Retrofit retrofit = builder.build();
        return retrofit;
    }


}
