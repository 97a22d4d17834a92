/*
 * Runs the home screen: a header with eight daily words and a check-in icon sits above a
 * pull-to-refresh, paging list that mixes news articles, recommended messages and promotion
 * adverts. onCreate shows cached news first, then starts NewsTask, and either RecommendTask (when
 * a user token is stored) or FeedTask directly; RecommendTask then starts a FeedTask sized so
 * recommendations plus adverts fill six slots. The tasks write shared fields (newsList,
 * recommendList, feedList, page, feedPage, the hasMore flags) in their post-execute callbacks and
 * push them into one NewsListAdapter. The daily words and the check-in date live in
 * SharedPreferences, keyed by day and by user id, and onDestroy cancels each task field still set.
 */
package com.dravonex.med.dic.search.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.comment.adapter.NewsListAdapter;
import app.comment.api.CommentApi;
import app.db.DatabaseHolder;
import app.db.UserDataStore;
import app.dorvebex.api.AdApi;
import app.dorvebex.api.MessageApi;
import app.dorvebex.api.UserApi;
import app.model.Advert;
import app.model2.UserSettings;
import app.news.content.NewsArticle;
import app.news.emr.MessageInfo;
import app.news.emr.ReferenceItem;
import app.search.adapter.SelectItemAdapter;
import app.storage.StoragePaths;
import app.util.DateUtils;
import app.util.NetworkUtil;
import app.util.PrefsHolder;
import app.util.StatUtils;
import app.util.SystemUtil;

import com.dravonex.common.widget.listview.PagingListView;
import com.dravonex.common.widget.listview.PullToRefreshListView;
import com.dravonex.common.widget.listview.PullToRefreshPagingListView;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;
import com.dravonex.med.dic.news.activity.NewsDetailActivity;
import com.dravonex.med.dic.search.util.FlowLayout;
import com.dravonex.med.dic.task.ContentSyncTask;
import com.dravonex.med.dic.task.ContentTask;

import dict.app.common.PromotionUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机首页activity
 */
