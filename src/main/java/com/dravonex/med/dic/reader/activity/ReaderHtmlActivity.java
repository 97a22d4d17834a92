/*
 * Runs an in-app web browser for reading pages, with tap-to-look-up of English words. onCreate
 * inflates the layout, then initViews (which also calls configureWebView and initOptionPopup),
 * then setupListeners, then openUrl with the "url" intent extra. After each page finishes loading,
 * ReaderWebViewClient injects a script that turns a short tap into navigation to an
 * "appcmd::capturetext::" pseudo-URL. shouldOverrideUrlLoading intercepts that URL, decodes the
 * tapped text, picks the English word at the tap offset, and runs a SearchTask whose result is
 * shown in translatePopup. Downloads ask for a file name, fetch the file on a worker thread and
 * report back through messageHandler; captureEnabled and urlEditing are flags shared by all these
 * paths.
 */
package com.dravonex.med.dic.reader.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import app.dict.popup.WordPopup;
import app.util.DialogFactory;
import app.util.HttpHelper;
import app.util.PrefsHolder;
import app.util.StatUtils;
import app.storage.StoragePaths;
import app.util.SystemUtil;
import app.db.UserDataStore;
import app.model2.UserSettings;
import app.readhistory.adapter.WebUrlAdapter;
import app.history.dao.ReadHistoryDao;
import dict.search.task.SearchTask;

