package app.util;

import static org.junit.Assert.assertEquals;

import com.dravonex.med.dic.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The logged-in user is stored once: the application's user prefs and PrefsHolder's are one file. */
@RunWith(RobolectricTestRunner.class)
public class PrefsHolderTest {

    @Test
    public void theUserWrittenThroughTheApplicationIsReadThroughPrefsHolder() {
        AppApplication.userPrefs.edit().putString("user_token", "t0k").putString("user_id", "42").commit();
        assertEquals("t0k", PrefsHolder.userConfigPrefs.getString("user_token", ""));
        assertEquals("42", AppApplication.getCurrentUserId());
        assertEquals("t0k", AppApplication.getUserToken());
    }
}
