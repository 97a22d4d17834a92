/*
 * Adapts AppModule.provideOkHttpClient into a provider whose two interceptor inputs come from
 * other providers. get resolves the logging interceptor first, then the header interceptor, and
 * passes both with the module to the static providesOkHttpClient. That method rejects a null
 * client with NullPointerException and the given message.
 */
package app.inject.module;

import app.network.interceptor.HeaderInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class OkHttpClientProvider implements Factory<OkHttpClient> {

  public final AppModule module;
  public final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;
  public final Provider<HeaderInterceptor> interceptorProvider;

  public OkHttpClientProvider(
      AppModule module,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<HeaderInterceptor> interceptorProvider) {
    this.module = module;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.interceptorProvider = interceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // The interceptors are fetched on every call; when their providers are DoubleCheck-wrapped, as
    // in DaggerAppComponent, repeated calls reuse the same interceptor instances even though each
    // call builds a new client.
    return providesOkHttpClient(module, loggingInterceptorProvider.get(), interceptorProvider.get());
  }

  public static OkHttpClientProvider create(
      AppModule module,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<HeaderInterceptor> interceptorProvider) {
    return new OkHttpClientProvider(module, loggingInterceptorProvider, interceptorProvider);
  }

  public static OkHttpClient providesOkHttpClient(
      AppModule instance, HttpLoggingInterceptor loggingInterceptorProvider, HeaderInterceptor interceptorProvider) {
    return Preconditions.checkNotNull(
        instance.provideOkHttpClient(loggingInterceptorProvider, interceptorProvider),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
