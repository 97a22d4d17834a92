/*
 * Tests the group topic screens through AppHost against BackendServer, logged in as one account.
 * Setup finds one topic by its exact title through TopicApi and ResponseParser. openTopic then
 * opens that topic from the message tab's group section, and stored() reads its posts back from
 * the server so that screen checks can be compared with what was saved. The tests cover listing,
 * likes, a reply with a camera photo, viewing that photo, sharing, editing one's own post with an
 * emoticon, and avatar reuse in TopicListAdapter. emoticon searches a view tree for the text view
 * showing a given text and returns its image span's resource.
 */
package com.dravonex.med.dic.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.TopicListAdapter;
import app.forum.model.PostInfo;
import app.forum.model.TopicInfo;
import dict.app.common.HtmlUtils;
import group.data.ResponseParser;
import group.topic.TopicApi;

import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.ViewImageActivity;

import backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 24 and 26: the group's topics, a topic with its posts, replies, edits, likes, pictures and sharing. */
@RunWith(RobolectricTestRunner.class)
public class TopicPostListActivityTest {
    private static final String TOPIC = "myocardial infarction 和 heart attack 有什么区别？";
    /**
     * An emoticon tag as it sits inside post HTML; the edit test expects it shown as an image and
     * sent back as an equivalent img tag.
     */
    private static final String EMOTICON = "<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/101.gif' />";
    private AppHost host;
    private TopicInfo topic;

    @Before
    public void loggedIn() throws Exception {
        BackendServer.start().reset();
        // Marked as mounted so the photo location chosen for the camera can be used in the reply
        // test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage, for the camera
        host = new AppHost().startLoggedIn("13800138000", "123456");
        // Reads group 20000141, first page of 20; get() throws when no topic has this exact title,
        // so setup fails at this step.
        topic = ResponseParser.parseGroupTopicList(TopicApi.getGroupTopics(null, 20000141, 0, 20)).stream()
                .filter(t -> t.title.equals(TOPIC)).findFirst().get();
    }

    private void openTopic() {
        host.tap(R.id.message);
        host.tap("圈子");
        host.waitUntil(() -> host.texts().contains(TOPIC), 10000);
        host.tap(TOPIC);
        // The second floor label appears only once the posts have loaded, so waiting on it avoids
        // reading a half-filled list; 10000 is the limit passed to waitUntil.
        host.waitUntil(() -> host.texts().contains("2楼"), 10000);
    }

    private ListView scrollDown() {
        ListView list = host.front().findViewById(R.id.lv_data_list);
        // Selecting the last row makes the list build its bottom rows, such as a new reply, before
        // texts or child views are read.
        list.setSelection(list.getCount() - 1);
        host.settle();
        return list;
    }

    private List<PostInfo> stored() throws Exception {
        // Reads the topic's first 20 posts straight from the server, so assertions see what was
        // saved rather than what the screen shows.
        return ResponseParser.parseTopicPostList(TopicApi.getTopicPosts(null, topic.topicId, 0, 20, null));
    }

    @Test
    public void theGroupTabListsTheTopicsAndOneOpensWithItsPosts() {
        openTopic();
        assertTrue(host.front() instanceof TopicPostListActivity);
        assertTrue(host.texts().containsAll(List.of(TOPIC, "心内科李医生   楼主", "1楼", "两者在临床文献中经常混用，正式场合用哪个更好？",
                "医学小编", "2楼", "myocardial infarction 是医学术语，heart attack 是通俗说法，论文里建议用前者。")));
    }

    @Test
    public void aUserRepliesWithAPhotoLikesAPostOnceViewsThePictureAndSharesTheTopic() throws Exception {
        openTopic();
        host.tap(R.id.text_support);
        // Tapping the liked thumb again gives the already-liked toast, and the stored count of 1
        // shows the like was sent once.
        host.tap(R.id.image_support); // the thumb of the post already liked
        assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored().get(0).goodNumber);

