/*
 * Activity screen for looking up dictionary words. A search box drives a debounced lookup whose
 * matches appear in a suggestion fragment; when the box is empty, that fragment shows the saved
 * search history instead. Picking a word, pressing the keyboard's search key, or arriving through
 * an intent or link swaps in a word detail fragment. Both fragments are replaced into one
 * container, and currentFragment records which one is shown, so that editing the text can switch
 * back to suggestions. messageHandler runs the deferred work on the main thread, and match
 * pattern, result limit and case flag come from app preferences read in onCreate before the views
 * are built.
 */
package com.dravonex.med.dic.search.activity;

import androidx.fragment.app.FragmentTransaction;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import app.base.PermissionFragment;
import app.db.UserDataStore;
import app.history.WordDetailLogic;
import app.model2.DicInfo;
import app.model2.UserSettings;
import app.search.adapter.SelectItemAdapter;
import app.search.home.SearchHistoryFragment;
import app.util.DicSearch;
import app.util.FileSizeFormatter;
import app.util.NetworkUtil;
import app.util.PrefsHolder;
import app.util.StatUtils;
import app.util.StringUtils;

import com.baidu.mobstat.StatService;
import com.dravonex.common.widget.DrawEditText;
import com.dravonex.med.dic.AppApplication;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.MainTabsActivity;
import com.dravonex.med.dic.activity.base.BaseFragmentActivity;
import com.dravonex.med.dic.search.activity.fragment.WordDetailFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements WordClickListener so the suggestion fragment can hand a tapped history or suggestion
 * entry back to onWordClick.
 */
@SuppressLint("HandlerLeak")
public class SearchWordActivity extends BaseFragmentActivity implements SearchHistoryFragment.WordClickListener {

    // 布局组件声明
    public ImageView patternIcon; // 显示搜索模式的小图标
    public TextView headerRightView; // 右上方按钮，点击关闭页面
    public DrawEditText searchEditText; // 搜索栏输入框

    public InputMethodManager inputMethodManager; // 输入管理器

    public Context context; // 当前 Activity 上下文

    public SearchHistoryFragment suggestionFragment; // 显示联想和历史记录的 Fragment
    public WordDetailFragment wordDetailFragment;    // 显示单词详细信息的 Fragment

    public String[] patternNames; // 搜索模式名称，从资源数组读取
    /**
     * Index into patternNames. It is read from the "searchPatterns" preference with a default of 1
     * and rewritten whenever an item in the pattern popup is chosen.
     */
    public int searchPattern;     // 当前搜索模式标识

    public PopupWindow patternPopup; // 展开的搜索模式弹出窗口

    /**
     * Both lists are created in initViews and filled by searchWords or refreshHistory. They are
     * then pushed to suggestionFragment through updateSuggestionList.
     */
    public ArrayList<UserSettings> associateList = null; // 联想列表缓存
    public ArrayList<UserSettings> historyList = null; // 历史记录缓存
    /**
     * Set just before the box is cleared programmatically, so that the next onTextChanged callback
     * only updates the clear icon. That callback resets the flag and skips the search or history
     * reload.
     */
    public boolean skipTextChange = false; // 标记是否跳过文本变化触发的搜索
    public WordDetailLogic historyStore; // 本地历史数据操作对象
    public UserDataStore wordDao; // 用户数据 DAO

    public SearchWordActivity() {
        new ArrayList<>();
    }

    /**
     * 搜索任务（异步），目前未在代码中启用
     */
    public class WordSearchTask extends AsyncTask<Object, Void, String> {

        @Override
        protected String doInBackground(Object[] params) {
            return null;
        }

    }

