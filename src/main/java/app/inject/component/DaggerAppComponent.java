/*
 * Builds the dependency graph for the network layer and injects notice repositories into
 * fragments. The builder collects a base URL and a converter factory, then the constructor calls
 * initialize, which wires providers in dependency order: the logging and header interceptors into
 * the OkHttp client, that client plus the converter, call adapter and base URL into Retrofit, and
 * Retrofit into the NoticeApi service. Each DoubleCheck-wrapped provider creates its object once
 * per component and reuses it. Each inject call builds a fresh NoticeRepository that pairs a new
 * local source with a remote source over the shared NoticeApi.
 */
package app.inject.component;

import app.dorvebex.api.NoticeApi;
import app.community.NoticeListFragment;
import app.community.NoticeRepositoryInjector;
import app.inject.module.AppModule;
import app.inject.module.CallAdapterFactoryProvider;
import app.inject.module.InterceptorProvider;
import app.inject.module.LoggingInterceptorProvider;
import app.inject.module.OkHttpClientProvider;
import app.inject.module.RetrofitProvider;
import app.inject.module.ServiceFactory;
import app.inject.module.UserServiceProvider;
import app.network.interceptor.HeaderInterceptor;
import app.notice.NoticeRepository;
import app.notice.local.LocalNoticeSource;
import app.notice.remote.RemoteNoticeSource;
import app.search.home.HomeFragmentBinder;
import app.search.home.SearchHomeFragment;

import com.dravonex.med.dic.AppApplication;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

public final class DaggerAppComponent implements AppComponent {

    public DaggerAppComponent(AppModule appModule, ServiceFactory serviceFactory, String baseUrl,
                              Converter.Factory converterFactory) {
        // Providers must be wired before any inject call, because createRepository reads
        // userService.
        this.initialize(appModule, serviceFactory, baseUrl, converterFactory);
    }

    public static Builder builder() {
        return new DaggerAppComponentBuilder();
    }

    public Provider<HeaderInterceptor> interceptorProvider;
    public Provider<HttpLoggingInterceptor> loggingInterceptorProvider;
    public Provider<NoticeApi> userService;
    public Provider<OkHttpClient> okHttpClientProvider;
    public Provider<Retrofit> retrofitProvider;
    public Provider<String> baseUrl;
    public Provider<Converter.Factory> converterFactory;
    public Provider<CallAdapter.Factory> callAdapterFactoryProvider;


    @SuppressWarnings("unchecked")
    public final void initialize(final AppModule appModule, final ServiceFactory serviceFactory,
                                 final String baseUrl, final Converter.Factory converterFactory) {
        // Order matters: each provider field passed into a later create call must already be
        // assigned here, or a null provider would be captured.
        this.loggingInterceptorProvider = DoubleCheck.provider(
                LoggingInterceptorProvider.create(appModule));
        this.interceptorProvider = DoubleCheck.provider(InterceptorProvider.create(appModule));
        this.okHttpClientProvider = DoubleCheck.provider(
                OkHttpClientProvider.create(
                        appModule, loggingInterceptorProvider, interceptorProvider));
        // Wraps the builder's value as a provider that returns that same object every time;
        // nothing is built, so no DoubleCheck is needed.
        this.converterFactory = InstanceFactory.create(converterFactory);
        this.callAdapterFactoryProvider =
                DoubleCheck.provider(CallAdapterFactoryProvider.create(appModule));
        this.baseUrl = InstanceFactory.create(baseUrl);
        this.retrofitProvider =
                DoubleCheck.provider(
                        RetrofitProvider.create(
                                appModule,
                                okHttpClientProvider,
                                this.converterFactory,
                                callAdapterFactoryProvider,
                                this.baseUrl));
        this.userService =
                DoubleCheck.provider(UserServiceProvider.create(serviceFactory, retrofitProvider));
    }

    /**
     * The first userService.get() builds the OkHttp client, Retrofit and NoticeApi in turn; later
     * calls reuse those cached objects.
     */
    public final RemoteNoticeSource createRepository() {
        return new RemoteNoticeSource(userService.get());

    }

    /**
     * Returns a new repository on every call; for example, injecting two fragments gives them two
     * distinct repositories that share one NoticeApi.
     */
    public final NoticeRepository createPresenter() {

        return new NoticeRepository(new LocalNoticeSource(), createRepository());

    }

    @Override
    public void inject(AppApplication application) {
    }

    public final SearchHomeFragment injectDialog(SearchHomeFragment fragment) {
        HomeFragmentBinder.injectDataSource(fragment, (NoticeRepository) createPresenter());
        return fragment;
    }

    @Override
    public void inject(SearchHomeFragment searchHomeFragment) {
        injectDialog(searchHomeFragment);
    }


    public final NoticeListFragment injectActivity(NoticeListFragment f) {

        // Hands the fragment its repository through NoticeRepositoryInjector.
        NoticeRepositoryInjector.setUserRepository(f, createPresenter());

        return f;
    }


    @Override
    public void inject2(NoticeListFragment noticeListFragment) {
        injectActivity(noticeListFragment);
    }


    /**
     * Both setters reject null at once through checkNotNull. build rejects a value that was never
     * set through checkBuilderRequirement, which throws IllegalStateException naming the missing
     * type.
     */
    public static final class DaggerAppComponentBuilder implements Builder {

        public String baseUrl;

        public Converter.Factory converterFactory;

        @Override
        public AppComponent build() {
            Preconditions.checkBuilderRequirement(baseUrl, String.class);
            Preconditions.checkBuilderRequirement(converterFactory, Converter.Factory.class);
            // Each build makes a new AppModule and ServiceFactory, so two components from one
            // builder share no providers, clients or services.
            return new DaggerAppComponent(
                    new AppModule(), new ServiceFactory(), baseUrl, converterFactory);
        }

        public DaggerAppComponentBuilder setBaseUrl(String baseUrl) {
            this.baseUrl = Preconditions.checkNotNull(baseUrl);
            return this;
        }

        public DaggerAppComponentBuilder setConverterFactory(
                Converter.Factory converterFactory) {
            this.converterFactory = Preconditions.checkNotNull(converterFactory);
            return this;
        }

        @Override
        public Builder converterFactory(Converter.Factory converterFactory) {
            this.setConverterFactory(converterFactory);
            return this;
        }

        @Override
        public Builder baseUrl(String s) {
            this.setBaseUrl(s);
            return this;
        }
    }
}
