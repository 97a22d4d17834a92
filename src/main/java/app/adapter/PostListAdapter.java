/*
 * Binds a topic's posts to list rows: row 0 is a header with the topic title, counts and the
 * opening post, and later rows are recycled through a ViewHolder and may show a quoted reply. Each
 * bind fills author, floor, date, HTML content, avatar, support state and attachments.
 * setImageLoader must run before the first bind, because avatars, attachments and inline images
 * all go through that loader and its options. Inline img tags go through PostImageGetter, which
 * returns a local emoticon drawable or a PlaceholderDrawable that an AsyncTask fills in later
 * before re-setting the TextView text.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.NetworkUtil;
import app.util.FontSizeUtils;
import app.util.PrefsHolder;
import app.util.SystemUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import app.forum.model.AttachmentInfo;
import app.forum.model.PostInfo;
import app.forum.model.TopicInfo;
import app.forum.task.SupportPostTask;

import dict.app.common.HtmlUtils;

import group.data.EmoticonRegistry;

import android.os.AsyncTask;
import com.dravonex.med.dic.AppApplication;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.ViewImageActivity;
import com.dravonex.med.dic.activity.ViewImageListActivity;
import com.dravonex.med.dic.group.activity.PostEditActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.XMLReader;

public class PostListAdapter extends BaseAdapter{


    /**
     * Used for inflation, resources and starting activities; the reply button casts it to
     * Activity, so it must be one whenever that button can be tapped.
     */
    private Context context;
    /**
     * Rows in display order; a null list is reported as zero rows by getCount.
     */
    private ArrayList<PostInfo> topics;
    /**
     * Supplies the header title and counts, the ids put into reply intents, and the picture list
     * used when an inline image is tapped.
     */
    private TopicInfo topic;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * Widest an inline image is drawn, and also the target size for decoding remote images.
     */
    private int maxImageWidth;
    private int maxImageHeight;
    private DisplayMetrics metrics;
    /**
     * Read once when the adapter is built, so a later change to the preference reaches only a new
     * adapter. When it is 1, PostImageGetter skips remote images unless the network type is 1.
     */
    private int noImageNoWifi = PrefsHolder.userSettingPrefs.getInt(
            "user_setting_no_image_no_wifi", 0);

    public PostListAdapter(Context context, ArrayList<PostInfo> topics, TopicInfo topic) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.topics = topics;
        this.topic = topic;
        metrics = context.getResources().getDisplayMetrics();
        // Screen width minus a 32dp margin in pixels. For example, with 1080 pixels and a margin
        // of 96 pixels this gives 984, and the height below is 984 * 3 / 4 = 738.
        maxImageWidth = metrics.widthPixels - NetworkUtil.dpToPx(context, 32.0F);
        maxImageHeight =  maxImageWidth * 3 / 4;
    }

    /**
     * Replaces the backing list only; the list redraws once notifyDataSetChanged is called.
     */
    public void setTopics(ArrayList<PostInfo> topics) {
        this.topics = topics;
    }

    /**
     * Also builds the shared display options: the default thumbnail for failed loads or empty
     * URLs, plus memory and disk caching.
     */
    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;

        DisplayImageOptions.Builder displayImageOptionsBuilder = new DisplayImageOptions.Builder();
        displayImageOptionsBuilder.showImageOnFail(R.drawable.app_default_thumb);
        displayImageOptionsBuilder.showImageForEmptyUri(R.drawable.app_default_thumb);
        displayImageOptionsBuilder
                .cacheInMemory(true);
        displayImageOptionsBuilder.cacheOnDisk(true);
        displayOptions = displayImageOptionsBuilder.build();
    }

    @Override
    public int getCount() {
        return topics == null ? 0 : topics.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setEnabled(boolean enabled) {}

    /**
     * Set by TopicPostListActivity once the last page of posts is loaded.
     */
    private boolean autoLoad;

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Picks the views to fill from one of two layouts, then runs the same binding steps on
        // both. Views missing from a layout are null, and the later steps check for that.
        final PostInfo post = topics.get(position);
        ViewHolder holder = null;
        View v = null;
        ImageView avatar, supportImage = null;
        TextView nickname, floorNum, dateCreate, content, support, reply, replyNickname, replyFloorNum, replyContent;
        RelativeLayout replyLayout;
        LinearLayout attachmentLayout;
        // The header row is inflated fresh on every call and gets no ViewHolder tag, so it is
        // never reused.
        if (position == 0) {
            v = inflater.inflate(R.layout.group_topic_post_list_item_first, parent, false);

            TextView header = (TextView) v.findViewById(R.id.app_header_title);
            header.setText(topic.title);

            avatar = (ImageView) v.findViewById(R.id.iv_user_avatar);
            nickname = (TextView) v.findViewById(R.id.text_owner);
            floorNum = (TextView) v.findViewById(R.id.text_floor_num);
            dateCreate = (TextView) v.findViewById(R.id.text_time);
            content = (TextView) v.findViewById(R.id.tv_content);
            attachmentLayout = (LinearLayout) v.findViewById(R.id.layout_attachment);
            support = (TextView) v.findViewById(R.id.text_support);

            ((TextView) v.findViewById(R.id.text_comments_num)).setText(String.valueOf(topic.replyCount));

            TextView viewNum = (TextView) v.findViewById(R.id.text_view_num);
            viewNum.setText("0");
            viewNum.setText(String.valueOf(topic.viewCount));

            supportImage = (ImageView) v.findViewById(R.id.image_support);

            // The header layout has no reply views; leaving them null makes the reply block and
            // the reply listener below skip this row.
            replyFloorNum = null;
            replyNickname = null;
            replyLayout = null;

            reply = null;
            replyContent = null;

        } else {
            // A recycled header row has no tag, so holder stays null and a normal row is inflated
            // instead of reusing it.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder == null) {
                v = inflater.inflate(R.layout.group_topic_post_list_item, parent, false);
                holder = new ViewHolder();
                holder.setAvatar((ImageView) v.findViewById(R.id.iv_user_avatar));
                holder.setNickname((TextView) v.findViewById(R.id.tv_user_nick));
                holder.setFloorNum((TextView) v.findViewById(R.id.tv_floor_num));
                holder.setDateCreate((TextView) v.findViewById(R.id.tv_date_create));
                holder.setContent((TextView) v.findViewById(R.id.tv_content));
                holder.setAttachmentLayout((LinearLayout) v.findViewById(R.id.layout_attachment));
                holder.setSupport((TextView) v.findViewById(R.id.tv_support));
                holder.setReply((TextView) v.findViewById(R.id.tv_reply));

                holder.setReplyLayout((RelativeLayout) v.findViewById(R.id.rl_reply));
                holder.setReplyNickname((TextView) v.findViewById(R.id.tv_reply_nickname));
                holder.setReplyFloorNum((TextView) v.findViewById(R.id.tv_reply_floornum));


                holder.setReplyContent((TextView) v.findViewById(R.id.tv_reply_content));
                v.setTag(holder);
            } else {
                v = convertView;
            }
            avatar = holder.getAvatar();
            nickname = holder.getNickname();
            floorNum = holder.getFloorNum();
            dateCreate = holder.getDateCreate();
            content = holder.getContent();
            attachmentLayout = holder.getAttachmentLayout();
            support = holder.getSupport();
            reply = holder.getReply();
            replyLayout = holder.getReplyLayout();
            replyNickname = holder.getReplyNickname();
            replyFloorNum = holder.getReplyFloorNum();
            replyContent = holder.getReplyContent();
        }


        // An empty nickname shows a fixed "locked" label. Otherwise the header row gets the
        // original-poster suffix appended.
        if (post.user.nick.equals("")) {
            nickname.setText("已锁定");
        } else {
            nickname.setText(post.user.nick);
            if (position == 0) {
                nickname.append("   楼主");
            }
        }


        // The addition runs before the string concatenation, so level 0 shows as "1" followed by
        // the floor suffix.
        floorNum.setText(post.level + 1 + "楼");
        dateCreate.setText(post.dateCreate);

        if (replyLayout != null) {
            // Hides the quote block when any reply view is missing or the post quotes nothing.
            // Because rows are recycled, visibility is set on both branches.
            if (reply == null || replyNickname == null || replyFloorNum == null || replyContent == null || post.reply == null) {
                replyLayout.setVisibility(View.GONE);
            } else {

                replyNickname.setText(post.replyUser.nick);
                replyFloorNum.setText(post.reply.level + 1 + "楼");

                CharSequence replyContentSequence = Html.fromHtml(post.reply.content);
                replyContent.setText(replyContentSequence);
                replyLayout.setVisibility(View.VISIBLE);
            }
        }


        CharSequence contentSequence = null;
        // Content with img tags needs the image getter and tag handler so emoticons and pictures
        // render; other content is parsed without them.
        if (post.content.indexOf("<img ") >= 0) {
            //接入表情机制
            contentSequence = Html.fromHtml(HtmlUtils.formatContent(post.content), new PostImageGetter(content, context), new PostTagHandler());
        } else {

            contentSequence = Html.fromHtml(HtmlUtils.formatContent(post.content));
        }

        // Html.fromHtml can leave a trailing blank paragraph. For "abc\n\n", endPos is 3 and the
        // text becomes "abc". Only the last pair is removed.
        int endPos = contentSequence.toString().lastIndexOf("\n\n");
        if (endPos >= 0 && contentSequence.toString().endsWith("\n\n")) {
            contentSequence = contentSequence.subSequence(0, endPos);
        }

        content.setText(contentSequence);
        // Lets taps reach link spans and the ImageSpanClick spans added by PostTagHandler.
        content.setMovementMethod(LinkMovementMethod.getInstance());

        String avatarUrl = post.user.thumb;
        if (!TextUtils.isEmpty(avatarUrl)) {
            // Keeps everything up to and including the last underscore and appends "small". For
            // example, ".../a_big" becomes ".../a_small"; with no underscore the result is just
            // "small".
            String smallAvatarUrl = avatarUrl.substring(0, avatarUrl.lastIndexOf("_") + 1) + "small";
            imageLoader.displayImage(smallAvatarUrl, avatar, displayOptions);
        }

        // Only the reply view uses this listener; the check on the clicked id ignores any other
        // view it might be attached to.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.tv_reply) {
                    Intent intent = new Intent(context, PostEditActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong("topic_id", topic.topicId);
                    bundle.putInt("reply_floor", post.level + 1);
                    bundle.putLong("post_id", post.postId);
                    //回覆的帖子的用户id
                    bundle.putString("reply_users", String.valueOf(post.user.userId));
                    //回覆的帖子的回覆id
                    bundle.putLong("reply_postid", post.postIdValue);
                    if (topic.group != null) {
                        //主题所属专区id
                        bundle.putInt("group_id", topic.group.groupId);
                    }

                    // Request code 1005 goes back to the hosting activity's onActivityResult once
                    // the editor finishes.
                    intent.putExtras(bundle);
                    ((Activity) context).startActivityForResult(intent, 1005);
                }
            }
        };

        // The count is turned into a string so setText does not treat it as a resource id.
        support.setText(post.goodNumber + "");

        if (reply != null) {
            reply.setOnClickListener(clickListener);
        }
        //当前登陆用户是否是发帖用户
        long userId = Long.parseLong(AppApplication.getCurrentUserId());
        // Authors cannot support their own post: the text is hidden and its listener removed, and
        // the header image is disabled. The else branch resets these states because the row may
        // have been recycled.
        if (post.user.userId == userId) {
            support.setVisibility(View.INVISIBLE);
            support.setOnClickListener(null);
            if (supportImage != null) {
                supportImage.setSelected(false);
                supportImage.setEnabled(false);
            }
        } else {
            support.setVisibility(View.VISIBLE);
            if (supportImage != null) {
                supportImage.setSelected(false);
                supportImage.setEnabled(true);
            }

            // A non-empty stored value under this per-post key means the current user has already
            // supported the post.
            String prefKey = "support_group_post_" + post.postId;
            String valueStr = PrefsHolder.userConfigPrefs.getString(prefKey, "");
            if (TextUtils.isEmpty(valueStr)) {
                // The header row shows support state through its image, while other rows use a
                // compound drawable on the support text.
                if (position == 0) {
                    final TextView temps = support;
                    supportImage.setOnClickListener(view -> onSupportImageClick(temps,post,view));
                } else {
                    Drawable drawable = context.getResources().getDrawable(R.mipmap.ic_comments_unsupport);
                    drawable.setBounds(0, 0,
                            drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    support.setCompoundDrawables(drawable, null, null, null);
                }
                //更新点击事件
                final TextView temp = support;
                // The text click passes no image, so SupportPostTask gets a null image view for
                // non-header rows.
                support.setOnClickListener(view -> onSupportTextClick(temp,post,view));
            } else {
                //当前用户已支持过，不能再点击了
                support.setClickable(false);
                // Once supported, the header image is disabled and selected, and other rows show
                // the supported icon.
                if (supportImage != null) {
                    supportImage.setEnabled(false);
                }


                //当前用户已支持过，改变图标
                if (position != 0) {
                    Drawable drawable = context.getResources().getDrawable(R.mipmap.ic_comments_supported);
                    drawable.setBounds(0, 0,
                            drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    support.setCompoundDrawables(drawable, null, null, null);
                } else {
                    if (supportImage != null) {
                        supportImage.setSelected(true);
                    }
                }
            }
        }


        //帖子相关图片或文件(附件）
        attachmentLayout.removeAllViews();
        // Children are cleared just above because a recycled row still holds the attachments of
        // the post it showed before.
        if (post.articles != null) {
            for (AttachmentInfo attach : post.articles) {
                if (attach.isPhoto) {
                    ImageView imageView = new ImageView(context);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    imageLoader.displayImage(attach.previewUrl, imageView, displayOptions);

                    // Tapping a photo opens the single-image viewer with the same preview URL that
                    // was loaded into it.
                    imageView.setOnClickListener(new ImageClickListener(attach.previewUrl));
                    attachmentLayout.addView(imageView);
                } else {
                    if (!TextUtils.isEmpty(attach.fileType)) {
                        TextView textView = new TextView(context);
                        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        linearParams.setMargins(10, 10, 10, 10);
                        textView.setLayoutParams(linearParams);

                        // Only these five file types, compared case-insensitively, become tappable
                        // links to downloadUrl. Other types show the bare file name, and
                        // attachments with an empty type are skipped.
                        if (attach.fileType.equalsIgnoreCase("pdf") || attach.fileType.equalsIgnoreCase("ppt") || attach.fileType.equalsIgnoreCase("pptx")
                                || attach.fileType.equalsIgnoreCase("doc") || attach.fileType.equalsIgnoreCase("docx")) {
                            String htmlUrl = "<a href='" + attach.downloadUrl + "'>" + attach.fileName + "</a>";
                            textView.setText(Html.fromHtml(htmlUrl));
                            textView.setMovementMethod(LinkMovementMethod.getInstance());
                        } else {
                            textView.setText(attach.fileName);
                        }
                        attachmentLayout.addView(textView);
                    }
                }
            }
        }

        // Reapplied on every bind so recycled rows pick up the current font-size setting.
        applyTextSize(content);
        return v;
    }

    /**
     * The clicked view is the header's support image, so it is cast and passed on for the task to
     * update.
     */
    private void onSupportImageClick(TextView temp,PostInfo post,View v){
            supportPost(temp, (ImageView) v, post);
    }
    private void onSupportTextClick(TextView temp,PostInfo post,View v){
            supportPost(temp, null, post);
    }

    /**
     * Caches the normal row's child views in the row tag so recycled rows skip findViewById. The
     * header row never uses it.
     */
    private static class ViewHolder {

        private ImageView avatar;
        private TextView nickname, floorNum, dateCreate, content, support, reply;
        private LinearLayout attachmentLayout;

        private RelativeLayout replyLayout;
        private TextView replyNickname, replyFloorNum, replyContent;

        public ImageView getAvatar() {
            return avatar;
        }

        /**
         * Each setter returns its argument, so it can be stored and used in one expression.
         */
        public ImageView setAvatar(ImageView avatar) {
            this.avatar = avatar;
            return avatar;
        }

        public TextView getNickname() {
            return nickname;
        }

        public TextView getFloorNum() {
            return floorNum;
        }

        public TextView setNickname(TextView nickname) {
            this.nickname = nickname;
            return nickname;
        }

        public TextView setFloorNum(TextView floorNum) {
            this.floorNum = floorNum;
            return floorNum;
        }


        public TextView getDateCreate() {
            return dateCreate;
        }

        public TextView setReplyFloorNum(TextView replyFloorNum) {
            this.replyFloorNum = replyFloorNum;
            return replyFloorNum;
        }

        public TextView getReplyFloorNum() {
            return replyFloorNum;
        }

        public TextView setDateCreate(TextView dateCreate) {
            this.dateCreate = dateCreate;
            return dateCreate;
        }

        public TextView getContent() {
            return content;
        }

        public TextView setContent(TextView content) {
            this.content = content;
            return content;
        }

        public LinearLayout getAttachmentLayout() {
            return attachmentLayout;
        }

        public LinearLayout setAttachmentLayout(LinearLayout attachmentLayout) {
            this.attachmentLayout = attachmentLayout;
            return attachmentLayout;
        }

        public TextView getSupport() {
            return support;
        }

        public TextView setSupport(TextView support) {
            this.support = support;
            return support;
        }

        public TextView getReply() {
            return reply;
        }

        public TextView setReply(TextView reply) {
            this.reply = reply;
            return reply;
        }


        public RelativeLayout getReplyLayout() {
            return replyLayout;
        }

        public RelativeLayout setReplyLayout(RelativeLayout replyLayout) {
            this.replyLayout = replyLayout;
            return replyLayout;
        }

        public TextView getReplyNickname() {
            return replyNickname;
        }

        public TextView setReplyNickname(TextView replyNickname) {
            this.replyNickname = replyNickname;
            return replyNickname;
        }

        public TextView getReplyContent() {
            return replyContent;
        }

        public TextView setReplyContent(TextView replyContent) {
            this.replyContent = replyContent;
            return replyContent;
        }
    }

    /**
     * Takes its size from FontSizeUtils on each call; it is applied only to the content text.
     */
    private void applyTextSize(TextView content) {
        int contentTextSize = FontSizeUtils.getContentTextSize(context);
        content.setTextSize(contentTextSize);
    }


    public void setTopic(TopicInfo topic) {
        this.topic = topic;
    }

    /**
     * A new task is created per click, since an AsyncTask instance can run only once.
     */
    private void supportPost(TextView supportText, ImageView supportImage, PostInfo post) {
        SupportPostTask task = new SupportPostTask(context, supportText, supportImage, post);
        task.execute();
    }

    /**
     * Opens the single-image viewer for the URL captured when the listener was created.
     */
    private class ImageClickListener implements View.OnClickListener {

        private String url;

        public ImageClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            Intent intent = new Intent(context, ViewImageActivity.class);
            intent.putExtras(bundle);

            context.startActivity(intent);
        }
    }

    /**
     * Called by Html.fromHtml for each img source. It must return at once, so remote images get a
     * placeholder that fills in later.
     */
    private class PostImageGetter implements Html.ImageGetter {

        private Context context;
        private TextView textView;

        public PostImageGetter(TextView textView, Context context) {
            this.context = context;
            this.textView = textView;
        }

        @SuppressWarnings("deprecation")
        @Override
        public Drawable getDrawable(String url) {
            // A positive result is a local emoticon resource id, which is drawn at its natural
            // size without loading anything.
            int res = findEmoticonResource(url);

            if (res > 0) {
                Drawable drawable = context.getResources().getDrawable(res);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                }
                return drawable;
            }

            // Returning null here leaves the remote image unloaded when the setting is on and the
            // network type is not 1.
            if (noImageNoWifi == 1
                    && SystemUtil.getNetworkType(context) != 1) {
                return null;
            }

            // Starts at 160x120 so the text reserves room. The same object sits in the span, so
            // filling it later changes what the span draws.
            PlaceholderDrawable placeholder = new PlaceholderDrawable();
            placeholder.setBounds(0, 0, 160, 120);

            DrawableLoadTask task = new DrawableLoadTask(placeholder, url);
            task.execute();

            return placeholder;
        }

        /**
         * Loads one remote image off the main thread, then sizes the placeholder and hands it the
         * result.
         */
        private class DrawableLoadTask extends AsyncTask<String, Void, Drawable> {

            private PlaceholderDrawable placeholder;
            private String url;

            public DrawableLoadTask(PlaceholderDrawable placeholder, String url) {
                this.placeholder = placeholder;
                this.url = url;
            }

            @Override
            public Drawable doInBackground(String... params) {
                // Emoticon thumbnails load at natural size; other images decode toward
                // maxImageWidth by maxImageHeight and are rescaled below.
                if (url.contains("/tiny_mce/plugins/_kyemotions/img/")) {
                    // 表情缩略图
                    Bitmap bitmap = imageLoader.loadImageSync(url, displayOptions);

                    if (bitmap != null) {
                        // Setting the bitmap density to the screen density makes the drawable's
                        // intrinsic size equal its pixel size.
                        bitmap.setDensity(metrics.densityDpi);
                        Drawable drawable = new BitmapDrawable(context.getResources(),
                                bitmap);
                        drawable.setBounds(0, 0,
                                drawable.getIntrinsicWidth(),
                                drawable.getIntrinsicHeight());
                        return drawable;
                    }

                } else {
                    ImageSize targetSize = new ImageSize(maxImageWidth,
                            maxImageHeight);
                    Bitmap bitmap = imageLoader
                            .loadImageSync(url,
                                    targetSize,
                                    displayOptions);
                    if (bitmap == null) {
                        return null;
                    }
                    bitmap.setDensity(metrics.densityDpi);

                    BitmapDrawable drawable = new BitmapDrawable(context
                            .getResources(), bitmap);
                    int targetWidth = drawable.getIntrinsicWidth();
                    int targetHeight = drawable.getIntrinsicHeight();
                    // Scales to full width keeping aspect ratio when the image is smaller than
                    // both limits or wider than the width limit. With limits 984x738, 400x300
                    // becomes 984x738 and 1200x900 becomes 984x738. A 500x900 image stays as it
                    // is.
                    if ((targetWidth < maxImageWidth && targetHeight < maxImageHeight)
                            || targetWidth > maxImageWidth) {
                        targetHeight = targetHeight * maxImageWidth / targetWidth;
                        targetWidth = maxImageWidth;
                        Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap,
                                targetWidth, targetHeight, true);

                        drawable = new BitmapDrawable(context.getResources(),
                                bitmap2);
                    }
                    drawable.setBounds(0, 0, targetWidth, targetHeight);

                    return drawable;
                }

                return null;
            }

            @Override
            public void onPostExecute(Drawable drawable) {
                // On failure the placeholder keeps its 160x120 bounds and an empty delegate.
                if (drawable == null) {
                    return;
                }
                if (url.contains("/tiny_mce/plugins/_kyemotions/img/")) {
                    placeholder.setBounds(0, 0, drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                } else {
                    int targetWidth = drawable.getIntrinsicWidth();
                    int targetHeight = drawable.getIntrinsicHeight();
                    // Only the small-image case is scaled again here; for an image rescaled in the
                    // background, the intrinsic size already matches its target.
                    if (targetWidth < maxImageWidth && targetHeight < maxImageHeight) {
                        targetHeight = targetHeight * maxImageWidth / targetWidth;
                        targetWidth = maxImageWidth;
                    }
                    placeholder.setBounds(0, 0, targetWidth, targetHeight);
                }
                // Set after the bounds so the placeholder's next draw paints the delegate at its
                // final size.
                placeholder.drawable = drawable;

                textView.invalidate();
                // Re-setting the same text makes the TextView lay out again, so line heights pick
                // up the new placeholder bounds; invalidate alone would only redraw.
                textView.setText(textView.getText());
            }

        }
    }

    /**
     * Maps an emoticon image URL to a local drawable id, or returns 0 when the URL does not match
     * or has no registry entry.
     */
    private int findEmoticonResource(String url) {
        int res = 0;
        String patternString = "http://[\\w{2,}]+.dorvebex.[\\w{2,}]+/webres/tiny_mce/plugins/_kyemotions/img/1/([\\d]+).gif";
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(url);
        String emotionNumber = "";
        // With several matches, the number from the last one is kept.
        while (matcher.find()) {
            emotionNumber = matcher.group(1);
        }

        if (TextUtils.isEmpty(emotionNumber)) {
            return 0;
        }

        Map<?, ?> emoticon = EmoticonRegistry.getEmoticonCodes();
        // Rebuilds the tag in the exact form used as the registry key, so only the emoticon number
        // varies between lookups.
        String emotionCode = "<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/" + emotionNumber + ".gif' />";
        Integer value = (Integer) emoticon.get(emotionCode);

        if (value != null) {
            res = value;
        }

        return res;
    }

    /**
     * When an img tag reaches it, the handler makes the image just added to the output tappable.
     */
    private class PostTagHandler implements Html.TagHandler {

        @Override
        public void handleTag(boolean opening, String tag,
                              Editable output, XMLReader xmlReader) {
            if (tag.toLowerCase(Locale.getDefault()).equals("img")) {
                // get the last span
                int len = output.length();
                // The image span covers the last character of the output, so the span ending at
                // len is the one for this tag.
                int where = len - 1;
                ImageSpan[] images = output.getSpans(where, len, ImageSpan.class);
                ImageSpan lastSpan = null;
                lastSpan = images[0];

                // get the src value
                String source = lastSpan.getSource();

                // 设置响应事件
                ImageSpanClick temp = new ImageSpanClick(context, source);
                // The clickable span covers the same single-character range as the image, and
                // LinkMovementMethod sends taps to it.
                output.setSpan(temp, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        /**
         * Opens the tapped inline image in a viewer; the context argument is not kept.
         */
        private class ImageSpanClick extends ClickableSpan {

            private String url;

            public ImageSpanClick(Context context, String url) {
                this.url = url;
            }

            @Override
            public void onClick(View widget) {
                // With more than one topic picture, the list viewer opens on the picture whose URL
                // matches. If none matches, pageIndex stays 0, and a later duplicate URL wins.
                if (topic.pictures != null && topic.pictures.size() > 1) {
                    ArrayList<String> urls = new ArrayList<>();
                    int pageIndex = 0;
                    for (int i = 0; i < topic.pictures.size(); i++) {
                        String url2 = topic.pictures.get(i).url;
                        urls.add(url2);
                        if (url2.equals(url)) {
                            pageIndex = i;
                        }
                    }

                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("urls", urls);
                    bundle.putInt("pageIndex", pageIndex);
                    Intent intent = new Intent(context, ViewImageListActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    Intent intent = new Intent(context, ViewImageActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        }
    }
}
