/*
 * Tests the daily check-in against BackendServer, once from the search tab's button and once from
 * the check-in screen, whose page button is driven through the screen's JavaScript bridge. Success
 * is confirmed by toasts, the screen's fields, and the date the app stores for each user id under
 * user_check_in_. The second test also cuts the network and clears the local record to show that a
 * repeat check-in is still refused.
 */
package com.dravonex.med.dic.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import app.util.PrefsHolder;

import backend.BackendServer;

import com.dravonex.med.dic.AppHost;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 42: the daily check-in from the search tab and the check-in screen. */
@RunWith(RobolectricTestRunner.class)
public class CheckinActivityTest {
    /**
     * Today's date in the yyyy-MM-dd form the app stores, computed once for each test instance.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /** Opens the check-in screen from the account tab and loads its page; the page's button calls this bridge. */
    private static CheckinActivity.CheckinJsBridge openCheckin(AppHost host) {
        host.tap("我的");
        host.tap("签到管理");
        WebView page = ((CheckinActivity) host.front()).webView;
        // Robolectric's WebView loads nothing, so the page-finished callback is called by hand to
        // let the screen fill its page.
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/account/checkin.html");
        host.settle();
        return (CheckinActivity.CheckinJsBridge) shadowOf(page).getJavascriptInterface("html_listener");
    }

    private static String page(AppHost host) {
        return shadowOf(((CheckinActivity) host.front()).webView).getLastLoadedUrl();
    }

    @Test
    public void theSearchTabChecksInAndTheCheckInScreenShowsItAndRefusesASecondOne() throws Exception {
        BackendServer.start().reset();
        AppHost host = new AppHost().startLoggedIn("13800138000", "123456");
        host.tap("签到");
        assertEquals("签到成功，积分+5", ShadowToast.getTextOfLatestToast());
        // After 3.1 seconds, the check-in button is gone from the search tab.
        host.waitFor(3100);
        assertFalse(host.texts().contains("签到"));
        // The date is stored under the key ending in 10001, this account's user id.
        assertEquals(today, PrefsHolder.userSettingPrefs.getString("user_check_in_10001", ""));

        CheckinActivity.CheckinJsBridge button = openCheckin(host);
        CheckinActivity screen = (CheckinActivity) host.front();
        assertEquals("签到管理", host.texts().get(0));
        assertEquals(1, screen.checkedInToday);
        assertEquals(1, screen.totalCount);
        // One check-in today and one in total; the score is read as 125.
        assertEquals(125, (int) screen.score);
        // The history holds today as yyyy-M-d, without leading zeros, unlike the stored key.
        assertEquals(new SimpleDateFormat("yyyy-M-d").format(new Date()), screen.checkinHistory);

        button.doCheckin();
        // A second check-in on the same day is refused.
        assertEquals("您今日已经签到过", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCheckInScreenChecksInOnceADayAndNotWithoutANetwork() throws Exception {
        BackendServer.start().reset();
        AppHost host = new AppHost().startLoggedIn("13900139000", "abc123");
        CheckinActivity.CheckinJsBridge button = openCheckin(host);

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the check-in shows the no-network toast and stores nothing for
        // user 10002.
        shadowOf(network).setActiveNetworkInfo(null);
        button.doCheckin();
        host.settle();
        assertEquals("网络连接不可用，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals("", PrefsHolder.userSettingPrefs.getString("user_check_in_10002", ""));

        shadowOf(network).setActiveNetworkInfo(online);
        button.doCheckin();
        host.settle();
        // A successful check-in reports back to the page by loading a javascript: URL that calls
        // afterCheckin.
        assertEquals("javascript:afterCheckin(1,'1')", page(host));
        assertEquals(today, PrefsHolder.userSettingPrefs.getString("user_check_in_10002", ""));
        button.doCheckin();
        assertEquals("您今日已经签到过", ShadowToast.getTextOfLatestToast());
        host.back();
        host.tap("查词");
        // The search tab no longer offers the check-in either.
        assertFalse(host.texts().contains("签到"));

        // on a phone that has no record of today's check-in, the server's answer refuses a second one
        PrefsHolder.userSettingPrefs.edit().clear().commit();
        // The screen is opened again so that it starts from the emptied local record.
        button = openCheckin(host);
        button.doCheckin();
        assertEquals("您今日已经签到过", ShadowToast.getTextOfLatestToast());
    }
}
