/*
 * Shows one group topic and its replies in a pull-to-refresh list, fetching them in pages of 20
 * through LoadPostsTask, which calls TopicApi off the UI thread and parses the reply with
 * ResponseParser. onCreate reads the topic and target reply level from the intent, works out which
 * page holds that level, and starts a "load_first" load. Pull-to-refresh, load-more and results
 * from the post editor each start a new LoadPostsTask. All of them share the topic, postList and
 * page fields. onPostExecute replaces or extends postList, rebuilds the paginator and decides
 * which row to select.
 */
package com.dravonex.med.dic.group.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ImageAdapter;
import app.adapter.PostListAdapter;
import group.topic.TopicApi;
import app.forum.model.PostInfo;
import app.forum.model.TopicInfo;
import group.data.ResponseParser;
import app.forum.task.FallbackTask;
import app.forum.task.FallbackTaskTwo;
import app.news.content.Paginator;
import app.push.log.OpenLogTask;
import app.util.BitmapUtils;
import app.util.FileUtils;
import app.storage.StoragePaths;

import com.nostra13.universalimageloader.core.ImageLoader;
import core.share.ShareBuilder;

import com.dravonex.common.widget.listview.PullToRefreshListView;
import com.dravonex.med.dic.AppApplication;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.MainTabsActivity;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;

public class TopicPostListActivity extends BaseActivity {
	public String appKey;
	public Context context;

	public Toolbar toolbar;
	public TextView titleView;
	public View replyView, shareTextView, shareImageView;
	public View commentImageView, commentTextView;
	public TextView commentsNumView;

	public LinearLayout footerView;

	/**
	 * Set only when the reply screen returns result 1. The next onPostExecute reads it, selects
	 * the row after the last post, and clears it.
	 */
	public boolean scrollToBottom = false;

	/**
	 * The one tracked load. Refresh and reply results cancel it before starting another. Load-more
	 * leaves a running one alone and does nothing.
	 */
	public LoadPostsTask loadTask;

	public ProgressBar progressBar;
	public PullToRefreshListView listView;
	public PostListAdapter adapter;

	public Bundle extras;
	public PopupWindow popupWindow;

	/**
	 * Rebuilt after every successful load. Load-more reads nextPage from it, and a returned reply
	 * reads pageCount. It stays null until the first load succeeds.
	 */
	public Paginator page;
	public TopicInfo topic;
	/**
	 * Null until a load parses successfully. "load_first" and "load_pull_refresh" replace it, and
	 * "load_more" appends to it.
	 */
	public ArrayList<PostInfo> postList;
	public PostInfo firstPost;
	/**
	 * Stays null until the first pull-to-refresh sets "asc". It is passed unchanged to TopicApi.
	 */
	public String sortOrder;

	// topic id
	public long topicId;
	// topic title
	public String topicTitle;
	// level
	public int topicLevel;
	// group id
	public int groupId;
	// group name
	public String groupName;
	// 话题来源
	public String source;

	public AlertDialog dialog;
	public PlaceholderTask placeholderTask;
	public FallbackTaskTwo auxTask;
	public FallbackTask auxTaskTwo;
	public String imagePath;
	public File cameraFile;

	static {
		StoragePaths.getImageCacheDir();
	}

	public boolean popupShowing;

	public EditText contentEdit;// edittext输入框
	public ImageView imagePreview;

	{
		new Handler();
	}

