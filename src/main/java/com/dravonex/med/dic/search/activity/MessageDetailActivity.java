/*
 * Shows one message in a WebView and handles everything the page can trigger. onCreate reads a
 * MessageInfo from the intent extras and starts LoadInfoTask. That task may ask the user to accept
 * a statement, and then LoadContentTask fetches the full detail, fills the
 * "mr/message_content.html" asset template and loads it into contentWebView. Once the page
 * finishes loading, further AsyncTasks fetch visit-choice info and the previous/next,
 * recommended-visit and hot lists, and push the results into the page through "javascript:" URLs.
 * The page in turn calls back through JsBridge, registered as "newslistener". Tasks, dialogs and
 * bridge callbacks share activity fields such as message, popupShown, playState, playRecordId and
 * fullscreen, and onDestroy cancels the stored tasks and dismisses the dialogs.
 */
package com.dravonex.med.dic.search.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.FontSizeUtils;
import app.util.SystemUtil;
import app.util.PrefsHolder;
import app.dorvebex.api.MessageApi;
import app.word.message.DialogFactory;
import app.word.message.MessageParser;
import app.news.emr.CreditInfo;
import app.news.emr.EmrDetail;
import app.news.emr.MessageInfo;
import app.news.emr.Span;
import com.nostra13.universalimageloader.core.ImageLoader;
import core.share.ShareBuilder;

import com.dravonex.common.widget.CircleImageView;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.ViewImageActivity;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯消息详情
 */
public class MessageDetailActivity extends BaseActivity {

	/**
	 * Log tag used by every Log.e call in this activity and its inner tasks.
	 */
	public final static String TAG = MessageDetailActivity.class.getName();

	/**
	 * Starts as an empty MessageInfo. onCreate replaces it with the intent's "data" extra, and
	 * LoadContentTask.onPostExecute replaces it again with the parsed server detail, so code that
	 * runs after loading sees the server version.
	 */
	public MessageInfo message = new MessageInfo();
	/**
	 * Each task field holds the last started task of its kind, so onDestroy can cancel it. Several
	 * callers also cancel the previous instance before starting a new one.
	 */
	public LoadContentTask contentTask;
	public WatchTimeTask watchTimeTask;
	public PlayRecordTask playRecordTask;
	public LoadInfoTask loadInfoTask;
	public StatementTask statementTask;
	public VisitInfoTask visitChooseInfoTask;
	public VisitCommitTask visitChooseTask;
	public SupportTask supportTask;
	public DebateVoteTask debateVoteTask;
	public SubmitMobileTask submitMobileTask;
	/**
	 * These three fields hold the same task class and differ only by the type string passed to the
	 * constructor, which picks the server query and the branch in onPostExecute.
	 */
	public RelatedMessagesTask previousNextTask;
	public RelatedMessagesTask recommendVisitTask;
	public RelatedMessagesTask recommendHotTask;

	public ImageView backButton;
	public CircleImageView imgAvatar;
	public View shareButton, progressView;
	public WebView contentWebView, surveyWebView, surveyChooseWebView;
	public Context context;
	/**
	 * The two template fields cache the asset text of one list item after its first successful
	 * read in buildVisitListHtml or buildHotListHtml.
	 */
	public String userToken, visitListTemplate, hotListTemplate;
	public LinearLayout headerLayout, mrInfoLayout, toolbarLayout,
			surveyLayout, surveyChooseLayout;
	public TextView tvNick, tvCompany, tvCredit;
	/**
	 * Handles HTML5 video fullscreen by swapping contentWebView out of its parent for the video's
	 * custom view.
	 */
	public FullscreenChromeClient customViewClient;

	/**
	 * startTime is set only when the loaded message has recordId > 0. The back paths report the
	 * elapsed seconds together with playRecordId and videoTime, the last playback position the
	 * page sent through setHtml5VideoTime.
	 */
	public long startTime = 0l, playRecordId, videoTime = 0l;
	/**
	 * Acquired while html5Playing is 1 and released otherwise, each time only when it is non-null.
	 */
	public PowerManager.WakeLock wakeLock;
	public String fromSource;
	/**
	 * Result of SystemUtil.getNetworkType. This activity treats 0 as no network and 1 as wifi, and
	 * LoadContentTask maps 2 to 4 to mobile labels.
	 */
	public int networkType;
	public Handler handler = new Handler();
	/**
	 * resultOk becomes 1 when a started activity returns result code 102, so leaving passes 102
	 * on. popupShown turns 1 once the lottery or mobile dialog has been shown, which keeps the
	 * automatic triggers from showing either one again. playState is 1 only after the user
	 * confirmed playback in the video dialog.
	 */
	public int resultOk = 0, popupShown = 0, playState = 0;
	
