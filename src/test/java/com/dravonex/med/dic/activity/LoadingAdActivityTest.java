/*
 * Checks the cover ad. The main tabs fetch it from the backend into the user data store, and the
 * next launch shows it with a skip countdown and an image that opens a web page. The main tabs
 * fetch it again only when the stored cover is over half an hour old, which the test simulates by
 * rewriting the stored time in the promotion table. One test replaces the RxJava io scheduler, and
 * tearDown resets the plugins so no later test inherits that.
 */
package com.dravonex.med.dic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import app.db.UserDataStore;
import backend.BackendServer;

import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 3: the cover ad the main tabs fetch and the next start shows. */
@RunWith(RobolectricTestRunner.class)
public class LoadingAdActivityTest {

    @Before
    public void setUp() {
        BackendServer.start().reset();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private static UserDataStore store() {
        // Builds a new store over the test application's data on each call, so it reads what the
        // app wrote.
        return new UserDataStore(RuntimeEnvironment.getApplication());
    }

    private static AppHost start() throws Exception {
        AppHost host = new AppHost().grantPermissions();
        host.start(host.launcherIntent());
        return host;
    }

    @Test
    public void theCoverFetchedOnTheFirstStartShowsAtTheNextWithItsCountdownSkipAndLink() throws Exception {
        new AppHost().startLoggedIn("13800138000", "123456");
        // The first logged-in start must have stored the fetched cover data with this title.
        assertTrue(store().getCoverAdData().contains("\"cover_title\":\"医药学大词典\""));

        AppHost host = start();
        // Waiting 2.1 seconds passes the loading screen, so the cover is in front with its
        // countdown at 3.
        host.waitFor(2100);
        assertTrue(host.front() instanceof LoadingAdActivity);
        assertEquals(List.of("跳过 3"), host.texts());
        // One more second moves the countdown from 3 to 2, and the skip button is tapped by that
        // label.
        host.waitFor(1000);
        host.tap("跳过 2");
        assertTrue(host.front() instanceof MainTabsActivity);

        host = start();
        host.waitFor(2100);
        // Leaving the cover with Back and then waiting past its countdown must still leave only
        // one unfinished main tabs screen.
        host.back();
        host.waitFor(4000);
        assertEquals("the countdown of a cover left with Back opens no second main screen", 1, host.screens.stream()
                .filter(screen -> screen.get() instanceof MainTabsActivity && !screen.get().isFinishing()).count());

        host = start();
        host.waitFor(2100);
        host.tap(R.id.iv_ad);
        assertTrue(host.front() instanceof WebViewActivity);
        assertTrue(host.texts().contains("医药学大词典"));
        assertEquals("https://www.service.example/", shadowOf((WebView) host.front().findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** Makes the stored cover this many minutes old. */
    private static void ageCover(int minutes) {
        // Sets the cover row's time to now minus the given minutes: 29 puts it 1,740,000 ms back
        // and 31 puts it 1,860,000 ms back.
        store().getWritableDb().execSQL("update promotion_ad_log set time=? where type=?",
                new Object[] {System.currentTimeMillis() - minutes * 60 * 1000L, "type_cover_ad"});
    }

    /** Leaves the main tabs for the login screen and comes back, which makes them check the cover. */
    private static long coverTimeAfterReturning(AppHost host) {
        host.tap(R.id.dic_my_rb);
        host.back();
        // The stored time read afterwards shows whether a new fetch replaced the cover.
        return store().getCoverAdTime();
    }

    @Test
    public void theMainTabsFetchTheCoverAgainOnlyWhenTheStoredOneIsOverHalfAnHourOld() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline()); // the fetch is done when the screen settles
        AppHost host = start();
        host.tap("同意");
        host.waitFor(3000);
        // Back leaves whatever screen came up after the agreement, so the main tabs are in front.
        host.back();
        assertTrue(host.front() instanceof MainTabsActivity);

        ageCover(29);
        long stored = store().getCoverAdTime();
        // At 29 minutes the stored time is unchanged, so no fetch took place.
        assertEquals(stored, coverTimeAfterReturning(host));
        ageCover(31);
        // At 31 minutes a fetch must store a time within the last minute.
        assertTrue(coverTimeAfterReturning(host) > System.currentTimeMillis() - 60 * 1000);
    }
}
