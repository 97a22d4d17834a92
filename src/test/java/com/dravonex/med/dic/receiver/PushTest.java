/*
 * Checks push handling for two push libraries: after a logged-in start, the id the app registered
 * must be saved in preferences and sent in the latest update check. Each notified message must
 * raise a notification, but a delivery log reaches the backend only for messages whose content
 * carries a task id. start resets the backend and logs in, so each test calls it first; the second
 * test sets the device manufacturer before it so that the app registers with the other library.
 */
package com.dravonex.med.dic.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import app.util.PrefsHolder;

import backend.BackendServer;

import com.baidu.android.pushservice.PushManager;
import com.dravonex.med.dic.AppHost;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** Job 44: push ids, notifications and their delivery logs, through the push services' stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private AppHost host;

    /**
     * Must open every test; anything that affects which push library the app picks, such as the
     * manufacturer, has to be set before this call.
     */
    private void start() throws Exception {
        server = BackendServer.start();
        server.reset();
        host = new AppHost().startLoggedIn("13800138000", "123456");
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * The most recent update check the backend received; the tests expect the registered ids in
     * it.
     */
    private Map<?, ?> lastUpdateCheck() {
        return server.updateChecks().get(server.updateChecks().size() - 1);
    }

    /** The delivery logs the server got, after letting the app's log tasks run. */
    private List<Map<String, Object>> deliveries() {
        host.waitFor(500);
        return server.pushLogs();
    }

    @Test
    public void aPushIsShownAndLoggedWithTheIdsTheUpdateCheckSentAndOneWithoutContentIsNotLogged() throws Exception {
        start();
        assertEquals("bd-user-1", PrefsHolder.appConfigPrefs.getString("bd_user_id", ""));
        assertEquals("bd-user-1", lastUpdateCheck().get("bd_user_id"));
        assertEquals("bd-channel-1", lastUpdateCheck().get("bd_channel_id"));

        PushManager.notify(app, "每日一词", "heart 心脏", "{\"task_id\":\"301\"}", null);
        assertEquals("每日一词", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // The first delivery log's "data" map holds the fields the app reported for the message.
        Map<?, ?> log = (Map<?, ?>) deliveries().get(0).get("data");
        assertEquals("delivery", server.pushLogs().get(0).get("kind"));
        // The user id is compared as 10001L because List.equals compares element types, so an
        // Integer 10001 would not match.
        assertEquals(List.of("301", 10001L, "bd-user-1", "bd-channel-1"),
                List.of(log.get("task_id"), log.get("user_id"), log.get("bd_user_id"), log.get("bd_channel_id")));

        // A message with no extra content still shows a notification, bringing the count to 2,
        // while the log count stays at 1.
        PushManager.notify(app, "通知", "没有附加内容", null, null);
        assertEquals(2, notifications().size());
        assertEquals(1, deliveries().size());
    }

    @Test
    public void withTheOtherPushServiceTheRegIdGoesUpAndOnlyAMessageWithATaskIsLogged() throws Exception {
        // Set before start so that the app registers with the other push library from its first
        // launch.
        ShadowBuild.setManufacturer("Xiaomi");
        start();
        assertEquals("mi-regid-1", PrefsHolder.appConfigPrefs.getString("mi_regid", ""));
        assertEquals("mi-regid-1", lastUpdateCheck().get("mi_regid"));

        MiPushClient.notify(app, new MiPushMessage("{\"task_id\":\"302\"}", null, null, "今日推荐", "asthma 哮喘"));
        // Content that is not JSON, and next no content at all: both are shown but neither is
        // logged, so three notifications give a single log.
        MiPushClient.notify(app, new MiPushMessage("不是JSON", null, null, "今日推荐", "asthma 哮喘"));
        MiPushClient.notify(app, new MiPushMessage(null, null, null, "今日推荐", "asthma 哮喘"));
        assertEquals(3, notifications().size());
        assertEquals(1, deliveries().size());
        assertEquals("302", ((Map<?, ?>) server.pushLogs().get(0).get("data")).get("task_id"));
    }
}
