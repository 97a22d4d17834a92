/*
 * Starts the older news home and its branch list directly by their intents, against a freshly
 * reset backend. The home must show the first branch's news, open an article with its content id,
 * and open the branch list from its header. In the branch list, unticking a branch is refused
 * while it would leave fewer than five, and a newly ticked branch is stored in the database with
 * the screen's result set. One host instance per test drives the screens, and tapCheckBoxOf finds
 * a branch's row among the laid-out list children.
 */
package com.dravonex.med.dic.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.db.DatabaseHolder;
import app.news.content.PageState;

import backend.BackendServer;

import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older news home and its branch list, each started by its intent. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    private final AppHost host = new AppHost();

    @Before
    public void backend() {
        BackendServer.start().reset();
    }

    @Test
    public void theOldNewsHomeListsTheFirstBranchesNews() {
        host.start(new Intent(RuntimeEnvironment.getApplication(), NewsTabIndexActivity.class));
        // The list loads from the backend asynchronously, so the test waits up to five seconds for
        // the title before checking it.
        host.waitUntil(() -> host.texts().contains("高血压患者的家庭血压监测要点"), 5000);
        assertTrue(host.texts().contains("业内新闻"));
        assertTrue(host.texts().contains("高血压患者的家庭血压监测要点"));
        host.tap(R.id.app_header_right);
        assertTrue(host.front() instanceof UserBranchListActivity);
    }

    @Test
    public void aTappedRowOfTheOldNewsHomeOpensItsArticle() {
        host.start(new Intent(RuntimeEnvironment.getApplication(), NewsTabIndexActivity.class));
        host.waitUntil(() -> host.texts().contains("高血压患者的家庭血压监测要点"), 5000);
        host.tap("高血压患者的家庭血压监测要点");
        assertTrue(host.front() instanceof NewsDetailActivity);
        // The article screen receives the row's content id as a long extra.
        assertEquals(5001, host.front().getIntent().getLongExtra("content_id", 0));
    }

    private void tapCheckBoxOf(String branch) {
        ListView list = host.front().findViewById(R.id.lv_data_list_manage);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matches the row by its exact title text; only rows currently laid out are searched.
            if (branch.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
                row.findViewById(R.id.cb_is_mine).performClick();
                host.settle();
                return;
            }
        }
        throw new AssertionError("no row " + branch);
    }

    @Test
    public void aBranchTickedIsStoredAndFewerThanFiveAreRefused() {
        UserBranchListActivity screen = (UserBranchListActivity) host.start(
                new Intent(RuntimeEnvironment.getApplication(), UserBranchListActivity.class));
        // This branch starts ticked, so the tap tries to untick it and is refused with the
        // not-fewer-than-five-branches toast, leaving it ticked.
        tapCheckBoxOf("心血管内科");
        assertEquals("不能少于5个分科", ShadowToast.getTextOfLatestToast());
        tapCheckBoxOf("内分泌科");
        java.util.List<String> mine = new java.util.ArrayList<>();
        // Lists the user's branches from the database to prove both the refused untick and the new
        // tick are stored.
        for (PageState branch : DatabaseHolder.getInstance(screen).listBranches(null, null, null, 1)) {
            mine.add(branch.getTitle());
        }
        assertTrue(mine.contains("心血管内科"));
        assertTrue(mine.contains("内分泌科"));
        // The screen has set result code 1 once its selection changed.
        assertEquals(1, shadowOf(screen).getResultCode());
    }
}
