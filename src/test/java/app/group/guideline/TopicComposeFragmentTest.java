/*
 * Logs in against a reset backend, opens the group tab and the compose screen, and checks its
 * validation. Submitting without a title toasts a request for one, and with a title but no text
 * the submit button stays disabled. The test then attaches an album picture and submits. It
 * refreshes the list by calling its refresh listener directly, waits for the new topic to appear
 * and opens it.
 */
package app.group.guideline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.dravonex.common.widget.listview.PullToRefreshListView;
import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.group.activity.TopicPostListActivity;

import backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 25: a new topic with a title, text and a picture from the album; it is listed and opens. */
@RunWith(RobolectricTestRunner.class)
public class TopicComposeFragmentTest {

    @Test
    public void aNewTopicWithAPictureFromTheAlbumIsSentListedAndOpens() throws Exception {
        BackendServer.start().reset();
        AppHost host = new AppHost().startLoggedIn("13800138000", "123456");
        host.tap(R.id.message);
        host.tap("圈子");
        host.tap("发帖");
        host.tap(R.id.submit);
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
        host.type(R.id.et_title, "胸痛的英文怎么说");
        assertFalse(host.front().findViewById(R.id.submit).isEnabled()); // no text yet
        host.type(R.id.et_content, "胸痛是 chest pain 吗？");

        host.tap("添加图片");
        host.tap("从相册选择");
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/chest.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The album pick is answered with RESULT_OK and the file URI of a 40 by 30 JPEG written to
        // external storage; after that the preview view shows.
        host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(View.VISIBLE, host.front().findViewById(R.id.img).getVisibility());
        host.tap(R.id.submit);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        ((PullToRefreshListView) host.front().findViewById(R.id.lv_data_list)).refreshListener.onRefresh(); // pulled down
        // Waits up to 10000 for the refreshed list to show the topic's text. The assert after it
        // repeats the condition, so a timeout still fails the test.
        host.waitUntil(() -> host.texts().contains("胸痛是 chest pain 吗？"), 10000);
        assertTrue(host.texts().contains("胸痛是 chest pain 吗？"));
        host.tap("胸痛的英文怎么说");
        host.waitUntil(() -> host.texts().contains("1楼"), 10000);
        assertTrue(host.front() instanceof TopicPostListActivity);
        assertTrue(host.texts().stream().anyMatch(t -> t.startsWith("胸痛是 chest pain 吗？")));
        // The first floor of the opened topic has to carry the picture, as the first article of
        // its content, marked as a photo.
        assertTrue(((TopicPostListActivity) host.front()).postList.get(0).articles.get(0).isPhoto);
    }
}
