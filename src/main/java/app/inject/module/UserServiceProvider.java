/*
 * Supplies the NoticeApi by resolving Retrofit from its provider and passing it to
 * ServiceFactory.createUserService through the static providesUserService. That method throws
 * NullPointerException with the given message if the service is null.
 */
package app.inject.module;

import app.dorvebex.api.NoticeApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class UserServiceProvider implements Factory<NoticeApi> {

  public final ServiceFactory serviceFactory;
  public final Provider<Retrofit> retrofitProvider;

  public UserServiceProvider(ServiceFactory serviceFactory, Provider<Retrofit> retrofitProvider) {
    this.serviceFactory = serviceFactory;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public NoticeApi get() {
    // Each call asks retrofitProvider again; with a DoubleCheck-wrapped Retrofit this is the same
    // instance, so repeated calls yield services over one client.
    return providesUserService(serviceFactory, retrofitProvider.get());
  }

  public static UserServiceProvider create(ServiceFactory module, Provider<Retrofit> retrofitProvider) {
    return new UserServiceProvider(module, retrofitProvider);
  }

  public static NoticeApi providesUserService(ServiceFactory instance, Retrofit retrofitProvider) {
    return Preconditions.checkNotNull(
        instance.createUserService(retrofitProvider),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