        host.tap(R.id.text_reply);
        assertTrue(host.texts().contains("回复话题"));
        host.type(R.id.et_content, "临床写作中我也用前者");
        host.tap("添加图片");
        host.tap("拍照");
        // The last intent sent out of the app is the camera request; its output Uri names the file
        // the app will read back.
        Uri photo = host.outside.get(host.outside.size() - 1).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.getLastPathSegment());
        // A 40 by 30 JPEG at quality 90 is written to that file before the RESULT_OK answer, so
        // the app finds a real picture when it resumes.
        try (OutputStream out = new FileOutputStream(shot)) { // the camera writes where the app asked
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        host.answer(Activity.RESULT_OK, null);
        host.tap(R.id.text_submit);
        // The wait ends once the activity's postList holds three posts, meaning the reply was
        // added after the two existing ones.
        host.waitUntil(() -> ((TopicPostListActivity) host.front()).postList.size() == 3, 10000);
        ListView list = scrollDown();
        assertTrue(host.texts().contains("3楼") && host.texts().stream().anyMatch(t -> t.startsWith("临床写作中我也用前者")));
        PostInfo reply = stored().get(2);
        // Index 2 is the reply; its HTML, stripped of tags, starts with the typed text, and its
        // first attachment is marked as a photo.
        assertTrue(HtmlUtils.stripHtml(reply.content).toString().startsWith("临床写作中我也用前者") && reply.articles.get(0).isPhoto);

        ((ViewGroup) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.layout_attachment)).getChildAt(0).performClick();
        host.settle();
        assertTrue(host.front() instanceof ViewImageActivity);
        // The viewer receives, as its url extra, the same preview address the server stored for
        // the attachment.
        assertEquals(reply.articles.get(0).previewUrl, host.front().getIntent().getStringExtra("url"));
        host.back();

        host.tap(R.id.tv_share);
        host.tap("微信好友");
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyOnesOwnPostOpensForEditingAndItsEmoticonsShowAsImagesAndGoBackAsTags() throws Exception {
        PostInfo mine = new PostInfo();
        mine.threadId = topic.topicId;
        mine.content = "<p>说得对" + EMOTICON + "</p>";
        // The post is added through TopicApi with the logged-in number's token before the screen
        // opens, so it shows as the user's own post.
        TopicApi.submitTopic(BackendServer.start().token("13800138000"), "add", mine, null);
        openTopic();
        // A long press on another user's post opens nothing: the topic screen stays in front.
        host.longPress("两者在临床文献中经常混用，正式场合用哪个更好？"); // another user's post
        assertTrue(host.front() instanceof TopicPostListActivity);
        scrollDown();
        // U+FFFC is the object replacement character an ImageSpan sits on; in the list, the
        // emoticon tag became mipmap f001.
        assertEquals(R.mipmap.f001, emoticon(host.front().getWindow().getDecorView(), "说得对\uFFFC"));

        host.longPress("说得对\uFFFC");
        assertTrue(host.texts().contains("编辑帖子"));
        EditText content = host.front().findViewById(R.id.et_content);
        assertEquals(R.mipmap.f001, emoticon(content, "说得对\uFFFC"));
        // Text is inserted before the emoticon so that the submitted HTML has new text next to the
        // tag.
        content.getText().insert(0, "完全");
        host.tap(R.id.text_submit);
        assertTrue(host.texts().contains("完全说得对\uFFFC"));
        // The edited post, now third in the stored list, carries the emoticon as a double-quoted
        // img tag, the form the edit sent back.
        assertTrue(stored().get(2).content.contains("<img src=\"http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/101.gif\">"));
    }

    @Test
    public void aTopicRowReusedForAnAuthorWithNoPictureShowsTheDefaultAvatar() {
        topic.user.thumb = "";
        TopicListAdapter topics = new TopicListAdapter(host.front(), new ArrayList<>(List.of(topic)));
        View row = topics.getView(0, null, new FrameLayout(host.front()));
        ImageView avatar = row.findViewById(R.id.iv_thumb);
        // Stands for a recycled row still showing the previous author's picture.
        avatar.setImageDrawable(new ColorDrawable(Color.RED)); // the picture of the author the row showed before
        // Rebinding with the old row as convertView must replace that picture with the default
        // avatar, identified by the drawable's resource id.
        topics.getView(0, row, new FrameLayout(host.front()));
        assertEquals(R.drawable.default_user_avatar_small, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    /** The image resource of the emoticon in the text view showing this text. */
    private static int emoticon(View view, String text) {
        // Matches on trimmed text; the first image span within the text's length gives the
        // resource its drawable was created from.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            ImageSpan[] spans = ((Spanned) ((TextView) view).getText()).getSpans(0, text.length(), ImageSpan.class);
            return shadowOf(spans[0].getDrawable()).getCreatedFromResId();
        }
        // Searches children depth first; 0 means nothing was found in that subtree, so the first
        // non-zero result is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            int found = emoticon(((ViewGroup) view).getChildAt(i), text);
            if (found != 0) {
                return found;
            }
        }
        return 0;
    }
}
