/*
 * Wraps AppModule.provideLoggingInterceptor as a provider. get delegates to the static
 * providesLoggingInterceptor, which returns a new silent logging interceptor on each call and
 * throws NullPointerException with the given message if the module returns null.
 */
package app.inject.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

public final class LoggingInterceptorProvider implements Factory<HttpLoggingInterceptor> {

  public final AppModule module;

  public LoggingInterceptorProvider(AppModule module) {
    this.module = module;
  }

  @Override
  public HttpLoggingInterceptor get() {
    return providesLoggingInterceptor(module);
  }

  public static LoggingInterceptorProvider create(AppModule module) {
    return new LoggingInterceptorProvider(module);
  }

  public static HttpLoggingInterceptor providesLoggingInterceptor(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideLoggingInterceptor(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