import com.baidu.mobstat.StatService;
import com.dravonex.med.dic.widget.CustomEditText;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;
import com.dravonex.med.dic.dao.bean.ReadHistoryBean;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * The lint suppression covers configureWebView, which turns JavaScript on; the injected capture
 * script needs it to run.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ReaderHtmlActivity extends BaseActivity {

	/**
	 * Holds the activity itself, assigned in onCreate, so anonymous listeners and inner classes
	 * can show toasts, dialogs and statistics events.
	 */
	private Context context;
	/**
	 * Stores a bookmark when the collect button is pressed, and records every finished page as
	 * history in onPageFinished.
	 */
	private UserDataStore bookmarkManager; //  添加书签、历史记录的管理类
	/**
	 * Created in onResume rather than onCreate, so nothing may touch it before the first resume.
	 * Touch handlers and onPause call it without a null check.
	 */
	private WordPopup translatePopup; // 自定义取词小窗口
	/**
	 * Holds the most recent word lookup; it is cancelled before a new tap starts another, so only
	 * the latest lookup reaches the popup.
	 */
	private SearchTask translateTask; //  查词任务

	private ImageView backButton; // 后退
	private ImageView forwardButton;// 前进
	private ImageView translateButton; // 取词
	private ImageView headerBackButton;  // 返回
	private ImageView collectButton;  // 收藏
	private ImageView optionButton;    // 主页面／历史链接
	private CustomEditText urlEditText; // 编辑url
	private WebView webView; // 加载网页的控件
	/**
	 * Suggestions that historyDao returns for the typed text; the item click handler reads its
	 * word field as the URL to open.
	 */
	private ArrayList<ReadHistoryBean> historyList;
	private WebUrlAdapter historyAdapter;

	/**
	 * Shown in place of the WebView whenever a network check finds no connection.
	 */
	private LinearLayout noNetLayout; // 断网时布局

	private ReadHistoryDao historyDao; // 阅读历史记录
	/**
	 * Suggestion list shown while the URL box is being edited; it is always toggled opposite to
	 * the WebView.
	 */
	private ListView cacheListView;

	/**
	 * Kept as a field because the dialog's own button listeners are built before the assignment,
	 * and they reach back to it for the name box and for dismissal.
	 */
	private Dialog downloadDialog;
	private InputMethodManager inputMethodManager; // 软键盘

	// 常用网站链接
	private LinearLayout websiteLink1;
	private LinearLayout websiteLink2;
	private LinearLayout websiteLink3;
	private LinearLayout websiteLink4;
	private LinearLayout websiteLink5;
	private LinearLayout websiteLink6;
	private LinearLayout websiteLink7;
	private LinearLayout websiteLink8;
	/**
	 * Start page of fixed site links. It is visible while no page is open, and it is hidden once a
	 * page loads or forward navigation resumes.
	 */
	private View websitesView;

	/**
	 * Controls whether taps look up words. The header button toggles it, and onPageFinished passes
	 * it to every newly loaded page's script.
	 */
	private boolean captureEnabled = true;
	private ProgressBar progressBar;
	/**
	 * The window's visible frame, measured once in onCreate. Its width and height become the
	 * script's screen size for scaling tap coordinates.
	 */
	private Rect visibleFrame = new Rect();
	private View optionView;
	private PopupWindow optionPopup;
	/**
	 * Set to true when the user touches the URL box. Every path that starts a page load clears it,
	 * so the URL written into the box by onPageStarted does not reopen the suggestion list.
	 */
	private boolean urlEditing = false;

	// 网站链接的点击事件，访问对应的网页
	private OnClickListener websiteClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each link view id maps to one fixed address, opened through openUrl, and to one
			// statistics event id with its label. Ids not listed are ignored.
			switch (v.getId()) {
			case R.id.reader_websites_ll1:
				openUrl("http://www.nature.com/nature/index.html");
				StatUtils.onEvent(context, "read_web_Nature_click", "D-阅读-网页翻译-Nature点击");
				break;
			case R.id.reader_websites_ll2:
				openUrl("http://science.sciencemag.org/");
				StatUtils.onEvent(context, "read_web_Science_click", "D-阅读-网页翻译-Science点击");
				break;
			case R.id.reader_websites_ll3:
				openUrl("http://www.thelancet.com/");
				StatUtils.onEvent(context, "read_web_Lancet_click", "D-阅读-网页翻译-Lancet点击");
				break;
			case R.id.reader_websites_ll4:
				openUrl("http://www.nejm.org/");
				StatUtils.onEvent(context, "read_web_NEJM_click", "D-阅读-网页翻译-NEJM点击");
				break;
			case R.id.reader_websites_ll5:
				openUrl("http://jamanetwork.com/");
				StatUtils.onEvent(context, "read_web_JAMA_click", "D-阅读-网页翻译-JAMA点击");
				break;
			case R.id.reader_websites_ll6:
				openUrl("http://www.bmj.com/");
				StatUtils.onEvent(context, "read_web_BMJ_click", "D-阅读-网页翻译-BMJ点击");
				break;
			case R.id.reader_websites_ll7:
				openUrl("http://www.cell.com/");
				StatUtils.onEvent(context, "read_web_CELL_click", "D-阅读-网页翻译-CELL点击");
				break;
			case R.id.reader_websites_ll8:
				openUrl("http://www.medscape.com/");
				StatUtils.onEvent(context, "read_web_Medscape_click", "D-阅读-网页翻译-Medscape点击");
				break;
			}
		}
	};

	/**
	 * 添加对url输入的editText的监听
	 */
	private TextWatcher urlTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// afterTextChanged also fires for setText calls made by code, so only user editing,
			// tracked by urlEditing, brings up suggestions.
			if (urlEditing) {
				// 说明在编辑url框
				showHistoryList();
			}
		}
	};


	// Handler
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// what 0 means the download thread got a file and 1 means it failed. The handler is
			// built during construction on the main thread, so the toasts run there.
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "文件下载成功，请到阅读列表中查看！", Toast.LENGTH_SHORT).show();
				break;

			case 1:
				Toast.makeText(context, "文件下载失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 重置并隐藏缓存记录列表
	 */
	private void showCacheList() {
		// Replaces the list with an empty adapter and hides it, bringing the WebView back in
		// front.
		historyList = new ArrayList<ReadHistoryBean>();
		historyAdapter = new WebUrlAdapter(context, historyList);
		historyAdapter.clear();
		cacheListView.setAdapter(historyAdapter);

		cacheListView.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}

	/**
	 * optionPopup disimiss
	 */
	private void dismissOptionPopup() {
		optionPopup.dismiss();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.reader_html);
		context = ReaderHtmlActivity.this;
		StatService.onEvent(this, "ReadHtmlActivity", "pass", 1);

		// The flag is written only the first time; later launches read true and skip the write.
		SharedPreferences prefs  = SystemUtil.getSharedPreferences(this);

		if (!prefs.getBoolean("readhtml_new_tip_flag", false)) {
			Editor editor = SystemUtil.getPreferencesEditor(this);
			editor.putBoolean("readhtml_new_tip_flag", true);
			editor.commit();
		}

		// 获得屏幕规格
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

		bookmarkManager = new UserDataStore(context);
		historyDao = new ReadHistoryDao(context);
		inputMethodManager = (InputMethodManager)context.getSystemService (Context.INPUT_METHOD_SERVICE);

		// The views must be found before listeners are attached to them. openUrl comes last
		// because it toggles websitesView and the other views found here.
		initViews();

		setupListeners();

		String url = this.getIntent().getStringExtra("url");
		// A missing or empty extra shows the site link page instead of loading anything.
		openUrl(url);
	}


	// When page is leaving, dismiss translation popup window
	@Override
	public void onPause() {
		// Closes any open word popup so it does not stay on screen over another activity.
		translatePopup.dismissPopup();
		super.onPause();
	}


	@Override
	protected void onResume() {
		// A fresh popup is built on every resume and given a callback that counts successful
		// lookups.
		translatePopup = new WordPopup(context);

		super.onResume();

		// 取词成功时统计
		translatePopup.setCallback(new WordPopup.TranslateCallback() {

			@Override
			public void onTranslated() {
				StatUtils.onEvent(context, "web_word_translation_success", "D-网页-成功取词点击");
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Guards against destruction happening before the first onResume ever created the popup.
		if (translatePopup != null) {
			translatePopup.releasePlayer();
		}
	}


	/**
	 * 选择阅读历史记录或者设置主页的弹出菜单
	 */
	private void initOptionPopup() {
		// 选项按钮的pop
		optionView = LayoutInflater.from(ReaderHtmlActivity.this).inflate(R.layout.re_html_option_choose, null);
		// The popup wraps its content. A transparent background, outside-touchable and focusable
		// settings let touches outside it reach the interceptor below, which dismisses it.
		optionPopup = new PopupWindow(optionView);
		optionPopup.setWidth(LayoutParams.WRAP_CONTENT);
		optionPopup.setHeight(LayoutParams.WRAP_CONTENT);
		// Both buttons close the popup after acting: one picks a home page, the other opens the
		// history screen with request code 1.
		Button historyCtrl = (Button) optionPopup.getContentView().findViewById(R.id.re_history_show);
		Button home = (Button) optionPopup.getContentView().findViewById(R.id.re_main_page);
		home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseHomePage();
				dismissOptionPopup();
			}
		});
		historyCtrl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReaderHtmlActivity.this, ReaderHistoryActivity.class);
				// Request code 1 is the one onActivityResult checks for when the history screen
				// returns a page.
				startActivityForResult(intent, 1);
				dismissOptionPopup();
			}
		});
		optionPopup.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		optionPopup.setOutsideTouchable(true);
		optionPopup.setFocusable(true);
		optionPopup.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismissOptionPopup();
					return true;
				}
				return false;
			}
		});
	}


	/**
	 * initialize Views
	 */
	private void initViews() {

		// website links
		initWebsiteLinks();

		forwardButton = (ImageView) findViewById(R.id.btn_rh_forward);
		backButton = (ImageView) findViewById(R.id.btn_rh_back);
		collectButton = (ImageView) findViewById(R.id.btn_rh_collect);
		optionButton = (ImageView) findViewById(R.id.btn_rh_option);
		translateButton = (ImageView) findViewById(R.id.btn_header_get_word);
		headerBackButton = (ImageView) findViewById(R.id.btn_header_back);
		webView = (WebView) findViewById(R.id.re_html_web);
		progressBar = (ProgressBar) findViewById(R.id.reader_progress_bar);
		noNetLayout = (LinearLayout) findViewById(R.id.dic_ll_no_net);
		urlEditText = (CustomEditText) findViewById(R.id.et_re_html_url);
		// set the inputMode
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		hideSoftInput(inputMethodManager, urlEditText);
		cacheListView = (ListView) findViewById(R.id.re_html_weburl_cache);

		// 清空url输入框
		urlEditText.setText("");

		configureWebView();

		// pop
		initOptionPopup();
	}


	/**
	 * 当输入url地址变更时，显示suggustion
	 */
	private void showHistoryList() {
		// Searches the saved history with whatever text is currently in the box. A null result
		// leaves the list and the WebView as they were.
		final String url = urlEditText.getText().toString();
		historyList = historyDao.searchByUrl(url);
		if (historyList != null) {
			historyAdapter = new WebUrlAdapter(context, historyList);
			cacheListView.setAdapter(historyAdapter);
			cacheListView.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);

			// Choosing an item sets the box text, which fires the watcher while urlEditing is
			// still true, and then loadInputUrl hides the list again. urlEditing is cleared
			// afterwards so the later onPageStarted text does not reopen it.
			cacheListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					urlEditText.setText(historyList.get(position).word);
					loadInputUrl();
					urlEditing = false;
					urlEditText.clearFocus();
				}
			});
		}
	}

	/**
	 * Click event listener
	 */
	private void setupListeners() {
		headerBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ReaderHtmlActivity.this.finish();
			}
		});


		urlEditText.addTextChangedListener(urlTextWatcher);
		urlEditText.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the EditText still receives the touch and gets focus and a
				// cursor as usual.
				urlEditing = true;
				return false;
			}
		});

		translateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the flag, swaps the icon, and passes the new value to the current page's
				// SetEnableCapture; pages loaded later get it in onPageFinished.
				captureEnabled = !captureEnabled;
				if (captureEnabled) {
					translateButton.setImageResource(R.drawable.dic_capture_enable_push_new);
				} else {
					translateButton.setImageResource(R.drawable.dic_capture_disable_push_new);
				}
				webView.loadUrl("javascript:SetEnableCapture(" + captureEnabled + ");");
			}
		});

		urlEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action, whatever its actionId, loads the typed text. Returning true
				// consumes the action.
				loadInputUrl();
				return true;
			}
		});

		urlEditText.setRightDrawablesDownEvent(new CustomEditText.OnRightDrawableClickListener() {
			@Override
			public void onRightDrawableClick() {
				urlEditText.setText("");
			}
		});

		collectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatUtils.onEvent(context, "read_web_collect_click", "D-阅读-网页翻译-收藏点击");

				// 1 means the bookmark was added, 2 means it already existed and -1 means it
				// failed; any other value shows no message.
				int result = bookmarkManager.saveHtmlBookmark(
						webView.getUrl(), webView.getTitle());
				if (result == 1) {
					showToast("添加书签成功！");
				} else if (result == 2) {
					showToast("已添加书签！");
				} else if (result == -1){
					showToast("添加书签失败！");
				}
			}
		});

		optionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StatUtils.onEvent(context, "read_web_catalog_click", "D-阅读-网页翻译-目录点击");
				// Opens the history screen directly with request code 1; a picked entry comes back
				// through onActivityResult.
				Intent i = new Intent(ReaderHtmlActivity.this, ReaderHistoryActivity.class);
				startActivityForResult(i, 1);
			}
		});

		backButton.setOnTouchListener(navTouchListener);
		forwardButton.setOnTouchListener(navTouchListener);

		// Network check at setup time: without a connection the offline layout takes the WebView's
		// place.
		if (SystemUtil.isNetworkConnected(context)) {
			webView.setVisibility(View.VISIBLE);
			noNetLayout.setVisibility(View.GONE);
		} else {
			webView.setVisibility(View.GONE);
			noNetLayout.setVisibility(View.VISIBLE);
		}

		// Nothing has loaded yet, so this only sets the starting icons; onPageFinished refreshes
		// them after each load.
		if (webView.canGoBack()) {
			backButton.setBackgroundResource(R.drawable.dic_word_reader_back_push_new);
		} else {
			backButton.setBackgroundResource(R.drawable.dic_word_reader_back_disable_new);
		}
		if (webView.canGoForward()) {
			forwardButton.setBackgroundResource(R.drawable.dic_word_reader_forward_push_new);
		} else {
			forwardButton.setBackgroundResource(R.drawable.dic_word_reader_forward_disable_new);
		}
		progressBar.setProgress(0);
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(final String url, String userAgent,
										String contentDisposition, String mimetype, long contentLength) {
				// Hides the keyboard and works out a default file name, either from the URL or
				// from the Content-Disposition header.
				SystemUtil.hideKeyboard(ReaderHtmlActivity.this);

				String name = null;

				// For a URL ending in ".pdf", the last path segment is URL-decoded:
				// ".../heart%20study.pdf" becomes "heart study.pdf".
				if (url.endsWith(".pdf")) {
					name = URLDecoder.decode(url.substring(url.lastIndexOf("/") + 1));
				} else {
					// Takes the second ';' part of the header. For `attachment;
					// filename="paper.pdf"` that part is ` filename="paper.pdf"`, so idx is 1 and
					// the result is paper.pdf. A part that starts exactly with filename= gives idx
					// 0 and no name, and names containing '?' are dropped.
					if (contentDisposition != null && !TextUtils.isEmpty(contentDisposition)) {
						String items[] = contentDisposition.split(";");
						if (items != null && items.length >= 2) {
							int idx = items[1].indexOf("filename=");
							if (idx > 0) {
								name = items[1].substring(idx + "filename=".length()).trim().replace("\"", "");

								if (name.contains("?")) {
									name = null;
								}
							}
						}
					}
				}

				// Every "mode=inline" in the URL is replaced with "mode=download" before the file
				// is fetched.
				final String downloadUrl = url.replace("mode=inline", "mode=download");

				downloadDialog = DialogFactory.createMessageDialog(context, "下载文件", "确认是否下载文件到“/sdcard/Meddic/pdfs”目录中", "下载", "取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// getName drops any directory part, and every ".pdf" is removed before one
						// is added back: "dir/paper.pdf" becomes "paper", saved as paper.pdf in
						// the PDF directory.
						String filename = new File(((EditText)downloadDialog.findViewById(R.id.et_message)).getText().toString()).getName().replace(".pdf", "");
						final String fullPath = StoragePaths.getPdfDir() + "/" + filename + ".pdf";

						// An empty name or a file that already exists shows a toast and returns
						// early, leaving the dialog open so the user can enter another name.
						if (TextUtils.isEmpty(filename)) {
							Toast.makeText(context, "请输入下载文件名", Toast.LENGTH_SHORT).show();
							return;
						} else if(new File(fullPath).exists()) {
							Toast.makeText(context, "此文件名在“sdcard/Meddic/pdfs”目录下已存在", Toast.LENGTH_SHORT).show();
							return;
						}

						if(downloadDialog != null) {
							downloadDialog.dismiss();
						}

						// The fetch runs off the main thread. A null result from HttpHelper counts
						// as failure, and both outcomes go to messageHandler for their toast.
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (HttpHelper.downloadFileWithCookie("下载文件", downloadUrl, fullPath, null) == null) {
									messageHandler.sendEmptyMessage(1);
								} else {
									messageHandler.sendEmptyMessage(0);
								}
							}
						}).start();

					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(downloadDialog != null) {
							downloadDialog.dismiss();
						}
					}
				});

				// The dialog's name box is made visible and either filled with the derived name or
				// given a hint when no name was found.
				EditText text = (EditText) downloadDialog.findViewById(R.id.et_message);
				text.setVisibility(View.VISIBLE);
				if (name == null || TextUtils.isEmpty(name)) {
					text.setHint("请输入下载文件名");
				} else {
					text.setText(name);
				}
				downloadDialog.show();
			}
		});
	}


	/**
	 * 初始化所有的网站超链接
	 */
	private void initWebsiteLinks() {

		// All eight link views share one listener, which tells them apart by view id.
		OnClickListener clickListener = websiteClickListener;
		websitesView = (View) findViewById(R.id.websites_view);
		websiteLink1 = (LinearLayout) findViewById(R.id.reader_websites_ll1);
		websiteLink2 = (LinearLayout) findViewById(R.id.reader_websites_ll2);
		websiteLink3 = (LinearLayout) findViewById(R.id.reader_websites_ll3);
		websiteLink4 = (LinearLayout) findViewById(R.id.reader_websites_ll4);
		websiteLink5 = (LinearLayout) findViewById(R.id.reader_websites_ll5);
		websiteLink6 = (LinearLayout) findViewById(R.id.reader_websites_ll6);
		websiteLink7 = (LinearLayout) findViewById(R.id.reader_websites_ll7);
		websiteLink8 = (LinearLayout) findViewById(R.id.reader_websites_ll8);

		websiteLink1.setOnClickListener(clickListener);
		websiteLink2.setOnClickListener(clickListener);
		websiteLink3.setOnClickListener(clickListener);
		websiteLink4.setOnClickListener(clickListener);
		websiteLink5.setOnClickListener(clickListener);
		websiteLink6.setOnClickListener(clickListener);
		websiteLink7.setOnClickListener(clickListener);
		websiteLink8.setOnClickListener(clickListener);
	}


	/**
	 * 配置WebView
	 */
	private void configureWebView() {
		webView.setWebViewClient(new ReaderWebViewClient());
		webView.setWebChromeClient(new ReaderWebChromeClient());
		// JavaScript is required for the injected capture script and for the SetEnableCapture
		// calls.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSavePassword(false); //  是否保存密码
		webView.getSettings().setSaveFormData(false); // 是否保存表单信息
		// Pinch zoom stays available while the on-screen plus and minus controls are hidden.
		webView.getSettings().setDisplayZoomControls(false); //  控制加减缩放的不显示

		webView.getSettings().setAllowFileAccess(true);

		// setMixedContentMode exists only from API 21, so older versions skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
	}


	// 点击前进和后退按钮的touchListener
	OnTouchListener navTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// On press, any word popup is dismissed and the icon shows whether the move is
			// possible. On release, the navigation is done. Returning false lets normal touch
			// handling go on.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (v.getId() == R.id.btn_rh_back) {
					translatePopup.dismissPopup();
					// The back icon is disabled only when there is no history and the link page is
					// already showing. Otherwise a release will either go back or reveal the link
					// page.
					if (!webView.canGoBack() && websitesView.getVisibility() != View.GONE) {
						backButton.setBackgroundResource(R.drawable.dic_word_reader_back_disable_new);
					} else {
						backButton.setBackgroundResource(R.drawable.dic_word_reader_back_push_new);
					}

				} else if (v.getId() == R.id.btn_rh_forward) {
					translatePopup.dismissPopup();
					if (webView.canGoForward()) {
						forwardButton.setBackgroundResource(R.drawable.dic_word_reader_forward_push_new);
					} else {
						forwardButton.setBackgroundResource(R.drawable.dic_word_reader_forward_disable_new);
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (v.getId() == R.id.btn_rh_back) {
					if (webView.canGoBack()) {
						webView.goBack();
						urlEditing = false;
						backButton.setBackgroundResource(R.drawable.dic_word_reader_back_push_new);
					} else if (!webView.canGoBack() && websitesView.getVisibility() == View.GONE) {
						webView.setVisibility(View.GONE);  //  无法后退时隐藏webView，显示网站链接页面
						websitesView.setVisibility(View.VISIBLE);
						collectButton.setVisibility(View.GONE);
						backButton.setBackgroundResource(R.drawable.dic_word_reader_back_disable_new);
						urlEditText.setText("");
						urlEditing = false;
					}

				} else if (v.getId() == R.id.btn_rh_forward) {
					// Forward acts only when there is a forward entry; it brings the WebView back
					// over the link page before navigating.
					if (webView.canGoForward()) {
						webView.setVisibility(View.VISIBLE);
						collectButton.setVisibility(View.VISIBLE);
						websitesView.setVisibility(View.GONE);// 设置webview可见，网站链接页面不可见
						forwardButton.setBackgroundResource(R.drawable.dic_word_reader_forward_push_new);
						webView.goForward();
						urlEditing = false;
					}
				}
			}
			return false;
		}
	};

	/**
	 * Routes page alerts to a native dialog that cannot be cancelled and confirms the JsResult on
	 * OK. It also drives the progress bar.
	 */
	private class ReaderWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
								 final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("JS")
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									result.confirm();
								}
							}).setCancelable(false).create().show();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressBar.setProgress(newProgress);
			// 100 means the load is complete and hides the bar; any lower value shows it again if
			// it is hidden.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (!progressBar.isShown()) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
			super.onProgressChanged(view, newProgress);
		}
	}


	/**
	 * WebView Client
	 */
	private class ReaderWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// A failed load hides the progress bar that onPageStarted showed.
			progressBar.setVisibility(View.GONE);
		}

		@SuppressLint("NewApi")
		private void injectCaptureScript(WebView webView, String url) {
			StringBuffer sb = new StringBuffer();

			sb.append("javascript:");
			sb.append("var script = document.createElement('script');");

			sb.append("javascript:");
			sb.append("var script = document.createElement('script');");
			sb.append("script.type = 'text/javascript';");

			sb.append("script.text = \"");
			sb.append("var m_mouseOffset;");
			sb.append("var m_mousePosX, m_mousePosY;");
			sb.append("var m_enableCapture;");
			sb.append("var m_portraitMode;");
			sb.append("var m_iOS5;");
			sb.append("var m_screenWidth;");
			sb.append("var m_screenHeight;");
			// Letters, digits and apostrophes count as word characters when the word boundary is
			// grown around the tap.
			sb.append("function IsAlpha(ch)");
			sb.append("{");
			sb.append("    return (/[a-zA-Z'0-9]+/.test(ch));");
			sb.append("}");

			// True for characters in the U+4E00–U+9FA5 range, which the boundary scan counts
			// separately from spaces.
			sb.append("function IsChinese(ch)");
			sb.append("{");
			sb.append("    if (/[^\\u4e00-\\u9fa5]/.test(ch))");
			sb.append("        return false;");
			sb.append("    return true;");
			sb.append("}");

			// Finds the caret at the touch point and grows a range backwards and then forwards
			// through the text node. Each direction stops at the first non-word character that is
			// neither a space nor Chinese, at the second space, or at the fifth Chinese character,
			// so the result can span a couple of words.
			sb.append("function GetWordUnderMousePointer()");
			sb.append("{");
			sb.append("    var range = document.caretRangeFromPoint(m_mousePosX, m_mousePosY);");
			sb.append("    if (range)");
			sb.append("    {");
			sb.append("        var d = range.startOffset, i = range.endOffset;");
			sb.append("        m_mouseOffset = d;");
			sb.append("        var h = 0, e = 0, f = 0, g = range.cloneRange(), b= '';");
			sb.append("        if (range.startContainer.data)");
			sb.append("        {");
			sb.append("            for (; d >= 1;)");
			sb.append("            {");
			sb.append("                g.setStart(range.startContainer, --d);");
			sb.append("                b = g.toString();");
			sb.append("                if (!IsAlpha(b.charAt(0)))");
			sb.append("                {");
			sb.append("                    if (IsChinese(b.charAt(0)))");
			sb.append("                        f++;");
			sb.append("                    if (b.charAt(0) == ' ')");
			sb.append("                        e++;");
			sb.append("                    if (e == 0 && f == 0 || e == 2 || f == 5)");
			sb.append("                    {");
			sb.append("                        g.setStart(range.startContainer, d + 1);");
			sb.append("                        break;");
			sb.append("                    }");
			sb.append("                }");
			sb.append("                h++;");
			sb.append("            }");
			sb.append("        }");
			// m_mouseOffset starts as the caret position and is reduced by d + 1, the position
			// where the backward scan stopped, giving the tap offset that Java uses inside the
			// returned text.
			sb.append("        m_mouseOffset -= d + 1;");
			sb.append("        if (h != 0)");
			sb.append("        {");
			sb.append("            f = e = h = 0;");
			sb.append("            if (range.endContainer.data)");
			sb.append("            {");
			sb.append("                for (; i < range.endContainer.data.length;)");
			sb.append("                {");
			sb.append("                    g.setEnd(range.endContainer, ++i);");
			sb.append("                    b = g.toString();");
			sb.append("                    if (!IsAlpha(b.charAt(b.length - 1)))");
			sb.append("                    {");
			sb.append("                        if (IsChinese(b.charAt(b.length - 1)))");
			sb.append("                            f++;");
			sb.append("                        if (b.charAt(b.length - 1) == ' ')");
			sb.append("                            e++;");
			sb.append("                        if (e == 0 && f == 0 || e == 2 || f == 5)");
			sb.append("                        {");
			sb.append("                            g.setEnd(range.endContainer, i - 1);");
			sb.append("                            break;");
			sb.append("                        }");
			sb.append("                    }");
			sb.append("                    h++;");
			sb.append("                }");
			sb.append("            }");
			// Text is returned only when both scans advanced at least once; otherwise the result
			// is an empty string, which Java treats as a tap with no text.
			sb.append("            if (h != 0)");
			sb.append("            {");
			sb.append("                d = g.toString();");
			sb.append("                if (d.length >= 1)");
			sb.append("                    return d;");
			sb.append("            }");
			sb.append("        }");
			sb.append("    }");
			sb.append("    return '';");
			sb.append("}");

			// Records the single touch point while capture is on; multi-finger touches are
			// ignored.
			sb.append("function OnMouseDown(event)");
			sb.append("{");
			sb.append("    if (!m_enableCapture)");
			sb.append("        return;");
			sb.append("    if (event.touches.length != 1)");
			sb.append("        return;");
			sb.append("    var touch = event.touches[0];");
			sb.append("    m_mousePosX = touch.clientX;");
			sb.append("    m_mousePosY = touch.clientY;");
			sb.append("    /*alert('X:' + m_mousePosX + ', ' + 'Y:' + m_mousePosY);*/");
			sb.append("    /*alert('screen.width:' + screen.width + ', ' + 'window.innerWidth:' + window.innerWidth);*/");
			sb.append("    /*alert(window.orientation);*/");
			sb.append("}");

			sb.append("function OnMouseUp(event)");
			sb.append("{");
			sb.append("    if (!m_enableCapture)");
			sb.append("        return;");
			sb.append("    if (event.changedTouches.length != 1)");
			sb.append("        return;");
			sb.append("    var touch = event.changedTouches[0];");
			// A release within 12 CSS pixels of the press on both axes counts as a tap. Anything
			// larger is treated as a scroll and left alone.
			sb.append("    if (Math.abs(m_mousePosX - touch.clientX) < 12 && ");
			sb.append("        Math.abs(m_mousePosY - touch.clientY) < 12)");
			sb.append("    {");
			sb.append("        event.preventDefault();");
			sb.append("        var text = GetWordUnderMousePointer();");
			sb.append("        /*if (text != '')*/");
			sb.append("        {");
			sb.append("            /*alert(text);*/");
			sb.append("            var realWidth;");
			sb.append("            if (m_portraitMode)");
			sb.append("                /*realWidth = screen.width;*/");
			sb.append("                realWidth = m_screenWidth;");
			sb.append("            else");
			sb.append("                /*realWidth = screen.height;*/");
			sb.append("                realWidth = m_screenHeight;");
			// Converts CSS pixels to screen pixels. With a screen width of 1080 and innerWidth
			// 360, scale is 3, so a tap at clientX 100 gives xPos 300.
			sb.append("            var scale = realWidth / window.innerWidth;");
			sb.append("            /*alert('screen:(' + m_screenWidth + ', ' + m_screenHeight + ')');*/");
			sb.append("            /*alert('window:(' + window.innerWidth + ', ' + window.innerHeight + ')');*/");
			sb.append("            var xPos, yPos;");
			// InitCaptureText is always called with true from Java, so this first branch, without
			// page offsets, is the one taken.
			sb.append("            if (m_iOS5)");
			sb.append("            {");
			sb.append("                xPos = Math.round(m_mousePosX * scale);");
			sb.append("                yPos = Math.round(m_mousePosY * scale);");
			sb.append("            }");
			sb.append("            else");
			sb.append("            {");
			sb.append("                xPos = Math.round((m_mousePosX - window.pageXOffset) * scale);");
			sb.append("                yPos = Math.round((m_mousePosY - window.pageYOffset) * scale);");
			sb.append("            }");
			sb.append("            /*alert('xPos:' + xPos + '  yPos:' + yPos);*/");
			sb.append("            var offset = m_mouseOffset;");
			// The fields are separated by "::", and navigating to this address hands them to
			// shouldOverrideUrlLoading.
			sb.append("            var url='appcmd::capturetext::' + text + '::' + offset + '::' + xPos + '::' + yPos + '::' + event.srcElement.tagName;");
			sb.append("            document.location = url;");
			sb.append("        }");
			sb.append("    }");
			sb.append("}");

			// While capture is on, clicks on content elements are cancelled, so tapping a link
			// looks up a word instead of following the link.
			sb.append("function OnClick(event)");
			sb.append("{");
			sb.append("    if (m_enableCapture)");
			sb.append("        event.preventDefault();");
			sb.append("}");

			sb.append("function SetEnableCapture(fEnable)");
			sb.append("{");
			sb.append("    m_enableCapture = fEnable;");
			sb.append("}");

			sb.append("function SetPortraitMode(fPortrait)");
			sb.append("{");
			sb.append("    m_portraitMode = fPortrait;");
			sb.append("}");

			// Resets the capture state, removes the tap highlight, listens for touches on the
			// whole document, and attaches the click blocker to every element except the
			// structural and container tags listed.
			sb.append("function InitCaptureText(fiOS5, screenWidth, screenHeight)");
			sb.append("{");
			sb.append("    m_enableCapture = true;");
			sb.append("    m_portraitMode = true;");
			sb.append("    m_iOS5 = fiOS5;");
			sb.append("    m_screenWidth = screenWidth;");
			sb.append("    m_screenHeight = screenHeight;");
			sb.append("    /* ver1.2 - Disabling the selection flash */");
			sb.append("    document.documentElement.style.webkitTapHighlightColor = 'rgba(0, 0, 0, 0)';");
			sb.append("    document.addEventListener('touchstart', OnMouseDown, false);");
			sb.append("    document.addEventListener('touchend', OnMouseUp, false);");
			sb.append("    for(i = 0; i < document.all.length; i++)");
			sb.append("    {");
			sb.append("        curElement = document.all(i);");
			sb.append("        if (curElement.tagName != 'HTML' && curElement.tagName != 'HEAD' && ");
			sb.append("            curElement.tagName != 'TITLE' && curElement.tagName != 'META' && ");
			sb.append("            curElement.tagName != 'STYLE' && curElement.tagName != 'SCRIPT' && ");
			sb.append("            curElement.tagName != 'BODY' && curElement.tagName != 'FORM' && ");
			sb.append("            curElement.tagName != 'DIV' && curElement.tagName != 'UL' && ");
			sb.append("            curElement.tagName != 'LI'");
			sb.append("            )");
			sb.append("        {");
			sb.append("            /* Comment: Use touchstart/touchend instead of the mousedown/mouseup */");
			sb.append("            /*curElement.addEventListener('mousedown', OnMouseDown, false);*/");
			sb.append("            /*curElement.addEventListener('mouseup', OnMouseUp, true);*/");
			sb.append("            curElement.addEventListener('click', OnClick, false);");
			sb.append("        }");
			sb.append("    }");
			sb.append("}");

			sb.append("function showAlert()");
			sb.append("{");
			sb.append("    alert(123);");
			sb.append("}");

			sb.append("\";");

			// Appending the element to the head runs its text, so the functions become globals
			// that later loadUrl calls can use.
			sb.append("document.getElementsByTagName('head')[0].appendChild(script);");

			webView.loadUrl(sb.toString());
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The script is injected before the init calls because they call functions it defines;
			// loadUrl calls run in the order they are issued. The WebView is passed as fiOS5 true,
			// and the capture flag is synced to the new page.
			if (!isCaptureUrl(url)) {
				injectCaptureScript(view, url);
				view.loadUrl("javascript:InitCaptureText(true,"
						+ visibleFrame.width() + "," + visibleFrame.height()
						+ ");");
				if (captureEnabled) {
					view.loadUrl("javascript:SetEnableCapture(true);");
				} else {
					view.loadUrl("javascript:SetEnableCapture(false);");
				}
				view.loadUrl("javascript:SetPortraitMode(true);");
			}

			// Every finished page is recorded as reading history, whatever its origin.
			bookmarkManager.saveHtmlHistory(
					webView.getUrl(), webView.getTitle());

			// Back and forward icons are refreshed from the WebView's history after every load.
			if (view.canGoBack()) {
				backButton.setBackgroundResource(R.drawable.dic_word_reader_back_push_new);
			} else{
				backButton.setBackgroundResource(R.drawable.dic_word_reader_back_disable_new);
			}
			if (view.canGoForward()) {
				forwardButton.setBackgroundResource(R.drawable.dic_word_reader_forward_push_new);
			} else {
				forwardButton.setBackgroundResource(R.drawable.dic_word_reader_forward_disable_new);
			}
			view.setVisibility(View.VISIBLE); // 页面加载完成后显示网页
			cacheListView.setVisibility(View.GONE); //  页面加载完成后隐藏历史缓存记录

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			urlEditText.setText(url);
			urlEditText.clearFocus();
			Editor prefs = SystemUtil.getPreferencesEditor(ReaderHtmlActivity.this.context);
			prefs.putString("readWebLastUrl", url); // 保存页面的访问路径
			prefs.commit();
		}

		private boolean isHttpUrl(String url) {
			return (url != null)
					&& (url.startsWith("http://") || url.startsWith("https://"));
		}

		private boolean isCaptureUrl(String url) {
			return (url != null) && url.startsWith("appcmd::capturetext::");
		}

		/**
		 * @see WebViewClient#shouldOverrideUrlLoading(WebView, String)
		 */
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {

			// Returning true stops the WebView from loading: schemes other than http, https and
			// the capture pseudo-URL are swallowed.
			if (!isHttpUrl(url) && !isCaptureUrl(url)) {
				return true;
			}

			if (isCaptureUrl(url)) {
				// 去除 ::: ,只保留::
				while (url.contains(":::")) {
					url = url.replaceAll(":::", "::");
				}

				// Expected parts: 0 "appcmd", 1 "capturetext", 2 the text, 3 the offset, 4 x, 5 y,
				// 6 the tag name. Fewer than seven means the tap is dropped.
				String[] items = url.split("::");
				if (items == null || items.length < 7) {
					return true;
				}

				String srcElementTagName = items[6];

				String query = items[2];// get query

				// Decodes %XX escapes with uppercase hex only; other characters are kept as their
				// low byte. The bytes are then read as UTF-8, so "heart%20rate" becomes "heart
				// rate".
				if (query.length() > 0) {
					int queryLength = query.length();
					byte[] queryBuffer = new byte[queryLength];
					int queryBufferLength = 0;
					// 解码 %XX 形式的转义字符
					for (int i = 0; i < queryLength; i++) {
						// i < queryLength - 2 ensures two characters follow the '%'. The output
						// never grows beyond the input, so a buffer of queryLength bytes is
						// enough.
						if (query.charAt(i) == '%' && i < queryLength - 2
								&& (query.charAt(i + 1) >= '0' && query.charAt(i + 1) <= '9' || query.charAt(i + 1) >= 'A' && query.charAt(i + 1) <= 'F')
								&& (query.charAt(i + 2) >= '0' && query.charAt(i + 2) <= '9' || query.charAt(i + 2) >= 'A' && query.charAt(i + 2) <= 'F')) {
							int numval = Integer.parseInt(query.substring(i + 1, i + 3), 16);
							// get the real char
							queryBuffer[queryBufferLength] = (byte) numval;
							i += 2;
						} else {
							queryBuffer[queryBufferLength] = (byte) query.charAt(i);
						}
						queryBufferLength++;
					}

					byte[] realQueryBuffer = new byte[queryBufferLength];
					System.arraycopy(queryBuffer, 0, realQueryBuffer, 0,
							queryBufferLength);
					query = new String(realQueryBuffer, Charset
							.forName("UTF-8"));

					int offset;
					int parsedX;
					int parsedY;
					try {
						// Malformed numbers drop the tap, and an offset past the end of the
						// decoded text is reset to 0.
						offset = Integer.parseInt(items[3]);
						parsedX = Integer.parseInt(items[4]);
						parsedY = Integer.parseInt(items[5]);
					} catch (NumberFormatException e) {
						return true;
					}
					if (offset >= query.length()) {
						offset = 0;
					}

					final int xPos = parsedX;
					final int yPos = parsedY;

					// 提取对应的单词：取包含offset位置的连续字母串作为要查询的单词
					query = query.trim();
					String selectedWords = "";
					StringBuilder sb = null;
					int startPos = 0;
					char[] chars = query.toCharArray();
					// Collects runs of ASCII letters and keeps the first run whose span contains
					// the offset. For "heart rate" with offset 7, "heart" (0–4) is dropped at the
					// space, and "rate" (6–9) is chosen by the check after the loop.
					for (int i = 0; i < chars.length; i++) {
						char c = chars[i];
						String cStr = String.valueOf(c);
						if (cStr.matches("[a-zA-Z]")) {
							if (sb == null) {
								sb = new StringBuilder();
								startPos = i;
							}

							sb.append(c);
						} else if (sb != null && !TextUtils.isEmpty(sb.toString())) {
							int endPos = i - 1;
							if (endPos < 0) {
								endPos = 0;
							}

							if (startPos <= offset && offset <= endPos) {
								selectedWords = sb.toString();
								break;
							} else {
								startPos = 0;
								sb = null;
							}
						}
					}

					// A run that reaches the end of the text has no character after it to close
					// it, so it is checked here.
					if (sb != null && !TextUtils.isEmpty(sb.toString()) && startPos <= offset && offset <= (query.toCharArray().length - 1)) {
						selectedWords = sb.toString();
					}

					// If no run contains the offset, the whole text remains. It is looked up only
					// if it is all letters, so "rate." with offset 4 triggers no search.
					if (!TextUtils.isEmpty(selectedWords)) {
						query = selectedWords;
					}

					if (!TextUtils.isEmpty(query) && query.matches("[a-zA-Z]+")) {
						final String word = query.trim();
						SearchTask.SearchResultListener listener = new SearchTask.SearchResultListener() {
							@Override
							public void onTaskSuccessListener(ArrayList<UserSettings> result) {
								// Uses the first search result, or falls back to a bare entry
								// holding the tapped word, and shows the popup offset from the tap
								// at x minus 100 and y plus 240.
								UserSettings settings = new UserSettings();
								if (result != null && result.size() > 0) {
									settings = result.get(0);
								} else {
									settings.dicName = word;
								}

								if (!TextUtils.isEmpty(word)) {
									StatUtils.onEvent(context, "web_word_translation_click", "D-网页-取词点击");
								}

								translatePopup.showWord(webView, settings.dicName, false, xPos - 100, yPos + 240);
							}
						};

						// Cancels the previous lookup before starting a new one.
						if (translateTask != null) {
							translateTask.cancel(true);
						}
						translateTask = new SearchTask(context, query.trim(), listener);
						translateTask.execute();
					}

				} else {
					// no query
					translatePopup.dismissPopup();
				}

				// Capture URLs are always consumed here, so the WebView never tries to navigate to
				// them.
				return true;
			}

			// Ordinary http and https links are loaded explicitly, and the WebView takes touch
			// focus.
			view.loadUrl(url);
			view.requestFocusFromTouch();
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only request code 1 with result code 1 carries a history entry; its word field is loaded
		// as the URL and the link page is hidden.
		if (1 == requestCode && resultCode == 1) { // 当从ReaderHistoryActivity返回时
			if (intent != null) {
				ReadHistoryBean data = intent.getParcelableExtra("readHistoryInfo");
				if (data != null) {
					webView.setVisibility(View.VISIBLE);
					websitesView.setVisibility(View.GONE); // 当点击阅读记录中
					collectButton.setVisibility(View.VISIBLE);
					webView.loadUrl(data.word);
					urlEditing = false;
				}
			}
		}
	}

	// 加载输入的url或关键字
	private void loadInputUrl() {
		// Hides the link page and resets the suggestions, then shows either the WebView or the
		// offline layout. The box is disabled while the URL is read and enabled again afterwards.
		websitesView.setVisibility(View.GONE);
		urlEditText.setEnabled(false);
		showCacheList();
		if (SystemUtil.isNetworkConnected(context)) {
			webView.setVisibility(View.VISIBLE);
			noNetLayout.setVisibility(View.GONE);
		} else {
			webView.setVisibility(View.GONE);
			noNetLayout.setVisibility(View.VISIBLE);
		}
		String url = urlEditText.getText().toString();

		if (url.length() >= 5) {
			if (!url.startsWith("http:") && !url.startsWith("https:") && !url.startsWith("file:")) {
				url = "http://" + url;
			}
			webView.loadUrl(url);
			webView.requestFocusFromTouch();
		}
		urlEditText.setEnabled(true);
		cacheListView.setVisibility(View.GONE); // 当启动网页访问时隐藏缓存
	}

	private void chooseHomePage() {
		// The key array runs parallel to the displayed names. The saved key picks the checked row,
		// and the first row is checked when no key matches.
		final String[] homePageKeys = getResources().getStringArray(R.array.dic_home_page_key);
		String selectedHomePageKey = PrefsHolder.appConfigPrefs.getString("home_page", "");
		int selectedIndex = 0;
		for (int i = 0; i < homePageKeys.length; i++) {
			if (selectedHomePageKey.equals(homePageKeys[i])) {
				selectedIndex = i;
			}
		}

		new AlertDialog.Builder(this).setTitle("设置主页")
				.setSingleChoiceItems(R.array.dic_home_page_view, selectedIndex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The chosen key is saved and then passed to loadUrl, so each key is used
						// as the page address.
						PrefsHolder.appConfigPrefs.edit()
								.putString("home_page", homePageKeys[which])
								.commit();
						webView.loadUrl(PrefsHolder.appConfigPrefs.getString("home_page", ""));
						urlEditing = false;

						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * URL加入,如果空的url则显示websitesView,否则加载当前url
	 *
	 * @param urlPath
	 */
	private void openUrl(String urlPath) {
		// An empty path only reveals the link page. Offline, the offline layout replaces the
		// WebView and the collect button is hidden.
		if (TextUtils.isEmpty(urlPath)) {
			websitesView.setVisibility(View.VISIBLE);
		} else {
			if (SystemUtil.isNetworkConnected(context)) {
				webView.loadUrl(urlPath);
				urlEditing = false;
				collectButton.setVisibility(View.VISIBLE);
				webView.setVisibility(View.VISIBLE);
				noNetLayout.setVisibility(View.GONE);
				websitesView.setVisibility(View.GONE);
			} else {
				webView.setVisibility(View.GONE);
				noNetLayout.setVisibility(View.VISIBLE);
				collectButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 当按下back键时
	 */
	@Override
	public void onBackPressed() {
		// The back key walks the page history first and leaves the activity only when there is
		// nothing to go back to.
		if (webView.canGoBack()) {
			webView.goBack(); // 退回到前一个页面
		} else {
			finish(); //  退回到前一个Activity
		}
	}

	/**
	 * Uses reflection to set WebView's private mZoomButtonsController field to a controller whose
	 * zoom controls are hidden. If the field is missing or inaccessible, the exception is printed
	 * and nothing changes.
	 */
	public void setZoomControlGone(View view) {
		Field field;
		try {
			field = WebView.class.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				field.set(view, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}
}
