/*
 * Checks how links reach the word search, article and main tab screens. These are a push
 * notification whose tap carries an intent URI to the push bridge screen, the app's search-word
 * action, a view link sent straight to the search screen, and the bridge's routing from a link's
 * type and fields to a target intent. Opened pushes are read back from the backend's push log.
 * Each test logs in against a reset backend first.
 */
package com.dravonex.med.dic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.baidu.android.pushservice.PushManager;
import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.news.activity.NewsDetailActivity;
import com.dravonex.med.dic.search.activity.SearchWordActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 45: a push link, the search-word action and a ?word= link open the word, article or main tabs. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private AppHost host;

    @Before
    public void logIn() throws Exception {
        server = BackendServer.start();
        server.reset();
        host = new AppHost().startLoggedIn("13800138000", "123456");
    }

    /** A push whose tap opens the link (as the push console's "open a page of the app" sets it). */
    private void tapPush(String query) throws Exception {
        PushManager.notify(app, "每日一词", "", null, "intent://push?" + query
                + "#Intent;scheme=meddic;component=com.dravonex.med.dic/.activity.PushBridgeActivity;end");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        host.start(shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent());
        notifications.cancelAll();
    }

    @Test
    public void aPushLinkOpensItsWordAndIsLoggedWhileALinkWithNoWordOpensTheMainTabs() throws Exception {
        // The task id given here is what the backend's log entry must carry.
        tapPush("id=0&type=sentence&task_id=401&word=heart");
        SearchWordActivity search = (SearchWordActivity) host.front();
        assertTrue(host.texts().contains("heart"));
        assertTrue(search.wordDetailFragment.currentWord.dicUrl.contains("心脏"));
        // The open reaches the log later, so the test waits up to three seconds for a first entry.
        host.waitUntil(() -> !server.pushLogs().isEmpty(), 3000);
        Map<String, Object> log = server.pushLogs().get(0);
        assertEquals("open", log.get("kind"));
        assertEquals("401", ((Map<?, ?>) log.get("data")).get("task_id"));

        // Without a word field, the same kind of push falls back to the main tabs.
        tapPush("id=0&type=sentence&task_id=402");
        assertTrue(host.front() instanceof MainTabsActivity);
    }

    @Test
    public void theSearchWordActionAndAWordLinkSearchTheirWord() {
        Intent guideline = host.launcherIntent().setAction("com.dravonex.action.searchword");
        // The launcher category is removed so the intent carries only the custom action.
        guideline.removeCategory(Intent.CATEGORY_LAUNCHER);
        host.start(guideline.putExtra("wordFromGuideline", "asthma"));
        // The search screen need not be in front after the start sequence, so it is looked up
        // among all the screens the host opened.
        host.waitFor(2500);
        SearchWordActivity search = (SearchWordActivity) host.screens.stream().map(s -> s.get())
                .filter(a -> a instanceof SearchWordActivity).findFirst().get();
        assertTrue(search.wordDetailFragment.currentWord.dicUrl.contains("哮喘"));

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("meddic://search?word=heart")).setClass(app, SearchWordActivity.class);
        // another app's explicit intent reaches only an exported screen
        assertTrue(app.getPackageManager().resolveActivity(link, 0).activityInfo.exported);
        search = (SearchWordActivity) host.start(link);
        host.waitFor(300);
        ListView suggestions = search.findViewById(R.id.se_lv_word_list);
        // The link's word becomes the first suggestion in the search list.
        assertEquals("heart", ((TextView) suggestions.getChildAt(0).findViewById(R.id.se_tv_title)).getText().toString());
    }

    /**
     * Builds the bridge with a view intent for this query and returns the activity the bridge
     * asked to start. No host is used; the application's record of started activities is read
     * instead.
     */
    private Intent route(String query) {
        Robolectric.buildActivity(PushBridgeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("meddic://push?" + query))).setup();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theRoutingTable() {
        assertEquals(SearchWordActivity.class.getName(), route("id=0&type=sentence&word=heart").getComponent().getClassName());
        for (String type : new String[] {"info", "news_research", "case_classical"}) {
            Intent article = route("id=5001&type=" + type + "&task_id=9");
            assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
            // The id field arrives as a long extra named content_id, so 5001 comes through as
            // 5001.
            assertEquals(5001, article.getLongExtra("content_id", 0));
        }
        for (String type : new String[] {"sentence", "setting", "feedback", "activity_normal", "app_home", "other"}) {
            assertEquals(MainTabsActivity.class.getName(), route("id=0&type=" + type).getComponent().getClassName());
        }
        // The myself type opens the main tabs with tab index 4.
        assertEquals(4, route("id=0&type=myself").getIntExtra("tab", 0));
        // A word but no id routes to the main tabs, unlike the first route above, which carries
        // id=0.
        assertEquals(MainTabsActivity.class.getName(), route("type=sentence&word=heart").getComponent().getClassName());
        // An intent with no data still starts the main tabs.
        Robolectric.buildActivity(PushBridgeActivity.class, new Intent()).setup();
        assertEquals(MainTabsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Exactly three log entries are expected; the three article routes are the only ones here
        // that carry a task id.
        host.waitUntil(() -> server.pushLogs().size() >= 3, 3000);
        // The extra pause gives any late entry time to arrive before the count is checked exactly.
        host.waitFor(300);
        assertEquals(3, server.pushLogs().size());
    }
}
