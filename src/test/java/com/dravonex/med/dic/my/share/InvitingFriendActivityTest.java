/*
 * Shares the invite link to four platforms, checks that every platform got the same link naming
 * the inviter, and opens that link twice as a signed-in friend to see the invite accepted once
 * only. It then opens the rules screen and checks the stored invite count. openAsFriend calls the
 * portal over plain HTTP with a cookie, and sharedLink reads what the share library recorded for
 * each platform.
 */
package com.dravonex.med.dic.my.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.util.PrefsHolder;

import backend.BackendServer;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dravonex.med.dic.AppHost;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 43: the invite link shared to each platform, the rules, and the invite count. */
@RunWith(RobolectricTestRunner.class)
public class InvitingFriendActivityTest {

    /** The friend opens the link in a browser where they are signed in (the portal's ymtinfo cookie). */
    private static String openAsFriend(String link, long friendId) throws Exception {
        // Opens the link as a plain HTTP request, outside the app, as the friend's browser would.
        HttpURLConnection page = (HttpURLConnection) new URL(link).openConnection();
        // The cookie value is Base64 of a JSON object holding only the friend's uid; for friend
        // 10002 that is the text {"uid":10002} encoded.
        String info = Base64.getEncoder().encodeToString(("{\"uid\":" + friendId + "}").getBytes(StandardCharsets.UTF_8));
        // URL-encoded because Base64 output can contain plus, slash and equals signs, which would
        // not pass through a cookie value unchanged.
        page.setRequestProperty("Cookie", "ymtinfo=" + URLEncoder.encode(info, "UTF-8"));
        return new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void theInviteLinkIsSharedToEachPlatformAndAFriendWhoOpensItIsCounted() throws Exception {
        BackendServer.start().reset();
        AppHost host = new AppHost().startLoggedIn("13800138000", "123456");
        host.tap("我的");
        host.tap("邀请好友");
        assertTrue(host.texts().contains("邀请好友，免费得MeSH词典"));

        // Each pair is the on-screen label tapped and the share library's platform name used
        // afterwards to read what that platform was sent.
        String[][] platforms = {{"微信", Wechat.NAME}, {"朋友圈", WechatMoments.NAME}, {"QQ", QQ.NAME}, {"QQ空间", QZone.NAME}};
        for (String[] platform : platforms) {
            host.tap(platform[0]);
            host.tap("分享");
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        }
        String link = sharedLink(platforms);
        assertTrue(link.startsWith("http://i.portal.example/game/product_invite/product_invite.php?"));
        assertTrue(link.contains("userid=10001"));
        // The first visit accepts the invite; the second, by the same friend, reports that the
        // invite was already accepted, so each friend is counted once.
        assertTrue(openAsFriend(link, 10002).contains("已接受 医学小编 的邀请"));
        assertTrue(openAsFriend(link, 10002).contains("您已接受过邀请"));

        host.tap("查看详细规则");
        assertTrue(host.front() instanceof InvitingRuleActivity);
        assertTrue(host.texts().contains("邀请好友规则"));
        // Two backs leave the rules screen and then the invite screen, before the library tab is
        // opened.
        host.back();
        host.back();
        host.tap("词库管理");
        // The invite count stored for user 10001, the id carried in the link, is 1 after the
        // single friend's visit.
        assertEquals(1, PrefsHolder.userSettingPrefs.getInt("user_invite_10001", 0));
    }

    /** The one link that every platform was given. */
    private static String sharedLink(String[][] platforms) {
        // Takes the first platform's URL as the reference and asserts that each of the four
        // received exactly the same one.
        String link = ShareSDK.getPlatform(platforms[0][1]).getShared().getUrl();
        for (String[] platform : platforms) {
            assertEquals(link, ShareSDK.getPlatform(platform[1]).getShared().getUrl());
        }
        return link;
    }
}
