/*
 * Wraps AppModule.provideInterceptor as a provider. get delegates to the static
 * providesInterceptor, which builds a new HeaderInterceptor on each call and throws
 * NullPointerException with the given message on a null result.
 */
package app.inject.module;

import app.network.interceptor.HeaderInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InterceptorProvider implements Factory<HeaderInterceptor> {

  public final AppModule module;

  public InterceptorProvider(AppModule module) {
    this.module = module;
  }

  @Override
  public HeaderInterceptor get() {
    return providesInterceptor(module);
  }

  public static InterceptorProvider create(AppModule module) {
    return new InterceptorProvider(module);
  }

  public static HeaderInterceptor providesInterceptor(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
