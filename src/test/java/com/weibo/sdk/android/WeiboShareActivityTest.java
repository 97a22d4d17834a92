/*
 * Starts WeiboShareActivity with a share_content extra; it opens WeiboAuthActivity, whose sign-in
 * reports "Auth cancel". Going back shows the share screen with the content, and sending without a
 * token is refused.
 */
package com.weibo.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Weibo screens, started by the share screen's intent: sign-in is cancelled, so nothing can be posted. */
@RunWith(RobolectricTestRunner.class)
public class WeiboShareActivityTest {

    @Test
    public void withoutASignInThePostIsRefused() {
        AppHost host = new AppHost();
        host.start(new Intent(RuntimeEnvironment.getApplication(), WeiboShareActivity.class)
                .putExtra("share_content", "医药学大词典"));
        assertTrue(host.front() instanceof WeiboAuthActivity);
        assertEquals("Auth cancel", ShadowToast.getTextOfLatestToast());
        host.tap("返回");
        assertTrue(host.front() instanceof WeiboShareActivity);
        assertTrue(host.texts().contains("医药学大词典"));
        host.tap("发送");
        // The expected toast is read from the app's OAUTH_AccessToken_ERROR resource, so the check
        // does not depend on that message's wording.
        assertEquals(host.front().getString(R.string.OAUTH_AccessToken_ERROR), ShadowToast.getTextOfLatestToast());
    }
}
