/*
 * One test cold-starts the app, opens the news tab and taps promotions, checking the screens and
 * links they open and the click reports the backend logged. The other calls
 * PromotionUtil.createPromotionIntent once per business type and checks each target. The qualifier
 * gives a 2000dp-tall screen, so the feed lays out the rows tapItem looks for.
 */
package dict.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import app.model.Advert;
import app.news.emr.MessageInfo;
import app.util.PrefsHolder;
import backend.BackendServer;

import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.MainTabsActivity;
import com.dravonex.med.dic.login.UserLoginActivity;
import com.dravonex.med.dic.news.activity.NewsDetailActivity;
import com.dravonex.med.dic.search.activity.MessageDetailActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 22: a promotion in the news feed opens what its type names. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PromotionUtilTest {
    /**
     * Used both to register the browser and to check the opened link, so both uses always name the
     * same URL.
     */
    private static final String INVITE = "https://www.service.example/app/meddic/invite.html";
    /**
     * Kept from setUp so the first test can read the backend's "ad" logs after tapping.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        server.reset();
    }

    /** A browser on the phone that opens web links. */
    private static void installBrowser() {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Registers an app for this exact VIEW intent; without it the package manager resolves no
        // app for the link and the web promotion opens nothing, as the null targets in the other
        // test show.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(INVITE)), browser);
    }

    @Test
    public void aPromotionOpensAnArticleAWebPageOrForALoginFirstTheMessage() throws Exception {
        installBrowser();
        AppHost host = new AppHost().grantPermissions();
        host.start(host.launcherIntent());
        host.tap("同意");
        host.waitFor(3000);
        host.back();
        host.tap(R.id.dic_reader_rb);
        host.waitFor(2000);

        host.tapItem("阿司匹林一级预防研究进展");
        // The article promotion opens with its category in "cat" and its id in "content_id".
        assertEquals("research", host.front().getIntent().getStringExtra("cat"));
        assertEquals(5101, host.front().getIntent().getLongExtra("content_id", 0));
        host.back();
        host.tapItem("邀请好友，解锁英文MeSH词典");
        // host.outside collects intents that leave the app; the latest must carry the invite link
        // for the browser.
        assertEquals(INVITE, host.outside.get(host.outside.size() - 1).getDataString());

        host.tapItem("新型口服抗凝药的临床应用");
        assertTrue("a promotion that needs a login asks for one", host.front() instanceof UserLoginActivity);
        String anonymous = PrefsHolder.appConfigPrefs.getString("promotion_ad_userid", "");
        // The anonymous id is stored in preferences under promotion_ad_userid before any login.
        assertTrue("the anonymous user keeps the id the first promotions came with", anonymous.startsWith("9"));
        List<Map<String, Object>> clicks = server.logs("ad").stream().filter(l -> l.get("kind").equals("click")).toList();
        // Two click reports are logged, and the first carries the stored anonymous id as its
        // userid parameter.
        assertEquals(2, clicks.size());
        assertEquals(anonymous, ((Map<?, ?>) clicks.get(0).get("params")).get("userid"));
    }

    private static Intent target(String type, long id) {
        // The Advert carries a realUrl that no app resolves here, so a type that opens a web page
        // gets no intent.
        Advert advert = new Advert();
        advert.bizType = type;
        advert.bizId = id;
        advert.realUrl = "https://elsewhere.example/";
        return PromotionUtil.createPromotionIntent(RuntimeEnvironment.getApplication(), advert);
    }

    @Test
    public void eachTypeHasItsTarget() {
        assertEquals(NewsDetailActivity.class.getName(), target("info", 5001).getComponent().getClassName());
        assertEquals("news", target("info", 5001).getStringExtra("cat"));
        assertEquals("research", target("case_classical", 5101).getStringExtra("cat"));
        // The message promotion passes a MessageInfo serialized under "data" whose id is the
        // advert's bizId.
        Intent message = target("emr_msg", 7002);
        assertEquals(MessageDetailActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(7002, ((MessageInfo) message.getSerializableExtra("data")).id);
        assertEquals(MainTabsActivity.class.getName(), target("app_home", 0).getComponent().getClassName());
        // activity_normal points at realUrl, which nothing can open, so createPromotionIntent
        // returns null; a null type returns null as well.
        assertNull("a web page no app can open is not opened", target("activity_normal", 0));
        assertNull("a promotion without a type opens nothing", target(null, 0));
    }
}
