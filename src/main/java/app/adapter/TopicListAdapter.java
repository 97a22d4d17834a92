/*
 * Binds forum topics to rows inflated from group_topic_list_item. getView reuses rows through
 * ViewHolder. It then builds the title as a spannable: the topic title, followed by tag spans for
 * the isTop and isStar flags when they equal "Y", with keyword matches colored. It also fills the
 * author, reply count, group, date and optional summary, and loads the avatar with Universal Image
 * Loader. setTopics only replaces the list reference and does not notify the adapter.
 */
package app.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravonex.med.dic.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.dict.popup.TagSpan;
import app.forum.model.TopicInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopicListAdapter extends BaseAdapter {

	public ArrayList<TopicInfo> topics;
	public Context context;
	public LayoutInflater inflater;
	/**
	 * When non-empty, every literal occurrence of this text in a title is colored main_color; null
	 * or empty turns highlighting off.
	 */
	public String keyword;
	/**
	 * Rebuilt on every getView call, so it holds only the current row's tag text.
	 */
	public StringBuilder tagText;
	public TopicListAdapter(Context context, ArrayList<TopicInfo> topics) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.topics = topics;
	}

	public void setTopics(ArrayList<TopicInfo> topics) {
		this.topics = topics;
	}

	@Override
	public int getCount() {
		return topics == null ? 0 : topics.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	public void setHeaderEnabled(boolean hasHeader) {
	};

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row and kept in a ViewHolder tag, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_topic_list_item,
					parent, false);
			holder = new ViewHolder();

			holder.setTitle((TextView) convertView
					.findViewById(R.id.app_header_title));
			holder.setCommentCount((TextView) convertView
					.findViewById(R.id.tv_comment_count));
			holder.setUserName((TextView) convertView
					.findViewById(R.id.tv_user_name));
			holder.setAvatar((ImageView) convertView
					.findViewById(R.id.iv_thumb));
			holder.setDateActive((TextView) convertView
					.findViewById(R.id.tv_date_active));
			holder.setGroupName((TextView) convertView
					.findViewById(R.id.tv_group_name));
			holder.setSummary((TextView) convertView.findViewById(R.id.text_summary));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TopicInfo topic = topics.get(position);
		// The tag text and the span list are both filled in top-then-star order, which the span
		// loop below relies on to pair them.
		tagText=new StringBuilder();
		List<TagSpan>tags=new ArrayList<TagSpan>();
		if("Y".equals(topic.isTop)){
			TagSpan.Builder tagBuilder=new TagSpan.Builder(context);
			tagBuilder.setRadius(3);
			tagBuilder.setTextColor(R.color.ColorRed);
			tagBuilder.setBackgroundColor(R.color.ColorRed);
			// getTextSize reports pixels, so the tag text is 15 pixels smaller than the title
			// text.
			tagBuilder.setTextSize(holder.getTitle().getTextSize()-15);
			tagBuilder.addText("顶");
			tagBuilder.setHorizontalPadding(15);
			tagBuilder.setPadding(8);
			tagBuilder.setStrokeWidth(1);
			TagSpan tagSpan=tagBuilder.build();
			tagText.append(tagSpan);
			tags.add(tagSpan);
		}
		if("Y".equals(topic.isStar)){
			TagSpan.Builder tagBuilder=new TagSpan.Builder(context);
			tagBuilder.setRadius(3);
			tagBuilder.setTextColor(R.color.ColorRed);
			tagBuilder.setBackgroundColor(R.color.ColorRed);
			tagBuilder.setTextSize(holder.getTitle().getTextSize()-15);
			tagBuilder.addText("精");
			tagBuilder.setHorizontalPadding(15);
			tagBuilder.setPadding(8);
			tagBuilder.setStrokeWidth(1);
			TagSpan tagSpan=tagBuilder.build();
			tags.add(tagSpan);
			tagText.append(tagSpan);
		}
		String title=topic.title;
		// The title comes first, so match offsets found in the plain title are also valid offsets
		// into the spannable.
		SpannableStringBuilder spannable=new SpannableStringBuilder(title);
		spannable.append(tagText);
		if (!TextUtils.isEmpty(keyword)) {
			int color = context.getResources().getColor(R.color.main_color);
			// Pattern.quote makes regex characters in the keyword match literally; keyword "a" in
			// "banana" colors indexes 1, 3 and 5.
			Matcher matcher = Pattern.compile(Pattern.quote(keyword)).matcher(title);
			while (matcher.find()) {
				spannable.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// each tag span covers one of the characters appended after the title
		for(int i=0;i<tags.size();i++){
			TagSpan tag = tags.get(i);
			// For title "abc" with both flags set, the top tag covers offsets 3 to 4 and the star
			// tag 4 to 5.
			spannable.setSpan(tag, i+title.length(), i+title.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		holder.getTitle().setText(spannable);
		if (topic.user.nick.equals("")) {
			holder.getUserName().setText("已锁定");
		} else {
			holder.getUserName().setText(topic.user.nick);
		}
		// Concatenating with an empty string matters, because setText with an int would look the
		// value up as a string resource id.
		holder.getCommentCount().setText(topic.replyCount + "");
		holder.getGroupName().setText(topic.group.groupName);
		holder.getUserName().setText(topic.user.nick);
		holder.getDateActive().setText(topic.dateActive);
		// Visibility is set in both branches because a recycled row may still be hidden or showing
		// an earlier summary.
		if(TextUtils.isEmpty(topic.summary)){
			holder.getSummary().setVisibility(View.GONE);
		}else{
			holder.getSummary().setVisibility(View.VISIBLE);
			holder.getSummary().setText(topic.summary);
		}
		// Avatars are cached in memory and on disk, and an empty URI shows the default small
		// avatar.
		DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
		optionsBuilder.showImageForEmptyUri(R.drawable.default_user_avatar_small);
		optionsBuilder.showImageForEmptyUri(R.drawable.default_user_avatar_small);
		optionsBuilder.cacheInMemory(true);
		optionsBuilder.cacheOnDisc(true);
		DisplayImageOptions options = optionsBuilder.build();
		String imgUrl = topic.user.thumb;
		if (!TextUtils.isEmpty(imgUrl)) {
			// Keeps everything up to and including the last underscore and appends "middle", so
			// "u/p_small.jpg" becomes "u/p_middle"; with no underscore the result is just
			// "middle".
			imgUrl = imgUrl.substring(0, imgUrl.lastIndexOf("_") + 1) + "middle";
			ImageLoader.getInstance().displayImage(imgUrl,holder.getAvatar(),options);
		} else {
			// Resetting the image here stops a recycled row from showing the previous topic's
			// avatar.
			holder.getAvatar().setImageResource(R.drawable.default_user_avatar_small);
		}
		return convertView;
	}

	/**
	 * Holds the row's child views, found once when the row is inflated and stored as the row's
	 * tag.
	 */
	public static class ViewHolder {
		public TextView title;
		public TextView commentCount;
		public TextView userName;
		public TextView dateActive;
		public TextView groupName;
		public ImageView avatar;
		public TextView summary;

		public TextView getTitle() {
			return title;
		}

		public void setTitle(TextView title) {
			this.title = title;
		}

		public TextView getCommentCount() {
			return commentCount;
		}

		public void setCommentCount(TextView commentCount) {
			this.commentCount = commentCount;
		}

		public TextView getUserName() {
			return userName;
		}

		public void setUserName(TextView userName) {
			this.userName = userName;
		}

		public ImageView getAvatar() {
			return avatar;
		}

		public void setAvatar(ImageView avatar) {
			this.avatar = avatar;
		}

		public TextView getDateActive() {
			return dateActive;
		}

		public void setDateActive(TextView dateActive) {
			this.dateActive = dateActive;
		}

		public TextView getGroupName() {
			return groupName;
		}

		public void setGroupName(TextView groupName) {
			this.groupName = groupName;
		}

		public TextView getSummary() {
			return summary;
		}

		public void setSummary(TextView summary) {
			this.summary = summary;
		}

	}
}
