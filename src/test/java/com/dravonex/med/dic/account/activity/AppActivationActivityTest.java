/*
 * Checks the activation-code flow by driving the app through AppHost against a BackendServer
 * started in-process, after @Before logs in and opens the account tab. Each test taps 专业版 and then
 * 使用激活码升级, enters the code MEDDIC-2024-0001, and asserts on the latest toast, the front activity
 * and the userConfigPrefs keys. The licence service refuses that code, so user_activate_code and
 * user_res_android stay unset and LocalDataState.needsCertification() stays false. The second test
 * also takes the network away and back, then starts a second AppHost to check that the app start
 * drops a stored code the service refuses.
 */
package com.dravonex.med.dic.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import app.storage.LocalDataState;
import app.util.PrefsHolder;

import backend.BackendServer;

import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 5: the Pro item, an activation code the licence service refuses, and the start's re-check. */
@RunWith(RobolectricTestRunner.class)
public class AppActivationActivityTest {
    /**
     * Created anew by logIn before each test, already on the account tab.
     */
    private AppHost host;

    @Before
    public void logIn() throws Exception {
        // The server is reset before every test, so each test starts from the same backend state.
        BackendServer.start().reset();
        host = new AppHost().startLoggedIn("13800138000", "123456");
        host.tap("我的");
    }

    /**
     * The reply to an activation arrives asynchronously, so this polls up to 60 times at 50 ms (at
     * most 3000 ms) until the toast matches. The final assert makes a timeout fail with the
     * expected and actual texts.
     */
    private void waitForToast(AppHost host, String text) {
        for (int i = 0; i < 60 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            host.waitFor(50);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedCodeShowsTheErrorAndTheUserStaysFree() {
        host.tap("专业版");
        assertTrue(host.front() instanceof ProfessionActivity);
        host.tap("使用激活码升级");
        // The activation screen shows the logged-in user's id as stored in userConfigPrefs.
        assertTrue(host.texts().contains(PrefsHolder.userConfigPrefs.getString("user_id", "")));
        host.tap("激活");
        // An empty code is refused locally with a toast before any request is sent, so no wait is
        // needed.
        assertEquals("激活码不能为空！", ShadowToast.getTextOfLatestToast());

        host.type(R.id.dic_app_activation_et_code, "MEDDIC-2024-0001");
        host.tap("激活");
        waitForToast(host, "激活码无效");
        assertTrue(host.front() instanceof AppActivationActivity);
        assertNull(PrefsHolder.userConfigPrefs.getString("user_activate_code", null));
        assertNull(PrefsHolder.userConfigPrefs.getString("user_res_android", null));
        assertFalse(LocalDataState.needsCertification());
        // Two backs return to the account tab; 专业版 must still open ProfessionActivity after the
        // refusal.
        host.back();
        host.back();
        host.tap("专业版");
        assertTrue(host.front() instanceof ProfessionActivity);
    }

    @Test
    public void withoutANetworkNothingIsSentAndTheStartDropsAStoredCodeTheServiceRefuses() {
        host.tap("专业版");
        host.tap("使用激活码升级");
        host.type(R.id.dic_app_activation_et_code, "MEDDIC-2024-0001");
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored for the later app start.
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        host.tap("激活");
        assertEquals("没有网络无法激活账户！", ShadowToast.getTextOfLatestToast());
        // Restored so the fresh start below can reach the licence service.
        shadowOf(network).setActiveNetworkInfo(online);

        // a code stored by an earlier activation, which the licence service now refuses (err_code 202001)
        PrefsHolder.userConfigPrefs.edit().putString("user_activate_code", "MEDDIC-2024-0001").commit();
        // Starting a second host from the launcher intent replays the app start with the stored
        // code. waitForToast gets this host so that its waits run on the fresh start.
        AppHost again = new AppHost();
        again.start(again.launcherIntent());
        waitForToast(again, "激活码无效");
        assertNull(PrefsHolder.userConfigPrefs.getString("user_activate_code", null));
        assertFalse(LocalDataState.needsCertification());
    }
}