	// 点击事件
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_comment:
			case R.id.image_comment:
				// 评论, 移动到评论的位置
				listView.setSelection(2);
				break;
			case R.id.tv_share:
			case R.id.image_share:
				// 分享
				if (getTopic() == null) {
					return;
				}
				share(getTopic());
				break;
			case R.id.text_reply:
				// 点击回复按钮
				Intent intent = new Intent(getActivityContext(), PostEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("topic_id", getTopic().topicId);
				if (getTopic().group != null) {
					bundle.putInt("group_id", getTopic().group.groupId);
				}
				intent.putExtras(bundle);
				// Request code 1005 is handled in onActivityResult, which reloads the last page
				// only when the result code is 1.
				startActivityForResult(intent, 1005);
				break;
			default:
				break;
			}
			// Runs after every branch, including default, so any click on these views also closes
			// an open popup and resets its tracking fields.
			if (getPopupWindow() != null) {
				getPopupWindow().dismiss();
				setPopupWindow(null);
				setPopupShowing(false);
			}
		}
	};

	public final void bindClickListeners() {
		// 回复
		replyView.setOnClickListener(clickListener);
		// 分享
		shareImageView.setOnClickListener(clickListener);
		shareTextView.setOnClickListener(clickListener);
		// 评论
		commentImageView.setOnClickListener(clickListener);
		commentTextView.setOnClickListener(clickListener);

		listView.setOnRefreshListener(() -> refreshPosts());

		listView.setOnLoadListener(() -> loadMorePosts());

		// 长按自己的帖子：编辑
		listView.setOnItemLongClickListener((parent, view, position, id) -> editPost(position - 1));
	}

	/**
	 * 编辑自己的帖子, 结果以请求码1006返回
	 */
	private boolean editPost(int index) {
		// Editing is refused for a missing list, an out-of-range index, or a post whose author id
		// differs from the current user id. That id is parsed as a long, so a non-numeric value
		// throws NumberFormatException.
		if (postList == null || index < 0 || index >= postList.size()
				|| postList.get(index).user.userId != Long.parseLong(AppApplication.getCurrentUserId())) {
			return false;
		}
		PostInfo post = postList.get(index);
		Bundle bundle = new Bundle();
		bundle.putLong("topic_id", topicId);
		bundle.putInt("group_id", groupId);
		bundle.putLong("post_id", post.postId);
		// index_edit comes back with result 1006, which tells onActivityResult which postList
		// entry to replace.
		bundle.putInt("index_edit", index);
		bundle.putSerializable("data_edit", post);
		bundle.putString("content_edit", post.content);
		// Only a post with level 0 also carries the current topic title, under title_edit.
		if (post.level == 0) {
			bundle.putString("title_edit", topic.title);
		}
		Intent intent = new Intent(this, PostEditActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1006);
		return true;
	}

	/**
	 * 初始化View
	 */
	public final void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// 回复
		replyView = findViewById(R.id.text_reply);
		// 评论
		commentImageView = findViewById(R.id.image_comment);
		commentTextView = findViewById(R.id.tv_comment);
		// 分享
		shareImageView = findViewById(R.id.image_share);
		shareTextView = findViewById(R.id.tv_share);
		// 评论数
		commentsNumView = (TextView) findViewById(R.id.text_comments_num);

		titleView = (TextView) findViewById(R.id.app_header_title);
		titleView.setText("话题详情");

		progressBar = (ProgressBar) findViewById(R.id.progress);

		listView = (PullToRefreshListView) findViewById(R.id.lv_data_list);
		LayoutInflater inflater = LayoutInflater.from(context);
		footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, listView, false);
		footerView.setEnabled(false);
		footerView.setClickable(false);

		contentEdit = (EditText) findViewById(R.id.et_content);
		imagePreview = (ImageView) findViewById(R.id.iv_image);

		// Extras being present means onCreate already read topic from them. The count is capped
		// for display: 42 shows "42", while 150 shows the comment_over_size string. The first
		// setText is always overwritten by the branch below.
		if (extras != null) {
			commentsNumView.setText(String.valueOf(topic.replyCount));
			int replyCount = topic.replyCount;
			if (99 < replyCount) {
				commentsNumView.setText(R.string.comment_over_size);
			} else {
				commentsNumView.setText(String.valueOf(replyCount));
			}
		}
	}

	/**
	 * 分享
	 * 
	 * @param topic
	 */
	public final void share(TopicInfo topic) {
		// The page address is built from the topic id. The share text joins the title and that
		// address with "~".
		String url = "http://m.portal.example/group/topic/" + topic.topicId;
		ShareBuilder builder = new ShareBuilder();
		builder.disableSsoWhenAuthorize();
		builder.setTitle(topic.title);
		builder.setTitleUrl(url);
		builder.setText(topic.title + "~" + url);
		builder.setImageUrl("http://dict.portal.example/res/app/shareLogo.png");
		builder.setUrl(url);
		builder.setComment(topic.title);
		builder.setSite(getString(R.string.app_name));
		builder.setSiteUrl(getString(R.string.site_url));
		builder.show(this);
	}

	/**
	 * A refresh always asks for page 1 in ascending order and cancels any load in flight. Its
	 * onPostExecute then discards the old list instead of appending.
	 */
	private void refreshPosts() {
		this.sortOrder = "asc";
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		this.loadTask = new LoadPostsTask("load_pull_refresh", topicId, 1, sortOrder);
		this.loadTask.execute();
	}

	private void loadMorePosts() {
		// A load still pending or running is left to finish, and the list's loading state is reset
		// so load-more can fire again later.
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			getListView().setLoading(false);
			return;
		}
		if (loadTask != null) {
			loadTask.cancel(true);
		}

		// Load-more needs at least one loaded post, which also means page was set by an earlier
		// successful load.
		if (postList != null && postList.size() > 0) {
			this.loadTask = new LoadPostsTask("load_more", topicId, page.nextPage, sortOrder);
			this.loadTask.execute();
		}
	}

	/**
	 * 获取话题的帖子列表任务
	 * 
	 */
	public class LoadPostsTask extends AsyncTask<Object, Integer, String> {
		public String loadType;
		public long topicId;
		public int page;
		public Exception error;
		public String sortOrder;

		public LoadPostsTask(String loadType, long tid, int pageIndex, String sortOrder) {
			this.loadType = loadType;
			this.topicId = tid;
			this.page = pageIndex;
			this.sortOrder = sortOrder;
		}

		@Override
		public String doInBackground(Object... params) {
			String rlt = null;
			// step 1: 获取列表数据
			try {
				// Pages hold 20 posts, so the offset is (page - 1) * 20. For example, page 3 asks
				// for 20 posts starting at 40. An exception is stored in error instead of thrown,
				// so onPostExecute can report it on the UI thread.
				rlt = TopicApi.getTopicPosts(getAppKey(), topicId, (page - 1) * 20, 20,
						sortOrder);
			} catch (Exception e) {
				error = e;
			}

			return rlt;
		}

		@Override
		public void onPreExecute() {
			if ("load_first".equals(loadType)) {
				getProgressBar().setVisibility(View.VISIBLE);
			} else if ("load_pull_refresh".equals(loadType)) {
				getProgressBar().setVisibility(View.GONE);
			} else if ("load_more".equals(loadType)) {
				getProgressBar().setVisibility(View.GONE);
				getFooterView().setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPostExecute(String rlt) {
			// The indicator shown in onPreExecute is undone before any error check, so a failed
			// load never leaves the spinner, footer or refresh header showing.
			if ("load_first".equals(loadType)) {
				getProgressBar().setVisibility(View.GONE);
			} else if ("load_more".equals(loadType)) {
				getListView().removeFooterView(getFooterView());
			} else if ("load_pull_refresh".equals(loadType)) {
				getListView().finishRefresh();
			}
			// 错误处理
			if (error != null) {
				showErrorToast(error.getMessage());
				getListView().setLoading(false);
				return;
			}
			if (TextUtils.isEmpty(rlt)) {
				getListView().setLoading(false);
				return;
			}

			// First and refresh loads start a fresh list. The null check below then creates it,
			// and also creates it for a load_more that runs before any list exists.
			if ("load_first".equals(loadType) || "load_pull_refresh".equals(loadType)) {
				postList = null;
			}
			if (getPostList() == null) {
				setPostList(new ArrayList<PostInfo>());
			}

			try {
				// The parsed topic replaces the field. When the response carries no id (0), the
				// activity's topicId is put back, and topicTitle is used if it is non-empty.
				setTopic(ResponseParser.parseTopic(rlt));
				if (getTopic().topicId == 0) {
					getTopic().topicId = getTopicId();
					if (!TextUtils.isEmpty(getTopicTitle())) {
						getTopic().title = getTopicTitle();
					}
				}
				ArrayList<PostInfo> newData = ResponseParser.parseTopicPostList(rlt);
				if (newData != null && newData.size() > 0) {
					getPostList().addAll(newData);

					// 设置FirstPost
					setFirstPost(getPostList().get(0));
				}
			} catch (Exception e) {
				showParseError(e.getMessage());
				getListView().setLoading(false);
				return;
			}

			// The paginator counts replyCount + 1 items and records the page just requested. When
			// hasNext is 0 the footer is removed and the adapter is switched to auto-load.
			// Otherwise the footer is added back, only if no footer is attached.
			setPage(new Paginator(getTopic().replyCount + 1, page));
			if (getPage().hasNext == 0) {
				getListView().removeFooterView(getFooterView());
				getAdapter().setAutoLoad(true);
				getListView().setLoading(true);
			} else {
				if (getListView().getFooterViewsCount() == 0) {
					getListView().addFooterView(getFooterView(), null, false);
					getListView().setLoading(false);
				}
			}

			// The group id and name kept from the intent overwrite whatever group fields the
			// parsed topic has.
			if (getTopic().group != null) {
				getTopic().group.groupId = getGroupId();
				getTopic().group.groupName = getGroupName();
			}

			getAdapter().setTopic(getTopic());
			getAdapter().setTopics(getPostList());
			getAdapter().notifyDataSetChanged();

			// Row selection, in priority order. After a reply: postList.size() + 1, just past the
			// last post. Then a requested level: (level % 20) + 1, e.g. level 45 gives row 6.
			// topicLevel is then cleared so later loads do not jump again. Otherwise non-load_more
			// loads go to row 1, the first post.
			if (isScrollToBottom()) {
				getListView().setSelection(getPostList().size() + 1);
				setScrollToBottom(false);
			} else {
				if (getTopicLevel() > 0) {
					getListView().setSelection((getTopicLevel() % 20) + 1);
					topicLevel = 0;
				} else {
					if (!"load_more".equals(loadType)) {
						getListView().setSelection(1);
					}
				}
			}
		}
	}

	private void showErrorToast(String msg) {
		showToast(msg);
	}

	private void showParseError(String msg) {
		showToast(msg);
	}

	/**
	 * 占位类任务
	 * 
	 */
	public class PlaceholderTask extends AsyncTask<Object, Integer, String> {
		protected String doInBackground(Object... params) {
			return null;
		}
	}

	/**
	 * 文件选择以后的回调结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 选取的图片文件
		case 1001:
			// Code 1001 is a picked image. The path is tried first as a file Uri and then through
			// the context. Anything whose media type is not "photo" is rejected, and the accepted
			// file is shown as a 200x200-sampled preview.
			if (data == null)
				return;
			Uri uri = data.getData();
			String fname = FileUtils.getPathFromFileUri(uri);
			if (TextUtils.isEmpty(fname)) {
				fname = FileUtils.getPathFromUri(context, uri);
			}
			String ext = FileUtils.getFileExtension(fname);
			String friendlyFileType = FileUtils.getMediaType(ext);
			// 选中的不是图片
			if (!"photo".equals(friendlyFileType)) {
				Toast.makeText(context, "请选择图片文件。", Toast.LENGTH_SHORT).show();
				return;
			}
			imagePath = fname;
			Bitmap b = BitmapUtils.decodeSampledBitmap(fname, 200, 200);
			imagePreview.setImageBitmap(b);
			imagePreview.setVisibility(View.VISIBLE);
			break;
		// 相机拍摄的
		case 1002:
			int REQUEST_WIDTH = 200;
			int REQUEST_HEIGHT = 200;
			// The capture result is read from cameraFile, so that field must be set before the
			// camera screen is started.
			imagePath = cameraFile.getAbsolutePath();
			Bitmap bitmap = BitmapUtils.decodeSampledBitmap(imagePath, REQUEST_WIDTH, REQUEST_HEIGHT);
			imagePreview.setImageBitmap(bitmap);
			imagePreview.setVisibility(View.VISIBLE);
			break;
		case 1005:
			if (resultCode == 1) {
				scrollToBottom = true;
				if (loadTask != null) {
					loadTask.cancel(true);
				}
				// A returned reply reloads as "load_first" at the last known page (page 1 if
				// nothing loaded yet). That replaces the list with that page, and scrollToBottom
				// then selects past its end.
				loadTask = new LoadPostsTask("load_first", topicId, page != null ? page.pageCount : 1, sortOrder);
				loadTask.execute();
			}
			break;
		case 1004:
			if (resultCode == RESULT_OK) {
				appKey = AppApplication.getUserToken();
				if (!TextUtils.isEmpty(appKey)) {

				}
			}
			break;
		case 1006:
			if (resultCode == 1) {
				// Result 1 is expected to carry the edited post under "data". index_edit is the
				// index that editPost sent out, and it picks the entry to replace before the row
				// at index + 1 is selected.
				Bundle extras = data.getExtras();
				PostInfo item = null;
				if (extras != null) {
					item = (PostInfo) extras.getSerializable("data");
				}
				if (item != null) {
					// 刷新回复
					int index = extras.getInt("index_edit");
					postList.set(index, item);
					adapter.setTopics(postList);
					adapter.notifyDataSetChanged();
					listView.setSelection(index + 1);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// A topic opened from a push returns to MainTabsActivity with FLAG_ACTIVITY_CLEAR_TOP
		// instead of only closing this screen.
		if ("push".equals(source)) {
			Intent i = new Intent(context, MainTabsActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.group_topic_post_list);
		context = this;

		appKey = AppApplication.getUserToken();
		if (!TextUtils.isEmpty(appKey)) {

		}

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		extras = this.getIntent().getExtras();
		if (extras != null) {
			// When extras exist, a "topic" entry is required, since its topicId is read right
			// away. topic_level defaults to 0 when absent.
			this.topic = (TopicInfo) extras.getSerializable("topic");
			this.topicLevel = extras.getInt("topic_level");
			this.topicId = topic.topicId;
			String category = topic.category;
			if (topic.group != null) {
				this.groupId = topic.group.groupId;
				this.groupName = topic.group.groupName;
			}
			// 话题来自于推送
			source = extras.getString("from");
			if ("push".equals(source)) {
				// For push-opened topics, the task_id extra is logged through OpenLogTask.
				String taskId = extras.getString("task_id");
				// 提交点击的日志
				new OpenLogTask(taskId).execute();
			}
		}

		initViews();
		bindClickListeners();

		// postList is still null here. The first onPostExecute gives the adapter the list through
		// setTopics.
		adapter = new PostListAdapter(context, postList, topic);
		adapter.setImageLoader(ImageLoader.getInstance());
		listView.setAdapter(adapter);

		ImageAdapter imageAdapter = new ImageAdapter(context);
		int pageNumber=1;
		// Converts the reply level into the page that contains it by rounding up to whole pages of
		// 20. A level of 41 gives page 3, 40 gives page 3, and anything below 20 gives page 1.
		if(topicLevel+1>20){
			pageNumber=(topicLevel+1)/20;
			if((topicLevel+1)%20!=0){
				pageNumber++;
			}
		}else{
			pageNumber=1;
		}
		// sortOrder is still null on this first load.
		this.loadTask = new LoadPostsTask("load_first", topicId, pageNumber, sortOrder);
		this.loadTask.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so cancelling these
		// tasks keeps their results from reaching this destroyed activity's views.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (placeholderTask != null) {
			placeholderTask.cancel(true);
		}
		if (auxTask != null) {
			auxTask.cancel(true);
		}
		if (auxTaskTwo != null) {
			auxTaskTwo.cancel(true);
		}
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			if ("push".equals(source)) {
				Intent i = new Intent(context, MainTabsActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Whenever the screen resumes, the soft keyboard is hidden, provided the window's decor
		// view already exists.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

	}

	private String getAppKey() {
		return appKey;
	}

	private long getTopicId() {
		return topicId;
	}

	private String getTopicTitle() {
		return topicTitle;
	}

	private Paginator getPage() {
		return page;
	}

	/**
	 * The setters return the value they store, so they can be used inside expressions.
	 */
	private Paginator setPage(Paginator page) {
		this.page = page;
		return page;
	}

	private int getGroupId() {
		return groupId;
	}

	private String getGroupName() {
		return groupName;
	}

	private boolean isScrollToBottom() {
		return scrollToBottom;
	}

	private boolean setScrollToBottom(boolean scrollToBottom) {
		this.scrollToBottom = scrollToBottom;
		return scrollToBottom;
	}

	private Context getActivityContext() {
		return this.context;
	}

	private int getTopicLevel() {
		return topicLevel;
	}

	private PostListAdapter getAdapter() {
		return adapter;
	}

	private PopupWindow getPopupWindow() {
		return popupWindow;
	}

	private PopupWindow setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
		return popupWindow;
	}

	private boolean setPopupShowing(boolean popupShowing) {
		this.popupShowing = popupShowing;
		return popupShowing;
	}

	private ProgressBar getProgressBar() {
		return progressBar;
	}

	private TopicInfo getTopic() {
		return topic;
	}

	private TopicInfo setTopic(TopicInfo topic) {
		this.topic = topic;
		return topic;
	}

	private PostInfo setFirstPost(PostInfo firstPost) {
		this.firstPost = firstPost;
		return firstPost;
	}

	private ArrayList<PostInfo> getPostList() {
		return postList;
	}

	private ArrayList<PostInfo> setPostList(ArrayList<PostInfo> postList) {
		this.postList = postList;
		return postList;
	}

	private PullToRefreshListView getListView() {
		return listView;
	}

	private LinearLayout getFooterView() {
		return footerView;
	}

}
