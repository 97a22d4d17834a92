/*
 * Drives the news tab against a BackendServer that setUp starts and resets before each test.
 * newsTab logs in and opens the tab, list and rows read the list view and its adapter's merged
 * rows, and reported turns the server's "ad" log into advert ids by kind. The first test loads a
 * page, scrolls for the next, taps a promotion twice and refreshes. The second checks the mixing
 * pattern on an adapter built directly. The third checks that paging stops without a toast.
 */
package app.home.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.HeaderViewListAdapter;

import app.comment.adapter.NewsListAdapter;
import app.model.Advert;
import app.news.content.NewsArticle;
import app.news.emr.ReferenceItem;
import backend.BackendServer;

import com.dravonex.common.widget.listview.PullToRefreshPagingListView;
import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.news.activity.NewsDetailActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 18: the news tab's feed of articles, e信使 pushes and promotions, and the rules of its mixing and paging. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HomeNewsFragmentTest {
    /**
     * Shared by setUp and reported, so each test's assertions see only the news and advert reports
     * of that test.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        server.reset();
    }

    /**
     * The 2000 ms wait lets the first page request answer before a test reads the rows.
     */
    private static AppHost newsTab() throws Exception {
        AppHost host = new AppHost().startLoggedIn("13800138000", "123456");
        host.tap(R.id.dic_reader_rb);
        host.waitFor(2000);
        return host;
    }

    private static PullToRefreshPagingListView list(AppHost host) {
        return host.front().findViewById(R.id.lv_data_list);
    }

    private static List<Object> rows(AppHost host) {
        // The list view wraps its adapter to hold header and footer views, so the adapter is
        // unwrapped first; getMergedItems holds articles, pushes and adverts in display order.
        return Arrays.asList(((NewsListAdapter) ((HeaderViewListAdapter) list(host).getAdapter()).getWrappedAdapter()).getMergedItems());
    }

    private List<Object> reported(String kind) {
        // Keeps the params.advert_id of each log entry whose kind matches; the click check
        // compares with "8002", so the ids arrive as strings.
        return server.logs("ad").stream().filter(l -> l.get("kind").equals(kind))
                .map(l -> ((Map<?, ?>) l.get("params")).get("advert_id")).collect(Collectors.toList());
    }

    @Test
    public void theFeedMixesArticlesPushesAndPromotionsPagesOnRefreshesAndReportsWhatIsShownAndTapped() throws Exception {
        server.addNews(20);
        AppHost host = newsTab();
        assertTrue(host.texts().containsAll(List.of("高血压患者的家庭血压监测要点", "您更倾向哪种降压方案？", "医学英语：心血管系统常用词汇")));
        assertEquals(20, rows(host).stream().filter(r -> r instanceof NewsArticle).count());

        // Selecting past the last row scrolls to the end, which starts the next page's load;
        // settle waits for its reply.
        list(host).setSelection(rows(host).size());
        host.settle();
        List<Object> rows = rows(host);
        // 20 rows from the first page plus 5 from the second.
        assertEquals(25, rows.stream().filter(r -> r instanceof NewsArticle).count());
        assertEquals("the promotions' second page starts after the three the pushes left room for", List.of(8001L, 8002L, 8003L, 8004L),
                rows.stream().filter(r -> r instanceof Advert).map(r -> ((Advert) r).id).collect(Collectors.toList()));
        assertFalse(list(host).hasMoreItems);
        assertFalse(reported("show").isEmpty());

        // The click report must name 8002, so this title is expected on the row of promotion 8002.
        host.tapItem("阿司匹林一级预防研究进展");
        assertTrue(host.front() instanceof NewsDetailActivity);
        assertEquals(List.of("8002"), reported("click"));
        host.back();
        host.tapItem("阿司匹林一级预防研究进展");
        // The second tap of the same promotion must leave the click log at one entry.
        assertEquals("a promotion's click is reported once a user", 1, reported("click").size());
        host.back();

        // Calls the pull-to-refresh listener directly; afterwards only the first page's 20
        // articles remain.
        list(host).refreshListener.onRefresh();
        host.settle();
        assertEquals(20, rows(host).stream().filter(r -> r instanceof NewsArticle).count());
    }

    @Test
    public void extrasTakeEveryThirdOfTheFirstSixRowsThenEveryFifthAndFillInWhenArticlesRunOut() {
        // 12 articles, 3 references and 2 adverts give 17 rows.
        ArrayList<NewsArticle> news = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            news.add(new NewsArticle());
        }
        NewsListAdapter adapter = new NewsListAdapter(RuntimeEnvironment.getApplication(), news,
                new ArrayList<>(List.of(new ReferenceItem(), new ReferenceItem(), new ReferenceItem())));
        adapter.setAdItems(new ArrayList<>(List.of(new Advert(), new Advert())));
        StringBuilder kinds = new StringBuilder();
        for (Object row : adapter.getMergedItems()) {
            kinds.append(row instanceof NewsArticle ? 'n' : row instanceof ReferenceItem ? 'r' : 'a');
        }
        // Traced: r at rows 3 and 6, then every fifth row, so r at 11 and a at 16; 2+2+4+4 uses
        // all 12 articles, and the last advert is appended at 17.
        assertEquals("nnrnnrnnnnrnnnnaa", kinds.toString());
    }

    @Test
    public void anEmptyNextPageEndsPagingQuietly() throws Exception {
        // After the scroll, 20 articles and no further paging are expected, and no toast.
        server.addNews(15);
        AppHost host = newsTab();
        list(host).setSelection(rows(host).size());
        host.settle();
        assertEquals(20, rows(host).stream().filter(r -> r instanceof NewsArticle).count());
        assertFalse(list(host).hasMoreItems);
        // A null latest toast means the empty page showed no message.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
