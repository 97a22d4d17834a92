/*
 * Turns a Retrofit instance into a NoticeApi implementation through Retrofit.create, which builds
 * a dynamic proxy from the interface's annotated methods.
 */
package app.inject.module;

import app.dorvebex.api.NoticeApi;

import retrofit2.Retrofit;

public final class ServiceFactory {
    public final NoticeApi createUserService(Retrofit retrofit) {
        Object create = retrofit.create(NoticeApi.class);
        return (NoticeApi) create;
    }
}
