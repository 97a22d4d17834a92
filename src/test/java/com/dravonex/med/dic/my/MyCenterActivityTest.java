/*
 * Checks that the older personal centre, started directly by its intent for a logged-in account,
 * shows the nickname saved in the user preferences. It then checks that its settings entry opens
 * the option settings screen with its logout entry. The backend is reset first so the login and
 * the stored nickname come from a known state.
 */
package com.dravonex.med.dic.my;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.util.PrefsHolder;

import backend.BackendServer;

import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.account.activity.OptionSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older personal centre, started by its intent. */
@RunWith(RobolectricTestRunner.class)
public class MyCenterActivityTest {

    @Test
    public void aLoggedInUserSeesTheirNameAndTheMenuOpensTheOldSettings() throws Exception {
        BackendServer.start().reset();
        AppHost host = new AppHost().startLoggedIn("13800138000", "123456");
        host.start(new Intent(RuntimeEnvironment.getApplication(), MyCenterActivity.class));
        // The expected nickname is read from the same preferences the login filled, so the check
        // follows whatever name the server returned rather than a fixed string.
        assertTrue(host.texts().contains(PrefsHolder.userConfigPrefs.getString("user_nick", null)));
        // Taps by visible label, the settings text, not by view id.
        host.tap("设置");
        assertTrue(host.front() instanceof OptionSettingActivity);
        assertTrue(host.texts().contains("注销"));
    }
}
