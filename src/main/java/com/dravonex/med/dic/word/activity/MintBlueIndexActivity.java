/*
 * Shows the user's word book as a list that can be sorted by time or alphabetically, with a letter
 * slide bar for jumping to sections in alphabetical mode. Words are loaded through WordDetailLogic
 * and pushed into WordListAdapter, and refreshList keeps the adapter and slide bar letters in step
 * after each change. Deletion works by long-press on a single word or by a checkable batch mode.
 * SyncTask uploads local words, merges the server's data back and reloads the list. checkSync runs
 * on every resume and uses the day, token and result stored in uploadDayFirstPrefs to start at
 * most one automatic sync per successful day per account.
 */
package com.dravonex.med.dic.word.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.util.PrefsHolder;
import app.util.StatUtils;
import app.history.WordDetailLogic;
import app.model2.UserSettings;
import app.wordbook.ui.WordListAdapter;

import com.dravonex.common.widget.SlideBar;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.WordCardActivity;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 单词本
 */
@SuppressLint("DefaultLocale")
public class MintBlueIndexActivity extends BaseActivity {
	/**
	 * Broadcast action that makes LogoutReceiver reload the list.
	 */
	public static String LOGOUT_ACTION = "MinBlueIndexActivity_logout_BroadCastReceiver";
	public Context context;
	public List<UserSettings> words;
	public WordDetailLogic wordBookRepository;
	public WordListAdapter wordAdapter;
	public ListView wordListView;
	public SlideBar slideBar;
	public TextView letterHint;
	public PopupWindow sortPopup;
	public TextView sortLabel;
	public View completeButton;
	public ImageView clearAllButton;
	public View sortButton;
	public View syncButton;
	/**
	 * Holds one of the two sort strings, word_sort_time or word_sort_ab; the rest of the class
	 * compares against word_sort_ab to decide alphabetical mode.
	 */
	public String sortMode;
	public boolean deleteMode = false;
	/**
	 * Scratch lists refilled on each exit from batch delete mode; they hold no state between
	 * calls.
	 */
	public List<UserSettings> checkedWords = new ArrayList<UserSettings>();
	public List<UserSettings> uncheckedWords = new ArrayList<UserSettings>();
	public LogoutReceiver logoutReceiver;//退出登录广播
	/**
	 * Set once in initViews, so checkSync compares stored dates against the day the views were
	 * built.
	 */
	public String date = "";
	public SyncTask syncTask;

