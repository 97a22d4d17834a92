/*
 * Starts a logged-in session against a reset backend and taps the account tab and then the rating
 * entry. It checks that the last intent sent outside the app views the market details page for the
 * app's own package.
 */
package app.account.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import backend.BackendServer;

import com.dravonex.med.dic.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 38: rating the app from the account tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

    @Test
    public void ratingOpensTheAppStorePageOfTheApp() throws Exception {
        BackendServer.start().reset();
        AppHost host = new AppHost().startLoggedIn("13800138000", "123456");
        host.tap("我的");
        host.tap("软件评价");
        Intent market = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.dravonex.med.dic", market.getDataString());
    }
}
