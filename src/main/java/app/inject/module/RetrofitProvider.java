/*
 * Adapts AppModule.provideRetrofit into a provider whose four non-module inputs come from other
 * providers. get resolves the OkHttp client, converter factory, call adapter factory and base URL
 * in that order. It then hands them with the module to the static providesRetrofit, which rejects
 * a null result with NullPointerException and the given message.
 */
package app.inject.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

public final class RetrofitProvider implements Factory<Retrofit> {

  public final AppModule module;
  public final Provider<OkHttpClient> okHttpClientProvider;
  public final Provider<Converter.Factory> converterFactoryProvider;
  public final Provider<CallAdapter.Factory> callAdapterFactoryProvider;
  /**
   * In DaggerAppComponent this is an InstanceFactory that returns the builder's base URL string
   * unchanged.
   */
  public final Provider<String> baseUrlProvider;

  public RetrofitProvider(
      AppModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Converter.Factory> converterFactoryProvider,
      Provider<CallAdapter.Factory> callAdapterFactoryProvider,
      Provider<String> baseUrlProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.converterFactoryProvider = converterFactoryProvider;
    this.callAdapterFactoryProvider = callAdapterFactoryProvider;
    this.baseUrlProvider = baseUrlProvider;
  }

  @Override
  public Retrofit get() {
    // Resolving okHttpClientProvider first can build the client and both interceptors if nothing
    // has requested them yet.
    return providesRetrofit(
        module,
        okHttpClientProvider.get(),
        converterFactoryProvider.get(),
        callAdapterFactoryProvider.get(),
        baseUrlProvider.get());
  }

  public static RetrofitProvider create(
      AppModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Converter.Factory> converterFactoryProvider,
      Provider<CallAdapter.Factory> callAdapterFactoryProvider,
      Provider<String> baseUrlProvider) {
    return new RetrofitProvider(
        module,
        okHttpClientProvider,
        converterFactoryProvider,
        callAdapterFactoryProvider,
        baseUrlProvider);
  }

  /**
   * Takes already-resolved values, not providers, despite the parameter names; the argument order
   * must match provideRetrofit's.
   */
  public static Retrofit providesRetrofit(
      AppModule instance,
      OkHttpClient okHttpClientProvider,
      Converter.Factory converterFactoryProvider,
      CallAdapter.Factory callAdapterFactoryProvider,
      String baseUrlProvider) {
    return Preconditions.checkNotNull(
        instance.provideRetrofit(
            okHttpClientProvider,
            converterFactoryProvider,
            callAdapterFactoryProvider,
            baseUrlProvider),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