	public MintBlueIndexActivity() {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				}
			}
		};
	}

	public int getLayoutId() {
		return R.layout.mint_blue_index;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		context = this;

		// Must be created before initViews, which loads words through it.
		wordBookRepository = new WordDetailLogic(this);
		sortMode = getResources().getString(R.string.word_sort_time);
		initViews();
		setupListeners();
		
		//退出登录广播
		logoutReceiver = new LogoutReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(LOGOUT_ACTION);
		// Paired with unregisterReceiver in onDestroy; dropping either side breaks the pairing.
		registerReceiver(logoutReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (syncTask != null) {
			// With cancel(true), AsyncTask skips onPostExecute, so the finished task does not
			// touch this activity's views.
			syncTask.cancel(true);
		}
		unregisterReceiver(logoutReceiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs once per logged-in session state: when a token exists and syn_uid_flag is still 0,
		// sync state is reset and the flag set to 1 so later resumes skip it.
		if (!TextUtils.isEmpty(PrefsHolder.userConfigPrefs.getString(
				"user_token", "")) 
				&& PrefsHolder.userConfigPrefs.getInt("syn_uid_flag", 0) == 0) {
			wordBookRepository.resetSync();
			SharedPreferences.Editor editor = PrefsHolder.userConfigPrefs.edit();
			editor.putInt("syn_uid_flag", 1);
			editor.commit();
		}
		checkSync();
		// Reloads on every resume so edits made in other screens show up; the boolean is true when
		// the header shows the alphabetical sort name.
		words = wordBookRepository.loadWords(getResources().getString(R.string.word_sort_ab).equals(getHeaderTitleText()));
		wordAdapter.setItems(words);
		wordAdapter.notifyDataSetChanged();
		refreshList(words);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down half of back is consumed and routed to exitBy2Click; returning true
		// keeps the default back handling from finishing the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			exitBy2Click(); // 退出
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 读取标题栏当前显示的排序方式
	 */
	public final String getHeaderTitleText() {
		return ((TextView) findViewById(R.id.app_header_title)).getText().toString();
	}

	/**
	 * 初始化控件
	 */
	public void initViews() {
		initHeader();
		wordListView = (ListView) findViewById(R.id.word_resultList);
		slideBar = (SlideBar) findViewById(R.id.word_sb);
		letterHint = (TextView) findViewById(R.id.tv_show_letter);
		completeButton = findViewById(R.id.text_complete);

		clearAllButton = (ImageView) findViewById(R.id.app_header_right);
		clearAllButton.setImageResource(R.drawable.word_clear_all);
		clearAllButton.setVisibility(View.VISIBLE);

		// The slide bar shows the touched letter in this TextView.
		slideBar.setTextDialog(letterHint);
		// The first load asks for alphabetical order; onResume reloads using the header's current
		// sort mode.
		words = wordBookRepository.loadWords(true);
		wordAdapter = new WordListAdapter(context, words, deleteMode);
		wordListView.setAdapter(wordAdapter);
		updateLetters(words);

		sortButton = findViewById(R.id.top_sort_btn);
		syncButton = findViewById(R.id.iv_sync);
		syncButton.setVisibility(View.VISIBLE);

		initSortPopup();
		date = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System
				.currentTimeMillis()));
	}

	/**
	 * 初始化头部标题
	 */
	public void initHeader() {
		setHeaderTitle(sortMode);
		findViewById(R.id.app_header_left).setVisibility(View.INVISIBLE);
	}

	/**
	 * 初始化排序弹出菜单
	 */
	public final void initSortPopup() {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View popupView = layoutInflater.inflate(R.layout.dialog_word_sort, null);
		sortLabel = (TextView) popupView.findViewById(R.id.dialog_top_hzyz_ll);
		sortLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StatUtils.onEvent(context, "word_book_sort_letter_click",
						"D-单词本-排序-字母点击");
				sortPopup.dismiss();
				boolean flag = false;
				if (getResources().getString(R.string.word_sort_ab).equals(sortMode)) {
					sortMode = getString(R.string.word_sort_time);
					flag = false;
				} else {
					sortMode = getString(R.string.word_sort_ab);
					flag = true;
				}
				// flag true means alphabetical: the slide bar and adapter section mode are enabled
				// only then.
				slideBar.setVisibility(flag ? View.VISIBLE : View.GONE);
				setHeaderTitle(sortMode);
				words = wordBookRepository.loadWords(flag);
				wordAdapter.setSectionMode(flag);
				wordAdapter.setItems(words);
				refreshList(words);
			}
		});

		sortPopup = new PopupWindow(popupView);
		sortPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		sortPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable plus focusable lets the popup take touches and key events itself;
		// the transparent colour keeps the layout's own look.
		ColorDrawable dw = new ColorDrawable(getResources().getColor(android.R.color.transparent));
		sortPopup.setBackgroundDrawable(dw);
		sortPopup.setFocusable(true);
	}

	/**
	 * 设置事件上下文监听
	 */
	public final void setupListeners() {
		slideBar.setOnTouchingLetterChangedListener(new SlideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				StatUtils.onEvent(context, "word_book_letter_click",
						"D-单词本-字母顺序点击");
				// Sections are looked up by lowercase first char; -1 means no word starts with
				// that letter, so the list is left where it is.
				int index = wordAdapter.getPositionForSection(s.toLowerCase().charAt(0));
				if (index != -1) {
					wordListView.setSelection(index);
				}
			}
		});

		wordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				StatUtils.onEvent(context, "word_book_list_click",
						"D-单词本-单词列表点击");
				Intent intent = WordCardActivity.Companion
						.createIntent(MintBlueIndexActivity.this, position, sortMode);
				MintBlueIndexActivity.this.startActivity(intent);
			}
		});

		wordListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				// Returning false leaves the long press unhandled, so subclasses can turn deletion
				// off by overriding isLongPressEnabled.
				if (!isLongPressEnabled()) {
					return false;
				}
				Object item = parent.getItemAtPosition(position);
				if (item instanceof UserSettings) {
					MaterialDialog.Builder builder = new MaterialDialog.Builder(MintBlueIndexActivity.this);
					builder.content("确认删除?");
					builder.positiveText("确定");
					builder.negativeText("取消");
					builder.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override public void onClick(MaterialDialog dialog, DialogAction which) {
							WordDetailLogic wordDetailLogic = new WordDetailLogic(MintBlueIndexActivity.this);
							UserSettings ufa = (UserSettings) item;
							// Deletion is a soft mark: viewMode 1 is saved through a new
							// WordDetailLogic, then the word is dropped from the in-memory list.
							ufa.viewMode = 1;
							wordDetailLogic.updateWord(ufa);
							removeWord(ufa);
						}
					});
					builder.show();
				}
				return true;
			}
		});

		clearAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MintBlueIndexActivity.this, MintBlueDeleteActivity.class);
				startActivity(intent);
			}
		});

		completeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleDeleteMode();
			}
		});

		sortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSortMenu(v);
			}
		});

		syncButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no token the user is sent to log in instead of syncing; otherwise any
				// running sync is cancelled so only the newest one updates the UI.
				if (PrefsHolder.userConfigPrefs.getString("user_token", "").equals("")) {
					baseLogin("", -1);
				} else {
					if (syncTask != null) {
						syncTask.cancel(true);
					}
					StatUtils.onEvent(context, "word_book_update_click",
							"D-单词本-更新点击");
					// false means a manual sync does not record the daily result that checkSync
					// reads.
					syncTask = new SyncTask(false);
					syncTask.execute();
				}
			}
		});
	}

	/**
	 * 切换删除标记状态
	 */
	public final void toggleDeleteMode() {
		StatUtils.onEvent(context, "word_book_del_click", "D-单词本-删除点击");
		// The first call only makes rows checkable; the second partitions words by checked and
		// commits. Example: [a checked, b, c checked] marks a and c deleted and leaves [b].
		if (!deleteMode) {
			deleteMode = true;
			wordAdapter.setCheckable(deleteMode);
			completeButton.setVisibility(View.VISIBLE);
			clearAllButton.setVisibility(View.INVISIBLE);
		} else {
			checkedWords.clear();
			uncheckedWords.clear();
			for (int i = 0; i < words.size(); i++) {
				UserSettings ufa = words.get(i);
				if (ufa.checked) {
					checkedWords.add(ufa);
				} else {
					uncheckedWords.add(ufa);
				}
			}

			deleteMode = false;
			wordAdapter.setCheckable(deleteMode);
			completeButton.setVisibility(View.INVISIBLE);
			clearAllButton.setVisibility(View.VISIBLE);

			wordBookRepository.markDeleted(checkedWords);
			// Refilled in place instead of reassigned, so the same list instance stays in use.
			words.clear();
			words.addAll(uncheckedWords);
			wordAdapter.setItems(words);
			refreshList(words);
		}
	}

	/**
	 * 删除单词
	 * @param word	删除的对象
	 */
	public final void removeWord(UserSettings word) {
		int size = words.size();
		List<UserSettings> remaining = new ArrayList<UserSettings>();
		for (int i = 0; i < size; i++) {
			UserSettings item = words.get(i);
			// Matches by reference, so only that exact object is removed; an equal but distinct
			// object stays.
			if (word != item) {
				remaining.add(item);
			}
		}
		words.clear();
		words.addAll(remaining);
		remaining.clear();
		refreshList(words);
	}

	/**
	 * 刷新列表菜单
	 * @param words	单词列表
	 */
	public final void refreshList(List<UserSettings> words) {
		wordAdapter.notifyDataSetChanged();
		updateLetters(words);
	}

	/**
	 * 更新字母列表
	 * @param words 单词列表
	 */
	public final void updateLetters(List<UserSettings> words) {
		if (slideBar != null) {
			List<String> letters = new ArrayList<String>();
			for (UserSettings word : words) {
				// Only the first char of dicName counts; non-ASCII-letter starts are skipped and
				// duplicates dropped, keeping first-seen order. Example: apple, Ant, 3D, bee gives
				// A, B.
				char l = word.dicName.charAt(0);
				if (!(l >= 'a' && l <= 'z' || l >= 'A' && l <= 'Z')) {
					continue;
				}

				String letter = String.valueOf(l).toUpperCase();
				if (letters.contains(letter)) {
					continue;
				}

				letters.add(letter);
			}

			slideBar.setLetters(letters.toArray(new String[] {}));
		}
	}

	public boolean isLongPressEnabled() {
		return true;
	}

	public final void showSortMenu(View view) {
		StatUtils.onEvent(context, "word_book_sort_click", "D-单词本-排序点击");
		// The popup label offers the mode not currently active, so tapping it toggles the sort.
		if (getResources().getString(R.string.word_sort_ab).equals(sortMode)) {
			sortLabel.setText(R.string.word_sort_time);
		} else {
			sortLabel.setText(R.string.word_sort_ab);
		}
		sortPopup.showAsDropDown(view, -48, 0);
	}
	
	/**
	 * 执行同步操作
	 */
	public class SyncTask extends AsyncTask<Object, Integer, JSONObject> {
		/**
		 * True for the automatic daily sync only; then the outcome is written to
		 * uploadDayFirstPrefs for checkSync.
		 */
		public boolean uploadAfterSync;

		public SyncTask(boolean uploadAfterSync) {
			this.uploadAfterSync = uploadAfterSync;
		}

		@Override
		public void onPreExecute() {
			// Disabled while running so the button cannot start overlapping syncs from this path.
			syncButton.setEnabled(false);
			showBusyProgress();
		}

		@Override
		public JSONObject doInBackground(Object... params) {
			return wordBookRepository.uploadWords();
		}

		@Override
		public void onPostExecute(JSONObject result) {
			syncButton.setEnabled(true);
			dismissBusyProgress();
			try {
				// Success needs both success true and a data object; getBoolean throws when
				// success is missing, which the catch turns into a toast.
				if (result != null && result.getBoolean("success")
						&& result.has("data")) {
					showToast("单词本同步成功");
					wordBookRepository.syncWords(result.getJSONObject("data"));
					words = wordBookRepository.loadWords(getResources().getString(R.string.word_sort_ab).equals(getHeaderTitleText()));
					wordAdapter.setItems(words);
					refreshList(words);
					if (uploadAfterSync) {
						SharedPreferences.Editor editor = PrefsHolder.uploadDayFirstPrefs.edit();
						editor.putString("user_token",
								PrefsHolder.userConfigPrefs.getString("user_token", ""));
						editor.putString("date", date);
						// 1表示成功
						editor.putInt("upload_flag", 1);
						editor.commit();
					}
				} else {
					if (result != null && result.has("msg")) {
						showToast(result.getString("msg"));
					} else {
						showToast("单词本同步错误,请检查网络");
					}
					if (uploadAfterSync) {
						SharedPreferences.Editor editor = PrefsHolder.uploadDayFirstPrefs.edit();
						editor.putString("user_token", PrefsHolder.userConfigPrefs.getString("user_token", ""));
						editor.putString("date", date);
						// 0表示失败
						editor.putInt("upload_flag", 0);
						editor.commit();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(e.getMessage());
			}
		}
	}
	
	/** 退出登录广播管理类 */
	public class LogoutReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			words = wordBookRepository.loadWords(getResources().getString(R.string.word_sort_ab).equals(getHeaderTitleText()));
			wordAdapter.setItems(words);
			refreshList(words);
		}

	}
	
	/**
	 * 判断是否需要执行同步操作
	 */
	public final void checkSync() {
		String upload_success_user_token = PrefsHolder.uploadDayFirstPrefs.getString("user_token", "");
		String user_token = PrefsHolder.userConfigPrefs.getString("user_token", "");
		String upload_date = PrefsHolder.uploadDayFirstPrefs.getString("date", "");
		int upload_flag = PrefsHolder.uploadDayFirstPrefs.getInt("upload_flag", 0);
		// Syncs when logged in, unless the stored token is a suffix of the current one, the stored
		// date is today and upload_flag is 1. Example: same token, today, flag 0 triggers a retry;
		// flag 1 skips.
		if (!TextUtils.isEmpty(user_token) &&
				(TextUtils.isEmpty(upload_success_user_token) ||
				(user_token.endsWith(upload_success_user_token) && 
				((!upload_date.equals(date)) || (upload_date.equals(date) && upload_flag == 0)))
				|| !user_token.endsWith(upload_success_user_token))) {
			// A pending or running task blocks a second one; only a finished task is replaced.
			if (syncTask != null && syncTask.getStatus() != AsyncTask.Status.FINISHED) {
				return;
			}
			syncTask = new SyncTask(true);
			syncTask.execute();
		}
	}

}
