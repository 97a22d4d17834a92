/*
 * Starts each older account screen directly by an explicit intent, not through the app's
 * navigation, and checks what it stores or shows. The screens covered are login validation and
 * token storage, option settings written to the app preferences, the refused release of an
 * activation code, a bundled HTML page, and a market link for a recommended app. Every test begins
 * with the backend reset, and only the release test makes a second, logged-in host.
 */
package com.dravonex.med.dic.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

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

/** The older account screens, each started by its intent: login, settings, activation release and difference, app recommendations. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    /**
     * JUnit makes a new instance of the class for each test method, so each test gets a fresh
     * host.
     */
    private final AppHost host = new AppHost();

    @Before
    public void backend() throws Exception {
        BackendServer.start().reset();
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * Used where the toast follows a backend reply. It waits up to five seconds and then asserts,
     * so a timeout fails by showing the actual latest toast text.
     */
    private void waitForToast(String text) {
        host.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOldLoginAsksForBothFieldsRefusesAWrongPasswordAndKeepsARightOne() {
        host.start(intent(AccountLoginActivity.class));
        host.tap(R.id.btn_login);
        // The empty-field check answers without waiting, so the toast is read at once.
        assertEquals("示例云账号、密码不能为空!", ShadowToast.getTextOfLatestToast());
        host.type(R.id.user_name, "13800138000");
        host.type(R.id.user_password, "wrong");
        host.tap(R.id.btn_login);
        waitForToast("用户名或密码错误");
        // Kept so the success check can watch this very screen finish after the correct password.
        Activity login = host.front();
        host.type(R.id.user_password, "123456");
        host.tap(R.id.btn_login);
        // Success shows as the login screen finishing within five seconds, together with a
        // non-empty stored token.
        assertTrue(host.waitUntil(login::isFinishing, 5000));
        assertFalse(PrefsHolder.userConfigPrefs.getString("user_token", "").isEmpty());
    }

    @Test
    public void theOldSettingsStoreWhatIsChosen() {
        host.start(intent(OptionSettingActivity.class));
        host.tap("索引字体大小");
        host.tapInWindows("最大");
        // The largest index font is stored as the string 5. The default given here is 3, so a
        // missing value fails the check.
        assertEquals("5", PrefsHolder.appConfigPrefs.getString("indexFontKey", "3"));
        assertTrue(host.texts().contains("最大"));
        host.tap(R.id.os_tb_cases_matter);
        // The defaults passed are true, so these checks pass only if the toggle really wrote
        // false.
        assertFalse(PrefsHolder.appConfigPrefs.getBoolean("ignoreCaseKey", true));
        host.tap(R.id.os_tb_index_instant);
        assertFalse(PrefsHolder.appConfigPrefs.getBoolean("instantSearchKey", true));
        // 注销 shows only to a logged-in user
        assertFalse(host.texts().contains("注销"));
    }

    @Test
    public void releasingAStoredCodeIsRefusedByTheLicenceServiceAndTheCodeStays() throws Exception {
        host.start(intent(ActivationCancelActivity.class));
        host.tap("解除绑定");
        // Without a login, the release is refused with this toast.
        assertEquals("只有登录后才能解除绑定", ShadowToast.getTextOfLatestToast());

        AppHost user = new AppHost().startLoggedIn("13800138000", "123456");
        // a code stored by an earlier activation
        PrefsHolder.userConfigPrefs.edit().putString("user_activate_code", "MEDDIC-2024-0001").commit();
        // Started after the code is written, so the screen finds the stored code when it opens.
        user.start(intent(ActivationCancelActivity.class));
        assertTrue(user.texts().contains("MEDDIC-2024-0001"));
        assertTrue(user.texts().contains(PrefsHolder.userConfigPrefs.getString("user_id", "")));
        user.tap("解除绑定");
        // After a second the screen must still be in front and the stored code unchanged, which is
        // how the refusal shows here.
        user.waitFor(1000);
        assertTrue(user.front() instanceof ActivationCancelActivity);
        assertEquals("MEDDIC-2024-0001", PrefsHolder.userConfigPrefs.getString("user_activate_code", null));
    }

    @Test
    public void theDifferenceScreenShowsItsBundledPage() throws Exception {
        ActivationDiffereceActivity screen = (ActivationDiffereceActivity) host.start(intent(ActivationDiffereceActivity.class));
        assertTrue(host.texts().contains("专业版与免费版区别"));
        WebView page = screen.findViewById(R.id.wv_activation);
        assertEquals("file:///android_asset/dic_activation_difference.html", shadowOf(page).getLastLoadedUrl());
        // Reading one byte shows that the asset the page points at exists and is not empty.
        assertTrue(RuntimeEnvironment.getApplication().getAssets().open("dic_activation_difference.html").read() != -1);
    }

    @Test
    public void aRecommendedAppOpensItsMarketPage() {
        host.start(intent(AppRecommendActivity.class));
        host.tapItem("用药参考");
        // The host records intents that leave the app in outside, and the last of them must be the
        // market link.
        assertEquals("market://details?id=com.dravonex.drugref", host.outside.get(host.outside.size() - 1).getDataString());
    }
}
