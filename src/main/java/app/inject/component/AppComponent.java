/*
 * Declares the injection entry points for the search home fragment, the application and the notice
 * list fragment, plus a Builder that must be given a base URL and a converter factory before
 * build.
 */
package app.inject.component;

import app.community.NoticeListFragment;
import app.search.home.SearchHomeFragment;

import com.dravonex.med.dic.AppApplication;

import retrofit2.Converter;

public interface AppComponent {

    void inject(SearchHomeFragment fragment);

    void inject(AppApplication application);

    void inject2(NoticeListFragment f);

    interface Builder {

        Builder baseUrl(String baseUrl);

        Builder converterFactory(Converter.Factory converterFactory);

        AppComponent build();
    }


}
