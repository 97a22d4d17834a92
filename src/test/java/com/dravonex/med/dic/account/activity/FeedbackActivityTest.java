/*
 * Tests the feedback screen. @Before resets the server, logs in and opens 意见反馈. send() fills both
 * fields, taps 提交 and waits while the screen's feedbackTask runs, so that assertions see its
 * finished result. The first test checks that the hotline tap hands an ACTION_DIAL intent to
 * host.outside and that a valid send is stored by the server and closes the screen. The second
 * test checks that a missing contact, blank content and no network each keep the screen open, and
 * that the server then holds no feedback.
 */
package com.dravonex.med.dic.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.widget.EditText;

import backend.BackendServer;

import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 37: feedback sent to the backend and the hotline. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    /**
     * Kept so tests can read the feedback the server stored.
     */
    private BackendServer server;
    private AppHost host;

    @Before
    public void openFeedback() throws Exception {
        server = BackendServer.start();
        server.reset();
        host = new AppHost().startLoggedIn("13800138000", "123456");
        host.tap("我的");
        host.tap("意见反馈");
    }

    private void send(String content, String contact) {
        host.type(R.id.feedback_et_content, content);
        host.type(R.id.feedback_et_contact, contact);
        // Captured before the tap because a successful send closes the screen, after which
        // host.front() is another activity.
        FeedbackActivity screen = (FeedbackActivity) host.front();
        host.tap("提交");
        // Waits up to 100 times 50 ms. When feedbackTask is null, the loop does no waiting at all.
        for (int i = 0; i < 100 && screen.feedbackTask != null && screen.feedbackTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
            host.waitFor(50);
        }
    }

    @Test
    public void theFeedbackIsStoredByTheServerAndTheHotlineDials() {
        host.tap("400-000-0000");
        // The last intent in host.outside is the one the hotline tap produced.
        Intent dial = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());

        // Submit stays disabled while both fields are empty.
        assertFalse(host.front().findViewById(R.id.feedback_btn_commit).isEnabled());
        send("希望增加药品说明书", "13800138000");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertFalse(host.front() instanceof FeedbackActivity);
        // The first stored entry keeps the typed content and contact under those keys.
        Map<String, Object> stored = server.feedback().get(0);
        assertEquals("希望增加药品说明书", stored.get("content"));
        assertEquals("13800138000", stored.get("contact"));
    }

    @Test
    public void aMissingContactNoNetworkOrARefusalLeaveTheFeedbackOnScreen() {
        send("希望增加药品说明书", "");
        assertEquals("联系方式不能为空", ((EditText) host.front().findViewById(R.id.feedback_et_contact)).getError().toString());

        // Content of spaces only is refused with the toast that states the 1000-character limit.
        send("   ", "13800138000");
        assertEquals("请填写反馈内容（1000字以内）", ShadowToast.getTextOfLatestToast());

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is not restored in this test. server.feedback() staying empty shows that
        // none of the three sends reached the server.
        shadowOf(network).setActiveNetworkInfo(null);
        send("希望增加药品说明书", "13800138000");
        assertEquals("没有网络！请连接网络后再发送信息！", ShadowToast.getTextOfLatestToast());
        assertTrue(host.front() instanceof FeedbackActivity);
        assertTrue(server.feedback().isEmpty());
    }
}
