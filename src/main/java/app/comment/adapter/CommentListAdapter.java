/*
 * Binds a list of Comment objects to comment rows, showing content, nick, time and avatar, and
 * wires a reply action and a delete action on each row. The owner supplies the reply dialog, its
 * edit box and title view, the input manager and a Handler. The owner must call setImageLoader
 * before any row with an avatar URL is bound, and setCurrentUserId to enable deletion of the
 * user's own comments. Reply taps fill the shared edit box and show the dialog. Delete taps run
 * DeleteCommentTask, whose success callback shrinks the shared list and refreshes the rows.
 */
package app.comment.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.PrefsHolder;

import app.comment.task.CommentDeleteCallback;
import app.comment.task.DeleteCommentTask;

import app.model2.Comment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dict.search.api.AppStarter;

import com.dravonex.med.dic.R;

import java.util.ArrayList;

public class CommentListAdapter extends BaseAdapter {

    /**
     * Shared by all rows: each reply tap overwrites its text, so only the prefix for the last
     * tapped comment remains.
     */
    public EditText replyEditText;
    public InputMethodManager inputMethodManager;
    public LayoutInflater inflater;
    public ArrayList<Comment> comments;
    public Context context;
    public Dialog dialog;
    public ImageLoader imageLoader;
    public TextView replyTextView;
    /**
     * Receives message 0 when reply is tapped while no login token is stored.
     */
    public Handler handler;
    /**
     * Zero means no user is set, and getView then hides the delete button on every row.
     */
    public long currentUserId;
    /**
     * Stays null until setImageLoader builds it.
     */
    public DisplayImageOptions displayOptions;

    public CommentListAdapter(Context context, InputMethodManager imm, Dialog dialog, EditText replyEdit, TextView replyTv, ArrayList<Comment> comments, Handler handler) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.comments = comments;
        this.inputMethodManager = imm;

        new AppStarter(this.context);
        this.dialog = dialog;
        this.replyEditText = replyEdit;
        this.replyTextView = replyTv;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of failing.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows take their ViewHolder from the tag, so findViewById runs only once for
        // each inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.news_comment_list_item, parent, false);
            holder = new ViewHolder();
            holder.setAvatarView((ImageView) convertView.findViewById(R.id.iv_user_avatar));
            holder.setContentView((TextView) convertView.findViewById(R.id.tv_content));
            holder.setNickView((TextView) convertView.findViewById(R.id.tv_user_nick));
            holder.setTimeView((TextView) convertView.findViewById(R.id.tv_time));
            holder.setReplyView((TextView) convertView.findViewById(R.id.tv_reply));
            holder.setDeleteView((TextView) convertView.findViewById(R.id.tv_del));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Comment comment = comments.get(position);
        holder.getContentView().setText(comment.content);
        String nick = comment.userName;
        if (TextUtils.isEmpty(nick)) {
            // Used when userName is null or empty; the reply prefix below applies the same
            // fallback.
            nick = "匿名";
        }
        holder.getNickView().setText(nick);
        holder.getTimeView().setText(comment.addTime);

        //头像
        String userAvatarUrl = comment.thumbUrl;
        if (!TextUtils.isEmpty(userAvatarUrl)) {
            // Keeps everything up to and including the last underscore and appends "small", so
            // "a/b_big.jpg" becomes "a/b_small". With no underscore the index is -1, the kept part
            // is empty, and the URL is just "small".
            int index = userAvatarUrl.lastIndexOf("_");
            String sub = userAvatarUrl.substring(0, index + 1);
            String avatarUrl = sub + "small";
            // Needs imageLoader to be set already; displayOptions shows the default avatar when
            // loading fails.
            imageLoader.displayImage(avatarUrl, holder.getAvatarView(), displayOptions);
        } else {
            // Set explicitly so a recycled row does not keep the avatar of the comment it showed
            // before.
            holder.getAvatarView().setImageResource(R.drawable.default_user_avatar_small);
        }

        // The listener is replaced on each bind, so a recycled row replies to the comment now at
        // this position and not the earlier one.
        holder.getReplyView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a stored token the dialog is not opened and only the handler is
                // notified.
                if (TextUtils.isEmpty(PrefsHolder.userConfigPrefs.getString("user_token", ""))) {
                    handler.sendEmptyMessage(0);
                    return;
                }
                replyTextView.setText("回复");
                // Prefix names the replied-to user, with the same anonymous fallback used for the
                // nick view.
                String content = "回复" + (TextUtils.isEmpty(comment.userName) ? "匿名" : comment.userName) + ":";
                replyEditText.setText(content);
                replyEditText.requestFocus();
                // Puts the cursor after the prefix so typed text follows it.
                replyEditText.setSelection(content.length());
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                dialog.show();
            }
        });

        final TextView deleteView = holder.getDeleteView();
        CommentDeleteCallback callback = new CommentDeleteCallback() {
            @Override
            public void onSuccess() {
                // Removes the comment this row was bound to, then refreshes the
                // list.
                comments.remove(comment);
                // Makes the list run getCount and getView again over the shortened list.
                notifyDataSetChanged();
            }
        };
        // Delete is offered only on the current user's own comments. Visibility is set in both
        // branches because a recycled row may arrive in the other state.
        if (currentUserId != 0 && comment.userId == currentUserId) {
            holder.getDeleteView().setVisibility(View.VISIBLE);
            holder.getDeleteView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The task gets the row's delete view and the comment id; on success the
                    // callback above updates the list.
                    new DeleteCommentTask(context, deleteView, comment.commentId, callback).execute();
                }
            });
        } else {
            holder.getDeleteView().setVisibility(View.GONE);
        }
        return convertView;
    }


    /**
     * Replaces only the list reference and does not refresh the view, so callers must call
     * notifyDataSetChanged afterwards.
     */
    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    /**
     * 设置图片加载器并初始化头像显示配置
     */
    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;

        // Failed loads and empty URIs both fall back to the small default avatar. Memory and disk
        // caching avoid fetching the image again when rows are recycled.
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        b.showImageOnFail(R.drawable.default_user_avatar_small);
        b.showImageForEmptyUri(R.drawable.default_user_avatar_small);
        b.cacheInMemory(true);
        b.cacheOnDisk(true);
        displayOptions = b.build();
    }

    /**
     * 设置当前用户id
     */
    public void setCurrentUserId(long userId) {
        this.currentUserId = userId;
    }

    /**
     * Caches the six child views of one inflated row and is stored as that row's tag; each setter
     * returns the view it stores.
     */
    public static class ViewHolder {
        public ImageView avatarView;
        public TextView contentView;
        public TextView nickView;
        public TextView timeView;
        public TextView replyView;
        public TextView deleteView;

        public ImageView getAvatarView() {
            return avatarView;
        }

        public ImageView setAvatarView(ImageView avatarView) {
            return this.avatarView = avatarView;
        }

        public TextView getContentView() {
            return contentView;
        }

        public TextView setContentView(TextView contentView) {
            return this.contentView = contentView;
        }

        public TextView getNickView() {
            return nickView;
        }

        public TextView setNickView(TextView nickView) {
            return this.nickView = nickView;
        }

        public TextView getTimeView() {
            return timeView;
        }

        public TextView setTimeView(TextView timeView) {
            return this.timeView = timeView;
        }

        public TextView getReplyView() {
            return replyView;
        }

        public TextView setReplyView(TextView replyView) {
            return this.replyView = replyView;
        }

        public TextView getDeleteView() {
            return deleteView;
        }

        public TextView setDeleteView(TextView deleteView) {
            return this.deleteView = deleteView;
        }
    }
}
