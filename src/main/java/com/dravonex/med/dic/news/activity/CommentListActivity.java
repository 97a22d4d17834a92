/*
 * Shows the comments on one news item in a pull-to-refresh list and lets the user post a new
 * comment from a bottom dialog. LoadCommentsTask fetches pages of twenty comments by offset.
 * Between runs the activity keeps shared state: the accumulated comments list, the page counter
 * and a single current loadTask, which each new load cancels and replaces. SubmitCommentTask posts
 * the dialog text and, on success, restarts a first load so the new comment appears. Login state
 * is read from PrefsHolder.userConfigPrefs into token and userId, and is read again when the login
 * screen returns with request code 12.
 */
package com.dravonex.med.dic.news.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.comment.adapter.CommentListAdapter;
import app.comment.api.CommentApi;
import app.model2.Comment;
import app.util.SystemUtil;
import app.util.PrefsHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.dravonex.common.widget.listview.PullToRefreshListView;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 显示某条新闻的所有评论
 */
public class CommentListActivity extends BaseActivity {
	// 评论列表
	ArrayList<Comment> comments = null;
	// 每页个数
	private final static int FEEDBACK_SIZE = 20;
	/**
	 * Count of pages appended since the last reset, so the next request starts at page *
	 * FEEDBACK_SIZE; for example, after two full pages the offset is 40.
	 */
	private int page = 0;

	// Header

	private ImageView backButton;
	private TextView commentButton;

	// Body

	private ProgressBar progressBar;
	private PullToRefreshListView listView;
	private CommentListAdapter adapter;
	private LinearLayout footerView;
	private LinearLayout loadingLayout;
	private TextView loadMoreText;

	// Other

	private Context context;
	/**
	 * Stays 0 when the intent has no extras; Bundle.getLong also gives 0 for a missing key.
	 */
	private long contentId = 0;
	private String token;
	private String userId;
	private LoadCommentsTask loadTask;
	private SubmitCommentTask submitTask;
	/**
	 * Used only to re-enable the reply button some time after a successful post.
	 */
	private Handler delayHandler = new Handler();

