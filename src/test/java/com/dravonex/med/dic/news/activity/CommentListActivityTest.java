/*
 * Writes, lists and deletes comments on one news article through the app host against a freshly
 * reset backend. article opens that article either logged in as a given account or after a fresh
 * start with no login, and deleteOf finds the delete button of the row showing a given comment.
 * The tests check that an empty comment is not sent, that the comment count grows, that only a
 * writer's own rows offer delete, that the server refuses deleting another's comment, and that a
 * logged-out user is sent to login.
 */
package com.dravonex.med.dic.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.comment.task.DeleteCommentTask;
import backend.BackendServer;

import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.login.UserLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 20: an article's comments, written from its comment box, listed, and deleted by their writer. */
@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {

    @Before
    public void setUp() {
        BackendServer.start().reset();
    }

    /** Opens the first article of the news tab (logged in as this account, or not logged in). */
    private static AppHost article(String account, String password) throws Exception {
        // A null account takes the logged-out path: the launcher is started with permissions
        // granted, the agreement is accepted and the host waits before stepping back to the main
        // screen.
        AppHost host = new AppHost();
        if (account != null) {
            host.startLoggedIn(account, password);
        } else {
            host.grantPermissions().start(host.launcherIntent());
            host.tap("同意");
            host.waitFor(3000);
            host.back();
        }
        // Switches to the news tab and waits for its feed before tapping the article by title.
        host.tap(R.id.dic_reader_rb);
        host.waitFor(2000);
        host.tapItem("高血压患者的家庭血压监测要点");
        return host;
    }

    /** The delete button of the comment row that shows this text. */
    private static View deleteOf(AppHost host, String comment) {
        // Searches only the rows the list has laid out as children, so the wanted comment must be
        // on screen.
        ListView list = host.front().findViewById(R.id.lv_data_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.tv_content);
            if (content != null && comment.contentEquals(content.getText())) {
                return list.getChildAt(i).findViewById(R.id.tv_del);
            }
        }
        // Failing with every visible text makes a missing row easy to diagnose.
        throw new AssertionError("no comment " + comment + " in " + host.texts());
    }

    @Test
    public void aCommentWrittenUnderAnArticleIsListedAndItsWriterDeletesIt() throws Exception {
        AppHost host = article("13800138000", "123456");
        // The article shows a comment count of 2 before, and 3 after, the new comment.
        assertTrue(host.texts().contains("2"));
        host.tap(R.id.tv_comment);
        host.tap(R.id.tv_reply);
        // Replying with an empty box keeps the comment dialog open instead of sending.
        assertTrue("an empty comment is not sent", host.dialog().isShowing());
        host.type(R.id.et_comment, "写得很好");
        host.tap(R.id.tv_reply);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(host.texts().contains("3"));

        host.tap(R.id.btn_comment);
        assertTrue(host.texts().contains("写得很好"));
        deleteOf(host, "写得很好").performClick();
        // The click starts the delete request; settle lets it finish before the toast and the list
        // are checked.
        host.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(host.texts().contains("写得很好"));
        // Going back twice and opening the article again reloads the comments from the server,
        // proving the delete was stored there and not only removed from the list.
        host.back();
        host.back();
        host.tapItem("高血压患者的家庭血压监测要点");
        host.tap(R.id.btn_comment);
        assertFalse(host.texts().contains("写得很好"));
    }

    @Test
    public void onlyTheWritersOwnCommentsOfferDeleteAndTheServerRefusesOthers() throws Exception {
        AppHost host = article("13900139000", "abc123");
        host.tap(R.id.btn_comment);
        // The row written by this account shows its delete button while the other writer's row
        // hides it.
        assertEquals(View.VISIBLE, deleteOf(host, "很实用，已经推荐给患者。").getVisibility());
        assertEquals(View.GONE, deleteOf(host, "谢谢支持！").getVisibility());

        // Calls the delete task directly, without the hidden button, for the other writer's
        // comment; the server answers with the only-own-comments message and the comment stays
        // listed.
        new DeleteCommentTask(host.front(), null, 6002, null).execute();
        host.settle();
        assertEquals("只能删除自己的评论", ShadowToast.getTextOfLatestToast());
        assertTrue(host.texts().contains("谢谢支持！"));
    }

    @Test
    public void commentingWhileLoggedOutAsksForALogin() throws Exception {
        AppHost host = article(null, null);
        // Tapping the comment box while logged out shows the login-required toast and opens the
        // login screen instead of the dialog.
        host.tap(R.id.tv_comment);
        assertEquals("登录才能发表评论", ShadowToast.getTextOfLatestToast());
        assertTrue(host.front() instanceof UserLoginActivity);
    }
}
