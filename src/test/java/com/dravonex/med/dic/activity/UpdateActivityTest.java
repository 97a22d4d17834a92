/*
 * Checks the update check that runs at start and again on a connectivity broadcast, using version
 * data set on the backend. A newer version opens the update screen, which links to the market and
 * can be put off unless the update is forced, and refusing a forced update leaves no screen. With
 * no newer version, or with no network, nothing shows, and bringing the network back produces a
 * toast. waitUntil polls in 50 ms steps, and reachUpdateScreen leaves any login screen stacked
 * above the update screen.
 */
package com.dravonex.med.dic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import backend.BackendServer;

import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.login.UserLoginActivity;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the update check at start and on a connectivity change, and the update screen. */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test has its own host.
     */
    private final AppHost host = new AppHost();
    private BackendServer server;

    @Before
    public void freshServer() {
        server = BackendServer.start();
        server.reset();
    }

    private void firstStart() throws Exception {
        // Agreeing on the first start lets the start sequence go on to the update check.
        host.grantPermissions().start(host.launcherIntent());
        host.tap("同意");
        host.waitFor(3000);
    }

    /** The update screen opens at start; the login screen the main tabs open may come over it: the user leaves that. */
    private void reachUpdateScreen() {
        // Waits until the update screen is anywhere among the opened screens, because the login
        // screen may be in front of it.
        waitUntil(host, () -> host.screens.stream().anyMatch(screen -> screen.get() instanceof UpdateActivity));
        while (host.front() instanceof UserLoginActivity) {
            host.back();
        }
    }

    private static void waitUntil(AppHost host, BooleanSupplier done) {
        // Polls at most 60 times with 50 ms waits, about three seconds in all. It returns without
        // failing, so callers assert afterwards.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            host.waitFor(50);
        }
    }

    @Test
    public void aNewerVersionShowsTheUpdateScreenWhichOpensTheMarketAndCanBePutOff() throws Exception {
        // The last argument false makes the update optional; the next test passes true to force
        // it.
        server.setUpdate(2, 1, "发现新版本", "修复了已知问题", false);
        firstStart();
        reachUpdateScreen();
        assertTrue(host.texts().containsAll(Arrays.asList("发现新版本", "修复了已知问题")));
        host.tap("立即更新");
        // The last intent that left the app must be this app's market page.
        assertEquals("market://details?id=com.dravonex.med.dic", host.outside.get(host.outside.size() - 1).getDataString());
        // Back from the market returns to the update screen, which is still in front.
        host.back();
        assertTrue(host.front() instanceof UpdateActivity);
        host.tap("以后再说");
        assertFalse(host.front() instanceof UpdateActivity);
        // Putting the update off keeps the app running with another screen in front.
        assertNotNull(host.front());
    }

    @Test
    public void refusingAForcedUpdateEndsTheProgram() throws Exception {
        server.setUpdate(2, 1, "发现新版本", "此版本已停止服务，请更新", true);
        firstStart();
        reachUpdateScreen();
        host.tap("以后再说");
        assertNull(host.front());
    }

    @Test
    public void theCheckIsSilentWithoutANewerVersionOrANetworkAndRunsWhenTheNetworkComes() throws Exception {
        server.setUpdate(1, 1, "发现新版本", "修复了已知问题", false); // the version installed
        firstStart();
        assertFalse(host.screens.stream().anyMatch(screen -> screen.get() instanceof UpdateActivity));
        assertNull(ShadowToast.getTextOfLatestToast());

        server.setUpdate(2, 0, "发现新版本", "有新版本可用", false);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The second start runs with no active network, and the old network info is kept so it can
        // be restored.
        shadowOf(network).setActiveNetworkInfo(null);
        AppHost again = new AppHost();
        again.start(again.launcherIntent());
        again.waitFor(3000);
        // While offline, the newer version's toast must not appear.
        assertNotEquals("有新版本可用", ShadowToast.getTextOfLatestToast());

        shadowOf(network).setActiveNetworkInfo(online);
        // The connectivity broadcast makes the running app check again, and the newer version then
        // shows only as a toast, not as the update screen.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(again, () -> "有新版本可用".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("有新版本可用", ShadowToast.getTextOfLatestToast());
        assertFalse(again.screens.stream().anyMatch(screen -> screen.get() instanceof UpdateActivity));
    }
}
