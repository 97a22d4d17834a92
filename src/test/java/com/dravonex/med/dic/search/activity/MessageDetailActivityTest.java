/*
 * Follows one e信使 message from the news feed through its page: opening it first asks for the
 * professional-use statement, and after agreeing the tests act as the page's script by calling the
 * JsBridge the WebView registered as "newslistener". openPush logs in and taps the message; loaded
 * runs the client's page-finished step and returns the bridge; lastScript reads the last
 * javascript: URL the activity ran; sent flattens the backend's "mr" logs to "action:message"
 * strings for matching. The screen is given a 2000dp height through the Robolectric qualifier.
 * Each test starts from a reset backend and its own login.
 */
package com.dravonex.med.dic.search.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.VideoView;

import backend.BackendServer;

import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.MainTabsActivity;
import com.dravonex.med.dic.activity.ViewImageActivity;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 21: an e信使 message opened from the news feed, with what its page and toolbar offer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MessageDetailActivityTest {
    /**
     * The statement shown before the message; agreeing shows the message, declining closes it.
     */
    private static final String STATEMENT = "本信息仅供医疗卫生专业人士阅读，继续阅读即表示您确认为医疗卫生专业人士。";
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        server.reset();
    }

    /** Logs in, opens the news tab and taps the first e信使 push. */
    private static AppHost openPush() throws Exception {
        AppHost host = new AppHost().startLoggedIn("13800138000", "123456");
        host.tap(R.id.dic_reader_rb);
        // Gives the news feed two seconds to load before its item is tapped.
        host.waitFor(2000);
        host.tapItem("新型口服抗凝药的临床应用");
        return host;
    }

    private static WebView view(AppHost host, int id) {
        return host.front().findViewById(id);
    }

    /** The message page reports that it has loaded, as the WebView does; returns what its script calls. */
    private static MessageDetailActivity.JsBridge loaded(AppHost host) {
        WebView page = view(host, R.id.wv_content);
        // Robolectric's WebView loads nothing, so the client's onPageFinished is called by hand to
        // run what the activity does once a page has loaded.
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://mr.service.portal.example");
        host.settle();
        // The bridge is taken only after the page-finished step has settled.
        return (MessageDetailActivity.JsBridge) shadowOf(page).getJavascriptInterface("newslistener");
    }

    private static String lastScript(AppHost host) {
        // Scripts the activity runs through javascript: URLs are recorded as loaded URLs, so the
        // latest one is the last script call.
        return shadowOf(view(host, R.id.wv_content)).getLastLoadedUrl();
    }

    private List<Object> sent() {
        // Each log becomes action and message id joined by a colon, for example "visitv2:7003".
        return server.logs("mr").stream().map(l -> l.get("action") + ":" + l.get("message")).collect(Collectors.toList());
    }

    @Test
    public void aPushAsksForTheStatementThenShowsTheMessageAndTakesLikesSharesVotesVisitsAndTheSurvey() throws Exception {
        AppHost host = openPush();
        assertTrue(host.texts().contains(STATEMENT));
        host.tap("确定");
        assertTrue(host.texts().containsAll(List.of("新型口服抗凝药的临床应用", "张代表", "示例制药")));
        // The message body goes in through loadDataWithBaseURL, so its HTML is read from that
        // call's data.
        String html = shadowOf(view(host, R.id.wv_content)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("在房颤卒中预防中的应用要点") && html.contains("阅读奖励5麦粒（已领取）"));

        MessageDetailActivity.JsBridge page = loaded(host);
        // The first like is thanked and answered with afterSupport; the second is refused with a
        // toast.
        page.goSupport();
        host.settle();
        assertEquals("谢谢您的参与", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:afterSupport()", lastScript(host));
        page.goSupport();
        host.settle();
        assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());
        host.tap(R.id.app_header_share);
        host.tapItem("QQ");
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        page.openImage("http://mr.service.portal.example/img/mr7001a.png");
        host.settle();
        assertTrue(host.front() instanceof ViewImageActivity);
        host.back();
        page.openInMrWeb("http://mr.service.portal.example/img/mr7001b.png");
        host.settle();
        assertEquals("http://mr.service.portal.example/img/mr7001b.png", shadowOf(view(host, R.id.wv_content)).getLastLoadedUrl());
        host.back();

        // Opening another message replaces the screen, so its bridge is taken again through
        // loaded.
        page.openMessageInApp(7002, "mr");
        host.settle();
        assertTrue(host.texts().contains("您更倾向哪种降压方案？"));
        loaded(host).doDebateVote(1);
        host.settle();
        // The vote's result percentages come back as the arguments of afterDebateVote.
        assertEquals("javascript:afterDebateVote('42','58')", lastScript(host));

        // Opened from 7002's page; page now refers to 7003's bridge, whose opening was logged as a
        // visit.
        loaded(host).openMessageInApp(7003, "mr");
        host.settle();
        page = loaded(host);
        assertTrue(sent().contains("visitv2:7003"));
        page.doCommitVisitChoose(1);
        host.settle();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // After the choice is submitted, the survey, its +3 and the material section are shown.
        assertTrue(host.texts().containsAll(List.of("问卷调查", "+3", "资料展示")));
        host.tap(R.id.layout_survey);
        assertTrue(shadowOf(view(host, R.id.wv_survey)).getLastLoadedUrl().contains("/mrapi/api-show-survey/"));
        host.tap(R.id.layout_survey_choose);
        WebView choose = view(host, R.id.wv_survey_choose);
        // A "ymt::jump::" URL given to the choose WebView's client opens
        // MrSurveyChooseWebViewActivity.
        shadowOf(choose).getWebViewClient().shouldOverrideUrlLoading(choose, "ymt::jump::http://mr.service.portal.example/mrapi/api-show-survey/t?msgid=7003");
        host.settle();
        assertTrue(host.front() instanceof MrSurveyChooseWebViewActivity);
        // One log for each action taken across the three messages.
        assertTrue(sent().containsAll(List.of("statement-agree:7001", "api-msg-support:7001", "api-vote-do:7002", "visit-choosev2:7003")));
    }

    @Test
    public void theVideosPackageOffersThePrizeOnceItsDelayHasPlayed() throws Exception {
        AppHost host = openPush();
        host.tap("确定");
        MessageDetailActivity.JsBridge page = loaded(host);
        host.tap("继续播放");
        // The video is opened through the bridge with an empty argument.
        page.openVideo("");
        host.settle();
        VideoView video = host.front().findViewById(R.id.SurfaceView1);
        // onPrepared is called by hand since Robolectric plays nothing; the 15-second wait lets
        // the video's delay pass before the prize offer appears.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        host.waitFor(15000);
        assertTrue(host.texts().contains("恭喜您获得一次抽奖机会"));
        host.tap("立即抽奖");
        WebView lottery = view(host, R.id.wv_content);
        assertTrue(shadowOf(lottery).getLastLoadedUrl().contains("/mrapi/api-show-package/"));
        // The lottery page reports success through an appcmd URL carrying the message id 7001.
        shadowOf(lottery).getWebViewClient().shouldOverrideUrlLoading(lottery, "appcmd::activity_package::success::7001");
        host.back();

        page.openVideo("");
        host.settle();
        // Once the prize has been taken, the next play no longer carries the delay extra.
        assertFalse("a prize taken is not offered again", host.front().getIntent().hasExtra("time_video_delay_close"));
        assertTrue(sent().contains("statistics-video-start:7001"));
        host.back();
        host.back();
        // The online time is logged only after the screens are left, so the check waits up to 3
        // seconds for it.
        assertTrue(host.waitUntil(() -> sent().contains("statistics-online-time:7001"), 3000));
    }

    @Test
    public void thePrizeOfferedAtTheVideosMomentTakesANumberAgainAfterAWrongOne() throws Exception {
        AppHost host = openPush();
        host.tap("确定");
        MessageDetailActivity screen = (MessageDetailActivity) host.front();
        MessageDetailActivity.JsBridge page = loaded(host);
        host.tap("继续播放");
        // popupType 2 is set directly on the message to pick the prize offered at the video's
        // moment.
        screen.message.popupType = 2;
        // the page's script calls the bridge on the WebView's own thread
        Thread script = new Thread(() -> page.setHtml5VideoTime(15));
        script.start();
        // join makes sure the bridge call has finished before settle runs the work it posted.
        script.join();
        host.settle();
        // Five digits fail the phone number check.
        screen.etMobile.setText("12345");
        screen.tvConfirm.performClick();
        host.waitUntil(() -> "请输入正确的手机号".equals(screen.tvResult.getText().toString()), 3000);
        assertEquals("请输入正确的手机号", screen.tvResult.getText().toString());
        // After a wrong number, the field and the button are enabled again so another number can
        // be entered.
        assertTrue(screen.etMobile.isEnabled() && screen.tvConfirm.isEnabled());
    }

    @Test
    public void decliningTheStatementClosesTheMessageAndItIsAskedAgain() throws Exception {
        AppHost host = openPush();
        host.tap("取消");
        assertTrue(host.front() instanceof MainTabsActivity);
        // The second "mr" log is the decline, sent with select_id "0".
        Map<?, ?> declined = (Map<?, ?>) server.logs("mr").get(1).get("params");
        assertEquals("0", declined.get("select_id"));
        host.tapItem("新型口服抗凝药的临床应用");
        assertTrue(host.texts().contains(STATEMENT));
    }
}
