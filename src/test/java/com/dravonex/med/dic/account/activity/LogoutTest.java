/*
 * Drives the app through a test host against a local backend to check two ways an account ends:
 * the settings screen's logout, after a look at the account-closing page, and a stored token the
 * backend no longer accepts when the app starts again. Each test starts and resets the backend
 * first. Both tests read the token from the user preference store, which login fills and logout
 * must clear.
 */
package com.dravonex.med.dic.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import app.util.PrefsHolder;
import backend.BackendServer;

import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.MainTabsActivity;
import com.dravonex.med.dic.activity.WebViewActivity;
import com.dravonex.med.dic.login.UserLoginActivity;
import com.dravonex.med.dic.login.UserLoginQuickActivity;
import com.dravonex.med.dic.word.activity.MintBlueIndexActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 33: logging out in the settings, the account-closing page, and the logout an invalid token brings. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        server.reset();
    }

    /**
     * Logs in, then taps the account tab and its settings entry, so the returned host has the
     * settings screen in front.
     */
    private static AppHost settings() throws Exception {
        AppHost host = new AppHost().startLoggedIn("13800138000", "123456");
        host.tap(R.id.dic_my_rb);
        host.tap(R.id.mm_tv_setting);
        return host;
    }

    @Test
    public void logoutForgetsTheAccountTellsTheAppAndReturnsToTheMainTabsAndTheirLoginGate() throws Exception {
        AppHost host = settings();
        // Read before the closing page is opened, because that page's URL must carry this exact
        // token.
        String token = PrefsHolder.userConfigPrefs.getString("user_token", "");
        host.tap(R.id.layout_cancellation);
        assertTrue(host.front() instanceof WebViewActivity);
        assertTrue(host.texts().contains("注销账号"));
        WebView page = host.front().findViewById(R.id.webView);
        // Only the prefix up to the ampersand after the token is checked, so any further query
        // parameters may vary.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(
                "https://m.clinicref.example/helpcenter/app/closeaccount/protocol.php?token=" + token + "&"));
        host.back();

        host.tap("退出登录");
        // Logout must empty the whole user preference store, not only remove the token.
        assertTrue(PrefsHolder.userConfigPrefs.getAll().isEmpty());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> MintBlueIndexActivity.LOGOUT_ACTION.equals(i.getAction())));
        assertTrue(host.front() instanceof UserLoginQuickActivity);
        host.back();
        // Back from the login screen must reveal the main tabs under it.
        assertTrue(host.front() instanceof MainTabsActivity);
    }

    @Test
    public void aTokenTheServerNoLongerKnowsLogsOutAtTheNextStart() throws Exception {
        new AppHost().startLoggedIn("13800138000", "123456");
        assertFalse(PrefsHolder.userConfigPrefs.getString("user_token", "").isEmpty());
        // Resetting after login leaves the token stored in the preferences but, as the test name
        // states, unknown to the backend.
        server.reset();

        AppHost next = new AppHost();
        next.start(next.launcherIntent());
        // Gives the start time to check the stored token with the backend before the result is
        // read.
        next.waitFor(3000);
        assertEquals("", PrefsHolder.userConfigPrefs.getString("user_token", ""));
        assertTrue(next.front() instanceof UserLoginActivity);
    }
}
