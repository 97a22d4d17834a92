/*
 * Checks the message notices through AppHost, logged in as 13800138000 against BackendServer. The
 * first test follows the unread dot shown at launch into the notice list, opens a notice's detail
 * screen, delivers another notice to it by a new intent, and opens a notice that links to a web
 * page. The second posts 21 replies to a group topic as another account, pages through the
 * resulting notices by scrolling, opens the notice of the last reply on the right page of posts,
 * and pulls to refresh.
 */
package com.dravonex.med.dic.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.community.NoticeListFragment;
import app.forum.model.PostInfo;
import group.data.ResponseParser;
import group.topic.TopicApi;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.WebViewActivity;
import com.dravonex.med.dic.bean.Notice;
import com.dravonex.med.dic.group.activity.TopicPostListActivity;

import backend.BackendServer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 23: the unread dot, the notice list with its pages, a notice's detail, web page or group topic. */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {
    private BackendServer server;
    private AppHost host;

    @Before
    public void loggedIn() throws Exception {
        server = BackendServer.start();
        server.reset();
        host = new AppHost().startLoggedIn("13800138000", "123456");
    }

    @Test
    public void theMessageCardShowsTheUnreadDotAndOpensTheNoticesAndTheirPages() throws Exception {
        host.start(host.launcherIntent());
        // The dot view may not exist until the launcher screen is built, so the wait checks for
        // null before reading its visibility.
        host.waitUntil(() -> host.front().findViewById(R.id.newMsgExist) != null
                && host.front().findViewById(R.id.newMsgExist).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.VISIBLE, host.front().findViewById(R.id.newMsgExist).getVisibility());

        host.tap(R.id.message);
        host.waitUntil(() -> host.texts().contains("有奖调研"), 10000);
        assertTrue(host.texts().containsAll(List.of("系统通知", "医药学大词典新版上线，新增单词本同步功能。", "有奖调研")));

        host.tap("医药学大词典新版上线，新增单词本同步功能。");
        assertTrue(host.front() instanceof NoticeDetailActivity);
        assertEquals(List.of("系统通知", "2024.12.30", "医药学大词典新版上线，新增单词本同步功能。"), host.texts());
        // newIntent on the current screen delivers a push notice to the detail screen already
        // showing, and its text must replace the old one.
        host.screens.get(host.screens.size() - 1).newIntent(NoticeDetailActivity.Companion.createIntent(host.front(),
                new Notice("", "", "push", "0", 1735488000L, "词典数据已更新。", "", "")));
        assertTrue(host.texts().contains("词典数据已更新。"));
        host.back();

        host.tap("医学英语学习习惯调研，完成可得积分。");
        assertTrue(host.front() instanceof WebViewActivity);
        // A notice with a web link opens WebViewActivity with that address as its url extra.
        assertEquals("https://www.service.example/survey/1", host.front().getIntent().getStringExtra("url"));
    }

    @Test
    public void aGroupNoticeOpensItsTopicOnThePageOfTheReplyAndTheListPagesByOffsetUntilAnEmptyPage() throws Exception {
        String other = server.token("13900139000");
        long topicId = ResponseParser.parseGroupTopicList(TopicApi.getGroupTopics(null, 20000141, 0, 20)).stream()
                .filter(t -> t.title.startsWith("分享")).findFirst().get().topicId;
        // Replies from another account produce notices for the logged-in author; 21 of them are
        // enough to fill more than one page of 20.
        for (int i = 1; i <= 21; i++) {
            PostInfo reply = new PostInfo();
            reply.threadId = topicId;
            reply.content = "<p>第" + i + "条回复</p>";
            TopicApi.submitTopic(other, "add", reply, null);
        }
        host.tap(R.id.message);
        // The notice fragment is read directly so that its notices list can be counted.
        NoticeListFragment notices = (NoticeListFragment) ((NoticeActivity) host.front()).getSupportFragmentManager().getFragments().get(0);
        XRecyclerView list = host.front().findViewById(R.id.recyclerView);
        host.waitUntil(() -> notices.notices.size() == 20, 10000);
        assertEquals(20, notices.notices.size());
        // Each pass scrolls to the bottom and reports the list as idle, which asks for the next
        // page: page 2 raises the count to 24, and the empty page 3 leaves it at 24.
        for (int page = 2; page <= 3; page++) { // the third page is empty
            list.scrollToPosition(notices.notices.size() - 1);
            host.settle();
            list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            host.waitUntil(() -> notices.notices.size() > 20, 10000);
            assertEquals(24, notices.notices.size());
        }

        int last = 0; // the notice of the 21st reply, on the topic's second page of posts
        // topic_level=21 marks the 21st reply; the loop walks from the top to find the position of
        // its notice.
        while (!String.valueOf(notices.notices.get(last).getArgs()).contains("topic_level=21")) {
            last++;
        }
        list.scrollToPosition(last);
        host.settle();
        list.findViewHolderForAdapterPosition(last).itemView.performClick();
        host.settle();
        assertTrue(host.front() instanceof TopicPostListActivity);
        host.waitUntil(() -> host.texts().contains("第21条回复"), 10000);
        // With 20 posts per page, and the topic itself as floor 1, page 2 starts at floor 21,
        // which is reply 20; reply 21 is floor 22, and reply 1 is on page 1.
        assertTrue(host.texts().containsAll(List.of("第20条回复", "第21条回复", "22楼")));
        assertFalse(host.texts().contains("第1条回复"));

        host.back();
        assertTrue(host.front() instanceof NoticeActivity);
        // Refreshing loads from the start again, so the list goes back to a single page of 20.
        list.refresh(); // pulled down
        host.waitUntil(() -> notices.notices.size() == 20, 10000);
        assertEquals(20, notices.notices.size());
    }
}