    /**
     * searchWords cancels this task, if one is set, before starting a new lookup.
     */
    public WordSearchTask searchTask; // 后台搜索任务引用
    /**
     * Message codes: 1 runs searchWords and is debounced by the text watcher. 2 forces the soft
     * keyboard onto the search box and reloads the history list.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    searchWords();
                    break;
                case 2:
                    inputMethodManager.showSoftInput(searchEditText,
                            InputMethodManager.SHOW_FORCED);
                    refreshHistory();
                    break;
            }
        };
    };

    /**
     * The order of this array is the priority used by dedupeByPattern: when two entries share a
     * name, the one whose dicImageUrl appears earlier here is kept.
     */
    public static String[] dictionaryNames = new String[]{"汉英名委词典", "汉英药名关联词典",
            "疾病关联词典", "汉英专业词典", "金叶汉英词典", "中医主题词词典", "中医术语详解词典",
            "汉英医学缩略语词典", "汉英医学短语词典", "汉英通用短语词典", "汉英人名地名词典",
            "医学详解词典",};

    /**
     * Set only by showDetailFragment and showSuggestionFragment. The text watcher checks it to
     * know whether the detail view must be swapped out when the user types.
     */
    public PermissionFragment currentFragment = null; // 当前显示的 Fragment
    /**
     * Passed as the last argument to every DicSearch call. onCreate chooses between two constants
     * depending on the ignore-case preference.
     */
    public int searchFlags; // 搜索标志位（忽略大小写等）
    public int maxResultCount; // 最大结果数量
    /**
     * Holds the "from" extra. The value "push" makes initViews show a word directly and makes
     * onBackPressed open MainTabsActivity before finishing.
     */
    public String launchSource; // 启动来源（推送等）
    /**
     * Toggled in onPause and onResume and read by closeReceiver.
     */
    public boolean isPaused = false; // Activity 是否处于暂停