	public boolean fullscreen = false;
	/**
	 * html5Playing is 1 while the page reports the video as playing. fullscreenState follows the
	 * page's fullscreen events and drives the orientation and header changes in
	 * setHtml5VideoState.
	 */
	public int html5Playing = 0, fullscreenState = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mr_message_detail);

		// With no extras, message keeps the empty default object.
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			message = (MessageInfo) extra.getSerializable("data");
			fromSource = extra.getString("from");
		}
		context = this;
		// Falls back to an empty token when none is stored. Every MessageApi call and survey URL
		// sends this value.
		SharedPreferences userPrefs = PrefsHolder.userConfigPrefs;
		userToken = userPrefs.getString("user_token", "");

		// initViews must run first, because setupClickListeners attaches listeners to views that
		// initViews looks up.
		initViews();
		setupClickListeners();
		if (loadInfoTask != null) {
			loadInfoTask.cancel(true);
		}
		// Loading starts here. LoadInfoTask decides whether a statement dialog comes before
		// LoadContentTask.
		loadInfoTask = new LoadInfoTask(message);
		loadInfoTask.execute();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// Stores the message under the same "data" key the intent extras use, along with the
		// content WebView's state.
		state.putSerializable("data", message);
		contentWebView.saveState(state);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pauses the content page both here and in onPause. onResume is the only place that
		// resumes it.
		setWebViewState(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		setWebViewState(true);
	}
	
	@Override
    public void onResume() {
        super.onResume();
        setWebViewState(false);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Fullscreen video is hidden first so the custom view is swapped back before the WebView
		// is destroyed.
		releaseVideoView();
		// cancel(true) also keeps onPostExecute from running on a cancelled task, so no stored
		// task touches views after this point. A WatchTimeTask or StatementTask started without
		// being stored is not cancelled here and keeps running after the activity is gone.
		if (contentTask != null) {
			contentTask.cancel(true);
			contentTask = null;
		}
		if (watchTimeTask != null) {
			watchTimeTask.cancel(true);
			watchTimeTask = null;
		}
		if (playRecordTask != null) {
			playRecordTask.cancel(true);
			playRecordTask = null;
		}
		if (loadInfoTask != null) {
			loadInfoTask.cancel(true);
			loadInfoTask = null;
		}
		if (statementTask != null) {
			statementTask.cancel(true);
			statementTask = null;
		}
		if (visitChooseInfoTask != null) {
			visitChooseInfoTask.cancel(true);
			visitChooseInfoTask = null;
		}
		if (visitChooseTask != null) {
			visitChooseTask.cancel(true);
			visitChooseTask = null;
		}
		if (supportTask != null) {
			supportTask.cancel(true);
			supportTask = null;
		}
		if (debateVoteTask != null) {
			debateVoteTask.cancel(true);
			debateVoteTask = null;
		}
		if (submitMobileTask != null) {
			submitMobileTask.cancel(true);
			submitMobileTask = null;
		}
		if (previousNextTask != null) {
			previousNextTask.cancel(true);
			previousNextTask = null;
		}
		if (recommendVisitTask != null) {
			recommendVisitTask.cancel(true);
			recommendVisitTask = null;
		}
		if (recommendHotTask != null) {
			recommendHotTask.cancel(true);
			recommendHotTask = null;
		}
		// Each dialog is dismissed and dropped so none stays attached to the window of the
		// destroyed activity.
		if (statementDialog != null) {
			statementDialog.dismiss();
			statementDialog = null;
		}
		if (tipDialog != null) {
			tipDialog.dismiss();
			tipDialog = null;
		}
		if (lotteryDialog != null) {
			lotteryDialog.dismiss();
			lotteryDialog = null;
		}
		if (mobileDialog != null) {
			mobileDialog.dismiss();
			mobileDialog = null;
		}
		if (videoDialog != null) {
			videoDialog.dismiss();
			videoDialog = null;
		}
	}

	/**
	 * Leaves fullscreen first, because onHideCustomView re-adds contentWebView to its parent.
	 * After this, contentWebView is destroyed and must not load anything.
	 */
	public final void releaseVideoView() {
		if (customViewClient != null) {
			customViewClient.onHideCustomView();
		}
		if (contentWebView != null) {
			contentWebView.setVisibility(View.GONE);
			contentWebView.destroy();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode decides the action, and requestCode is ignored. Code 101 shows a popup
		// if none has been shown: the mobile dialog when popupType > 0, the lottery dialog
		// otherwise. Code 102 sets resultOk and sets playMode 2, which openVideoPlayer treats as
		// needing no delayed close or popup.
		if (resultCode == 101) {
			if (message.popupType > 0) {
				if (popupShown == 0) {
					showMobileDialog();
				}
			} else {
				if (popupShown == 0) {
					showLotteryDialog();
				}
			}
		} else if (resultCode == 102) {
			resultOk = 1;
			message.playMode = 2;
		}
	}

	@Override
	public void onBackPressed() {
		// While fullscreen video is showing, back only leaves fullscreen and does not close the
		// screen.
		if (customViewClient != null && fullscreen) {
			customViewClient.onHideCustomView();
		} else {
    		// Elapsed time in milliseconds, sent in whole seconds. For example, startTime 10000
    		// and now 75500 give 65500 ms, and 65 is reported.
    		long duration = (System.currentTimeMillis() - startTime);
    		if (playRecordId > 0 && duration > 0) {
    			// Not kept in watchTimeTask: onDestroy, which leaving brings, would cancel it.
    			new WatchTimeTask(playRecordId, duration/1000, videoTime).execute();
    		}
    		// Passes the 102 result from the video activity on to whoever opened this screen.
    		if (resultOk == 1) {
    			this.setResult(102);
    		}
    		super.onBackPressed();
		}
	}
	
	public final void initViews() {
		setWin4TransparentStatusBar();
		headerLayout = (LinearLayout) findViewById(R.id.header);
		backButton = (ImageView) this.findViewById(R.id.app_header_left);
		backButton.setVisibility(View.VISIBLE);
		shareButton = findViewById(R.id.app_header_share);
		progressView = findViewById(R.id.progress);

		contentWebView = (WebView) this.findViewById(R.id.wv_content);
		// Kept hidden until the finally block of LoadContentTask.onPostExecute shows it, even when
		// the template failed.
		contentWebView.setVisibility(View.GONE);
		
        // The content page needs JavaScript both for the javascript: calls made from here and for
        // calling JsBridge, which is exposed to it as "newslistener".
        contentWebView.getSettings().setJavaScriptEnabled(true);
        JsBridge bridge = new JsBridge(context);
		contentWebView.addJavascriptInterface(bridge, "newslistener");
		customViewClient = new FullscreenChromeClient();
        // HTML5 video fullscreen requests from the page reach onShowCustomView and
        // onHideCustomView of this client.
        contentWebView.setWebChromeClient(customViewClient);
		contentWebView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				if (!TextUtils.isEmpty(message.videoUrl)) {
					if (message.autoPlayFlag == 1) {
						contentWebView.loadUrl("javascript:playVideo()");
					} else {
						if (SystemUtil.getNetworkType(context) == 1) {
							contentWebView.loadUrl("javascript:playVideo()");
						} else {
							if (playState == 0) {
								showVideoPlayDialog();
							}
						}
					}
				}
				// closeDelay 0 means the popup is shown as soon as the page loads. A positive
				// closeDelay is handled later, in setHtml5VideoTime or openVideoPlayer.
				if (message.popupType > 0 && message.closeDelay == 0) {
					if (popupShown == 0) {
						showMobileDialog();
					}
				}
				// Tells the page that a link list exists, matching the Mr* placeholders filled
				// only when linkList is non-empty.
				if (message.linkList != null && message.linkList.size() > 0) {
					contentWebView.loadUrl("javascript:setLinkInfo(1)");
				}
				// These four requests start only after the page has loaded, because their results
				// call page functions such as initVisitChoose, setPageTurn, setRecommendVisit and
				// setRecommendHot.
				visitChooseInfoTask = new VisitInfoTask(message);
				visitChooseInfoTask.execute();
				previousNextTask = new RelatedMessagesTask(message.id, "previous_and_next");
				previousNextTask.execute();
				recommendVisitTask = new RelatedMessagesTask(message.id, "recommend_visit");
				recommendVisitTask.execute();
				recommendHotTask = new RelatedMessagesTask(message.id, "recommend_hot_except_visit");
				recommendHotTask.execute();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation inside the content page is handed to an outside ACTION_VIEW
				// activity. Returning true keeps the WebView on the page. Empty URLs and
				// about:blank are dropped without doing anything.
				if (!TextUtils.isEmpty(url) && !"about:blank".equals(url)) {
					Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					// With component and selector cleared, the intent resolves only by action,
					// BROWSABLE category and data.
					viewIntent.setComponent(null);
					viewIntent.setSelector(null);
					try {
						context.startActivity(viewIntent);
					} catch (ActivityNotFoundException e) {
						// When no app can open the URL, the error is only logged and the page
						// stays as it is.
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
				}
				return true;
			}
		
		});

		surveyWebView = (WebView) this.findViewById(R.id.wv_survey);
		surveyWebView.getSettings().setJavaScriptEnabled(true);
		surveyWebView.setScrollbarFadingEnabled(false);
		surveyWebView.setHorizontalScrollBarEnabled(false);
		surveyWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Once a survey page finishes loading, it takes over the screen: content and the
				// other survey view are hidden along with the toolbar.
				handler.post(new Runnable() {
					@Override
					public void run() {
						contentWebView.setVisibility(View.GONE);
						surveyWebView.setVisibility(View.VISIBLE);
						surveyChooseWebView.setVisibility(View.GONE);
						toolbarLayout.setVisibility(View.GONE);
					}
				});
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!TextUtils.isEmpty(url)) {
					//如果是关闭调查问卷
					String[] param = url.split("::");
					if (param.length == 2 && param[0].equalsIgnoreCase("ymt") && param[1].equalsIgnoreCase("close")) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								surveyWebView.setVisibility(View.GONE);
								contentWebView.setVisibility(View.VISIBLE);
							}
						});
						toolbarLayout.setVisibility(View.VISIBLE);
					} else if (param.length == 3 && param[0].equalsIgnoreCase("ymt")
                            && param[1].equalsIgnoreCase("close") 
                            && param[2].equalsIgnoreCase("true")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                surveyWebView.setVisibility(View.GONE);
                                contentWebView.setVisibility(View.VISIBLE);
                            }
                        });
                        toolbarLayout.setVisibility(View.VISIBLE);
                    }
				}
				return true;
			}
		});
		surveyWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("javaScript dialog").setMessage(message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int which) {
								result.confirm();
							}
						});
				builder.setCancelable(false);
				builder.create().show();
				return true;
			}
		});
		
        // Same setup as surveyWebView, plus a jump command that opens a separate activity.
        surveyChooseWebView = (WebView) this.findViewById(R.id.wv_survey_choose);
        surveyChooseWebView.getSettings().setJavaScriptEnabled(true);
        surveyChooseWebView.setScrollbarFadingEnabled(false);
        surveyChooseWebView.setHorizontalScrollBarEnabled(false);
        surveyChooseWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        contentWebView.setVisibility(View.GONE);
                        surveyWebView.setVisibility(View.GONE);
                        surveyChooseWebView.setVisibility(View.VISIBLE);
                        toolbarLayout.setVisibility(View.GONE);
                    }
                });
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    //如果是关闭调查问卷
                    String[] param = url.split("::");
                    if (param.length == 2 && param[0].equalsIgnoreCase("ymt") && param[1].equalsIgnoreCase("close")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                surveyWebView.setVisibility(View.GONE);
                                surveyChooseWebView.setVisibility(View.GONE);
                                contentWebView.setVisibility(View.VISIBLE);
                            }
                        });
                        toolbarLayout.setVisibility(View.VISIBLE);
                    } else if (param.length == 3 && param[0].equalsIgnoreCase("ymt")
                            && param[1].equalsIgnoreCase("close") 
                            && param[2].equalsIgnoreCase("true")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                surveyWebView.setVisibility(View.GONE);
                                surveyChooseWebView.setVisibility(View.GONE);
                                contentWebView.setVisibility(View.VISIBLE);
                            }
                        });
                        toolbarLayout.setVisibility(View.VISIBLE);
                    } else if (param.length == 3 && param[0].equalsIgnoreCase("ymt") 
                            && param[1].equalsIgnoreCase("jump")) {
                        Intent inWeb = new Intent(context, MrSurveyChooseWebViewActivity.class);
                        inWeb.putExtra("url", param[2]);
                        inWeb.putExtra("title", "资料展示");
                        context.startActivity(inWeb);
                    }
                }
                return true;
            }
        });
        surveyChooseWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("javaScript dialog").setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                result.confirm();
                            }
                        });
                builder.setCancelable(false);
                builder.create().show();
				return true;
            }
        });
		
		// Inflated with contentWebView as the parent for layout params but not attached to it.
		// LoadContentTask later inserts it as child 0 of the WebView.
		mrInfoLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mr_message_detail_mr_info, contentWebView, false);
		imgAvatar = (CircleImageView) mrInfoLayout.findViewById(R.id.iv_user_avatar);
		tvNick = (TextView) mrInfoLayout.findViewById(R.id.tv_user_nick);
		tvCompany = (TextView) mrInfoLayout.findViewById(R.id.tv_company);
		toolbarLayout = (LinearLayout) this.findViewById(R.id.toolbar);
		surveyLayout = (LinearLayout) this.findViewById(R.id.layout_survey);
		surveyChooseLayout = (LinearLayout) this.findViewById(R.id.layout_survey_choose);
		tvCredit = (TextView) this.findViewById(R.id.tv_answer_credits);
		
		// Here message is still the intent's copy. When mrInfo is present, company must be
		// non-null, because the "<sup>" tag strip calls replaceAll on it.
		if (message.mrInfo != null) {
			String avatar = message.mrInfo.avatar;
			if (!TextUtils.isEmpty(avatar)) {
				ImageLoader.getInstance().displayImage(avatar, imgAvatar);
			}
			tvNick.setText(message.mrInfo.name);
			String company = message.mrInfo.company.replaceAll("<sup>","").replaceAll("</sup>","");
			tvCompany.setText(company);
		}
	}

	public final void setupClickListeners() {
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Below KitKat, the header back button only leaves fullscreen. On later versions
				// it finishes even during fullscreen, and onDestroy then hides the custom view.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && customViewClient != null && fullscreen) {
					customViewClient.onHideCustomView();
				} else {
            		// Same reporting as onBackPressed, but this path ends with finish().
            		long duration = (System.currentTimeMillis() - startTime);
            		if (playRecordId > 0 && duration > 0) {
            			new WatchTimeTask(playRecordId, duration/1000, videoTime).execute();
            		}
            		if (resultOk == 1) {
            			setResult(102);
            		}
        			finish();
				}
			}
		});
		
		//设置分享
		if (shareButton != null) {
			shareButton.setOnClickListener(shareClickListener);
		}
		
		//设置问卷调查
		surveyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				long msgId = message.id;
				// The URL is MessageApi.surveyUrl followed by the token and a query with msgid.
				// Loading it triggers the onPageFinished above, which swaps the survey view in.
				String url = MessageApi.surveyUrl + userToken + "?skipauth=1&msgid=" + msgId + "&device_type=android";
				surveyWebView.loadUrl(url);
			}
		});

		//新问卷调查
        surveyChooseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                long msgId = message.id;
                // The choose survey uses a fixed URL prefix instead of a MessageApi field, with
                // the same query layout.
                String url = "http://mr.service.portal.example/apisurvey/survey-choose/" + userToken + "?skipauth=1&msgid=" + msgId
						+ "&device_type=android";
                surveyChooseWebView.loadUrl(url);
            }
        });
	}
	
	/**
	 * Calls WebView.onPause or onResume on contentWebView by name through reflection. Any failure,
	 * including a null or destroyed view, is swallowed.
	 */
	public final void setWebViewState(boolean paused) {
	    try {
	        String event = (paused) ? "onPause" : "onResume";
	        Method method = Class.forName("android.webkit.WebView").getMethod(event);
	        method.invoke(contentWebView);
        } catch (Exception e) {
            
        }
    }

	public class JsBridge {

		public JsBridge(Context context) {
			// Writes the given context into the activity's own field. initViews passes the
			// activity itself.
			MessageDetailActivity.this.context = context;
		}

		@JavascriptInterface
		public int getTextSize() {
			SharedPreferences userSetting = PrefsHolder.userSettingPrefs;
			String textSize = userSetting.getString("user_content_text_size", "中号字");
			return FontSizeUtils.fontSizeToIndex(textSize);
		}
		
		@JavascriptInterface
		public void openInMrWeb(String url) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("url", url);
			Intent intent = new Intent(context, MrWebViewActivity.class);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
		
		@JavascriptInterface
		public void openImage(String url) {
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putInt("no_downlad", 1);
			Intent intent = new Intent(context, ViewImageActivity.class);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
		
		@JavascriptInterface
		public void openVideo(String url) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!TextUtils.isEmpty(message.videoUrl)) {
						if (message.autoPlayFlag == 1) {
							openVideoPlayer(message.videoUrl);
						} else {
							if (SystemUtil.getNetworkType(context) == 1) {
								openVideoPlayer(message.videoUrl);
							} else {
								if (playState == 0) {
									showVideoPlayDialog();
								} else {
									openVideoPlayer(message.videoUrl);
								}
							}
						}
					}
				}
			});
		}
		
		@JavascriptInterface
		public void doDebateVote(int choice) {
			if (debateVoteTask != null) {
				debateVoteTask.cancel(true);
			}
			debateVoteTask = new DebateVoteTask(message.id, choice);
			debateVoteTask.execute();
		}
		
		@JavascriptInterface
		public void openMessageInApp(long msgid, String from) {
			MessageInfo msg = new MessageInfo();
			msg.id = msgid;
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", msg);
			if (!TextUtils.isEmpty(from)) bundle.putString("from", from);
			Intent intent = new Intent(context, MessageDetailActivity.class);
			intent.putExtras(bundle);
			context.startActivity(intent);
			finish();
		}
		
		@JavascriptInterface
		public void doCommitVisitChoose(int userChoose) {
			if (visitChooseTask != null) {
				visitChooseTask.cancel(true);
			}
			visitChooseTask = new VisitCommitTask(message.id, userChoose);
			visitChooseTask.execute();
		}
		
		@JavascriptInterface
		public void goSupport() {
			// Cancels an earlier support request before sending a new one.
			if (supportTask != null) {
				supportTask.cancel(true);
			}
			supportTask = new SupportTask(message.id);
			supportTask.execute();
		}
		
		@JavascriptInterface
		public void setHtml5VideoTime(long time) {
			videoTime = time;
			if (message.popupType > 0 && message.closeDelay == videoTime) {
				if (popupShown == 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							showMobileDialog();
						}
					});
				}
			}
		}
		
		@JavascriptInterface
		public void setHtml5VideoState(final String state) {
			if ("playing".equals(state)) {
				html5Playing = 1;
				playRecordTask = new PlayRecordTask(playRecordId);
				playRecordTask.execute();
			} else if ("play".equals(state)) {
				if (SystemUtil.getNetworkType(context) != 1) {
					if (playState == 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								showVideoPlayDialog();
							}
						});
					}
				} else {
					html5Playing = 1;
					handler.post(new Runnable() {
						@Override
						public void run() {
							contentWebView.loadUrl("javascript:playVideo()");
						}
					});
					playRecordTask = new PlayRecordTask(playRecordId);
					playRecordTask.execute();
				}
			} else {
				html5Playing = 0;
				// The generic change events do not say which direction they go, so each one
				// toggles the state. Two "fullscreenchange" events in a row give 1 and then 0. The
				// webkit begin and end events set the state directly.
				if ("webkitfullscreenchange".equals(state) || "fullscreenchange".equals(state)) {
					if (fullscreenState == 0) {
						fullscreenState = 1;
					} else {
						fullscreenState = 0;
					}
				} else if ("webkitbeginfullscreen".equals(state)) {
					fullscreenState = 1;
				} else if ("webkitendfullscreen".equals(state)) {
					fullscreenState = 0;
				}
				// The window flags are read on the bridge thread before posting. FLAG_FULLSCREEN
				// is added only when it is not already set, and it is cleared when leaving
				// fullscreen.
				final int flag = getWindow().getAttributes().flags;
				if (fullscreenState == 1) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							toolbarLayout.setVisibility(View.GONE);
							headerLayout.setVisibility(View.GONE);
							if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							}
							if ((flag&WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN) {
								getWindow().setFlags(
										WindowManager.LayoutParams.FLAG_FULLSCREEN,
										WindowManager.LayoutParams.FLAG_FULLSCREEN);
							}
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							headerLayout.setVisibility(View.VISIBLE);
							toolbarLayout.setVisibility(View.VISIBLE);
							if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							}
							getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
						}
					});
				}
			}
			// The wake lock follows html5Playing, so it is acquired for each play report and
			// released for every other state.
			if (html5Playing == 1) {
				if (wakeLock != null) wakeLock.acquire();
			} else {
				if (wakeLock != null) wakeLock.release();
			}
		}
	}
	
	public OnClickListener shareClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Acts only for the header share button and ignores other views using this listener.
			if (v.getId() == R.id.app_header_share) {
				if (message == null) {
					return;
				}
				showShareDialog(message);
			}
		}
	};

	public final void showShareDialog(MessageInfo message) {
		//分享当前页
		String msgUrl = "http://mr.portal.example/show/" + message.id;
		ShareBuilder shareBuilder = new ShareBuilder();
		shareBuilder.disableSsoWhenAuthorize();
		shareBuilder.setTitle(Html.fromHtml(message.title).toString());
		shareBuilder.setTitleUrl(msgUrl);
		// Html.fromHtml turns markup into plain text and puts U+FFFC where images were. Those
		// characters and the newlines are removed so the share text is one line.
		String shareContent = Html.fromHtml(message.content).toString();
		shareContent = shareContent.replace("\uFFFC", "");
		shareContent = shareContent.replace("\n", "");
		shareBuilder.setText(shareContent);
		shareBuilder.setImageUrl(message.posterUrl);
		shareBuilder.setUrl(msgUrl);
		shareBuilder.setComment(Html.fromHtml(message.title).toString());
		shareBuilder.setSite(getString(R.string.app_name));
		shareBuilder.setSiteUrl(getString(R.string.site_url));
		shareBuilder.show(this);
	}
	
	/**
	 * Network availability is checked in onPreExecute on the main thread and read in the
	 * background. With no network it only shows a toast, and content is never loaded.
	 */
	public class LoadInfoTask extends AsyncTask<Object, Integer, String> {

		public MessageInfo message;
		public Exception error;
		public boolean networkAvailable = false;
		
		public LoadInfoTask(MessageInfo message) {
			this.message = message;
		}

		@Override
		public String doInBackground(Object... arg0) {
			String response = null;
			try {
				// The exception is kept and reported in onPostExecute, because toasts cannot be
				// shown from the background thread.
				if (networkAvailable) response = MessageApi.getStatement(userToken, message.id);
			} catch (Exception e) {
				error = e;
			}
			return response;
		}

		@Override
		public void onPostExecute(String result) {
			if (!networkAvailable) {
				showToast("网络异常");
				return;
			}

			if (error != null) {
				showToast(error.getMessage());
				
			} else {
				if (TextUtils.isEmpty(result)) return;
				try {
					JSONObject jo = new JSONObject(result);
					boolean success = jo.optBoolean("success");
					String msg = jo.optString("msg");
					if (!success) {
						if (!TextUtils.isEmpty(msg)) showToast(msg);
						return;
					} else {
						networkType = SystemUtil.getNetworkType(context);
						// show_statement_flag 0 loads content at once. Any other value shows the
						// server's msg in a dialog first, where the left button agrees and the
						// right button declines.
						int showStatement = jo.optInt("show_statement_flag", 0);
						if (showStatement == 0) {
							// Uses the activity's message id. This is the same object the task was
							// given in onCreate.
							contentTask = new LoadContentTask(MessageDetailActivity.this.message.id, networkType, fromSource);
							contentTask.execute();
						} else {
							OnClickListener leftClick = new OnClickListener() {
								@Override
								public void onClick(View v) {
									statementDialog.dismiss();
									
									if (statementTask != null) {
										statementTask.cancel(true);
									}
									// Agreeing sends agree 1 and then loads content. Declining
									// sends agree 0 and closes the screen.
									statementTask = new StatementTask(message.id, 1);
									statementTask.execute();
									contentTask = new LoadContentTask(MessageDetailActivity.this.message.id, networkType, fromSource);
									contentTask.execute();
								}
							};
							OnClickListener rightClick = new OnClickListener() {
								@Override
								public void onClick(View v) {
									statementDialog.dismiss();
									
									if (statementTask != null) {
										statementTask.cancel(true);
									}
									// Not kept in statementTask: onDestroy, which the finish below brings, would cancel it.
									new StatementTask(message.id, 0).execute();
									finish();
								}
							};
							statementDialog = DialogFactory.createMessageDialog(context, "友情提示", msg, null, null, leftClick, rightClick);
							statementDialog.show();
						}
					}
				} catch (Exception e) {
					showToast(e.getMessage());
				}
			}
		}
		
		@Override
		public void onPreExecute() {
			int status = SystemUtil.getNetworkType(context);
			if (status == 0) {
				networkAvailable = false;
			} else {
				networkAvailable = true;
			}
		}
		
	}
	
	/**
	 * onShowCustomView swaps contentWebView out of its parent for the video view, and
	 * onHideCustomView swaps it back. The fullscreen field mirrors which one is showing.
	 */
	public class FullscreenChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{
		public View customView = null;
		public CustomViewCallback customViewCallback = null;
		
		public FullscreenChromeClient() {
			
		}
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Returning true marks the media error as handled after leaving fullscreen.
			onHideCustomView();
			return true;
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context)
					.setTitle("javaScript dialog")
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new AlertDialog.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,int which)
								{
									result.confirm();
								}
							});
			builder.setCancelable(false);
			builder.create().show();
			return true;
		}
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			// When playback completes, the player is stopped and fullscreen is left.
			mp.stop();
			onHideCustomView();
		}
		
		@Override
		public void onHideCustomView() {
			// Notifies the WebView that its custom view is gone, removes the view and re-adds
			// contentWebView at the end of the same parent's children. fullscreen is cleared even
			// when no custom view was showing.
			if (customView != null) {
				if (customViewCallback != null) {
					customViewCallback.onCustomViewHidden();
					customViewCallback = null;
				}
				ViewGroup parent = (ViewGroup) customView.getParent();
				parent.removeView(customView);
				parent.addView(contentWebView);
				customView = null;
			}
			fullscreen = false;
		}
		
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// When a callback is still held, the new request only notifies and drops the old
			// callback, then returns without showing the new view.
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
				return;
			}
			ViewGroup parent = (ViewGroup) contentWebView.getParent();
			parent.removeView(contentWebView);
			parent.addView(view);
			customView = view;
			customViewCallback = callback;
			fullscreen = true;
		}
	}

	/**
	 * Fetches the message detail, updates the header views and renders the asset template into
	 * contentWebView.
	 */
	public class LoadContentTask extends AsyncTask<Object, Integer, String> {
		public long messageId;
		public String netType, fromSource;
		public boolean networkAvailable = false;
		public Exception error;

		public LoadContentTask(long messageId, int networkType, String fromSource) {
			this.messageId = messageId;
			this.fromSource = fromSource;
            // Turns the network type into the label sent to the server. For example, 3 gives "3G",
            // and 0 or any value above 4 gives "".
            switch (networkType) {
                case 1:
                    this.netType = "wifi";
                    break;
                case 2:
                    this.netType = "2G";
                    break;
                case 3:
                    this.netType = "3G";
                    break;
                case 4:
                    this.netType = "4G";
                    break;
                default:
                    this.netType = "";
            }
		}

		@Override
		public void onPreExecute() {
			// The progress view appears only when a request will be made. onPostExecute hides it
			// on every path.
			if (SystemUtil.getNetworkType(context) == 0) {
				networkAvailable = false;
			} else {
				networkAvailable = true;
				progressView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public String doInBackground(Object... params) {
			String result = null;
			try {
				if (networkAvailable) result = MessageApi.showMessage(userToken, messageId, netType, fromSource);
			} catch (Exception e) {
				error = e;
			}
			return result;
		}

		@Override
		public void onPostExecute(String result) {
			progressView.setVisibility(View.GONE);
			if (!networkAvailable) {
				showToast("网络连接不可用，请稍后再试");
				return;
			}
			if (error != null) {
				showToast(error.getMessage());
				return;
			}
			if (TextUtils.isEmpty(result)) return;
	
			try {
				JSONObject jo = new JSONObject(result);
				boolean success = jo.optBoolean("success");
				// This local message holds the server's msg text and hides the activity field only
				// inside this try block.
				String message = jo.optString("msg");
				if (!success) {
					if (!TextUtils.isEmpty(message)) showToast(message);
					return;
				}
				// Replaces the activity's message, so the template, the bridge, the dialogs and
				// later tasks all read the server version from here on.
				MessageInfo info = MessageParser.parseMessage(jo.getJSONObject("detail"));
				MessageDetailActivity.this.message = info;
				setHeaderTitle(info.title);
				// INVISIBLE keeps the button's space in the header when sharing is off.
				if (info.shareVisible == 1) {
					shareButton.setVisibility(View.VISIBLE);
				} else {
					shareButton.setVisibility(View.INVISIBLE);
				}
				// Shows the reward, such as "+5", with an icon chosen by creditIconFlag. When
				// creditsCount is 0, the label is left as it was.
				if (info.creditsCount > 0) {
					tvCredit.setText("+" + info.creditsCount);
					if (info.creditIconFlag == 1) {
						tvCredit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mr_icon_maili, 0);
					} else {
						tvCredit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mr_icon_score, 0);
					}
				}
				// Fills the MR header only when initViews left the name empty.
				if (TextUtils.isEmpty(tvNick.getText().toString()) && info.mrInfo != null) {
					String avatar = info.mrInfo.avatar;
					if (!TextUtils.isEmpty(avatar)) {
						ImageLoader.getInstance().displayImage(avatar, imgAvatar);
					}
					tvNick.setText(info.mrInfo.name);
					String company = info.mrInfo.company.replaceAll("<sup>","").replaceAll("</sup>","");
					tvCompany.setText(company);
				}
				// Puts the MR header view as the first child inside the WebView.
				contentWebView.addView(mrInfoLayout, 0);

				String content = info.content;
			    if (!TextUtils.isEmpty(content)) {
					// Matches only self-closing "<img ... />" tags and rebuilds each one with an
					// onload handler. For example, "<img src=\"a.png\" />" gives group 1
					// "src=\"a.png\" " and becomes "<img src=\"a.png\"
					// onload='resizeImage(this);' />". Both branches produce the same markup.
					String regex = "<img ([^>]+)/>";
	                Pattern pattern = Pattern.compile(regex);
	                Matcher matcher = pattern.matcher(content);
	                boolean found = matcher.find();
	                StringBuffer sb = new StringBuffer();
	                while (found) {
	                	String source = matcher.group(1);
	            	    if (source.contains("ppt_pic")) {
	                    	matcher.appendReplacement(sb, "<img " + source + " onload='resizeImage(this);' />");
	            	    } else {
		            	    matcher.appendReplacement(sb, "<img " + source + " onload='resizeImage(this);' />");
	            	    }
	                    found = matcher.find();
	                }
	                matcher.appendTail(sb);
	                content = sb.toString();
		            // Article links are then rewritten into in-app calls, and the result goes back
		            // into info.content, which the template reads.
		            String content1 = rewriteLinkHrefs(content);
		            info.content = content1;
	            }
				
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
			}

			// From here message is the activity field again, no longer the local msg string.
			if (message != null) {
				playRecordId = message.recordId;
				// The watch timer starts only for messages that have a play record, and the back
				// paths report against that record.
				if (playRecordId > 0) {
					startTime = System.currentTimeMillis();
				}
				// Copies each flag into mrInfo as 0 or 1. For example, flagC 3 becomes 1. mrInfo
				// must be non-null here.
				if (message.flagC == 0) {
					message.mrInfo.flagC = 0;
				} else {
					message.mrInfo.flagC = 1;
				}
				if (message.flagD == 0) {
					message.mrInfo.flagD = 0;
				} else {
					message.mrInfo.flagD = 1;
				}
				// Each survey entry is hidden when its flag is 0, and the toolbar is shown when
				// either flag is 1.
				if (message.surveyFlag == 0) {
					surveyLayout.setVisibility(View.GONE);
				}
				if (message.surveyChooseFlag == 0) {
				    surveyChooseLayout.setVisibility(View.GONE);
				}
				if (message.flagR == 0) {
					message.mrInfo.flagR = 0;
				} else {
					message.mrInfo.flagR = 1;
				}
				if (message.surveyFlag == 1 || message.surveyChooseFlag == 1) {
					toolbarLayout.setVisibility(View.VISIBLE);
				}
				
				InputStreamReader is = null;
				BufferedReader reader = null;
				// readLine drops line breaks, and each processed line is appended with none, so
				// the template's lines are joined end to end.
				try {
					is = new InputStreamReader(getResources().getAssets().open(("mr/message_content.html")));
					reader = new BufferedReader(is);
					StringBuffer contentSb = new StringBuffer();
					String newLine = null;
					while ((newLine = reader.readLine()) != null) {
						// In this first chain at most one placeholder is replaced per line, and
						// the first match in order wins. The ad/video/vote chain, the Mr* chain
						// and the debate chain below each get one more replacement on the same
						// line.
						if (newLine.contains("${stat_js}")) {
							newLine = newLine.replace("${stat_js}", TextUtils.isEmpty(message.mrInfo.statJs) ? "" : message.mrInfo.statJs);
						} else if (newLine.contains("${head_title}")) {
							newLine = newLine.replace("${head_title}", message.title.replaceAll("<sup>","").replaceAll("</sup>",""));
						} else if (newLine.contains("${NewsTitle}")) {
							newLine = newLine.replace("${NewsTitle}", MessageParser.formatTrademark(message.title));
						} else if (newLine.contains("${NewsContent}")) {
							newLine = newLine.replace("${NewsContent}", message.content);
						} else if (newLine.contains("${MrCustomMsg}")) {
							String msg = message.mrInfo.customMsg;
							// An empty custom message drops the whole template line, not just the
							// placeholder.
							if (TextUtils.isEmpty(msg)) {
								newLine = "";
							} else {
								newLine = newLine.replace("${MrCustomMsg}", msg);
							}
						} else if (newLine.contains("${credits}")) {
							// creditMode 1 always writes the credit or score text. Mode 2 writes
							// the disabled variant only when credits > 0, and other modes write
							// nothing. playMode 2 then adds an icon04 span, as "&nbsp;" when
							// nothing came before or "/" as a separator. Any non-empty result gets
							// a status suffix. For example, mode 2 with credits 0 and playMode 2
							// gives the icon span plus the claimed suffix, unless creditStatus is
							// "invalid".
							StringBuilder sb = new StringBuilder();
							switch (message.creditMode) {
								case 1:
									if (message.creditType == 1) {
										sb.append(String.format(context.getString(R.string.mr_message_detail_credit), message.credits));
									} else {
										sb.append(String.format(context.getString(R.string.mr_message_detail_score), message.credits));
									}
									break;
								case 2:
									if (message.creditType == 1) {
										if (message.credits > 0)
											sb.append(String.format(context.getString(R.string.mr_message_detail_credit_disable), message.credits));
									} else {
										if (message.credits > 0)
											sb.append(String.format(context.getString(R.string.mr_message_detail_score_disable), message.credits));
									}
									break;
							}
							if (message.playMode == 2) {
								if (sb.toString().length() == 0) {
									sb.append("<span class=\"icon04\">&nbsp;</span>");
								} else {
									sb.append("<span class=\"icon04\">/</span>");
								}
							}
							if (sb.toString().length() > 0) {
								if ("invalid".equals(message.creditStatus)) {
									sb.append("（奖励已失效）");
								} else {
									sb.append("（已领取）");
								}
							}
							newLine = newLine.replace("${credits}", sb.toString());
						} else if (newLine.contains("${date}")) {
							newLine = newLine.replace("${date}", message.date);
						} else if (newLine.contains("${AeContent}")) {
							if (TextUtils.isEmpty(message.aeContent)) {
								newLine = "";
							} else {
								newLine = newLine.replace("${AeContent}", message.aeContent);
							}
						} else if (newLine.contains("${Support}")) {
							// When not yet supported, the link calls the page's doSupport(). When
							// already supported, it gets the thumb_icon class and no click
							// handler. Both show supportCount in span_support_cnt, which
							// afterSupport() can update.
							newLine = newLine.replace("${Support}", message.supported == 0 ?
									"<a id=\"a_support\" class=\"thumb\" href=\"javascript:void(0)\" onclick=\"doSupport()\"><span id=\"span_support_cnt\">" + message.supportCount + "</span></a>" :
									"<a id=\"a_support\" class=\"thumb thumb_icon\" href=\"javascript:void(0)\"><span id=\"span_support_cnt\">" + message.supportCount + "</span></a>");
						}
						// The ad, video and vote lines are removed entirely when their data is
						// missing, so the page shows no empty placeholder there.
						if (newLine.contains("${AD_THUMB}")) {
							if (!TextUtils.isEmpty(message.adImage)) {
								newLine = newLine.replace("${AD_THUMB}", "<img src=\"" + message.adImage + "\" width=\"100%\" />");
							} else {
								newLine = "";
							}
						} else if (newLine.contains("${NewsImgVideo}")) {
							if (!TextUtils.isEmpty(message.videoUrl)) {
								// Builds the video tag with id "video_1", no preload, and
								// posterUrl as the poster image.
								newLine = newLine.replace("${NewsImgVideo}", "<video id=\"video_1\" width=\"100%\" style='display:block' preload=\"none\" controls='controls' src='" +
										message.videoUrl + "' poster='" + message.posterUrl + "' />");
							} else {
								newLine = "";
							}
						} else if (newLine.contains("${CurrentVote}")) {
							if (message.voteFlag == 1 && !TextUtils.isEmpty(message.currentVoteHtml)) {
								newLine = newLine.replace("${CurrentVote}", message.currentVoteHtml);
							} else {
								newLine = "";
							}
						}
						// The Mr* placeholders are filled only when linkList is non-empty.
						// Otherwise they stay in the page as literal text.
						if (message.linkList != null && message.linkList.size() > 0) {
							if (newLine.contains("${MrAvatar}")) {
								newLine = newLine.replace("${MrAvatar}", " <img class=\"d_pic\" src=\"" + message.mrInfo.avatar + "\" />");
							} else if (newLine.contains("${MrName}")) {
								newLine = newLine.replace("${MrName}", message.mrInfo.name);
							} else if (newLine.contains("${MrCompanyName}")) {
								newLine = newLine.replace("${MrCompanyName}", MessageParser.formatTrademark(message.mrInfo.company));
							} else if (newLine.contains("${MrLinkList}")) {
					    	    StringBuilder linkSb = new StringBuilder();
				    	    	for (int i = 0; i < message.linkList.size(); i ++) {
				    	    		MessageInfo link = message.linkList.get(i);
				    	    		linkSb.append("<div class=\"new_box\">");
				    	    		// Badges each link item as new when newFlag is 1, or as unread
				    	    		// when readFlag is 0. Each title calls openMessageInApp with
				    	    		// the link's id and from, and a null from becomes "".
				    	    		if (link.newFlag == 1) {
				    	    			linkSb.append("<div class=\"new_icon\">新</div>");
				    	    		} else if (link.readFlag == 0) {
				    	    			linkSb.append("<div class=\"new_icon\">未读</div>");
				    	    		}
				    	    		String from = link.from;
				    	    		if (from == null) {
				    	    			from = "";
				    	    		}
				    	    		linkSb.append("<div class=\"new_tit\"><a href=\"javascript:openMessageInApp(" + link.id + ",'" + from + "')\">" + link.title + "</a></div>");
				    	    		// Reward spans: creditType 1 uses prize_icon01, other types
				    	    		// use prize_icon02, and prizeFlag 1 adds a prize_icon03 span.
				    	    		if (link.credits > 0) {
				    	    			if (link.creditType == 1) {
				    	    				linkSb.append("<span class=\"prize prize_icon01\">+" + link.credits + "</span>");
				    	    			} else {
				    	    				linkSb.append("<span class=\"prize prize_icon02\">+" + link.credits + "</span>");
				    	    			}
				    	    		}
				    	    		if (link.prizeFlag == 1) {
				    	    			linkSb.append("<span class=\"prize prize_icon03\">&nbsp;</span>");
				    	    		}
									linkSb.append("</div>");
				    	    	}
				    	    	newLine = newLine.replace("${MrLinkList}", linkSb.toString());
				    	    }
						}
						if (newLine.contains("${DebateDisplay}")) {
							// Substitutes "none" when debateFlag is 0 and an empty string
							// otherwise.
							if (message.debateFlag == 0) {
								newLine = newLine.replace("${DebateDisplay}", "none");
							} else {
								newLine = newLine.replace("${DebateDisplay}", "");
							}
						} else if (newLine.contains("${DebateVotePercLeft}")) {
							// The two percentages come from debateVote.start and debateVote.end. A
							// null debateVote leaves both empty.
							if (message.debateVote != null) {
								newLine = newLine.replace("${DebateVotePercLeft}", String.valueOf(message.debateVote.start));
							} else {
								newLine = newLine.replace("${DebateVotePercLeft}", "");
							}
						} else if (newLine.contains("${DebateVotePercRight}")) {
							if (message.debateVote != null) {
								newLine = newLine.replace("${DebateVotePercRight}", String.valueOf(message.debateVote.end));
							} else {
								newLine = newLine.replace("${DebateVotePercRight}", "");
							}
						}
						contentSb.append(newLine);
					}

					// The base URL lets the page's relative resources and script origin resolve
					// against the service host.
					contentWebView.loadDataWithBaseURL("http://mr.service.portal.example", contentSb.toString(), "text/html", "utf-8", null);

				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				} finally {
					// The WebView is made visible even when reading or filling the template
					// failed.
					contentWebView.setVisibility(View.VISIBLE);
					try {
						if (is != null) is.close();
						if (reader != null) reader.close();
					} catch (Exception e) {
						Log.e(TAG, e.getMessage());
					}
				}
			}
		}

	}
	
	/**
	 * Rewrites article links in two passes, one per URL prefix, into in-app calls. The lazy (.*?)
	 * stops at the first closing quote, and the query is cut at "?". For example, a show link
	 * ending in "123?x=1" gives "123?x=1", then "123", then
	 * href="javascript:openMessageInApp(123,'')". A value that starts with "?" (idx 0) is kept
	 * whole.
	 */
	public final String rewriteLinkHrefs(String content) {
		String regex = "href=\\\"http://mr.portal.example/show/(.*?)\\\"";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(content);
		boolean result = matcher.find();
		StringBuffer sb = new StringBuffer();
		while (result) {
			String param = matcher.group(1);
			int idx = param.indexOf("?");
			if (idx > 0) {
				param = param.substring(0, idx);
			}
			matcher.appendReplacement(sb, "href=\"javascript:openMessageInApp(" + param + ",'')\"");
			result = matcher.find();
		}
		matcher.appendTail(sb);
		String temp = sb.toString();
		regex = "href=\\\"http://m.portal.example/mr/message/(.*?)\\\"";
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(temp);
		result = matcher.find();
		sb = new StringBuffer();
		while (result) {
			String param = matcher.group(1);
			int idx = param.indexOf("?");
			if (idx > 0) {
				param = param.substring(0, idx);
			}
			matcher.appendReplacement(sb, "href=\"javascript:openMessageInApp(" + param + ",'')\"");
			result = matcher.find();
		}
		matcher.appendTail(sb);
		String newContent = sb.toString();
		return newContent;
	}

	/**
	 * Reports watch time in seconds and the last video position. Errors are only logged, because
	 * this task usually finishes after the screen has closed.
	 */
	public class WatchTimeTask extends AsyncTask<Object, Integer, String> {
		public long playRecordId, duration, videoTime;
		public Exception error;

		public WatchTimeTask(long playRecordId, long duration, long videoTime) {
			this.playRecordId = playRecordId;
			this.duration = duration;
			this.videoTime = videoTime;
		}

		@Override
		public String doInBackground(Object... params) {
			String response = null;
			try {
				response = MessageApi.reportOnlineTime(userToken, playRecordId, duration, videoTime);
			} catch (Exception e) {
				error = e;
			}
			return response;
		}

		@Override
		public void onPostExecute(String result) {
			if (error != null) {
				Log.e(TAG, error.getMessage());
			}
		}
	}
	
	/**
	 * Callers pass playRecordId into messageId, and that value goes to reportVideoStart.
	 */
	public class PlayRecordTask extends AsyncTask<Object, Integer, String> {
		public long messageId;
		public Exception error;

		public PlayRecordTask(long messageId) {
			this.messageId = messageId;
		}

		@Override
		public String doInBackground(Object... params) {
			String response = null;
			try {
				response = MessageApi.reportVideoStart(userToken, messageId);
			} catch (Exception e) {
				error = e;
			}
			return response;
		}

		@Override
		public void onPostExecute(String result) {
			if (error != null) {
				showToast(error.getMessage());
			}
		}
	}
	
	/**
	 * When success is false and msg is non-empty, only msg is shown. When success is false and msg
	 * is empty, it still thanks the user and calls the page's afterSupport().
	 */
	public class SupportTask extends AsyncTask<Object, Integer, String> {

		public long messageId;
		public Exception error;
		
		public SupportTask(long messageId) {
			this.messageId = messageId;
		}
		
		@Override
		public String doInBackground(Object... params) {
			String response = null;
			try {
				response = MessageApi.supportMessage(userToken, messageId);
			} catch (Exception e) {
				error = e;
			}
			return response;
		}

		@Override
		public void onPostExecute(String result) {
			if (error != null) {
				showToast(error.getMessage());
				
			} else {
				if (TextUtils.isEmpty(result)) return;
				try {
					JSONObject jo = new JSONObject(result);
					boolean success = jo.optBoolean("success");
					String message = jo.optString("msg");
					if (!success) {
						if (!TextUtils.isEmpty(message)) {
							showToast(message);
							return;
						}
					}
					showToast("谢谢您的参与");
					contentWebView.loadUrl("javascript:afterSupport()");
				} catch (Exception e) {
					showToast(e.getMessage());
				}
			}
		}
		
	}
	
	/**
	 * Sends the debate choice, saves the returned percentages on the activity's message and passes
	 * them to the page's afterDebateVote.
	 */
	public class DebateVoteTask extends AsyncTask<Object, Integer, String> {

		public long messageId;
		public int choice;
		public Exception error;
		
		public DebateVoteTask(long messageId, int choice) {
			this.messageId = messageId;
			this.choice = choice;
		}
		
		@Override
		public String doInBackground(Object... params) {
			String response = null;
			try {
				response = MessageApi.submitVote(userToken, messageId, choice);
			} catch (Exception e) {
				error = e;
			}
			return response;
		}

		@Override
		public void onPostExecute(String result) {
			if (error != null) {
				showToast(error.getMessage());
				
			} else {
				if (TextUtils.isEmpty(result)) return;
				try {
					JSONObject jo = new JSONObject(result);
					boolean success = jo.optBoolean("success");
					String msg = jo.optString("msg");
					// As in SupportTask, a failure with an empty msg falls through to the datalist
					// handling.
					if (!success) {
						if (!TextUtils.isEmpty(msg)) {
							showToast(msg);
							return;
						}
					}
					JSONObject data = jo.optJSONObject("datalist");
					if (data != null) {
						Span debateVote = new Span();
						debateVote.start = data.optInt("perc1");
						data.optInt("vote1");
						debateVote.end = data.optInt("perc2");
						data.optInt("vote2");
		        		message.debateVote = debateVote;
						showToast("谢谢您的参与");
						contentWebView.loadUrl("javascript:afterDebateVote('"+debateVote.start+"','"+debateVote.end+"')");
					}
				} catch (Exception e) {
					showToast(e.getMessage());
				}
			}
		}
		
	}

	/**
	 * Fetches whether to show the visit choice and hands it to the page's initVisitChoose.
	 */
	public class VisitInfoTask extends AsyncTask<Object, Integer, String> {

		public MessageInfo message;
		public Exception error;
		
		public VisitInfoTask(MessageInfo message) {
			this.message = message;
		}

		@Override
		public String doInBackground(Object... arg0) {
			String response = null;
			try {
				response = MessageApi.getVisitInfo(userToken, message.id);
			} catch (Exception e) {
				error = e;
			}
			return response;
		}

		@Override
		public void onPostExecute(String result) {
			if (error != null) {
				showToast(error.getMessage());
				
			} else {
				if (TextUtils.isEmpty(result)) return;
				try {
					JSONObject jo = new JSONObject(result);
					boolean success = jo.optBoolean("success");
					String msg = jo.optString("msg");
					if (!success) {
						if (!TextUtils.isEmpty(msg)) showToast(msg);
						return;
					} else {
						JSONObject datalist = jo.optJSONObject("datalist");
						int isShowVisit = datalist.optInt("is_show_visit_flag", 0);
						String visitMsg = "", userChoose = "N", visitMsgDetail = "";
						int isTop = 0;
						// When is_show_visit_flag is not 1, the page receives the defaults: "" ,
						// "N", 0 and "". A missing datalist throws and ends in the toast below.
						if (isShowVisit == 1) {
							visitMsg = datalist.optString("visit_msg");
							userChoose = datalist.optString("user_choose");
							isTop = datalist.optInt("is_top");
							visitMsgDetail = datalist.optString("visit_msg_detail");
						}
						// Each value is placed inside a single-quoted JavaScript string argument.
						contentWebView.loadUrl("javascript:initVisitChoose('" + visitMsg + "','" +
								userChoose + "','" + isTop + "','" + visitMsgDetail + "')");
					}
				} catch (Exception e) {
					showToast(e.getMessage());
				}
			}
		}
		
	}
	
	/**
	 * Sends the user's agree value (1 or 0) for the statement. On success it does nothing more,
	 * and only failures produce a toast.
	 */
	public class StatementTask extends AsyncTask<Object, Integer, String> {

		public long messageId;
		public int agree;
		public Exception error;

		public StatementTask(long messageId, int agree) {
			this.messageId = messageId;
			this.agree = agree;
		}

		@Override
		public String doInBackground(Object... arg0) {
			String response = null;
			try {
				response = MessageApi.agreeStatement(userToken, messageId, agree);
			} catch (Exception e) {
				error = e;
			}
			return response;
		}

		@Override
		public void onPostExecute(String result) {
			if (error != null) {
				showToast(error.getMessage());
				
			} else {
				if (TextUtils.isEmpty(result)) return;
				try {
					JSONObject jo = new JSONObject(result);
					boolean success = jo.optBoolean("success");
					String msg = jo.optString("msg");
					if (!success) {
						if (!TextUtils.isEmpty(msg)) showToast(msg);
						return;
					}
				} catch (Exception e) {
					showToast(e.getMessage());
				}
			}
		}

	}

	/**
	 * Sends the visit choice and shows the server's msg, or a default thank-you when msg is empty.
	 */
	public class VisitCommitTask extends AsyncTask<Object, Integer, String> {

		public long messageId;
		public int choice;
		public Exception error;
		
		public VisitCommitTask(long messageId, int choice) {
			this.messageId = messageId;
			this.choice = choice;
		}
		
		@Override
		public String doInBackground(Object... params) {
			String response = null;
			try {
				response = MessageApi.chooseVisit(userToken, messageId, choice);
			} catch (Exception e) {
				error = e;
			}
			return response;
		}

		@Override
		public void onPostExecute(String result) {
			if (error != null) {
				showToast(error.getMessage());
				
			} else {
				if (TextUtils.isEmpty(result)) return;
				try {
					JSONObject jo = new JSONObject(result);
					boolean success = jo.optBoolean("success");
					String msg = jo.optString("msg");
					if (!success) {
						if (!TextUtils.isEmpty(msg)) showToast(msg);
						return;
					} else {
						if (TextUtils.isEmpty(msg)) msg = "谢谢你的参与";
						showToast(msg);
					}
				} catch (Exception e) {
					showToast(e.getMessage());
				}
			}
		}
		
	}

	/**
	 * One class serves three queries, and type picks both the server query and how the result is
	 * handed to the page. Network availability is decided in onPreExecute.
	 */
	public class RelatedMessagesTask extends AsyncTask<Object, Integer, String> {
		public long messageId;
		public String type;
		public boolean networkAvailable = false;
		public Exception error;

		public RelatedMessagesTask(long messageId, String type) {
			this.messageId = messageId;
			this.type = type;
		}
		
		@Override
		public String doInBackground(Object... params) {
			String result = null;
			try {
				if (networkAvailable) result = MessageApi.getOtherContent(userToken, messageId, type);
			} catch (Exception e) {
				error = e;
			}
			return result;
		}
		
		@Override
		public void onPostExecute(String result) {
			if (!networkAvailable) {
				showToast("网络连接不可用，请稍后再试");
				return;
			}
			if (error != null) {
				showToast(error.getMessage());
				return;
			}
			if (TextUtils.isEmpty(result)) return;
			try {
				JSONObject jo = new JSONObject(result);
				boolean success = jo.optBoolean("success");
				if (!success) {
					return;
				} else {
					// An unknown type matches no case, and the result is ignored.
					switch (type) {
						case "previous_and_next":
							JSONObject dataList = jo.optJSONObject("datalist");
							JSONObject pre = dataList.optJSONObject("previous");
							JSONObject next = dataList.optJSONObject("next");
							// A missing neighbour is passed as id 0 with an empty from.
							long preId = 0, nextId = 0;
							String preFrom = "", nextFrom = "";
							if (pre != null) {
								preId = pre.optLong("id");
								preFrom = pre.optString("from");
							}
							if (next != null) {
								nextId = next.optLong("id");
								nextFrom = next.optString("from");
							}
							contentWebView.loadUrl("javascript:setPageTurn(" +
									preId + ",'" + preFrom + "'," + nextId + ",'" + nextFrom + "')");
							break;
						case "recommend_visit":
							JSONArray visitArr = jo.optJSONArray("datalist");
							String visitList = "";
							if (visitArr != null && visitArr.length() > 0) {
								// Visit items are built through the EmrDetail(JSONObject)
								// constructor, then rendered with the visit template.
								ArrayList<EmrDetail> list = new ArrayList<EmrDetail>();
								for (int i = 0; i < visitArr.length(); i ++) {
									JSONObject itemJsonObj = visitArr.optJSONObject(i);
									EmrDetail item = new EmrDetail(itemJsonObj);
									list.add(item);
								}
								if (list.size() > 0) {
									visitList = buildVisitListHtml(list);
								}
							}
							contentWebView.loadUrl("javascript:setRecommendVisit('" + visitList + "')");
							break;
						case "recommend_hot_except_visit":
							JSONArray hotArr = jo.optJSONArray("datalist");
							String hotList = "";
							if (hotArr != null && hotArr.length() > 0) {
								ArrayList<EmrDetail> list = new ArrayList<EmrDetail>();
								for (int i = 0; i < hotArr.length(); i ++) {
									JSONObject itemJsonObj = hotArr.optJSONObject(i);
									MessageInfo msg = new MessageInfo();
									msg.id = itemJsonObj.optLong("id");
									msg.title = itemJsonObj.optString("title");
									msg.thumb = itemJsonObj.optString("thumb");
									msg.hits = itemJsonObj.optInt("hits");
									msg.from = itemJsonObj.optString("from");
									// Hot items are built by hand. A CreditInfo is attached only
									// when credits > 0 or is_flow_package_flag > 0, so other items
									// render with no prize markup.
									EmrDetail detail = new EmrDetail();
									detail.message = msg;
									int credits = itemJsonObj.optInt("credits");
									int isFlowPkg = itemJsonObj.optInt("is_flow_package_flag");
									if (credits > 0 || isFlowPkg > 0) {
										CreditInfo credit = new CreditInfo();
										credit.creditType = itemJsonObj.optInt("credit_type");
										credit.credits = credits;
										credit.listPackageFlag = isFlowPkg;
										detail.credit = credit;
									}
									list.add(detail);
								}
								if (list.size() > 0) {
									hotList = buildHotListHtml(list);
								}
							}
							// An empty list still calls setRecommendHot with an empty string
							// argument.
							contentWebView.loadUrl("javascript:setRecommendHot('" + hotList + "')");
							break;
					}
				}
			} catch (Exception e1) {
				// Any exception, such as a missing datalist object, is logged and shown as a
				// toast.
				Log.e(TAG, e1.getMessage());
				showToast(e1.getMessage());
				return;
			}
		}
		
		@Override
		public void onPreExecute() {
			if (SystemUtil.getNetworkType(context) == 0) {
				networkAvailable = false;
			} else {
				networkAvailable = true;
			}
		}
	}

	/**
	 * Loads the item template once and caches it. When the asset read fails, the cache stays
	 * empty, this call returns "", and the next call tries again. Items are concatenated in list
	 * order.
	 */
	public final String buildVisitListHtml(ArrayList<EmrDetail> emrList) {
		String visit_list_html = "";
		if (emrList != null && emrList.size() > 0) {
			if (TextUtils.isEmpty(visitListTemplate)) {
				String assetPath = "mr/" + "message_content_recommend_visit_list_item.html";
				visitListTemplate = readAssetText(assetPath);
			}
			if (!TextUtils.isEmpty(visitListTemplate)) {
				StringBuilder visit_list_sb = new StringBuilder();
				for (int ei = 0; ei < emrList.size(); ei ++) {
					EmrDetail cell = emrList.get(ei);
					String item = visitListTemplate;
					item = fillVisitItemTemplate(item, cell, ei);
					visit_list_sb.append(item);
				}
				visit_list_html = visit_list_sb.toString();
			}
		}
		return visit_list_html;
	}

	/**
	 * Same caching and concatenation as buildVisitListHtml, using the hot-list item template.
	 */
	public final String buildHotListHtml(ArrayList<EmrDetail> emrList) {
		String hot_list_html = "";
		if (emrList != null && emrList.size() > 0) {
			if (TextUtils.isEmpty(hotListTemplate)) {
				String assetPath = "mr/" + "message_content_recommend_hot_list_item.html";
				hotListTemplate = readAssetText(assetPath);
			}
			if (!TextUtils.isEmpty(hotListTemplate)) {
				StringBuilder hot_list_sb = new StringBuilder();
				for (int ei = 0; ei < emrList.size(); ei ++) {
					EmrDetail cell = emrList.get(ei);
					String item = hotListTemplate;
					item = fillHotItemTemplate(item, cell, ei);
					hot_list_sb.append(item);
				}
				hot_list_html = hot_list_sb.toString();
			}
		}
		return hot_list_html;
	}

	/**
	 * cell.message and cell.user must both be non-null. A null or empty from becomes "".
	 */
	public final String fillVisitItemTemplate(String item, EmrDetail cell, int ei) {
		item = item.replace("${recommend_visit_item_id}", String.valueOf(cell.message.id));
		item = item.replace("${recommend_visit_item_title}", cell.message.title);
		item = item.replace("${recommend_visit_item_thumb}", cell.message.thumb);
		String from = cell.message.from;
		if (!TextUtils.isEmpty(from)) {
			item = item.replace("${recommend_visit_item_from}", cell.message.from);
		} else {
			item = item.replace("${recommend_visit_item_from}", "");
		}
		item = item.replace("${recommend_visit_item_emr_avatar}", cell.user.avatar);
		item = item.replace("${recommend_visit_item_emr_manager_name}", cell.user.name);
		item = item.replace("${recommend_visit_item_emr_name_cn}", cell.user.company);
		StringBuilder prizeSb = new StringBuilder();
		if (cell.credit != null) {
			// For example, credits 10 with creditType 2 and listPackageFlag 1 gives a "+10"
			// prize_icon02 span followed by a prize_icon03 span.
			if (cell.credit.credits > 0) {
				if (cell.credit.creditType == 1) {
					prizeSb.append("<span class=\"prize prize_icon01\">+" + cell.credit.credits + "</span>");
				} else {
					prizeSb.append("<span class=\"prize prize_icon02\">+" + cell.credit.credits + "</span>");
				}
			}
			if (cell.credit.listPackageFlag == 1) {
				prizeSb.append("<span class=\"prize prize_icon03\">&nbsp;</span>");
			}
		}
		item = item.replace("${recommend_visit_item_award}", prizeSb.toString());
		return item;
	}

	/**
	 * Same filling as fillVisitItemTemplate, but for hot items: it adds the hit count and has no
	 * user fields.
	 */
	public final String fillHotItemTemplate(String item, EmrDetail cell, int ei) {
		item = item.replace("${recommend_hot_item_id}", String.valueOf(cell.message.id));
		item = item.replace("${recommend_hot_item_title}", cell.message.title);
		item = item.replace("${recommend_hot_item_thumb}", cell.message.thumb);
		item = item.replace("${recommend_hot_item_hits}", String.valueOf(cell.message.hits));
		String from = cell.message.from;
		if (!TextUtils.isEmpty(from)) {
			item = item.replace("${recommend_hot_item_from}", cell.message.from);
		} else {
			item = item.replace("${recommend_hot_item_from}", "");
		}
		StringBuilder prizeSb = new StringBuilder();
		if (cell.credit != null) {
			if (cell.credit.credits > 0) {
				if (cell.credit.creditType == 1) {
					prizeSb.append("<span class=\"prize prize_icon01\">+" + cell.credit.credits + "</span>");
				} else {
					prizeSb.append("<span class=\"prize prize_icon02\">+" + cell.credit.credits + "</span>");
				}
			}
			if (cell.credit.listPackageFlag == 1) {
				prizeSb.append("<span class=\"prize prize_icon03\">&nbsp;</span>");
			}
		}
		item = item.replace("${recommend_hot_item_award}", prizeSb.toString());
		return item;
	}

	/**
	 * Reads the whole asset in one read sized by available() and decodes it as UTF-8. It returns
	 * null on any failure.
	 */
	public final String readAssetText(String assetPath) {
		InputStream input = null;
		String assetText = null;
		try {
			input = getAssets().open(assetPath);
			int size = input.available();
			byte[] buffer = new byte[size];
			input.read(buffer);
			String text = new String(buffer, "utf8");
			assetText = text;
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
		return assetText;
	}

	public final void openVideoPlayer(String videoUrl) {
		Bundle bundle = new Bundle();
		bundle.putString("url", videoUrl);
        boolean delayClose = false;
		// For a videoFlag 1 message whose playMode is neither 1 nor 2, a positive closeDelay is
		// passed to the player, which is started for a result. A closeDelay of 0 shows the popup
		// instead of playing. For example, popupType 0 and popupShown 0 show the lottery dialog
		// and return, while a later call with popupShown 1 plays normally.
		if (message.videoFlag == 1) {
			if (message.playMode != 2 && message.playMode != 1) {
				if (message.closeDelay > 0) {
					bundle.putInt("time_video_delay_close", message.closeDelay);
					delayClose = true;
				} else {
					if (message.popupType > 0) {
						if (popupShown == 0) {
							showMobileDialog();
							return;
						}
					} else {
						if (popupShown == 0) {
							showLotteryDialog();
							return;
						}
					}
				}
			}
		}
		Intent intent = new Intent(context, ViewVideoActivity.class);
		intent.putExtras(bundle);
		// Only the delayed-close case starts the player for a result (request 1), so
		// onActivityResult can react to codes 101 and 102.
		if (delayClose == false) {
			startActivity(intent);
		} else {
			startActivityForResult(intent, 1);
		}
	}
	
	/**
	 * onDestroy dismisses each of these dialogs.
	 */
	public Dialog statementDialog, tipDialog, lotteryDialog, mobileDialog, videoDialog;

	/**
	 * Builds the dialog once and reuses it. The right button opens LotteryDrawActivity for this
	 * message id with request 2, and the left button only dismisses. popupShown is set on every
	 * show.
	 */
	public final void showLotteryDialog() {
		if (lotteryDialog == null) {
			final long msgId = message.id;
			View.OnClickListener leftClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lotteryDialog.dismiss();
				}
			};
			View.OnClickListener rightClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lotteryDialog.dismiss();
					Bundle bundle = new Bundle();
					bundle.putLong("msgid", msgId);
					Intent intent = new Intent(context, LotteryDrawActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 2);
				}
			};
			lotteryDialog = DialogFactory.createLotteryDialog(context, rightClick, leftClick);
		}
		lotteryDialog.show();
		popupShown = 1;
	}
    
    /**
     * The mobile dialog's input, confirm button and result view are kept as fields so
     * SubmitMobileTask can enable them and show the reply.
     */
    public EditText etMobile;
    public TextView tvConfirm, tvResult;

    /**
     * The dialog and its views are built only on the first call. popupType 1 shows the message
     * with its confirm button, popupType 2 hides that button and shows the prize layout, and other
     * types keep the layout's defaults.
     */
    public final void showMobileDialog() {
    	TextView tvMessage = null;
    	TextView tvMessageConfirm = null;
    	LinearLayout layoutPrize = null;
    	if (mobileDialog == null) {
    		Window window = null;
    		WindowManager.LayoutParams params = null;
    		
    		mobileDialog = new Dialog(context, R.style.dialog_translucent); //创建提示框
    		window = mobileDialog.getWindow(); //得到Dialog窗口
    		params = window.getAttributes();
    		params.alpha = 1f;  //设置窗口透明度：0为全透明，1为不透明
    		window.setAttributes(params);
    		// Width wraps the content, and height stays what the window attributes already held.
    		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, params.height);
    		mobileDialog.setCanceledOnTouchOutside(true);
    		
    		View view = LayoutInflater.from(context).inflate(R.layout.mr_dialog_mobile_package, null);
    		ImageView btnCancel = (ImageView) view.findViewById(R.id.iv_close);
    		layoutPrize = (LinearLayout) view.findViewById(R.id.layout_prize);
    		tvMessage = (TextView) view.findViewById(R.id.tv_message);
    		tvMessageConfirm = (TextView) view.findViewById(R.id.tv_message_confirm);
    		tvResult = (TextView) view.findViewById(R.id.tv_result);
    		tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
    		etMobile = (EditText) view.findViewById(R.id.et_mobile);
    		
    		btnCancel.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				mobileDialog.dismiss();
    			}
    		});
    		
    		tvMessageConfirm.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				mobileDialog.dismiss();
    			}
    		});
    		
    		tvConfirm.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				String mobile = etMobile.getText().toString();
    				// An empty number is ignored. Otherwise any earlier submission is cancelled
    				// before the new one starts.
    				if (TextUtils.isEmpty(mobile)) return;
    				if (submitMobileTask != null) {
    					submitMobileTask.cancel(true);
    				}
    				submitMobileTask = new SubmitMobileTask(message.id, mobile);
        			submitMobileTask.execute();
    			}
    		});

    		mobileDialog.setContentView(view);
    	}
    	
    	if (message.popupType == 1) {
    		tvMessage.setText(message.popupText);
    		tvMessageConfirm.setVisibility(View.VISIBLE);
    	} else if (message.popupType == 2) {
    		tvMessage.setText(message.popupText);
    		tvMessageConfirm.setVisibility(View.GONE);
    		layoutPrize.setVisibility(View.VISIBLE);
    	}
    	
		mobileDialog.show();
    	popupShown = 1;
    }
	
	/**
	 * Builds a new dialog on every call and stores it in videoDialog. Cancel resets playState to 0
	 * and pauses the page video. Confirm sets playState 1, so later play requests skip this
	 * dialog, then plays and records the start.
	 */
	public final void showVideoPlayDialog() {
	    Window window = null;
	    WindowManager.LayoutParams params = null;
	    
	    videoDialog = new Dialog(context, R.style.dialog_translucent); //创建提示框
	    window = videoDialog.getWindow(); //得到Dialog窗口
	    params = window.getAttributes();
	    params.alpha = 1f;  //设置窗口透明度：0为全透明，1为不透明
	    window.setAttributes(params);
	    window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, params.height);
	    videoDialog.setCanceledOnTouchOutside(true);
	    
	    View view = LayoutInflater.from(context).inflate(R.layout.mr_dialog_video_play, null);
	    TextView btnCancel = (TextView) view.findViewById(R.id.tv_cancel);
	    TextView btnConfirm = (TextView) view.findViewById(R.id.tv_confirm);
	    
	    btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				videoDialog.dismiss();
				playState = 0;
				handler.post(new Runnable() {
					@Override
					public void run() {
						contentWebView.loadUrl("javascript:pauseVideo()");
					}
				});
			}
		});
	    
	    btnConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				videoDialog.dismiss();
				playState = 1;
				handler.post(new Runnable() {
					@Override
					public void run() {
						contentWebView.loadUrl("javascript:playVideo()");
						playRecordTask = new PlayRecordTask(playRecordId);
						playRecordTask.execute();
					}
				});
			}
		});
	    
	    videoDialog.setContentView(view);
	    videoDialog.show();
	}

	/**
	 * The input and confirm button are disabled while the request runs. They are enabled again on
	 * an error, an empty reply or success false, and stay disabled after success.
	 */
	public class SubmitMobileTask extends AsyncTask<Object, Integer, String> {
		public long messageId;
		public String mobile;
		public Exception error;

		public SubmitMobileTask(long messageId, String mobile) {
			this.messageId = messageId;
			this.mobile = mobile;
		}

		@Override
		public String doInBackground(Object... params) {
			String result = null;
			try {
				result = MessageApi.requestPrize(userToken, messageId, mobile);
			} catch (Exception e) {
				error = e;
			}
			return result;
		}

		@Override
		public void onPostExecute(String result) {
			if (error != null) {
				showToast(error.getMessage());
				etMobile.setEnabled(true);
				tvConfirm.setEnabled(true);
			} else {
				if (TextUtils.isEmpty(result)) {
					etMobile.setEnabled(true);
					tvConfirm.setEnabled(true);
					return;
				}
				try {
					JSONObject jo = new JSONObject(result);
					if (!jo.optBoolean("success")) {
						etMobile.setEnabled(true);
						tvConfirm.setEnabled(true);
					}
					String msg = jo.optString("msg");
					try {
						// The server's msg goes into the dialog's result view. A toast is used
						// when setting it throws.
						tvResult.setText(msg);
						tvResult.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						showToast(msg);
					}
				} catch (Exception e) {
					showToast(e.getMessage());
				}
			}
		}
		
		@Override
		public void onPreExecute() {
			etMobile.setEnabled(false);
			tvConfirm.setEnabled(false);
		}
	}
	
}
