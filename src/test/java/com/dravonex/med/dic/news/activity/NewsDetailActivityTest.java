/*
 * Opens one article from the news feed, checks its HTML, collects it, shares it to a chat
 * platform, then opens it again from the account tab's collection and removes it from there. The
 * collection state is checked both in the local user data store and in the collection list. page
 * reads the HTML the article's WebView was last given, so the content is checked without rendering
 * it.
 */
package com.dravonex.med.dic.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import app.db.UserDataStore;
import backend.BackendServer;

import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.account.activity.NewsCollectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 19: an article from the news feed, collected, shared and opened again from the account tab's collection. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {
    private static final String TITLE = "高血压患者的家庭血压监测要点";

    @Before
    public void setUp() {
        BackendServer.start().reset();
    }

    private static String page(AppHost host) {
        // The shadow WebView records the last loadDataWithBaseURL call, whose data is the article
        // HTML the screen built.
        return shadowOf((WebView) host.front().findViewById(R.id.news_content_wv)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void anArticleIsCollectedSharedAndOpenedAgainFromTheCollection() throws Exception {
        AppHost host = new AppHost().startLoggedIn("13800138000", "123456");
        host.tap(R.id.dic_reader_rb);
        host.waitFor(2000);
        host.tapItem(TITLE);
        assertTrue(page(host).contains("家庭血压监测（home blood pressure monitoring）"));

        host.tap(R.id.app_header_right);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The collect button stores the article locally under its content id, 5001.
        assertTrue(new UserDataStore(RuntimeEnvironment.getApplication()).isNewsCollected(5001));
        host.tap(R.id.iv_share);
        host.tapItem("微信好友");
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // Back leaves the article and returns to the tabs, where the account tab is opened next.
        host.back();

        host.tap(R.id.dic_my_rb);
        host.tap(R.id.mm_tv_collect);
        assertTrue(host.front() instanceof NewsCollectActivity);
        host.tapItem(TITLE);
        assertTrue(page(host).contains(TITLE));
        // The same header button toggles: on an already collected article it removes it and shows
        // the cancelled toast.
        host.tap(R.id.app_header_right);
        assertEquals("收藏已取消", ShadowToast.getTextOfLatestToast());
        host.back();
        // The collection list no longer shows the title once the article is back in front of it.
        assertFalse(host.texts().contains(TITLE));
    }
}
