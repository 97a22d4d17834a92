/*
 * Drives the clipboard lookup end to end through AppHost against BackendServer: text put on the
 * system clipboard reaches the app's services, and the test reads back what the floating window
 * shows. The first test grants the overlay permission before login, so the window works from the
 * start. The second starts without the permission, checks that the stored setting is off and no
 * services run, then grants it and turns the settings toggle on and off.
 */
package com.dravonex.med.dic.clipboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import app.util.PrefsHolder;

import backend.BackendServer;

import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.search.activity.SearchWordActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** Job 17: a copied word looked up in the clipboard window, with the setting and the overlay permission it needs. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardLookupTest {

    @Before
    public void startBackend() {
        // Resetting before each test keeps one test's changes on the server from reaching the
        // next.
        BackendServer.start().reset();
    }

    /** Another app copies text; the phone runs what the app's services then ask for. */
    private static void copy(AppHost host, String text) throws Exception {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The empty label leaves only the text; settle then lets the app's clipboard listener, and
        // any work it posts, run before the caller looks.
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
        host.settle();
    }

    /** What the clipboard window shows (nothing while it isn't shown). */
    private static List<String> window(AppHost host) {
        View title = null;
        for (View window : host.windows()) {
            // Keeps the last window that holds a tv_title view, so when several match, the one
            // listed last wins; windows without it are skipped.
            title = window.findViewById(R.id.tv_title) != null ? window : title;
        }
        return title == null ? List.of() : host.windowTexts(title);
    }

    @Test
    public void aCopiedWordShowsItsEntryInTheWindowWhoseMoreOpensTheSearch() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        AppHost host = new AppHost().startLoggedIn("13800138000", "123456");
        host.settle();

        copy(host, "xqzvw");
        // A word with no entry still opens the window, holding only the word itself and the label
        // of the more button.
        assertEquals(List.of("xqzvw", "查看更多"), window(host));
        copy(host, " Asthma ");
        // The padded, capitalised copy shows as lower-case asthma, so the clip is trimmed and
        // lower-cased before the lookup.
        assertTrue(window(host).contains("asthma"));
        assertTrue(window(host).toString().contains("n. 哮喘"));

        host.touch(R.id.moreButton);
        assertTrue(host.front() instanceof SearchWordActivity);
        assertTrue(host.texts().contains("asthma"));
        // Opening the search closes the window, so no text from it is found.
        assertTrue(window(host).isEmpty());
    }

    @Test
    public void withoutTheOverlayPermissionTheSearchIsOffAndTheSettingTurnsItOnAndOff() throws Exception {
        AppHost host = new AppHost().startLoggedIn("13800138000", "123456");
        host.settle();
        // The default passed here is true, yet the value reads false, so without the overlay
        // permission the setting is stored as off.
        assertFalse(PrefsHolder.appConfigPrefs.getBoolean("clipboardSearchKey", true));
        assertTrue(host.services.isEmpty());

        ShadowSettings.setCanDrawOverlays(true);
        host.tap(R.id.dic_my_rb);
        host.tap(R.id.mm_tv_setting);
        host.tap(R.id.os_tb_clipboard_search);
        host.settle();
        copy(host, "asthma");
        assertTrue(window(host).contains("asthma"));

        host.tap(R.id.os_tb_clipboard_search);
        copy(host, "insulin");
        // After the second tap turns the setting off, copying another word leaves the window on
        // the old entry, because nothing new is looked up.
        assertTrue(window(host).contains("asthma"));
    }
}
