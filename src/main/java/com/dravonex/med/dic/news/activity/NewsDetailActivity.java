/*
 * Shows one news or case article: on creation it reads the article id, category and origin, builds
 * the header controls, and starts a background task that fetches the article as JSON. The task's
 * result fills the comment count and feeds loadContentHtml, which rewrites image tags and merges
 * the article into an HTML template from assets before loading it into a JavaScript-enabled
 * WebView. The header and footer controls share the loaded newsInfo: share, favorite and
 * post-comment do nothing until it is set. Posting a comment opens a bottom dialog whose submit
 * button runs a second background task. On success, that task bumps the local comment count.
 */
package com.dravonex.med.dic.news.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.DateUtils;
import app.util.LogHelper;
import app.util.PopupUtil;
import app.util.PrefsHolder;
import app.util.SystemUtil;
import app.model2.Comment;
import app.db.DatabaseHolder;
import app.db.UserDataStore;
import app.news.content.NewsArticle;
import app.comment.api.CommentApi;
import core.share.ShareBuilder;

import com.baidu.mobstat.StatService;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.MainTabsActivity;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends BaseActivity {

	public static final String TAG = NewsDetailActivity.class.getName();
	/**
	 * Null when DatabaseHolder.getInstance threw in onCreate; the favorite button then reports
	 * storage status instead of saving.
	 */
	public UserDataStore favoriteManager;
	
	public String userToken;
	public Context context;
	public Long contentId;
	public String category;// 类别
	public String from;
	public NewsArticle newsInfo;
	
	public ImageView backView;// 返回键
	public ImageView collectView;// 收藏按钮
	public ImageView shareView;// 分享按钮
	public TextView commentView;// 发表评论
	public ImageButton commentButton;// 评论列表
	public TextView commentCountView;// 评论数量
	public LinearLayout noNetLayout;
	public WebView contentWebView;
	
	public PopupWindow popupWindow;
	public LoadDetailTask loadTask;
	public SubmitCommentTask submitTask;
	
	public Dialog commentDialog;
	public TextView submitView;
	public EditText commentEdit;
	public InputMethodManager inputMethodManager;
	/**
	 * Read once in onCreate; only the value 1 makes loadContentHtml keep images, and every other
	 * value turns them into text markers.
	 */
	public int networkType = 0;
	
	/**
	 * Bound to the main thread because it is created with the activity; used to re-enable the
	 * submit button after a delay.
	 */
	public Handler handler = new Handler();

	/**
	 * 设置监听事件
	 */
	public final void setListeners() {
		// 网络连接异常
		noNetLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-read so that a login completed since the last attempt is sent with the
				// retried request.
				userToken = PrefsHolder.userConfigPrefs.getString("user_token", "");
				// 取消详情加载任务
				if (loadTask != null) {
					// Cancelling the previous task stops its result from also reaching the views
					// once the new task finishes.
					loadTask.cancel(true);
				}
				loadTask = new LoadDetailTask();
				loadTask.execute();
			}
		});

		// 发表评论
		commentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing, commenting and favoriting all need the fetched article, so each returns
				// silently until LoadDetailTask has set newsInfo.
				if (newsInfo == null) {
					return;
				}
				userToken = PrefsHolder.userConfigPrefs.getString("user_token", "");
				if (TextUtils.isEmpty(userToken)) {
					showToast("登录才能发表评论");
					// A logged-out user gets a toast and a login request instead of the dialog.
					baseLogin("",-1);
					return;
				}
				showCommentDialog();
			}
		});

		// 返回按钮
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opened from a notification, this screen has no main screen beneath it, so the
				// main tabs are started with CLEAR_TOP before finishing. onBackPressed repeats the
				// same steps.
				if("push".equals(from)){
					Intent intent = new Intent(context, MainTabsActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				finish();
			}
		});
		
		// 分享
		shareView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (newsInfo == null) {
					return;
				}
				String url = null;
				// Only the categories "news" and "classical" map to a public page; for any other
				// category url stays null.
				if("news".equals(category)){
					url = "http://news.portal.example/all/info-progress/show-" + contentId + ".html";
				}else if("classical".equals(category)){
					url = "http://case.portal.example/all/case-article/show-" + contentId + ".html";
				}
				ShareBuilder builder  = new ShareBuilder();
				builder.disableSsoWhenAuthorize();
 		 		builder.setTitle(newsInfo.title); 
 		 		builder.setTitleUrl(url);
 		 		// The share text is the description, or the title when there is no description,
 		 		// followed by "~" and the page URL.
 		 		if(TextUtils.isEmpty(newsInfo.description)){
 		 			builder.setText(newsInfo.title+"~"+url);
 		 		}else{
 		 			builder.setText(newsInfo.description+"~"+url);
 		 		}
 		 		builder.setImageUrl(newsInfo.thumb);
 		 		builder.setUrl(url);
 		 		builder.setComment(newsInfo.title);
 		 		builder.setSite(getString(R.string.app_name));
 		 		builder.setSiteUrl("http://www.portal.example");
 		 		builder.show(context);  
			}
		});

		// 点击查看评论列表
		commentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewsDetailActivity.this,
						CommentListActivity.class);
				intent.putExtra("content_id", contentId);
				startActivity(intent);
			}
		});

		// 收藏
		collectView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (newsInfo == null) {
					return;
				}

				// Without a database handle the toast shows the SD card status text from
				// SystemUtil.
				if (favoriteManager == null) {
					showToast(SystemUtil.getSdCardStatus());
					return;
				}

				// Acts as a toggle: a positive row id means the article was newly stored. Any
				// other result is taken to mean it already exists, so it is removed and the icon
				// switches back to the unselected state.
				long result = favoriteManager.saveNewsCollect(newsInfo);
				if (result > 0) {
					showToast("收藏成功");
					collectView.setImageResource(R.drawable.collection_s);
				} else {
					favoriteManager.removeNewsCollect(newsInfo.contentId);
					showToast("收藏已取消");
					collectView.setImageResource(R.drawable.collection_p);
				}

			}
		});
	}
	
	/**
	 * 初始化控件
	 */
	public final void initViews() {
		setHeaderTitle(getResources().getString(R.string.dic_title_information_detail));// 头部的标题内容设置
		
		backView = (ImageView) findViewById(R.id.app_header_left);
		collectView = (ImageView) findViewById(R.id.app_header_right);
		contentWebView = (WebView) findViewById(R.id.news_content_wv);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		// JavaScript in the page reaches JsBridge under the name "newslistener"; the template's
		// openImage handler relies on this.
		contentWebView.addJavascriptInterface(new JsBridge(this), "newslistener");
		
		commentButton = (ImageButton) findViewById(R.id.btn_comment);
		commentCountView = (TextView) findViewById(R.id.tv_comment_count);
		commentView = (TextView) findViewById(R.id.tv_comment);
		shareView = (ImageView) findViewById(R.id.iv_share);
		noNetLayout = (LinearLayout) findViewById(R.id.layout_no_net);
		// The initial icon comes from the database, so it needs contentId and favoriteManager to
		// be set before initViews runs, which onCreate does.
		if (favoriteManager != null && favoriteManager.isNewsCollected(contentId)) {
			collectView.setImageResource(R.drawable.collection_s);
		} else {
			collectView.setImageResource(R.drawable.collection_p);
		}
	}

	/**
	 * 加载文章正文HTML
	 * 
	 * @param item
	 */
	public final void loadContentHtml(NewsArticle item) {
		InputStreamReader isr = null;
		BufferedReader reader = null;
		
		//匹配<img>标签内的内容
		String content = item.content;
		if(!TextUtils.isEmpty(content)){
			content = content.replaceAll(" target=\"_blank\" title=\"\"", "");
			// Only self-closing tags ending in "/>" match; a tag like <img src="a.png"> is left
			// unchanged.
			Pattern pattern = Pattern.compile("<img ([^>]+)/>");
			Matcher matcher = pattern.matcher(content);
			boolean result = matcher.find();
			StringBuffer buff = new StringBuffer();
		    // appendReplacement copies the text between matches into buff, and appendTail adds
		    // what follows the last match, so the non-image markup survives intact.
		    while (result) {
		    	//网络类型不为1时不加载图片
		    	if(networkType != 1){
		    		//将<img>替换成[图]
			    	matcher.appendReplacement(buff, "[图]");
		    	}else{
		    		// Strips title attributes from the tag body and re-emits the tag with resize
		    		// and click handlers. Example: group(1) src="a.png" title="t" becomes
		    		// src="a.png" followed by the onload and onclick attributes.
		    		String str = matcher.group(1).replaceAll("title=\"(.*?)\"", "");
					matcher.appendReplacement(buff, "<img "+str+" onload='resizeImage(this);' onclick='openImage(this.src)' />");  
		    	}
				result = matcher.find();  
			}
		    matcher.appendTail(buff);
			item.content = buff.toString();
		}
		
		try {
			isr = new InputStreamReader(getResources().getAssets().open("news/refd_news_content.html"));
			reader = new BufferedReader(isr);
			String readString;
			StringBuffer html = new StringBuffer();
			// The template is read line by line and each placeholder is replaced on the line where
			// it appears; the title and content checks are exclusive within one line.
			while ((readString = reader.readLine()) != null) {
				String temp = readString;
				if (temp.indexOf("${NewsTitle}") > 0) {
					temp = temp.replace("${NewsTitle}", item.title);
				} else if (temp.indexOf("${NewsContent}") > 0) {
					temp = temp.replace("${NewsContent}", item.content);
				}

				if (temp.indexOf("${copyfrom}") > 0) {
					temp = temp.replace("${copyfrom}", item.copyFrom);
				}
				if (temp.indexOf("${date}") > 0) {
					// inputTime is a Unix timestamp formatted as a plain date such as 2020-01-31.
					temp = temp.replace("${date}", DateUtils.formatUnix(item.inputTime,
							"yyyy-MM-dd"));
				}

				html.append(temp);
				// The WebView is reloaded with the HTML accumulated so far after each line, so the
				// load after the last line holds the full page.
				contentWebView.loadDataWithBaseURL(null, html.toString(),
						"text/html", "utf-8", null);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			try {
				if(isr !=null){
					isr.close();
				}
				if(reader !=null){
					reader.close();
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			} 
		}
	}

	/**
	 * 显示评论对话框
	 */
	public void showCommentDialog() {
		// A new dialog and view set are built on each call, so submitView and commentEdit always
		// point at the most recently opened dialog.
		commentDialog = new Dialog(context, R.style.dialog_translucent);
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.root);
		View commentView = LayoutInflater.from(context).inflate(R.layout.new_detail_pop_comment, mainLayout, false);
		TextView cancelView = (TextView) commentView.findViewById(R.id.tv_cancel);
		submitView = (TextView) commentView.findViewById(R.id.tv_reply);
		commentEdit = (EditText) commentView.findViewById(R.id.et_comment);
		cancelView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hideKeyboard(inputMethodManager);
				commentDialog.dismiss();
			}
		});

		submitView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = commentEdit.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					return;
				}
				hideKeyboard(inputMethodManager);
				Comment comment = new Comment();
				comment.content = content;
				submitComment(comment);
			}
		});

		commentDialog.setContentView(commentView);
		commentDialog.setCanceledOnTouchOutside(true);
		commentDialog.setOnShowListener(new DialogInterface.OnShowListener(){
			@Override
			public void onShow(DialogInterface dialog) {
				//显示软件键盘
				inputMethodManager.showSoftInput(commentEdit, 0);
			}
		});

		Window window = commentDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Full width and bottom gravity make the dialog sit along the bottom edge like an input
		// bar.
		lp.width = LayoutParams.FILL_PARENT;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
		commentDialog.show();
	}

	/**
	 * JavaScript交互类
	 */
	public class JsBridge {
		
		public JsBridge(Context context){
			// Sets the activity's shared context field, which onCreate has already assigned to the
			// same activity.
			NewsDetailActivity.this.context = context;
		}
		
		@JavascriptInterface
		public void openImage(String url) {
			// 暂不处理图片点击
		}

	}
	
	/**
	 * 加载详情任务
	 * 
	 */
	public class LoadDetailTask extends AsyncTask<Object, Integer, String> {
		
		/**
		 * Decided on the UI thread in onPreExecute and read by doInBackground, so no network check
		 * runs on the worker thread.
		 */
		public boolean connected = false;
		public Exception loadError;
		
		@Override
        public void onPreExecute() {
			 boolean connected = false;
	        // A network type of 0 means no connection; in that case the request is skipped and the
	        // no-network layout is shown afterwards.
	        if (SystemUtil.getNetworkType(context) != 0) {
	        	connected = true;
	        }
	        this.connected = connected;
	        if (connected) {
	        	noNetLayout.setVisibility(View.GONE);// 隐藏 无网络布局
	    		showBusyProgress();
	        }
        }
		
		@Override
		public String doInBackground(Object... params) {
			String responseText = null;
			try {
				if(connected){
					responseText = CommentApi.getDetail(userToken, category, contentId);
				}
			} catch (Exception e) {
				this.loadError = e;
			}

			// An empty reply from a successful call is turned into a "server busy" error so
			// onPostExecute reports it instead of failing silently.
			if (connected && loadError == null
					&& TextUtils.isEmpty(responseText)) {
				this.loadError = new Exception("服务器繁忙，请稍后再试");
			}
			return responseText;
		}

		/**
		 * 加载成功
		 */
		@Override
		@SuppressLint("SetJavaScriptEnabled") // 忽略JS警告
		public void onPostExecute(String responseText) {
			// Called on every path, although the progress indicator is only shown when connected.
			dismissBusyProgress();
			if(!connected){
				noNetLayout.setVisibility(View.VISIBLE);// 显示 无网络布局
				return;
			}
			
			// 处理服务器返回错误异常
			if (loadError != null) {
				showToast(loadError.getMessage());
				return;
			}

			if (TextUtils.isEmpty(responseText)) {
				return;
			}

			try {
				JSONObject obj = new JSONObject(responseText);

				// 服务器返回的错误信息
				String errMsg = obj.optString("err_msg");
				// An "err_msg" field in the reply wins over any data and is shown as a toast.
				if (!TextUtils.isEmpty(errMsg)) {
					showToast(errMsg);
					return;
				}

				// The article comes from the "data" object; a missing key throws JSONException and
				// leads to the busy-server toast.
				newsInfo = new NewsArticle(obj.getJSONObject("data"));
				if (newsInfo == null) {
					return;
				}
				commentCountView.setText(String.valueOf(newsInfo.commentCount));
				loadContentHtml(newsInfo);

			} catch (JSONException e) {
				e.printStackTrace();
				showToast("服务器繁忙，请稍后再试");
			}
		}
	}

	/**
	 * 提交评论
	 * 
	 * @param comment
	 *            评论对象
	 */
	public final void submitComment(Comment comment) {
		if (submitTask != null) {
			submitTask.cancel(true);
		}
		submitTask = new SubmitCommentTask();
		// params[0] carries the comment; the trailing null is not read by doInBackground.
		submitTask.execute(comment, null);
	}

	/**
	 * 提交评论任务
	 * 
	 */
	public class SubmitCommentTask extends AsyncTask<Object, Integer, String> {
		public boolean connected = false;
		public Exception submitError;

		@Override
        public void onPreExecute() {
			 boolean connected = false;
	        if (SystemUtil.getNetworkType(context) != 0) {
	        	connected = true;
	        }
	        this.connected = connected;
	        if (connected) {
	        	//提交过程中控制不能提交
	        	submitView.setEnabled(false);
	        }
		}
		
		@Override
		public String doInBackground(Object... params) {
			String message = null;
			try {
				if(connected){
					// Sends the token read most recently into userToken together with the article
					// id and the trimmed text.
					Comment comment = (Comment) params[0];
					message = CommentApi.addComment(userToken, contentId,
							comment.content);
				}
			} catch (Exception e) {
				this.submitError = e;
			}
			return message;
		}

		/**
		 * 执行提交评论之后的动作
		 */
		@Override
		public void onPostExecute(String responseText) {
			if(!connected){
				showToast("网络连接不可用，请稍后再试");
				submitView.setEnabled(true);
				return;
			}
			if (submitError != null) {
				submitView.setEnabled(true);
				showToast(submitError.getMessage()); // 显示评论错误消息
				return;
			}

			try {
				// The reply must be JSON with a "success" field equal to "true"; a null or
				// malformed reply goes to the catch block, which re-enables the button.
				JSONObject obj = new JSONObject(responseText);
				String success = obj.optString("success");
				if (!"true".equals(success)) {
					// The server's "msg" is shown when present, otherwise a generic failure text.
					showToast(obj.optString("msg", "评论提交失败"));
					submitView.setEnabled(true);
					return;
				} else {
					commentDialog.dismiss();
					//延时15s,恢复发表按钮的可点击状态
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							//提交完成，恢复可点击
							submitView.setEnabled(true);
						}
					}, 15000);
					showToast("提交成功");
					// The count is updated locally rather than refetched, e.g. 4 becomes 5 right
					// after posting.
					newsInfo.commentCount = newsInfo.commentCount + 1;
					commentCountView.setText(String.valueOf(newsInfo.commentCount));
				}
			} catch (Exception e) {
				submitView.setEnabled(true);
				showToast(e.getMessage());
			}

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		context = NewsDetailActivity.this;
		StatService.onEvent(this, "NewsDetailActivity", "pass", 1);// 百度统计
		Bundle bundle = null;
		// Saved state takes priority over the launching intent, so a recreated activity keeps the
		// article it was showing.
		if (savedInstanceState != null) {
			bundle = savedInstanceState;
			contentId = bundle.getLong("content_id");
			category = bundle.getString("cat");
			from = bundle.getString("from");
		} else {
			bundle = getIntent().getExtras();
			if (bundle != null) {
				contentId = bundle.getLong("content_id");
				from = bundle.getString("from");
			}
			// The category is read from the intent even when there are no extras, in which case it
			// is null.
			category = getIntent().getStringExtra("cat");
		}
		
		userToken = PrefsHolder.userConfigPrefs.getString("user_token", "");
		networkType = SystemUtil.getNetworkType(context);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		//初始化数据库连接操作
		try {
			favoriteManager = DatabaseHolder
					.getInstance(getApplicationContext());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		initViews();
		setListeners();

		// contentId stays null only when the intent carries no extras; a bundle without the key
		// yields 0 and still starts a load.
		if (contentId != null) {// 加载文章详情
			loadTask = new LoadDetailTask();
			loadTask.execute();
		}
	}

	/**
	 * 在回收资源的时候取消所有的AssyncTask任务和对话框
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (submitTask != null) {
			// cancel(true) makes AsyncTask skip onPostExecute, so neither task's callback runs
			// against views after destruction.
			submitTask.cancel(true);
			submitTask = null;
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		if (commentDialog != null) {
			commentDialog.dismiss();
			commentDialog = null;
		}
	}

	/**
	 * 当程序跳转到其它界面或其他情况，需要操作pause状态
	 */
	@Override
	public void onPause() {
		// Dismissing the guide popup here keeps it from staying attached while the activity is not
		// in front.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 做下用户手机按返回键的处理逻辑
	 */
	@Override
	public void onBackPressed() {
		if("push".equals(from)){
			Intent intent = new Intent(context, MainTabsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * 保存页面信息
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogHelper.log("onSaveInstanceState", "invoke");
		// contentId is written unboxed, so it must be set before the state is saved.
		outState.putLong("content_id", contentId);
		outState.putString("cat", category);
		outState.putString("from", from);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Window focus is the first point at which the header view has a position on screen for
		// the popup to anchor to.
		if (hasFocus) {
			// 从本地读取需要显示新手指引的标识（是否已经看过）
			boolean newUserStep = SystemUtil
					.getSharedPreferences(NewsDetailActivity.this).getBoolean(
							"dic_new_tip_flag", false);
			// The guide is shown once: the flag is stored as true right after the popup appears,
			// so later focus changes skip it.
			if (!newUserStep) { 
				popupWindow = PopupUtil.showPopup(this,findViewById(R.id.dic_header), R.drawable.dic_news_tip);
				SharedPreferences.Editor editor = SystemUtil.getPreferencesEditor(this);
				editor.putBoolean("dic_new_tip_flag", true); 
				editor.commit();
			}
		}
		
	}
	
}
