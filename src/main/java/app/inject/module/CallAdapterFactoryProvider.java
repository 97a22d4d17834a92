/*
 * Wraps AppModule.provideCallAdapterFactory as a provider. get delegates to the static method,
 * which throws NullPointerException with the given message if the module returns null.
 */
package app.inject.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.CallAdapter;

public final class CallAdapterFactoryProvider implements Factory<CallAdapter.Factory> {

  public final AppModule module;

  public CallAdapterFactoryProvider(AppModule module) {
    this.module = module;
  }

  @Override
  public CallAdapter.Factory get() {
    // Makes a new factory on each call; caching happens only where DoubleCheck wraps this
    // provider.
    return providesCallAdapterFactory(module);
  }

  public static CallAdapterFactoryProvider create(AppModule module) {
    return new CallAdapterFactoryProvider(module);
  }

  public static CallAdapter.Factory providesCallAdapterFactory(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideCallAdapterFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