    /**
     * Finishes only while this instance is paused. An instance that is in front and sends the
     * close broadcast itself keeps running, while paused instances of this activity close.
     */
    public BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isPaused) {
                finish();
            }
        }
    };

    /**
     * 从 Intent 中读取 UserSettings 并显示详情（用于单词笔记列表传入）
     *
     * @param intent Activity 启动 Intent
     */
    public final void loadWordFromIntent(Intent intent) {
        // Expects a serialized "word" extra. An entry opened from the word note list with no
        // favoriteId gets 0, so it carries a non-null id into the detail view.
        UserSettings word = (UserSettings) intent.getSerializableExtra("word");
        final String loadFrom = intent.getStringExtra("load_from");
        if ("from_word_note".equals(loadFrom) && word.favoriteId == null) {
            word.favoriteId = 0;
        }
        searchAndShowWord(word, null, null);
    }

    /**
     * 处理启动 Intent 的不同来源（笔记列表、搜索跳转）
     */
    public final void handleLaunchIntent() {
        // A word note launch or a "detail" extra shows the passed word. A "from_word_search"
        // launch is logged and shows its word. Any other launch posts code 2 after 200 ms to raise
        // the keyboard and list the history.
        if ("from_word_note".equals(getIntent().getStringExtra("load_from"))
                || getIntent().hasExtra("detail")) {
            loadWordFromIntent(getIntent());
        } else if ("from_word_search".equals(getIntent().getStringExtra(
                "load_from"))) {
            StatService.onEvent(context, "SearchHomeActivity_Word", "pass", 1);
            UserSettings word = (UserSettings) getIntent()
                    .getSerializableExtra("word");
            searchAndShowWord(word, null, null);

        } else {
            messageHandler.sendEmptyMessageDelayed(2, 200);
        }
    }

    public TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The clear icon follows the text length. This update runs before the skip check, so
            // it also applies when the text is set programmatically.
            if (s.length() > 0) {
                searchEditText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.cancel), null);
            } else {
                searchEditText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
            }
            if (skipTextChange) {
                skipTextChange = false;
                return;
            }
            // Editing while a word's details are shown brings the suggestion fragment back, and
            // the pattern icon that searchAndShowWord hid reappears.
            if (currentFragment instanceof WordDetailFragment) {
                showSuggestionFragment(-1);
                patternIcon.setVisibility(View.VISIBLE);
            }

            if (s.length() == 0) {
                showSuggestionFragment(-1);
                refreshHistory();
            } else {
                SharedPreferences appConfigPrefs = PrefsHolder.appConfigPrefs;
                // With instant search on, each keystroke drops any pending code 1 and posts a new
                // one 100 ms out. Typing "abc" quickly therefore runs a single search, 100 ms
                // after the last letter. With it off, typing only swaps fragments.
                if (appConfigPrefs.getBoolean("instantSearchKey", true)) { // 实时检测的处理逻辑
                    messageHandler.removeMessages(1);
                    messageHandler.sendMessageDelayed(
                            messageHandler.obtainMessage(1), 100);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {


        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 绑定各种监听事件（输入框触摸、文本变化、回车等）
     */
    public final void bindListeners() {
        searchEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (searchEditText.getCompoundDrawables()[0] == null) {
                }
                return false;
            }
        });
        
        patternIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePatternPopup();
                StatUtils.onEvent(context, "search_type_click", "D-检索-类型点击");
            }
        });
        headerRightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMethodManager.hideSoftInputFromWindow(
                        searchEditText.getWindowToken(), 0);
                finish();
            }
        });
        // The clear icon sets skipTextChange before emptying the box, so the watcher does not
        // reload history itself. The delayed code 2 then shows the keyboard and the history.
        searchEditText.setRightDrawablesDownEvent(new DrawEditText.OnDrawableClickListener() {
            @Override
            public void onDrawableClick() {
                skipTextChange = true;
                searchEditText.setText("");
                showSuggestionFragment(-1);
                messageHandler.sendEmptyMessageDelayed(2, 200);
            }
        });
        searchEditText.addTextChangedListener(searchTextWatcher);
        // Tapping the box while details are shown returns to suggestions, and 200 ms later the
        // keyboard opens and the history is reloaded.
        searchEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSuggestionFragment(-1);
                messageHandler.sendEmptyMessageDelayed(2, 200);
            }
        });
        searchEditText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the keyboard's search action is handled. The keyboard is hidden before the
                // empty check, so an empty box returns false with the keyboard already closed.
                // Otherwise the typed text becomes the name of a new UserSettings and is shown
                // with source "tv_header_right".
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(inputMethodManager);
                    UserSettings word = new UserSettings();
                    if (TextUtils.isEmpty(searchEditText.getText()))
                        return false;
                    word.dicName = searchEditText.getText().toString();
                    searchAndShowWord(word, "tv_header_right", null);
                    sendCloseBroadcast();
                    StatUtils.onEvent(context, "search_search_click",
                            "D-检索-检索点击");
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 初始化搜索模式弹出窗口（下拉选择框）
     */
    public final void initPatternPopup() {

        View popupView = LayoutInflater.from(
                getApplicationContext()).inflate(
                R.layout.se_popwin_select, null);
        // 申明pop属性
        patternPopup = new PopupWindow(popupView);
        // The configured dimension is converted with NetworkUtil.dpToPx, and 30 is added to that
        // width.
        int width = NetworkUtil.dpToPx(context, getResources()
                .getDimension(R.dimen.se_popwin_select_width));
        patternPopup.setWidth(width + 30);
        patternPopup.setHeight(LayoutParams.WRAP_CONTENT);
        ListView searchPatternList = (ListView) patternPopup.getContentView()
                .findViewById(R.id.se_select_lv_list);
        SelectItemAdapter patternAdapter = new SelectItemAdapter(context, patternNames,
                searchPattern);
        searchPatternList.setAdapter(patternAdapter);
        searchPatternList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The chosen position is saved under "searchPatterns" so later launches
                        // start with it. Positions 0 to 3 each log their own event, and any other
                        // position logs nothing. The popup closes and searchWords reruns with the
                        // new pattern.
                        searchPattern = position;
                        SharedPreferences appConfigPrefs = PrefsHolder.appConfigPrefs;
                        Editor editor2 = appConfigPrefs.edit();
                        editor2.putInt("searchPatterns", searchPattern).apply();
                        switch (position) {
                            case 0:
                                StatUtils.onEvent(context,
                                        "search_type_all_click", "D-检索-类型-全部一致点击");
                                break;
                            case 1:
                                StatUtils.onEvent(context,
                                        "search_type_front_click",
                                        "D-检索-类型-前部一致点击");
                                break;
                            case 2:
                                StatUtils.onEvent(context,
                                        "search_type_end_click", "D-检索-类型-后部一致点击");
                                break;
                            case 3:
                                StatUtils.onEvent(context,
                                        "search_type_ai_click",
                                        "D-检索-类型-智能检索点击");
                                break;
                        }
                        patternPopup.dismiss();
                        searchWords();
                    }
                });
        // A background drawable is set together with outside touch and focus, so touches outside
        // the popup dismiss it. The interceptor also dismisses on ACTION_OUTSIDE and consumes that
        // event.
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        patternPopup.setBackgroundDrawable(colorDrawable);
        patternPopup.setOutsideTouchable(true);
        patternPopup.setFocusable(true);
        patternPopup.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    patternPopup.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * 初始化界面与布局组件
     */
    public final void initViews() {
        // The two lists must exist before showSuggestionFragment and launch handling, because a
        // launch can immediately run a lookup or a history reload that writes into them.
        patternIcon = (ImageView) findViewById(R.id.se_tv_header_pattern);
        headerRightView = (TextView) findViewById(R.id.se_tv_header_right);
        searchEditText = (DrawEditText) findViewById(R.id.se_et_search_word);
        associateList = new ArrayList<UserSettings>();
        historyList = new ArrayList<UserSettings>();
        showSuggestionFragment(-1);
        // A "push" launch shows its word at once, passing the "sentence_type" extra as the detail
        // anchor. Every other launch, including one with no extras, goes through
        // handleLaunchIntent.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
        	launchSource = bundle.getString("from");
        	if("push".equals(launchSource)){
            	UserSettings word = (UserSettings)bundle.getSerializable("word");
            	searchAndShowWord(word, null, bundle.getString("sentence_type"));
        	}else{
        		handleLaunchIntent();
        	}
        }else{
            handleLaunchIntent();
        }
    }

    /**
     * 查询单词并显示详情
     */
    public final void searchAndShowWord(UserSettings word, String wordFrom, String sentenceType) {
        // setText below also fires searchTextWatcher. Any search that watcher posts only refreshes
        // the suggestion lists, and the detail fragment installed at the end of this method stays
        // shown.
        patternIcon.setVisibility(View.GONE);
        searchEditText.setFocusable(true);
        searchEditText.setText(word.dicName);
        if (!TextUtils.isEmpty(word.dicName)) {
            searchEditText.setSelection(word.dicName.length());
            searchEditText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.cancel), null);
        }
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        String dicUrl = "";
        ArrayList<UserSettings> wordList = new ArrayList<UserSettings>();
        // The first lookup scans the fallback results for entries whose favoriteId is either of
        // two fixed constants. Their dicUrl values are joined with "</br>"; for example, urls A
        // then B give "A</br>B". An entry whose name equals the query, ignoring case, replaces
        // word. The accumulated text is written into word's dicUrl after each such entry.
        if (!FileSizeFormatter.isEmpty(word.dicName)) {
            ArrayList<UserSettings> tmpList = DicSearch.searchWordsWithFallback(word.dicName, 0, 0, maxResultCount, searchFlags);
            if (tmpList != null && !tmpList.isEmpty()) {
                boolean isAiRel = false;// 是否匹配到指定类型的词条
                for (UserSettings s : tmpList) {
                    if (s.favoriteId != null && (s.favoriteId == 3153920 || s.favoriteId == 3154176)) {
                        isAiRel = true;
                        if (!TextUtils.isEmpty(dicUrl)) {
                            dicUrl += "</br>" + s.dicUrl;
                        } else {
                            dicUrl = s.dicUrl;
                        }
                        if (word.dicName.equalsIgnoreCase(s.dicName)) {
                            word = s;
                        }
                        word.dicUrl = dicUrl;
                    }
                }
                // When results exist but none has either favoriteId, any dicUrl the passed word
                // carried is cleared.
                if (!isAiRel) {// 未匹配到指定类型的词条，清除dicUrl
                    word.dicUrl = "";
                }
            }
            // The list handed to the detail view comes from DicSearch.searchWords, which is given
            // 0 where searchWords passes searchPattern. A name that FileSizeFormatter.isEmpty
            // treats as empty skips both lookups and shows an empty list.
            word.displayName = DicSearch.getPhonetics(word.dicName);
            wordList = DicSearch.searchWords(word.dicName, 0, 0, maxResultCount, searchFlags);
        }

        showWordDetail(word, wordFrom, sentenceType, wordList);
    }

    /**
     * 显示详情界面 Fragment
     *
     * @param transition 过渡动画类型
     */
    public final void showDetailFragment(int transition) {
        // The detail fragment is reused if one exists; showWordDetail always sets a fresh one
        // before calling here. commitAllowingStateLoss lets the replace go through even after the
        // activity's state has been saved.
        if (wordDetailFragment == null) {
            wordDetailFragment = new WordDetailFragment();
        }
        FragmentTransaction trs = getSupportFragmentManager().beginTransaction();
        applyTransition(trs, transition);
        trs.replace(R.id.se_fl_search_content, wordDetailFragment);
        trs.commitAllowingStateLoss();
        currentFragment = wordDetailFragment;
    }

    /**
     * 显示联想搜索列表 Fragment
     *
     * @param transition 过渡动画类型
     */
    public final void showSuggestionFragment(int transition) {
        // The suggestion fragment is created once and registers this activity as its click
        // callback. Later calls only replace it back into the shared container.
        if (suggestionFragment == null) {
            suggestionFragment = new SearchHistoryFragment();
            suggestionFragment.setCallback(this);
        }
        FragmentTransaction trs = getSupportFragmentManager().beginTransaction();
        applyTransition(trs, transition);
        trs.replace(R.id.se_fl_search_content, suggestionFragment);
        trs.commitAllowingStateLoss();
        currentFragment = suggestionFragment;
    }

    /**
     * 更新联想 Fragment 中的数据列表
     */
    public final void updateSuggestionList() {
        // Relies on suggestionFragment already existing, which initViews guarantees by calling
        // showSuggestionFragment before any search or history load.
        suggestionFragment.setWords(associateList, historyList);
    }

    /**
     * 显示单词详情
     */
    public final void showWordDetail(UserSettings word, String wordFrom, String sentenceType,
                                ArrayList<UserSettings> wordList) {
        // Source 1 marks a word searched with the keyboard's search key, and 0 marks every other
        // origin. Only the "permission_all_dic_on_offline" permission type receives the full word
        // list; any other type gets it through filterBlockedWords first.
        wordDetailFragment = new WordDetailFragment();
        if (wordFrom != null && wordFrom.equals("tv_header_right")) {
            wordDetailFragment.setSource(1);
        } else {
            wordDetailFragment.setSource(0);
        }
        wordDetailFragment.setCurrentWord(word);
        wordDetailFragment.setAnchor(sentenceType);
        String permsType = wordDetailFragment.getPermissionType();
        if(permsType.equals("permission_all_dic_on_offline")){
        	wordDetailFragment.setWordList(wordList);
        }else{
        	wordDetailFragment.setWordList(filterBlockedWords(wordList));
        }
        
        showDetailFragment(-1);
    }

    /**
     * 发送关闭 SearchWordActivity 的广播
     */
    public final void sendCloseBroadcast() {
        // Received by closeReceiver in every running instance of this activity, which closes the
        // paused ones.
        Intent intent = new Intent();
        intent.setAction("close_search_word_activity");
        sendBroadcast(intent);
    }

    /**
     * 联想或历史记录列表中的单词被点击
     */
    @Override
    public void onWordClick(UserSettings word, int viewType) {
        // viewType 0 is logged as a history list click, and any other value as a suggestion list
        // click.
        searchAndShowWord(word, null, null);
        sendCloseBroadcast();
        if (viewType == 0) {
            StatUtils.onEvent(context, "search_history_list_click", "D-检索-历史记录列表点击");
        } else {
            StatUtils.onEvent(context, "search_associate_list_click", "D-检索-联想结果列表点击");
        }
    }

    /**
     * 返回操作，推送打开时回到主页
     *
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // A push launch starts MainTabsActivity with FLAG_ACTIVITY_CLEAR_TOP before finishing.
        // Other launches just finish.
        if("push".equals(launchSource)){
        	Intent intent = new Intent(context,MainTabsActivity.class);
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(intent);
        }
        this.finish();
    }

    /**
     * 初始化搜索配置、UI 组件、Intent 处理等
     *
     * @see com.dravonex.med.dic.activity.base.BaseFragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.se_search_word);
        context = this;
        // Preferences, the input manager and wordDao are set up before initViews because launch
        // handling there can already call searchAndShowWord. That method needs maxResultCount,
        // searchFlags, inputMethodManager and, through filterBlockedWords, wordDao.
        wordDao = new UserDataStore(AppApplication.instance);
        SharedPreferences appConfigPrefs = PrefsHolder.appConfigPrefs;
        searchPattern = appConfigPrefs.getInt("searchPatterns", 1);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The result limit is stored as a string preference, so it is parsed here; the default is
        // 10.
        maxResultCount = Integer.parseInt(appConfigPrefs.getString("maxResultCountKey", "10"));
        // 忽略大小写时多带一位标志
        if (appConfigPrefs.getBoolean("ignoreCaseKey", true)) {
            searchFlags = 1059;
        } else {
            searchFlags = 1058;
        }
        // patternNames must be loaded before initPatternPopup, which builds the pattern list from
        // it.
        patternNames = getResources().getStringArray(
                R.array.se_word_search_pattern);
        historyStore = new WordDetailLogic(context);
        initViews();
        bindListeners();
        initPatternPopup();
        
        Intent intent = getIntent();
        String action = intent.getAction();  
        // A VIEW intent carrying a valid "word" query parameter fills the box. If instant search
        // is on, this runs the debounced search for that word.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                String word = uri.getQueryParameter("word");
                if(StringUtils.isValid(word, true)){
                	// Listeners are bound by now, so this setText runs searchTextWatcher and can
                	// schedule an instant search for the link's word; the history that handleLaunchIntent
                	// posted would replace its results, so it is dropped.
                	messageHandler.removeMessages(2);
                	searchEditText.setText(word);
                }
            }
        }
        IntentFilter filter = new IntentFilter("close_search_word_activity"); 
        // Registered for the whole life of the activity and unregistered in onDestroy, so
        // closeReceiver also works while the activity is paused.
        registerReceiver(closeReceiver, filter);
    }

    /**
     * 取消消息并注销广播
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Pending searches are removed before the field is cleared.
        if (messageHandler != null) {
            messageHandler.removeMessages(1);
            messageHandler = null;
        }
        super.onDestroy();
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Every new intent is handled as a word display and expects a serialized "word" extra,
        // whatever its "load_from" value.
        loadWordFromIntent(intent);
    }

    @Override
    public void onPause() {
        // The pattern popup is closed when the activity pauses, so it is not still open when the
        // user comes back.
        if (patternPopup != null && patternPopup.isShowing()) {
            patternPopup.dismiss();
        }
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    /**
     * 执行检索操作，并根据结果更新联想列表
     */
    public final void searchWords() {
        // Both lists are emptied first, so an empty box or no matches pushes empty lists and the
        // fragment shows nothing.
        associateList.clear();
        historyList.clear();
        if (searchTask != null) {
            searchTask.cancel(true);
        }

        if (!TextUtils.isEmpty(searchEditText.getText())) {
            // Runs synchronously on the main thread with the current pattern and limit. Chinese
            // queries go through dedupeByPattern, so each name appears once; other queries keep
            // every returned entry.
            ArrayList<UserSettings> words = DicSearch.searchWordsWithFallback(searchEditText
                            .getText().toString(), searchPattern, 0, maxResultCount,
                    searchFlags);
            if (words != null && words.size() > 0) {
                if (StringUtils.containsChinese(searchEditText.getText().toString())) {
                    associateList.addAll(dedupeByPattern(words));
                } else {
                    associateList.addAll(words);
                }
            }
        }
        updateSuggestionList();

    }

    /**
     * 显示或隐藏搜索模式弹出窗口并同步选中项
     */
    public final void togglePatternPopup() {
        // Before showing, the adapter's selection is synced with searchPattern. The popup opens
        // below the header, 10 pixels in from its left edge.
        if (patternPopup.isShowing()) {
            patternPopup.dismiss();
        } else {
            ListView listView = (ListView) patternPopup.getContentView()
                    .findViewById(R.id.se_select_lv_list);
            SelectItemAdapter adapter = (SelectItemAdapter) listView
                    .getAdapter();
            adapter.setSelectedIndex(searchPattern);
            patternPopup.showAsDropDown(
                    findViewById(R.id.app_header_rl_layout), 10, 0);
        }
    }

    public final void refreshHistory() {
        // Clears the suggestions and loads the stored history. It also gives the box focus, so the
        // keyboard that code 2 shows types into it.
        associateList.clear();
        // The list reference is replaced with the store's result. The cast requires listSearchHistory()
        // to return an ArrayList.
        historyList = (ArrayList<UserSettings>) historyStore.listSearchHistory();
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();
        updateSuggestionList();
    }

    /**
     * Drops each entry whose dicImageUrl equals the name of a dictionary returned by
     * listDictionaries("2"). For example, with one such dictionary "D", entries from D are removed
     * and all others kept. A null or empty input gives an empty list, and no returned dictionaries
     * gives a copy of the input.
     */
    public final ArrayList<UserSettings> filterBlockedWords(List<UserSettings> worldList){
        ArrayList<UserSettings> newList = new ArrayList<UserSettings>();
    	if (worldList != null && worldList.size() > 0) {
        	final List<DicInfo> dataList = wordDao.listDictionaries("2");
            if(dataList != null && dataList.size() > 0){
            	for(UserSettings word : worldList){
            		boolean findflag = false;
            		for(DicInfo item : dataList){
                		if(word != null && item != null && word.dicImageUrl != null){
                			if(item.dicName.equals(word.dicImageUrl)){
                    			findflag = true;
                    			break;
                			}                			
                		}
            		}
            		if(!findflag){
            			newList.add(word);
            		}
            	}
            }else{
            	newList.addAll(worldList);
            }
        }
    	return newList;
    }
    /**
     * 按词条去重，同名词条保留词典在 dictionaryNames 中排序靠前的一条
     */
    public final List<UserSettings> dedupeByPattern(List<UserSettings> wordList) {
        // The LinkedHashMap keeps names in order of first appearance. For the name "X" from
        // dictionaryNames index 3 and later index 0, index 0 wins because 0 < 3. An entry whose
        // dictionary is not listed (index -1) never replaces one, but a listed entry replaces an
        // unlisted one. Entries with a null entry or a null name are dropped.
        List list = Arrays.asList(dictionaryNames);
        Map<String, UserSettings> wordsByName = new LinkedHashMap<>();
        for (int i = 0; i < wordList.size(); i++) {
            UserSettings bean = wordList.get(i);
            if (bean == null || bean.dicName == null) {
                continue;
            }
            UserSettings temp = wordsByName.get(bean.dicName);
            if (temp != null) {
                Integer s1 = list.indexOf(bean.dicImageUrl);
                Integer s2 = list.indexOf(temp.dicImageUrl);
                if (s1 >= 0 && (s2 < 0 || s2 > s1)) {
                    wordsByName.put(bean.dicName, bean);
                }
            } else {
                wordsByName.put(bean.dicName, bean);
            }
        }
        List<UserSettings> rls = new ArrayList<>(wordsByName.values());
        return rls;
    }
}