public class SearchHomeActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate; the tasks use it for network checks, and the adapter and
     * popup are built with it.
     */
    Context context;
    PullToRefreshPagingListView listView;
    /**
     * Drop-down of capture modes, built once in initPopup, shown under the camera button by
     * togglePopup, and set to null in onDestroy.
     */
    PopupWindow popupWindow;
    /**
     * Capture-mode labels from a string array; position 0 opens live capture, and any other
     * position is passed on to OcrWordActivity.
     */
    private String[] patterns;
    /**
     * Selected capture mode. It starts at 1, is updated on each pick, and is pushed to the adapter
     * before each showing so the highlight matches the last choice.
     */
    int patternIndex = 1;
    private ProgressBar progressBar;
    private ImageView cameraView;
    private TextView searchView;
    private ImageView nextPageView;
    private ImageView tryView;
    private TextView changeWordView;
    private FlowLayout flowLayout;
    /**
     * Found in the list header by initViews; hidden once today's check-in is known.
     */
    ImageView checkInView;

    LinearLayout guideFrame1;
    RelativeLayout guideFrame2;

    /**
     * Today's date in a year-month-day pattern, set by initWords and compared with the stored date
     * to decide whether a new word set is drawn.
     */
    private String today = "";
    /**
     * Zero-based news page; each request starts at page * 20. Reset to 0 on pull-refresh in
     * NewsTask.onPreExecute and incremented after each non-empty answer.
     */
    private int page = 0;
    /**
     * Category passed to CommentApi.getList and part of the cache key, which becomes "news_9999".
     */
    private int newsType = 9999;
    /**
     * Stays null when the cache is empty or fails to parse; NewsTask creates it on a first load or
     * a refresh.
     */
    ArrayList<NewsArticle> newsList;
    NewsListAdapter newsAdapter;
    private String newsCacheKey;
    /**
     * Stays null if DatabaseHolder throws in onCreate, in which case NewsTask never saves to the
     * cache.
     */
    UserDataStore cacheStore;
    /**
     * Each news load stores its task here; onDestroy cancels whichever one is held last.
     */
    NewsTask newsTask;

    /**
     * True when the last news page held a full 20 items; PagingListener starts another load only
     * while it is true.
     */
    boolean hasMoreNews = false;
    /**
     * The current eight words joined by ';'; words holds the same string split into its parts.
     */
    String wordsText;
    String[] words;

    /**
     * Pool for buildWords, which picks indexes 0 to 999, so the array needs at least 1000 entries.
     */
    private String[] commonWords;
    private Random random;

    /**
     * Up to three recommended messages; its size decides how many adverts fill the six slots of
     * the first page.
     */
    ArrayList<ReferenceItem> recommendList;
    /**
     * True when the last advert batch had the full requested size.
     */
    boolean hasMoreFeed = false;
    ArrayList<Advert> feedList;
    /**
     * Advert page counter: 0 before the first batch, incremented after each non-empty batch, reset
     * to 0 on a pull-refresh that has network.
     */
    private int feedPage = 0;

    RecommendTask recommendTask;
    FeedTask feedTask;

    ContentTask contentTask;
    ContentSyncTask contentSyncTask;
    CheckInTask checkInTask;
    private CheckInInfoTask checkInInfoTask;
    /**
     * Becomes 1 once today's check-in is known, from prefs, from CheckInInfoTask or from a
     * successful CheckInTask; nothing in this class sets it back to 0.
     */
    private int checkedIn = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.se_search_home);
        context = this;

        try {
            // Shows the last cached first page before the network answers; an error while reading
            // or parsing leaves newsList null and is only logged.
            newsCacheKey = "news_" + newsType;
            cacheStore = DatabaseHolder.getInstance(context.getApplicationContext());
            String cache = cacheStore.getCacheData(newsCacheKey);
            newsList = parseNewsList(cache);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        try {
            String userIdValue = PrefsHolder.userConfigPrefs.getString("user_id", "0");
            Long.parseLong(userIdValue);
        } catch (Exception e) {
        }

        // Must run before initPopup, which hands patterns to the popup's adapter.
        patterns = getResources().getStringArray(R.array.se_camera_search_pattern);
        // initWords must come before initViews, because addWordViews makes one TextView per entry
        // of words.
        initWords();
        initPopup();
        initViews();
        // Needs the views that initViews looked up, so it must follow it.
        bindListeners();

        // newsList may still be null here; NewsTask later hands a list over through setNewsItems.
        newsAdapter = new NewsListAdapter(context, newsList, null);
        newsAdapter.initImageLoader(ImageLoader.getInstance());
        listView.setAdapter(newsAdapter);

        // The first load shows the progress bar and replaces any cached articles on success.
        newsTask = new NewsTask(NewsTask.TYPE_LOAD_FIRST);
        newsTask.execute();

        // With a token, recommendations load first and RecommendTask then starts FeedTask with six
        // minus the recommendations shown; without one, six adverts are requested at once.
        String userToken = PrefsHolder.userConfigPrefs.getString("user_token", "");
        if (!TextUtils.isEmpty(userToken)) {
            if (recommendTask != null) {
                recommendTask.cancel(true);
            }
            recommendTask = new RecommendTask(userToken,
                    RecommendTask.TYPE_LOAD_FIRST);
            recommendTask.execute();
        } else {
            feedTask = new FeedTask(FeedTask.TYPE_LOAD_FIRST, 6);
            feedTask.execute();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // user_id is stored as a decimal string. The default "0", or a value that does not parse,
        // means no user and skips the check-in check.
        long userId = PrefsHolder.userIdOrZero();
        // For no user, or before checkInView exists, nothing is checked and the icon keeps its
        // layout visibility.
        if (userId > 0 && checkInView != null) {

            String checkInDate = PrefsHolder.userSettingPrefs.getString(
                    "user_check_in_" + userId, "");
            String nowDay = DateUtils.format(new Date(),
                    "yyyy-MM-dd");
            // The local date is written only after a successful check-in by this user, so a match
            // today spares the request.
            if (checkInDate.equals(nowDay)) {
                checkedIn = 1;
            }

            // Otherwise the server is asked for the last check-in date, and CheckInInfoTask shows
            // or hides the icon from its answer.
            if (checkedIn == 0) {
                if (checkInInfoTask != null) {
                    checkInInfoTask.cancel(true);
                }
                checkInInfoTask = new CheckInInfoTask();
                checkInInfoTask.execute();
            } else {
                checkInView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fixes today's eight words. The first run of a day draws a new set, stores it as the first
     * set with upload_num 1 and finish false; later runs that day reload the set upload_num points
     * at. Example: after two taps of the change-word button upload_num is 3, so the third set
     * reloads.
     */
    private void initWords() {
        commonWords = getResources().getStringArray(R.array.common_word);
        random = new Random();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        Date currentDate = new Date(System.currentTimeMillis());
        today = formatter.format(currentDate);
        String saveDate = PrefsHolder.uploadDayWordPrefs.getString("date", "");
        int uploadNum = PrefsHolder.uploadDayWordPrefs.getInt("upload_num", 0);
        if (!saveDate.equals(today)) {
            wordsText = buildWords();
            words = splitWords(wordsText);
            SharedPreferences.Editor editor = PrefsHolder.uploadDayWordPrefs.edit();
            // clear drops the previous day's second and third sets, so their keys are absent until
            // ChangeWordClickListener writes them.
            editor.clear();
            editor.putString("date", today);
            editor.putInt("upload_num", 1);
            editor.putBoolean("finish", false);
            // ChangeWordClickListener and the branch below read this same key, so all three
            // spellings must match.
            editor.putString("frist_eight_word", wordsText);
            editor.commit();
        } else {
            if (uploadNum == 1) {
                wordsText = PrefsHolder.uploadDayWordPrefs.getString("frist_eight_word", "");
            } else if (uploadNum == 2) {
                wordsText = PrefsHolder.uploadDayWordPrefs.getString("second_eight_word", "");
            } else {
                // Any count other than 1 or 2 reads the third set; if that key was never written,
                // the empty default splits into one empty word.
                wordsText = PrefsHolder.uploadDayWordPrefs.getString("third_eight_word", "");
            }
            words = splitWords(wordsText);
        }
    }

    /**
     * Splits on ';'; an empty string yields a one-element array holding an empty string, so words
     * is never empty.
     */
    private String[] splitWords(String wordsTexts) {
        return wordsTexts.split(";");
    }

    /**
     * Joins eight random picks from commonWords with ';' and cuts the trailing ';'. Picks are
     * drawn independently, so a word can repeat. Example: picks a to h give "a;b;c;d;e;f;g;h", the
     * letters plus seven separators.
     */
    final String buildWords() {
        StringBuffer strBuffer = new StringBuffer();
        int index = 0;
        for (int j = 0; j < 8; j++) {
            index = random.nextInt(1000);
            strBuffer.append(commonWords[index] + ";");
        }
        return strBuffer.toString().substring(0,
                strBuffer.toString().length() - 1);
    }

    /**
     * Back is consumed on key-down and handed to the base class's exitBy2Click; the back key-up
     * and every other key go through normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isHandled;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitBy2Click();
            isHandled = true;
        } else {
            isHandled = super.dispatchKeyEvent(event);
        }

        return isHandled;
    }

    private void initViews() {

        listView = (PullToRefreshPagingListView) findViewById(R.id.lv_data_list);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        // Inflated against the list with attach false so it gets list layout params, then added as
        // a header rather than as a child.
        LinearLayout mLayout = (LinearLayout) mLayoutInflater.inflate(
                R.layout.home_search_hearder, listView, false);

        checkInView = (ImageView) mLayout.findViewById(R.id.iv_checkin);

        flowLayout = (FlowLayout) mLayout.findViewById(R.id.flowlayout);
        changeWordView = (TextView) mLayout.findViewById(R.id.change_word);

        listView.addHeaderView(mLayout);

        cameraView = (ImageView) findViewById(R.id.dic_se_btn_camera);
        searchView = (TextView) findViewById(R.id.dic_se_tv_search);
        nextPageView = (ImageView) findViewById(R.id.next_page_tv);
        tryView = (ImageView) findViewById(R.id.try_tv);

        guideFrame1 = (LinearLayout) findViewById(R.id.frame1);
        guideFrame2 = (RelativeLayout) findViewById(R.id.frame2);
        // guide_tip_flag is written true only by TryClickListener, so the guide shows on each
        // launch until its last frame is tapped.
        boolean isHelped = SystemUtil.getSharedPreferences(this).getBoolean("guide_tip_flag", false);
        if (!isHelped) {
            guideFrame1.setVisibility(View.VISIBLE);
            guideFrame2.setVisibility(View.INVISIBLE);
            guideFrame1.setFocusable(true);
        }
        // Needs words, which initWords filled earlier.
        addWordViews();
    }

    /**
     * Adds one TextView per word, with the view id set to its index so ChangeWordClickListener can
     * find each one by ids 0 to 7 later.
     */
    private void addWordViews() {
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 8 dp converted to pixels once and shared as every margin through one params object.
        final int psW = NetworkUtil.dpToPx(this, 8);
        mParams.setMargins(psW, psW, psW, psW);
        for (int i = 0; i < words.length; i++) {
            TextView textView = new TextView(this);
            textView.setOnClickListener(new WordClickListener(this));
            textView.setId(i);
            textView.setText(words[i]);
            textView.setTextColor(Color.parseColor("#666666"));
            textView.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.textview_sel));
            flowLayout.addView(textView, mParams);
        }
    }

    /**
     * Each listener keeps the activity and reads or replaces its fields, such as the tasks and the
     * word list.
     */
    private void bindListeners() {
        checkInView.setOnClickListener(new CheckInClickListener(this));
        changeWordView.setOnClickListener(new ChangeWordClickListener(this));
        searchView.setOnClickListener(new SearchClickListener(this));
        cameraView.setOnClickListener(new CameraClickListener(this));
        nextPageView.setOnClickListener(new NextPageClickListener(this));
        tryView.setOnClickListener(new TryClickListener(this));
        listView.setOnItemClickListener(new NewsItemClickListener(this));
        listView.setOnScrollListener(new ListScrollListener(this));
        listView.setPagingableListener(new PagingListener(this));
        listView.setOnRefreshListener(new RefreshListener(this));
    }

    // 初始化下拉弹层
    private void initPopup() {
        // 创建弹层窗口
        View contentView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.se_popwin_select, null);
        popupWindow = new PopupWindow(contentView);
        // 设置弹层的大小

        int pWindowWidth = (int) (NetworkUtil.dpToPx(context,
                getResources().getDimension(R.dimen.se_popwin_select_width)));
        // Width is the select-width dimension run through dpToPx plus 30 pixels; height follows
        // the content.
        popupWindow.setWidth(pWindowWidth + 30);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        // 设置ListView
        ListView patternListView = (ListView) popupWindow.getContentView()
                .findViewById(R.id.se_select_lv_list);
        SelectItemAdapter patternAdapter = new SelectItemAdapter(context, patterns,
                patternIndex);
        patternAdapter.setEnabled(false);
        patternListView.setAdapter(patternAdapter);
        patternListView.setOnItemClickListener(new PatternItemClickListener(this));

        // 设置背景透明度
        ColorDrawable background = new ColorDrawable(
                0xB0000000);
        // A background drawable set together with outside-touchable lets taps outside reach the
        // interceptor as ACTION_OUTSIDE.
        popupWindow.setBackgroundDrawable(background);
        // 触摸控件之外时，自动消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchInterceptor(new PopupTouchInterceptor(this));
    }

    // 切换下拉菜单显示与隐藏
    final void togglePopup() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }
        ListView patternListView = (ListView) popupWindow.getContentView()
                .findViewById(R.id.se_select_lv_list);
        SelectItemAdapter patternAdapter = (SelectItemAdapter) patternListView
                .getAdapter();
        patternAdapter.setSelectedIndex(patternIndex);
        popupWindow.showAsDropDown(
                SearchHomeActivity.this.findViewById(R.id.dic_se_btn_camera),
                0, 0);
    }

    @Override
    protected void onPause() {
        // Dismissing here keeps the popup from staying open while another activity, such as a
        // capture screen, is in front.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;

        // cancel(true) keeps onPostExecute from running, so no cancelled task touches the views
        // after destruction.
        if (newsTask != null) {
            newsTask.cancel(true);
            newsTask = null;
        }

        if (checkInTask != null) {
            checkInTask.cancel(true);
            checkInTask = null;
        }

        if (checkInInfoTask != null) {
            checkInInfoTask.cancel(true);
            checkInInfoTask = null;
        }

        if (recommendTask != null) {
            recommendTask.cancel(true);
            recommendTask = null;
        }

        if (feedTask != null) {
            feedTask.cancel(true);
            feedTask = null;
        }

        if (contentTask != null) {
            contentTask.cancel(true);
            contentTask = null;
        }

        if (contentSyncTask != null) {
            contentSyncTask.cancel(true);
            contentSyncTask = null;
        }
        super.onDestroy();
    }

    /**
     * Returns null for an empty string or an empty data_list. It throws with the server's err_msg
     * when one is present, and a JSONException when the text isn't JSON or data_list is absent;
     * callers read null as no items.
     */
    private ArrayList<NewsArticle> parseNewsList(String json) throws Exception {
        ArrayList<NewsArticle> entityList = null;
        if (!TextUtils.isEmpty(json)) {
            JSONObject obj = new JSONObject(json);
            String msg = obj.optString("err_msg");
            if (!TextUtils.isEmpty(msg)) {
                throw new Exception(msg);
            } else {
                JSONArray jsonArray = obj.getJSONArray("data_list");
                if (jsonArray != null && jsonArray.length() != 0) {
                    entityList = new ArrayList<NewsArticle>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        entityList.add(new NewsArticle(jsonArray.getJSONObject(i)));
                    }
                }
            }
        }
        return entityList;
    }

    /**
     * Asks the server for the user's last check-in date; a match with today hides the icon, and a
     * different date shows it. Request errors and err_msg become toasts, while JSON errors are
     * only logged.
     */
    class CheckInInfoTask extends AsyncTask<Object, String, String> {
        private long userId;
        private Exception error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The user id is read on the UI thread before the background request.
            userId = PrefsHolder.userIdOrZero();
        }

        @Override
        protected String doInBackground(Object... params) {
            return load(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onLoaded(result);
        }

        protected String load(Object... params) {
            String responseJson = null;
            try {
                responseJson = UserApi.getCheckinInfo(userId);
            } catch (Exception e) {
                error = e;
            }
            return responseJson;
        }

        /**
         * When info or active_date is missing, the icon keeps its current visibility.
         */
        protected void onLoaded(String json) {
            if (error != null) {
                showToast(error.getMessage());
            } else {
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        String msg = obj.optString("err_msg");
                        if (!TextUtils.isEmpty(msg)) {
                            showToast(msg);
                        } else {
                            JSONObject data = obj.optJSONObject("info");
                            if (data != null) {
                                String activeDate = data.optString("active_date");
                                if (!TextUtils.isEmpty(activeDate)) {
                                    String nowDay = DateUtils.format(new Date(),
                                            "yyyy-MM-dd");
                                    // Both sides are yyyy-MM-dd strings, so plain string equality
                                    // compares whole days.
                                    if (nowDay.equals(activeDate)) {
                                        checkedIn = 1;
                                        checkInView.setVisibility(View.GONE);
                                    } else {
                                        checkInView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Sends the check-in for the current user. On success it records today's date and the counts
     * under user-id keys, toasts, and fades the icon out.
     */
    class CheckInTask extends AsyncTask<Object, String, String> {
        private long userId;
        private Exception error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            userId = PrefsHolder.userIdOrZero();
        }

        @Override
        protected String doInBackground(Object... params) {
            return load(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onLoaded(result);
        }

        protected String load(Object... params) {
            String responseJson = null;
            try {
                responseJson = UserApi.getCheckin(userId);
            } catch (Exception e) {
                error = e;
            }
            return responseJson;
        }

        protected void onLoaded(String json) {
            // An empty response replaces any exception message with a fixed message; with a
            // response and no exception msg stays null and the body is parsed.
            String msg = error != null ? error.getMessage() : null;
            msg = TextUtils.isEmpty(json) ? "网络异常" : msg;

            if (TextUtils.isEmpty(msg)) {
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        msg = obj.optString("err_msg");
                        if (!TextUtils.isEmpty(msg)) {
                            showToast(msg);
                        } else {
                            JSONObject data = obj.optJSONObject("data");
                            if (data != null) {
                                int continueCheckinCnt = data.optInt(
                                        "continued_cnt", 0);
                                int totalCheckinCnt = data.optInt("checkin_cnt");

                                // Marked checked-in for this activity even when continued_cnt is
                                // 0; only the prefs write below depends on the count.
                                checkedIn = 1;

                                // The date is stored only for a positive streak count, and that
                                // stored date is what lets onResume skip the server on a later
                                // visit.
                                if (continueCheckinCnt > 0) {
                                    SharedPreferences.Editor checkInEditor = PrefsHolder.userSettingPrefs.edit();
                                    checkInEditor
                                            .putString("user_check_in_" + userId,
                                                    DateUtils.format(new Date(),
                                                            "yyyy-MM-dd"));
                                    checkInEditor
                                            .putInt("user_check_in_continue_cnt_" + userId,
                                                    continueCheckinCnt);
                                    checkInEditor
                                            .putInt("user_check_in_total_cnt_" + userId,
                                                    totalCheckinCnt);
                                    checkInEditor.apply();
                                }

                                // success_msg is shown, or a fixed default when it is absent.
                                msg = obj.optString("success_msg");
                                msg = TextUtils.isEmpty(msg) ? "签到成功" : msg;
                                showToast(msg);
                            }
                            // The fade runs whenever err_msg is empty, even when data was missing;
                            // after 3000 ms the listener sets the icon to GONE.
                            checkInView.animate().alpha(0f).setDuration(3000)
                                    .setListener(new CheckInAnimatorListener(this));
                        }

                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            } else {
                showToast(msg);
            }
        }
    }

    /**
     * Loads promotion adverts in pages: the first batch fills the slots left from six after
     * recommendations, later batches hold five each. First-load and refresh batches replace
     * feedList, others append, and the adapter receives the whole list whenever it is non-empty.
     */
    class FeedTask extends AsyncTask<Object, String, String> {

        public static final String TYPE_LOAD_FIRST = "load_first";
        public static final String TYPE_LOAD_PULL_REFRESH = "load_pull_refresh";
        /**
         * False when getNetworkType reports 0; then no request is made and onLoaded does nothing.
         */
        private boolean available = false;
        private String type;
        private int count;
        private Exception error;
        /**
         * Set in load; null there means no user id and no saved promotion id were found, which
         * onLoaded uses to save the first advert's userId.
         */
        private String userId;

        public FeedTask(String type, int count) {
            super();
            this.type = type;
            this.count = count;
        }

        @Override
        protected void onPreExecute() {
            available = SystemUtil.getNetworkType(context) == 0 ? false
                    : true;

            if (available) {
                if (TYPE_LOAD_PULL_REFRESH.equals(type)) {
                    // Only a refresh restarts the advert pages, and only when the network is up.
                    feedPage = 0;
                }
            }
        }

        @Override
        protected String doInBackground(Object... params) {
            return load(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onLoaded(result);
        }

        protected String load(Object... params) {
            String responseJson = null;
            try {
                if (available) {

                    int offset = 0;
                    int reqCount = 0;
                    // 第一页
                    if (feedPage == 0) {
                        // 如果是刷新则获取count个资讯
                        if (TextUtils.equals(type, TYPE_LOAD_FIRST) ||
                                TextUtils.equals(type, TYPE_LOAD_PULL_REFRESH)) {
                            offset = 0;
                            reqCount = count;
                        } else {
                            // Any other type on page 0 asks for six.
                            reqCount = 6;
                        }
                    } else {
                        if (recommendList != null) {
                            offset = recommendList.size();
                        }

                        // 第一页共6条（推荐与信息流合计），之后每页5条
                        int targetCount = 6;
                        // Skips the slots already used on the first page. Example: with 2
                        // recommendations dCount is 4, so page 1 starts at offset 4 and page 2 at
                        // 9, each asking for 5.
                        int dCount = targetCount - offset;
                        offset = dCount + (feedPage - 1) * 5;
                        reqCount = 5;
                    }
                    // Falls back to the promotion id saved from an earlier advert answer when no
                    // user id is stored.
                    userId = PrefsHolder.userConfigPrefs.getString("user_id", null);
                    if (userId == null) {
                        userId = PrefsHolder.appConfigPrefs.getString("promotion_ad_userid", null);
                    }
                    responseJson = AdApi.getAdList("meddic_app_index",
                            99, userId, offset, reqCount,
                            StoragePaths.appName);

                }
            } catch (Exception e) {
                error = e;
            }

            // A blank answer with no exception becomes a busy-server error, so onLoaded only logs
            // it.
            if (available && error == null && TextUtils.isEmpty(responseJson)) {
                error = new Exception("服务器繁忙，请稍后再试");
            }
            return responseJson;
        }

        protected void onLoaded(String json) {
            if (available) {
                if (error != null) {
                    Log.e(TAG, error.getMessage());
                } else {
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JSONObject obj = new JSONObject(json);
                            // This API reports failure in an error field, unlike the err_msg used
                            // by the news and check-in calls.
                            String msg = obj.optString("error");
                            if (!TextUtils.isEmpty(msg)) {
                                Log.e(TAG, msg);
                            } else {
                                JSONArray data = obj.optJSONArray("data");
                                JSONObject feedObj = null;
                                ArrayList<Advert> entityList = new ArrayList<Advert>();
                                // A missing data array throws here and ends in the catch's fixed
                                // toast.
                                for (int i = 0; i < data.length(); i++) {
                                    feedObj = data.optJSONObject(i);
                                    Advert item = new Advert(feedObj);
                                    entityList.add(item);
                                }
                                // First and refresh results replace feedList, which is created on
                                // the first such result.
                                if (TYPE_LOAD_FIRST.equals(type) ||
                                        TYPE_LOAD_PULL_REFRESH.equals(type)) {
                                    if (feedList != null) {
                                        feedList.clear();
                                    } else {
                                        feedList = new ArrayList<Advert>();
                                    }
                                }
                                if (entityList != null) {
                                    if (entityList.size() > 0) {
                                        int preventFeedPage = feedPage;
                                        // A full batch means more may follow: count for page 0 of
                                        // a first or refresh load, 6 for any other page-0 type, 5
                                        // later. Example: count 4 with 4 adverts back gives true;
                                        // 3 back gives false.
                                        int targetCount = preventFeedPage == 0 ? (TextUtils
                                                .equals(type, TYPE_LOAD_FIRST) || TextUtils
                                                .equals(type, TYPE_LOAD_PULL_REFRESH)) ? count
                                                : 6
                                                : 5;
                                        if (entityList.size() < targetCount) {
                                            hasMoreFeed = false;
                                        } else {
                                            hasMoreFeed = true;
                                        }
                                        feedList.addAll(entityList);
                                        feedPage++;
                                    } else {
                                        hasMoreFeed = false;
                                    }
                                }
                                // The adapter gets the whole accumulated feedList, not just the
                                // new batch.
                                if (feedList != null && feedList.size() > 0) {
                                    newsAdapter.initImageLoader(ImageLoader.getInstance());
                                    newsAdapter.setAdItems(feedList);
                                    newsAdapter.notifyDataSetChanged();
                                }

                                // Only for a request sent with no id at all: the first advert's
                                // userId is saved once as promotion_ad_userid, so later requests
                                // send it.
                                if (userId == null && entityList != null
                                        && entityList.size() > 0) {
                                    String curUserId = PrefsHolder.appConfigPrefs.getString(
                                            "promotion_ad_userid", null);
                                    if (TextUtils.isEmpty(curUserId)) {
                                        curUserId = entityList.get(0).userId;
                                        SharedPreferences.Editor preditor = PrefsHolder.appConfigPrefs.edit();
                                        preditor.putString(
                                                "promotion_ad_userid",
                                                curUserId);
                                        preditor.apply();
                                    }

                                }
                            }
                        } catch (Exception e) {
                            // Any failure while parsing or updating the adapter shows a fixed
                            // toast.
                            showToast("网络异常");
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches recommended messages for a logged-in token, keeps at most three, and shows them.
     * After a non-empty answer it starts a FeedTask for the remaining slots, even when parsing
     * failed, unless the answer reports success false.
     */
    class RecommendTask extends AsyncTask<Object, String, String> {

        public static final String TYPE_LOAD_FIRST = "load_first";

        private boolean available = false;
        private String token;
        private String type;
        private Exception error;

        public RecommendTask(String token, String type) {
            super();
            this.token = token;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            available = SystemUtil.getNetworkType(context) == 0 ? false
                    : true;
        }

        @Override
        protected String doInBackground(Object... params) {
            return load(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onLoaded(result);
        }

        protected String load(Object... params) {
            String responseJson = null;
            try {
                if (available) {
                    // Without network no request is made, and onLoaded does nothing.
                    responseJson = MessageApi.reportNewsStatistics(token);
                }
            } catch (Exception e) {
                error = e;
            }
            return responseJson;
        }

        protected void onLoaded(String json) {
            if (available) {
                if (error != null) {
                    Log.e(TAG, error.getMessage());
                } else {
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JSONObject obj = new JSONObject(json);
                            // Failure comes as success false with a msg field; it is logged and
                            // the method returns before any FeedTask starts.
                            boolean success = obj.optBoolean("success");
                            if (!success) {
                                String msg = obj.optString("msg");
                                Log.e(TAG, msg);
                                return;
                            } else {
                                JSONArray data = obj.optJSONArray("datalist");
                                JSONObject feedObj = null;

                                // 最多取前3条推荐
                                recommendList = new ArrayList<ReferenceItem>();
                                for (int i = 0; i < data.length(); i++) {
                                    feedObj = data.optJSONObject(i);
                                    ReferenceItem item = new ReferenceItem(
                                            feedObj);

                                    recommendList.add(item);
                                    // Breaking after index 2 caps the list at three items.
                                    if (i == 2) {
                                        break;
                                    }
                                }

                                if (recommendList != null
                                        && recommendList.size() > 0) {
                                    newsAdapter.initImageLoader(ImageLoader.getInstance());
                                    newsAdapter.setImageItems(recommendList);
                                    newsAdapter.notifyDataSetChanged();

                                    // e信使推荐展示统计
                                    StatUtils.onEvent(context.getApplicationContext(),
                                            "home_mr_ad_show",
                                            "D-首页-信息流有e信使推送数据");
                                }
                            }
                        } catch (Exception e) {
                            showToast("网络异常");
                        }

                        try {
                            // Cancels an advert load already running, so only the one sized here
                            // fills the list.
                            if (feedTask != null) {
                                feedTask.cancel(true);
                            }

                            int offset = 0;

                            if (recommendList != null) {
                                offset = recommendList.size();
                            }

                            // Example: 3 recommendations leave 6 - 3 = 3 adverts; none leaves 6.
                            int targetCount = 6;
                            int count = targetCount - offset;
                            // type here is "load_first", the same string as
                            // FeedTask.TYPE_LOAD_FIRST, so the batch replaces feedList.
                            feedTask = new FeedTask(type, count);
                            feedTask.execute();
                        } catch (Exception e2) {
                            Log.e(TAG, e2.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads news 20 at a time starting at page * 20. First and refresh loads replace newsList,
     * load-more appends, and each first or refresh answer that parses is saved as raw JSON for the
     * next onCreate.
     */
    class NewsTask extends AsyncTask<Object, String, String> {
        public static final String TYPE_LOAD_FIRST = "load_first";
        public static final String TYPE_LOAD_PULL_REFRESH = "load_pull_refresh";
        public static final String TYPE_LOAD_MORE = "load_more";

        private boolean available = false;
        private String type;

        private Exception error;

        public NewsTask(String type) {
            super();
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            available = SystemUtil.getNetworkType(context) == 0 ? false
                    : true;

            if (available) {
                // The progress bar is only for the first load; a refresh uses the list's pull
                // indicator, which onLoaded finishes.
                if (TYPE_LOAD_FIRST.equals(type)) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (TYPE_LOAD_PULL_REFRESH.equals(type)) {
                    progressBar.setVisibility(View.GONE);
                    page = 0;
                }
            }
        }

        @Override
        protected String doInBackground(Object... params) {
            return load(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onLoaded(result);
        }

        protected String load(Object... params) {
            String responseJson = null;
            try {
                if (available) {
                    // Example: page 2 asks for items 40 to 59.
                    responseJson = CommentApi.getList(null, "news",
                            newsType, page * 20, 20);
                }
            } catch (Exception e) {
                error = e;
            }

            if (available && error == null && TextUtils.isEmpty(responseJson)) {
                error = new Exception("服务器繁忙，请稍后再试");
            }
            return responseJson;
        }

        protected void onLoaded(String json) {
            // The indicators stop before any outcome check, so they also stop on failure and when
            // offline.
            if (TYPE_LOAD_FIRST.equals(type)) {
                progressBar.setVisibility(View.GONE);
            } else if (TYPE_LOAD_PULL_REFRESH.equals(type)) {
                listView.finishRefresh();
            }

            if (!available) {
                showToast("网络连接不可用，请稍后再试");
            } else if (error != null) {
                showToast(error.getMessage());
            } else {
                ArrayList<NewsArticle> entityList = null;
                try {
                    entityList = parseNewsList(json);
                } catch (Exception e) {
                    showToast("网络异常");
                    return;
                }
                if (TYPE_LOAD_FIRST.equals(type)
                        || TYPE_LOAD_PULL_REFRESH.equals(type)) {
                    // Cleared only after a successful parse, so a failed refresh keeps the old
                    // articles.
                    if (newsList != null) {
                        newsList.clear();
                    } else {
                        newsList = new ArrayList<NewsArticle>();
                    }
                }
                if (entityList != null && entityList.size() > 0) {
                    // Fewer than 20 items means the server has no more, which stops paging.
                    if (entityList.size() < 20) {
                        hasMoreNews = false;
                    } else {
                        hasMoreNews = true;
                    }
                    newsList.addAll(entityList);
                    page++;
                    listView.setHasMoreItems(hasMoreNews);
                    listView.onDataLoaded(hasMoreNews, entityList);
                } else {
                    hasMoreNews = false;
                    listView.setHasMoreItems(hasMoreNews);
                }

                // The adapter gets the whole list each time, including when it was just cleared
                // and nothing came back.
                newsAdapter.setNewsItems(newsList);
                newsAdapter.notifyDataSetChanged();
                // Load-more pages are never cached, so the cache holds a first page for onCreate
                // to show.
                if (cacheStore != null && !TYPE_LOAD_MORE.equals(type)) {
                    cacheStore.saveCache(newsCacheKey, json);
                }
            }
        }
    }

    /** A daily word: looked up in the search screen. */
    static class WordClickListener implements View.OnClickListener {
        private final SearchHomeActivity host;

        WordClickListener(SearchHomeActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            // An empty word, as from an empty stored set, opens nothing.
            String text = ((TextView) v).getText().toString();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            // The word travels as a UserSettings whose dicName is the text, and load_from marks
            // where the search came from.
            UserSettings word = new UserSettings();
            word.dicName = text;
            Intent intent = new Intent(host, SearchWordActivity.class);
            intent.putExtra("word", word);
            intent.putExtra("load_from", "from_word_search");
            host.startActivity(intent);
        }
    }

    /** 签到: a logged-in user checks in, anyone else logs in first. */
    static class CheckInClickListener implements View.OnClickListener {
        private final SearchHomeActivity host;

        CheckInClickListener(SearchHomeActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            // No stored token means no login, and the base class's baseLogin takes over.
            if (TextUtils.isEmpty(PrefsHolder.userConfigPrefs.getString("user_token", ""))) {
                host.baseLogin("", -1);
                return;
            }
            // A tap while a check-in is running cancels that one and starts another.
            if (host.checkInTask != null) {
                host.checkInTask.cancel(true);
            }
            host.checkInTask = host.new CheckInTask();
            host.checkInTask.execute();
        }
    }

    /** The check-in icon is gone once it has faded out. */
    class CheckInAnimatorListener extends AnimatorListenerAdapter {
        CheckInAnimatorListener(CheckInTask task) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Runs when the 3000 ms fade ends, leaving the icon gone from the header.
            checkInView.setVisibility(View.GONE);
        }
    }

    /**
     * 换一换: up to three sets of 8 words a day (upload_num 1 to 3, finish once the third is drawn),
     * then the three stored sets in turn.
     */
    static class ChangeWordClickListener implements View.OnClickListener {
        private final SearchHomeActivity host;

        ChangeWordClickListener(SearchHomeActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            SharedPreferences prefs = PrefsHolder.uploadDayWordPrefs;
            SharedPreferences.Editor editor = prefs.edit();
            int uploadNum = prefs.getInt("upload_num", 0);
            // Example from a fresh day (upload_num 1, finish false): the first tap stores the
            // second set and moves to 2; the second stores the third, sets finish and moves to 3;
            // the third wraps 3 % 3 + 1 = 1 and shows the first set, then 2, 3, 1 again.
            if (!prefs.getBoolean("finish", false)) {
                host.wordsText = host.buildWords();
                // Any uploadNum other than 1 writes the third set.
                editor.putString(uploadNum == 1 ? "second_eight_word" : "third_eight_word", host.wordsText);
                editor.putBoolean("finish", uploadNum != 1);
                uploadNum++;
            } else {
                uploadNum = uploadNum % 3 + 1;
                host.wordsText = prefs.getString(uploadNum == 1 ? "frist_eight_word"
                        : uploadNum == 2 ? "second_eight_word" : "third_eight_word", "");
            }
            editor.putInt("upload_num", uploadNum);
            // commit writes synchronously, so initWords reads the new upload_num on the next
            // launch.
            editor.commit();
            host.words = host.splitWords(host.wordsText);
            // Only existing views, found by their index ids, get new text; none are added or
            // removed here.
            for (int i = 0; i < host.words.length; i++) {
                TextView textView = (TextView) host.flowLayout.findViewById(i);
                if (textView != null) {
                    textView.setText(host.words[i]);
                }
            }
        }
    }

    static class SearchClickListener implements View.OnClickListener {
        private final SearchHomeActivity host;

        SearchClickListener(SearchHomeActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            // Opens the search screen with no word preset.
            host.startActivity(new Intent(host, SearchWordActivity.class));
        }
    }

    /** The camera: the popup of capture modes. */
    static class CameraClickListener implements View.OnClickListener {
        private final SearchHomeActivity host;

        CameraClickListener(SearchHomeActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            host.togglePopup();
        }
    }

    /** The guide's first frame leads to its second. */
    static class NextPageClickListener implements View.OnClickListener {
        private final SearchHomeActivity host;

        NextPageClickListener(SearchHomeActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            host.guideFrame1.setVisibility(View.GONE);
            host.guideFrame2.setVisibility(View.VISIBLE);
        }
    }

    /** The guide's last frame closes the guide for good. */
    static class TryClickListener implements View.OnClickListener {
        private final SearchHomeActivity host;

        TryClickListener(SearchHomeActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            host.guideFrame2.setVisibility(View.GONE);
            // The flag stops initViews from showing the guide on later launches.
            SystemUtil.getPreferencesEditor(host).putBoolean("guide_tip_flag", true).commit();
        }
    }

    /** A row of the list: an article, an e信使 message or a promotion. */
    static class NewsItemClickListener implements AdapterView.OnItemClickListener {
        private final SearchHomeActivity host;

        NewsItemClickListener(SearchHomeActivity host) {
            this.host = host;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item's class picks the target; an item of any other class opens nothing.
            Object item = parent.getItemAtPosition(position);
            Intent intent = null;
            if (item instanceof NewsArticle) {
                intent = new Intent(host, NewsDetailActivity.class);
                intent.putExtra("content_id", ((NewsArticle) item).contentId);
                intent.putExtra("cat", "news");
            } else if (item instanceof ReferenceItem) {
                // Only the id is copied into a new MessageInfo, and the item's from value is
                // passed alongside.
                MessageInfo info = new MessageInfo();
                info.id = ((ReferenceItem) item).id;
                intent = new Intent(host, MessageDetailActivity.class);
                intent.putExtra("data", info);
                intent.putExtra("from", ((ReferenceItem) item).from);
            } else if (item instanceof Advert) {
                intent = PromotionUtil.createPromotionIntent(host, (Advert) item);
            }
            // Covers the branches that set no intent, including a null result from PromotionUtil.
            if (intent != null) {
                host.startActivity(intent);
            }
        }
    }

    /** Passes the list's scrolling on to nothing more: the paging list itself loads the next page. */
    static class ListScrollListener implements AbsListView.OnScrollListener {
        ListScrollListener(SearchHomeActivity host) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    /** The end of the list: the next page of news. */
    static class PagingListener implements PagingListView.LoadMoreListener {
        private final SearchHomeActivity host;

        PagingListener(SearchHomeActivity host) {
            this.host = host;
        }

        @Override
        public void onLoadMore() {
            // Without more news the paging request is ignored.
            if (host.hasMoreNews) {
                // A load-more task appends the next page and does not touch the cache.
                host.newsTask = host.new NewsTask(NewsTask.TYPE_LOAD_MORE);
                host.newsTask.execute();
            }
        }
    }

    /** A pull: the first page of news and of the feed again. */
    static class RefreshListener implements PullToRefreshListView.OnRefreshListener {
        private final SearchHomeActivity host;

        RefreshListener(SearchHomeActivity host) {
            this.host = host;
        }

        @Override
        public void onRefresh() {
            // News and adverts refresh side by side; recommendations are not reloaded.
            host.newsTask = host.new NewsTask(NewsTask.TYPE_LOAD_PULL_REFRESH);
            host.newsTask.execute();
            // The adverts keep the slots left after the current recommendations. Example: 2
            // recommendations give a count of 4.
            int count = 6 - (host.recommendList == null ? 0 : host.recommendList.size());
            host.feedTask = host.new FeedTask(FeedTask.TYPE_LOAD_PULL_REFRESH, count);
            host.feedTask.execute();
        }
    }

    /** A capture mode: live camera, a photo, or a picture from the album. */
    static class PatternItemClickListener implements AdapterView.OnItemClickListener {
        private final SearchHomeActivity host;

        PatternItemClickListener(SearchHomeActivity host) {
            this.host = host;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Remembered so the next showing of the popup highlights this mode.
            host.patternIndex = position;
            host.popupWindow.dismiss();
            // Position 0 opens live capture; other positions go to OcrWordActivity with that
            // position, under request code 4.
            if (position == 0) {
                host.startActivity(new Intent(host, CameraCaptureActivity.class));
            } else {
                host.startActivityForResult(OcrWordActivity.createIntent(host, position), 4);
            }
        }
    }

    /** 点击外部消失 */
    static class PopupTouchInterceptor implements View.OnTouchListener {
        private final SearchHomeActivity host;

        PopupTouchInterceptor(SearchHomeActivity host) {
            this.host = host;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // An outside touch dismisses the popup and is consumed; other touches return false and
            // reach the popup as usual.
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                host.popupWindow.dismiss();
                return true;
            }
            return false;
        }
    }
}
