/*
 * Starts two older start-up screens directly by intent. One is the tip pager, which on its last
 * page hands over to the loading screen and records a tip version so that later starts skip it.
 * The other is a help screen that shows a bundled HTML page under a title given by resource id.
 * Permissions are granted and the backend reset before each test.
 */
package com.dravonex.med.dic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import app.util.PrefsHolder;

import backend.BackendServer;

import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older start screens, each started by its intent: the tip pages and the help page. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    private final AppHost host = new AppHost();

    @Before
    public void backend() throws Exception {
        BackendServer.start().reset();
        host.grantPermissions();
    }

    @Test
    public void theTipPagesLeadToTheLoadingScreenOnceAndAreSkippedAfterwards() {
        AppTipActivity tips = (AppTipActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), AppTipActivity.class));
        // the user swipes through the four tip images to the last
        ((ViewPager) tips.findViewById(R.id.vf_loading_viewflow)).setCurrentItem(3);
        // Gives the pager two seconds to react to the last page and start the loading screen.
        host.waitFor(2000);
        assertTrue(tips.isFinishing());
        assertTrue(host.screens.stream().anyMatch(screen -> screen.get() instanceof LoadingActivity));
        // This stored tip version is what lets the next start skip the pages.
        assertEquals(1, PrefsHolder.appConfigPrefs.getInt("tip_view_version", 0));

        AppHost again = new AppHost();
        // A second host starts the tip screen fresh. With the version stored it finishes at once,
        // and the loading screen is the host's second screen.
        again.start(new Intent(RuntimeEnvironment.getApplication(), AppTipActivity.class));
        assertTrue(again.screens.get(0).get().isFinishing());
        assertTrue(again.screens.get(1).get() instanceof LoadingActivity);
    }

    @Test
    public void theHelpPageShowsTheBundledPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppReadHtmlActivity.class)
                .putExtra("extra_title_id", R.string.app_name);
        AppReadHtmlActivity help = (AppReadHtmlActivity) host.start(intent);
        assertTrue(host.texts().contains(help.getString(R.string.app_name)));
        WebView page = help.findViewById(R.id.wv_content);
        assertEquals("file:///android_asset/helper/helper.html", shadowOf(page).getLastLoadedUrl());
        // Reading a first byte shows that the bundled page exists and is not empty.
        assertNotSame(-1, RuntimeEnvironment.getApplication().getAssets().open("helper/helper.html").read());
    }
}