	Dialog commentDialog;
	private EditText commentInput;
	private TextView dialogTitle;
	private TextView replyButton;
	InputMethodManager inputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_comment_list);
		context = this;
		// The background tasks and onActivityResult read these again, so these values are only a
		// starting point.
		token = PrefsHolder.userConfigPrefs.getString("user_token", "");
		userId = PrefsHolder.userConfigPrefs.getString("user_id", "");
		// 获取传过来的参数
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			contentId = extras.getLong("content_id");
		}
		initViews();
		bindListeners();
		// The dialog must exist before the adapter is built, because the adapter receives its
		// dialog, input and title views. The listeners set up here read inputMethodManager only
		// when clicked, so assigning it on the next line is early enough.
		initCommentDialog();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// comments is still null here; each finished load hands the adapter its list through
		// setComments.
		adapter = new CommentListAdapter(context, inputMethodManager,
				commentDialog, commentInput, dialogTitle, comments, loginHandler);
		adapter.setImageLoader(ImageLoader.getInstance());
		// The id is parsed as a long and passed on only when it is positive, so a stored "0"
		// leaves the adapter without a current user.
		if (!TextUtils.isEmpty(userId) && Long.parseLong(userId) > 0) {
			adapter.setCurrentUserId(Long.parseLong(userId));
		}
		listView.setAdapter(adapter);
		loadTask = new LoadCommentsTask("load_first", contentId);
		loadTask.execute();
	}

	// 绑定事件
	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This check treats only a missing key as logged out and uses the preference
				// directly, while the dialog's reply button checks the cached token field with
				// isEmpty.
				String token = PrefsHolder.userConfigPrefs.getString(
						"user_token", null);
				if (token == null) {
					showToast("登录才能发表评论");

					// 跳到登陆界面
					baseLogin("", -1);
				} else {
					dialogTitle.setText("评论");
					if (commentInput != null) {
						commentInput.setText("");
					}
					commentDialog.show();
				}
			}
		});

		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (loadTask != null) {
					loadTask.cancel(true);
				}
				loadTask = new LoadCommentsTask("load_pull_refresh", contentId);
				loadTask.execute();
			}
		});
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored while any load is pending or running, so one tap cannot queue
				// a second page at the same offset.
				if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
					return;
				}
				if (loadTask != null) {
					loadTask.cancel(true);
				}
				loadTask = new LoadCommentsTask("load_more", contentId);
				loadTask.execute();
			}
		});
	}

	private void initCommentDialog() {
		commentDialog = new Dialog(context, R.style.dialog_translucent);
		LayoutInflater inflater = LayoutInflater.from(context);
		View popView = inflater.inflate(R.layout.new_detail_pop_comment, null,
				false);
		// The cancel view is local because only its click listener needs it.
		TextView cancel = (TextView) popView.findViewById(R.id.tv_cancel);
		dialogTitle = (TextView) popView.findViewById(R.id.tv_title);
		replyButton = (TextView) popView.findViewById(R.id.tv_reply);

		commentInput = (EditText) popView.findViewById(R.id.et_comment);
		dialogTitle.setText("评论");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(inputMethodManager);
				commentDialog.dismiss();
			}
		});
		replyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the token field, which onCreate, each load task and onActivityResult
				// refresh.
				if (TextUtils.isEmpty(token)) {
					showToast("登录才能发表评论");
					// 跳到登陆界面
					baseLogin("", -1);
					return;
				}
				String content = commentInput.getText().toString().trim();
				// Blank or whitespace-only input is ignored without feedback, and the dialog stays
				// open.
				if (!TextUtils.isEmpty(content)) {
					hideKeyboard(inputMethodManager);
					Comment feedback = new Comment();
					feedback.content = content;
					submitComment(feedback);
				}
			}
		});
		commentDialog.setContentView(popView);
		commentDialog.setCanceledOnTouchOutside(true);
		// The keyboard is requested on show so the user can type at once.
		commentDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				inputMethodManager.showSoftInput(commentInput, 0);
			}
		});

		Window window = commentDialog.getWindow();
		if (window != null) {
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.width = WindowManager.LayoutParams.MATCH_PARENT;
			// Full width and bottom gravity make the dialog sit like an input bar along the bottom
			// edge.
			wl.gravity = Gravity.BOTTOM;
			window.setAttributes(wl);
		}
	}

	/** 初始化UI */
	private void initViews() {
		setHeaderTitle("评论");
		backButton = (ImageView) findViewById(R.id.app_header_left);
		backButton.setVisibility(View.VISIBLE);
		(findViewById(R.id.app_header_right)).setVisibility(View.INVISIBLE);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		commentButton = (TextView) findViewById(R.id.tv_comment);

		listView = (PullToRefreshListView) findViewById(R.id.lv_data_list);

		// The footer is inflated but not attached; onPostExecute adds it only after a full page
		// arrives.
		footerView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.list_footer, null);
		loadingLayout = (LinearLayout) footerView
				.findViewById(R.id.layout_loading_more);
		loadMoreText = (TextView) footerView.findViewById(R.id.tv_load_more);

	}

	// =========================================================================
	// 网络请求
	// =========================================================================

	/**
	 * 加载评论列表
	 * 
	 */
	private class LoadCommentsTask extends AsyncTask<Object, Integer, String> {
		// 记录类型：首次加载、加载更多或下拉刷新
		private String loadType;
		private long contentId;
		Exception error;

		public LoadCommentsTask(String loadType, long contentId) {
			this.loadType = loadType;
			this.contentId = contentId;
		}

		@Override
		protected String doInBackground(Object... arg0) {
			String json = null;
			// Writes the outer token field from the worker thread, so the reply button sees the
			// latest stored value.
			token = PrefsHolder.userConfigPrefs.getString("user_token", "");
			try {
				// page is read when the request runs, not when the task is made, so onPreExecute's
				// reset to 0 applies to first loads and refreshes.
				json = CommentApi.getComments(token, contentId, page
						* FEEDBACK_SIZE, FEEDBACK_SIZE);
			} catch (Exception e) {
				error = e;
			}
			return json;
		}

		@Override
		protected void onPreExecute() {
			// The first load and pull refresh clear the list and reset the page. Load more keeps
			// both, so it requests the next offset and appends.
			if ("load_first".equals(loadType)) {
				progressBar.setVisibility(View.VISIBLE);
				comments = null;
				page = 0;
			} else if ("load_pull_refresh".equals(loadType)) {
				progressBar.setVisibility(View.GONE);
				comments = null;
				page = 0;
			} else if ("load_more".equals(loadType)) {
				loadMoreText.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Loading indicators are restored before the error checks, so they clear even when the
			// request fails.
			if ("load_first".equals(loadType)) {
				progressBar.setVisibility(View.GONE);
			} else if ("load_more".equals(loadType)) {
				loadingLayout.setVisibility(View.GONE);
				loadMoreText.setVisibility(View.VISIBLE);
				listView.setSelectionfoot();
			} else if ("load_pull_refresh".equals(loadType)) {
				listView.finishRefresh();
			}
			// On a network or parse error the adapter is not updated and page stays as it was, so
			// the same offset is retried on the next load.
			if (error != null) {
				showToast(error.getMessage());
				return;
			}
			ArrayList<Comment> requestResult;
			if (TextUtils.isEmpty(result)) {
				return;
			}
			try {
				requestResult = parseCommentList(result);
			} catch (Exception e) {
				showToast(e.getMessage());
				return;
			}
			if (requestResult != null) {
				if (requestResult.size() > 0) {
					// A short page means the server has no more. For example, with 35 comments the
					// first load gets 20 and adds the footer; load more asks for offset 20, gets
					// 15 and removes it.
					if (requestResult.size() < FEEDBACK_SIZE) {
						listView.removeFooterView(footerView);
					} else {
						if (listView.getFooterViewsCount() == 0) {
							listView.addFooterView(footerView);
						}
					}

					if (comments == null) {
						comments = new ArrayList<Comment>();
					}
					comments.addAll(requestResult);
					// page advances only when rows arrive, so an empty reply does not skip an
					// offset.
					page += 1;
				} else {
					listView.removeFooterView(footerView);
				}
			} else {
				listView.removeFooterView(footerView);
			}
			// The adapter can receive null here, when a reset list gets no rows back.
			adapter.setComments(comments);
			adapter.notifyDataSetChanged();
		}
	}

	private ArrayList<Comment> parseCommentList(String json) throws Exception {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		JSONObject root = new JSONObject(json);
		// A non-empty err_msg is thrown so the caller shows the server's text as a toast.
		String errMsg = root.optString("err_msg");
		if (!TextUtils.isEmpty(errMsg)) {
			throw new Exception(errMsg);
		}
		JSONArray dataListJson = root.optJSONArray("data_list");
		if (dataListJson != null && dataListJson.length() != 0) {
			ArrayList<Comment> dataList = new ArrayList<Comment>();
			for (int i = 0; i < dataListJson.length(); i++) {
				Comment item = new Comment(dataListJson.getJSONObject(i));
				dataList.add(item);
			}
			return dataList;
		} else {
			// Both a missing and an empty data_list give null, and the caller handles either by
			// removing the footer.
			return null;
		}
	}

	// 评论提交
	void submitComment(Comment feedback) {
		// Only one submission is kept; a new tap cancels the one before it.
		if (submitTask != null) {
			submitTask.cancel(true);
		}
		submitTask = new SubmitCommentTask();
		// doInBackground reads only params[0]; the second argument is unused.
		submitTask.execute(feedback, null);
	}

	/** 提交评论 */
	private class SubmitCommentTask extends AsyncTask<Object, Integer, String> {
		Exception error;
		/**
		 * Despite its name, this flag holds whether onPreExecute found a network connection.
		 */
		private boolean loggedIn = false;

		@Override
		protected String doInBackground(Object... params) {
			String result = null;
			try {
				if (loggedIn) {
					token = PrefsHolder.userConfigPrefs.getString("user_token",
							"");
					// With an empty token no request is made and result stays null, which
					// onPostExecute treats as a need to log in.
					if (!TextUtils.isEmpty(token)) {
						result = CommentApi.addComment(token, contentId,
								((Comment) params[0]).content);
					}
				}
			} catch (Exception e) {
				error = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			// 0 表示没有可用网络
			if (SystemUtil.getNetworkType(context) == 0) {
				loggedIn = false;
			} else {
				loggedIn = true;
				// The button is disabled only when a request will really be sent, so the
				// no-network path has nothing to undo.
				replyButton.setEnabled(false);
			}
		}

		@Override
		protected void onPostExecute(String requestResult) {
			if (!loggedIn) {
				replyButton.setEnabled(true);
				showToast("网络连接不可用，请稍后再试");
			} else {
				if (error != null) {
					replyButton.setEnabled(true);
					showToast(error.getMessage());
				} else if (requestResult == null) {
					replyButton.setEnabled(true);
					showToast("请您先登录再进行评论");
					// 跳到登陆界面
					baseLogin("", -1);
				} else {
					try {
						JSONObject json = new JSONObject(requestResult);
						// optString gives "false" for both a boolean false and the string "false";
						// any other value counts as success.
						if ("false".equals(json.optString("success"))) {
							replyButton.setEnabled(true);
							showToast(json.optString("msg", "评论提交失败"));
						} else {
							delayHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// 防止多次连击
									replyButton.setEnabled(true);
								}
							}, 15000);
							commentDialog.dismiss();
							showToast("提交成功");
							commentInput.setText(null);
							commentInput.clearFocus();
							// 刷新评论数据
							if (loadTask != null) {
								loadTask.cancel(true);
							}
							// Resetting here as well as in onPreExecute means the list is empty
							// while the new first load runs.
							page = 0;
							comments = null;
							loadTask = new LoadCommentsTask("load_first",
									contentId);
							loadTask.execute();
						}
					} catch (Exception e) {
						replyButton.setEnabled(true);
						showToast(e.getMessage());
					}
				}
			}
		}

	}

	Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The adapter sends what == 0 when a logged-out user acts on a comment; request code
			// 12 routes the login result back to onActivityResult.
			if (msg.what == 0) {
				showToast("登录才能发表评论");
				// 跳到登陆界面
				baseLogin("", 12);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Code 12 only refreshes the cached login state and does not reload the list.
			if (requestCode == 12) {
				token = PrefsHolder.userConfigPrefs.getString("user_token", "");
				userId = PrefsHolder.userConfigPrefs.getString("user_id", "");
				if (!TextUtils.isEmpty(userId) && Long.parseLong(userId) > 0) {
					adapter.setCurrentUserId(Long.parseLong(userId));
				}
			} else {
				// Any other successful result with extras reloads the comments from the first
				// page.
				if (data == null) {
					return;
				}
				Bundle bundle = data.getExtras();
				if (bundle == null) {
					return;
				}
				if (loadTask != null) {
					loadTask.cancel(true);
				}
				loadTask = new LoadCommentsTask("load_first", contentId);
				loadTask.execute();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so finished requests do not touch views
			// after the activity is gone.
			loadTask.cancel(true);
			loadTask = null;
		}
		if (submitTask != null) {
			submitTask.cancel(true);
			submitTask = null;
		}
		if (commentDialog != null) {
			commentDialog.dismiss();
			commentDialog = null;
		}
	}

}
