/*
 * Runs the search home screen. onCreateView binds the views and injects the notice repository.
 * onActivityCreated then picks the day's suggested words, builds the camera-mode popup, wires the
 * click handlers, adds one button per word and requests notices to show an unread dot. The
 * suggested words live in a date-keyed preference store: each day holds up to three groups, which
 * the change-word button creates one by one and then cycles through. Check-in state sits in the
 * checkedIn flag, set from a stored date on resume, from a background status request, or from the
 * check-in request sent on tap.
 */
package app.search.home;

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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.base.PermissionFragment;
import app.inject.AppInjector;
import app.dorvebex.api.UserApi;
import app.model2.UserSettings;
import app.net.retrofit.BaseObserver;
import app.notice.NoticeRepository;
import app.search.adapter.SelectItemAdapter;
import app.util.DateUtils;
import app.util.NetworkUtil;
import app.util.PrefsHolder;
import app.util.StatUtils;
import app.util.SystemUtil;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ObservableSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import com.dravonex.med.dic.AppApplication;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.NewsActivity;
import com.dravonex.med.dic.bean.Notice;
import com.dravonex.med.dic.message.NoticeActivity;
import com.dravonex.med.dic.network.Results;
import com.dravonex.med.dic.reader.activity.ReaderFullTextActivity;
import com.dravonex.med.dic.reader.activity.ReaderHtmlActivity;
import com.dravonex.med.dic.reader.activity.ReaderPdfListNewAcivity;
import com.dravonex.med.dic.search.activity.CameraCaptureActivity;
import com.dravonex.med.dic.search.activity.OcrWordActivity;
import com.dravonex.med.dic.search.activity.SearchWordActivity;
import com.dravonex.med.dic.search.util.FlowLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchHomeFragment extends PermissionFragment {
    private static final String CLASS_TAG = SearchHomeFragment.class.getCanonicalName();

    private FlowLayout flowLayout = null;//流式布局
    private TextView changeWordView = null;//换一换
    private View rootView = null;
    /**
     * Words currently on the buttons; index i matches the TextView whose id was set to i in
     * buildWordButtons.
     */
    private String[] todayWords = null;//今日词条
    private String[] commonWords = null;//常用词
    private Random random;
    /**
     * Holds today's date formatted as a year-month-day string with Chinese unit characters; it is
     * compared against the "date" preference to detect a new day.
     */
    private String currentDate = "";//用于存储当前日期,默认为空
    private String todayWordString;//当天的词条
    TextView checkInView;//签到
    ImageView cameraIcon;//相机
    View searchCard;//搜索
    View messageCard;//消息
    View cardNewsView;//动态最新消息
    View newMsgExistView;//是否有最新消息红点

    private PopupWindow selectPopup;//弹框选择--实时取词 拍照取词 手机相册取词
    private Context hostContext;
    private String[] patternOptions;//弹框选择item
    /**
     * Popup row last chosen: 0 is live camera capture, 1 is photo OCR, 2 is album OCR. It starts
     * at 1, so the photo option is highlighted the first time the popup opens.
     */
    private int selectedPattern = 1;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: hostContext and patternOptions must be set before initPopupWindow builds
        // its adapter, and todayWords must be filled by initDailyWords before buildWordButtons
        // reads it.
        super.onActivityCreated(savedInstanceState);
        hostContext = getContext();
        patternOptions = getResources().getStringArray(R.array.se_camera_search_pattern);

        //今日词条获取
        initDailyWords();

        //弹窗初始化
        initPopupWindow();


        bindClickListeners();

        //设置词条
        buildWordButtons();

        // Runs after onCreateView, so the injected dataSource is already present here.
        loadNotices();
    }

    /**
     * Requests up to 50 notices of the listed types for the current token. The request runs on the
     * computation scheduler, and results come back on the main thread so the view can be touched.
     * AutoDispose ties the subscription to this fragment's lifecycle.
     */
    private void loadNotices() {
        ((ObservableSubscribeProxy) dataSource.getNotices(AppApplication.getUserToken(), 0, 50, "", "group,topic,push,survey")
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))))
                .subscribe(new BaseObserver<Results<List<Notice>>>() {
                    // Shows the red dot as soon as one unread notice is found and stops scanning.
                    // Nothing here hides the dot again, so a list with no unread items leaves its
                    // visibility unchanged.
                    @Override
                    public void onSuccess(Results<List<Notice>> listResults) {
                        List<Notice> data_list = listResults.getData_list();
                        for (Notice notice : data_list) {
                            if (notice.notRead()) {
                                newMsgExistView.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {

                    }
                });
    }

    /**
     * Splits on ";" as generateEightWords joins with it. An empty string yields a one-element
     * array holding "", which becomes a single blank button that ignores clicks.
     */
    private String[] splitWords(String s) {
        String[] split = s.split(";");
        return split;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_home_2, container, false);
        bindViews(rootView);
        // Injection runs here, after the views are bound, so dataSource is set before
        // onActivityCreated calls loadNotices.
        AppInjector.obtainInstance().getAppComponent().inject(this);

        this.rootView = rootView;
        return rootView;
    }

    View cardRead;
    View cardTranslate;
    View cardWeb;

    /**
     * Filled either by the component inject call in onCreateView or by
     * HomeFragmentBinder.injectDataSource.
     */
    @Inject
    NoticeRepository dataSource;


    private void bindViews(View view) {
        cardRead = view.findViewById(R.id.cardRead);
        cardTranslate = view.findViewById(R.id.cardTranslate);
        cardWeb = view.findViewById(R.id.cardWeb);
        messageCard = view.findViewById(R.id.message);
        cardNewsView = view.findViewById(R.id.cardNews);
        checkInView = view.findViewById(R.id.textCheckIn);
        flowLayout = view.findViewById(R.id.flowlayout);
        changeWordView = view.findViewById(R.id.change_word);
        cameraIcon = view.findViewById(R.id.icCamera);
        searchCard = view.findViewById(R.id.cardSearch);
        newMsgExistView = view.findViewById(R.id.newMsgExist);
    }

    /**
     * Chooses which word group to show. On a new day it generates a fresh group, wipes the
     * preference store and saves the group as the first of the day. On the same day it reloads
     * whichever group upload_num points to: 1 is first, 2 is second, any other value is third.
     */
    private void initDailyWords() {
        commonWords = getResources().getStringArray(R.array.common_word);
        random = new Random();

        /*
         * 获取当前日期
         */
        Date d = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        currentDate = format.format(d);
        SharedPreferences uploadDayWordPrefs = PrefsHolder.uploadDayWordPrefs;
        final String date = uploadDayWordPrefs.getString("date", "");
        // A missing count reads as 0, which on the same day falls to the third-group branch; if
        // that key is absent too, the empty default gives one blank button.
        int uploadNum = uploadDayWordPrefs.getInt("upload_num", 0);

        //是否还是同一天
        if (!date.equals(currentDate)) {

            todayWordString = generateEightWords();
            todayWords = splitWords(todayWordString);
            SharedPreferences.Editor editor = PrefsHolder.uploadDayWordPrefs.edit();
            // Clearing first drops the previous day's second and third groups and finish flag, so
            // the rotation restarts from group one.
            editor.clear();
            editor.putString("date", currentDate);
            editor.putInt("upload_num", 1);//上传的key
            editor.putBoolean("finish", false);
            editor.putString("frist_eight_word", todayWordString);
            editor.apply();
        } else {
            if (uploadNum == 1) {
                todayWordString = uploadDayWordPrefs.getString("frist_eight_word", "");
            } else if (uploadNum == 2) {
                todayWordString = uploadDayWordPrefs.getString("second_eight_word", "");
            } else {
                todayWordString = uploadDayWordPrefs.getString("third_eight_word", "");
            }
            todayWords = splitWords(todayWordString);
        }
    }

    /**
     * Draws eight random entries from commonWords and joins them with ";". Example: picks a..h
     * give "a;b;c;d;e;f;g;h;", and the trailing separator is cut to leave "a;b;c;d;e;f;g;h".
     */
    private String generateEightWords() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 8; i++) {
            // Indexes are drawn from 0 to 999, so commonWords needs at least 1000 entries. Draws
            // are independent, so one group can repeat a word.
            sb.append(commonWords[random.nextInt(1000)] + ";");
        }
        // Drops only the last character, the trailing ";" added by the final loop pass.
        return sb.toString().substring(0, sb.toString().length() - 1);
    }

    /**
     * Sends a check-in for the current user in the background, then reports the outcome on the UI
     * thread. On success it marks checkedIn, may cache the date and counts, and fades the check-in
     * view out.
     */
    private class CheckInTask extends AsyncTask<Object, Integer, String> {
        private Exception error;
        private long userId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The user id is read on the UI thread before the background call, and that same id
            // keys the preferences written in onPostExecute.
            userId = PrefsHolder.userIdOrZero();
        }

        @Override
        protected String doInBackground(Object... params) {
            String result = null;
            try {
                // Any failure is kept in error instead of being thrown, and the result stays null,
                // so onPostExecute can report it on the UI thread.
                result = UserApi.getCheckin(userId);
            } catch (Exception e) {
                error = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The error text takes priority. An empty result replaces it with a fixed
            // network-error message, so a null response always produces a toast even when the
            // exception has no message.
            String errMsg = null;
            if (error != null) {
                errMsg = error.getMessage();
            }

            if (TextUtils.isEmpty(result))
                errMsg = "网络异常";

            if (TextUtils.isEmpty(errMsg)) {
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    errMsg = jsonObject.optString("err_msg");
                    // A non-empty err_msg from the server is shown and ends handling, so the view
                    // stays and checkedIn stays unchanged.
                    if (!TextUtils.isEmpty(errMsg)) {
                        showToast(errMsg);
                        return;
                    }
                    // The success fields sit under "data"; without that object no toast is shown
                    // and checkedIn is not set, but the view still fades below.
                    JSONObject infoObj = jsonObject.optJSONObject("data");
                    if (infoObj != null) {
                        int continuedCnt = infoObj.optInt("continued_cnt", 0);
                        int checkinCnt = infoObj.optInt("checkin_cnt");
                        checkedIn = 1;
                        // Today's date and the streak and total counts are cached only when the
                        // streak is positive. onResume reads that date to skip the status request
                        // on later visits the same day.
                        if (continuedCnt > 0) {
                            SharedPreferences.Editor editor = PrefsHolder.userSettingPrefs.edit();
                            editor.putString("user_check_in_" + userId, DateUtils.format(new Date(), "yyyy-MM-dd"));
                            editor.putInt("user_check_in_continue_cnt_" + userId, continuedCnt);
                            editor.putInt("user_check_in_total_cnt_" + userId, checkinCnt);
                            editor.apply();
                        }
                        String successMsg = jsonObject.optString("success_msg");
                        if (TextUtils.isEmpty(successMsg))
                            successMsg = "签到成功";
                        showToast(successMsg);
                    }
                    // Fades over three seconds, then sets GONE so the hidden view no longer takes
                    // layout space.
                    checkInView.animate()
                            .alpha(0f)
                            .setDuration(3000)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    checkInView.setVisibility(View.GONE);
                                }
                            });
                } catch (JSONException e) {
                    Log.e(CLASS_TAG, e.getMessage());
                } catch (Exception e) {
                    showToast(e.getMessage());
                }
            } else {
                showToast(errMsg);
            }
        }
    }
    //签到，end


    class FetchCheckInStatusTask extends AsyncTask<Object, Integer, String> {
        private Exception error;
        private long userId;

        /**
         * Asks the server for the user's last check-in date and shows or hides the check-in view
         * to match. A missing error-free response or a missing date leaves the view as it was.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            userId = PrefsHolder.userIdOrZero();
        }

        @Override
        protected String doInBackground(Object... params) {
            String result = null;
            try {
                result = UserApi.getCheckinInfo(userId);
            } catch (Exception e) {
                error = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // A request failure is shown and ends handling; an empty response is ignored without
            // any message.
            if (error != null) {
                showToast(error.getMessage());
                return;
            }
            if (TextUtils.isEmpty(result))
                return;
            try {
                JSONObject jsonObject = new JSONObject(result);
                String errMsg = jsonObject.optString("err_msg");
                if (!TextUtils.isEmpty(errMsg)) {
                    showToast(errMsg);
                    return;
                }
                JSONObject infoObj = jsonObject.optJSONObject("info");
                if (infoObj != null) {
                    String activeDate = infoObj.optString("active_date");
                    if (!TextUtils.isEmpty(activeDate)) {
                        // The server's active_date is compared as text with today in yyyy-MM-dd,
                        // so the formats must match exactly for a check-in to count as today's.
                        boolean checked = DateUtils.format(new Date(), "yyyy-MM-dd").equals(activeDate);
                        if (checked) {
                            checkedIn = 1;
                            checkInView.setVisibility(View.GONE);
                        } else {
                            checkInView.setVisibility(View.VISIBLE);
                        }
                    }
                }

            } catch (JSONException e) {
                Log.e(CLASS_TAG, e.getMessage());
            }

        }
    }


    /**
     * Builds the camera-mode popup once, on a list of the pattern options. The popup can be
     * dismissed by touching outside, and each row starts a capture flow.
     */
    private void initPopupWindow() {
        View popupView = LayoutInflater.from(hostContext).inflate(R.layout.se_popwin_select, null);
        selectPopup = new PopupWindow(popupView);
        // The configured dimension is passed through dpToPx, and 30 extra pixels are added to the
        // width.
        int width = NetworkUtil.dpToPx(hostContext, getResources().getDimension(R.dimen.se_popwin_select_width));
        selectPopup.setWidth(width + 30);
        selectPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = selectPopup.getContentView().findViewById(R.id.se_select_lv_list);
        SelectItemAdapter adapter = new SelectItemAdapter(hostContext, patternOptions, selectedPattern);
        adapter.setEnabled(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatUtils.onEvent(hostContext, "home_photo_click", "D-首页-拍照点击") ;
                // The choice is kept, so togglePatternPopupView can highlight it the next time the
                // popup opens.
                selectedPattern = position;
                selectPopup.dismiss();

                switch (selectedPattern) {
                    case 0:
                        Intent intent = new Intent(hostContext, CameraCaptureActivity.class);
                        startActivity(intent);
                        StatUtils.onEvent(hostContext, "home_photo_now_click", "D-首页-拍照-实时取词点击") ;
                        break;
                    case 1:
                        // Options 1 and 2 both open OcrWordActivity with request code 4; only the
                        // mode argument, 1 or 2, differs.
                        startActivityForResult(OcrWordActivity.createIntent(getContext(), 1), 4);
                        StatUtils.onEvent(hostContext, "home_photo_photo_click", "D-首页-拍照-拍照取词点击") ;
                        break;
                    case 2:
                        startActivityForResult(OcrWordActivity.createIntent(getContext(), 2), 4);
                        StatUtils.onEvent(hostContext, "home_photo_pic_click", "D-首页-拍照-手机相册点击") ;

                        break;
                }
            }
        });
        // The popup background is set to a translucent black drawable.
        ColorDrawable cd = new ColorDrawable(0xb0000000);
        selectPopup.setBackgroundDrawable(cd);
        selectPopup.setOutsideTouchable(true);
        selectPopup.setFocusable(true);
        // Touches outside the popup close it and are consumed, so they do not reach the views
        // underneath.
        selectPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    selectPopup.dismiss();
                    return true;
                }
                return false;
            }
        });
    }




    /**
     * Adds one styled TextView per word to the flow layout. A null todayWords adds nothing.
     */
    private void buildWordButtons() {

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 8 dp margin goes on top, right and bottom, with no left margin, so spacing between
        // wrapped words comes from the right edge.
        int margin = NetworkUtil.dpToPx(hostContext, 8);
        lp.setMargins(0, margin, margin, margin);

        for (int i = 0; todayWords != null && i < todayWords.length; i++) {
            TextView tv = new TextView(hostContext);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserSettings word = new UserSettings();
                    // Blank buttons, for example from an empty stored group, do nothing on click.
                    if (TextUtils.isEmpty(((TextView) v).getText().toString())) {
                        return;
                    }
                    word.dicName = ((TextView) v).getText().toString();
                    Intent intent = new Intent(hostContext, SearchWordActivity.class);
                    intent.putExtra("word", word);
                    intent.putExtra("load_from", "from_word_search");
                    startActivity(intent);
                }
            });
            // Each button gets id i, from 0 up. The change-word handler finds buttons by these ids
            // to relabel them in place instead of rebuilding the layout.
            tv.setId(i);
            tv.setText(todayWords[i]);
            tv.setTextColor(Color.parseColor("#989da1"));
            tv.setBackground(getResources().getDrawable(R.drawable.textview_sel));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            flowLayout.addView(tv, lp);
        }
    }

    /**
     * Closes a visible popup and cancels any running check-in or status task before the view goes
     * away. Canceling in this way keeps onPostExecute from running on a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        if (selectPopup != null && selectPopup.isShowing()) {
            selectPopup.dismiss();
        }
        selectPopup = null;
        if (checkInTask != null) {
            checkInTask.cancel(true);
            checkInTask = null;
        }
        if (checkInStatusTask != null) {
            checkInStatusTask.cancel(true);
            checkInStatusTask = null;
        }
        super.onDestroy();
    }

    /**
     * Wires every tap on the home screen. The read, translate, web and message cards check
     * AppApplication's token, while check-in checks the "user_token" entry in userConfigPrefs.
     * Search, news, camera and change-word need no login.
     */
    private void bindClickListeners() {
        cardRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(AppApplication.getUserToken())) {
                    startLogin("", -1);
                    return;
                }
                Intent intent = new Intent(getContext(), ReaderPdfListNewAcivity.class);
                startActivity(intent);
            }
        });

        cardTranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(AppApplication.getUserToken())) {
                    startLogin("", -1);
                    return;
                }
                Intent intent = new Intent(getContext(), ReaderFullTextActivity.class);
                startActivity(intent);
                StatUtils.onEvent(hostContext, "read_more_full_text_click", "D-阅读-更多-全文翻译点击");
            }
        });

        cardWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(AppApplication.getUserToken())) {
                    startLogin("", -1);
                    return;
                }
                openUrl("", "");
            }
        });

        checkInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtils.onEvent(hostContext, "home_checkin_click", "D-首页-签到点击");

                // This entry must hold a token, or the tap opens login instead of starting
                // CheckInTask.
                String userToken = PrefsHolder.userConfigPrefs.getString("user_token", "");
                if (TextUtils.isEmpty(userToken)) {
                    startLogin("", -1);
                    return;
                }
                // A fresh task is created on each tap, since an AsyncTask runs only once. The
                // field is replaced, so onDestroy cancels only the latest task.
                checkInTask = new CheckInTask();
                checkInTask.execute();
            }
        });

        changeWordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtils.onEvent(hostContext, "home_hot_search_more_click", "D-首页-热门搜索-换一换点击") ;
                SharedPreferences.Editor editor = PrefsHolder.uploadDayWordPrefs.edit();
                // Cycles through at most three groups per day. Trace from a new day with
                // upload_num 1 and finish false: tap 1 makes group 2, giving 2; tap 2 makes group
                // 3, giving 3 and finish true; tap 3 reloads group 1, giving 1; tap 4 reloads
                // group 2, and so on.
                int uploadNum = PrefsHolder.uploadDayWordPrefs.getInt("upload_num", 0);

                boolean isFinish = PrefsHolder.uploadDayWordPrefs.getBoolean("finish", false);

                //每天最多生成三组词条，生成完后在三组之间轮换
                if (!isFinish) {
                    todayWordString = generateEightWords();
                    todayWords = splitWords(todayWordString);
                    // Group 2 is created only when the count is 1. Any other count while
                    // unfinished stores group 3 and closes the rotation.
                    if (uploadNum == 1) {
                        uploadNum++;
                        isFinish = false;
                        editor.putString("second_eight_word", todayWordString);
                    } else {
                        uploadNum++;
                        isFinish = true;
                        editor.putString("third_eight_word", todayWordString);
                    }

                    editor.putInt("upload_num", uploadNum);
                    editor.putBoolean("finish", isFinish);
                    editor.apply();
                } else {
                    // After all groups exist, the stored strings are reused instead of generating
                    // new words, so a day keeps the same three groups.
                    if (uploadNum == 1) {
                        uploadNum++;
                        todayWordString = PrefsHolder.uploadDayWordPrefs.getString("second_eight_word", "");
                    } else if (uploadNum == 2) {
                        uploadNum++;
                        todayWordString = PrefsHolder.uploadDayWordPrefs.getString("third_eight_word", "");
                    } else {
                        uploadNum = 1;
                        todayWordString = PrefsHolder.uploadDayWordPrefs.getString("frist_eight_word", "");

                    }
                    todayWords = splitWords(todayWordString);

                    editor.putInt("upload_num", uploadNum);
                    // Only the count changes in this branch; the groups were already saved.
                    editor.commit();
                }

                // Existing buttons are relabeled by id, so each index here must match a button
                // made by buildWordButtons. A group with more words than there are buttons would
                // find no view.
                for (int i = 0; i < todayWords.length; i++) {
                    TextView textView = rootView.findViewById(i);
                    textView.setText(todayWords[i]);
                }

            }
        });
        searchCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(hostContext, SearchWordActivity.class);
                startActivity(intent);
            }
        });
        cameraIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePatternPopupView();
            }
        });

        messageCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(AppApplication.getUserToken())) {
                    startLogin("", -1);
                    return;
                }
                Intent intent = new Intent(getContext(), NoticeActivity.class);
                startActivity(intent);
            }
        });

        cardNewsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), NewsActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Opening the popup first syncs the adapter's highlight with selectedPattern, then anchors the
     * popup below the camera icon. Tapping while it is open closes it.
     */
    private void togglePatternPopupView() {
        if (selectPopup.isShowing()) {
            selectPopup.dismiss();
        } else {
            ListView listView = selectPopup.getContentView().findViewById(R.id.se_select_lv_list);
            SelectItemAdapter adapter = (SelectItemAdapter) listView.getAdapter();
            adapter.setSelectedIndex(selectedPattern);
            selectPopup.showAsDropDown(cameraIcon, 0, 0);
        }
    }

    /**
     * With no network the method returns quietly. Otherwise only url is passed to
     * ReaderHtmlActivity; title is not used.
     */
    private void openUrl(final String title, final String url) {
        if (!SystemUtil.isNetworkConnected(hostContext))
            return;

        Intent intent = new Intent(getContext(), ReaderHtmlActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }


    @Override
    public void onPause() {
        // The popup is closed when the fragment pauses, so it is not left open over another
        // screen.
        if (selectPopup != null && selectPopup.isShowing()) {
            selectPopup.dismiss();
        }
        super.onPause();
    }

    /**
     * 0 means no check-in is known for today, 1 means one is. It is set to 1 by a cached date, the
     * status task or a successful check-in, and never reset while this fragment lives.
     */
    private int checkedIn = 0;
    private CheckInTask checkInTask;
    private FetchCheckInStatusTask checkInStatusTask;

    /**
     * Decides whether the check-in view shows. A logged-out user (id 0 or less) or unbound views
     * skip everything; a date cached today hides the view at once; otherwise the server is asked.
     */
    @Override
    public void onResume() {
        super.onResume();
        long userId = PrefsHolder.userIdOrZero();
        if (userId <= 0 || checkInView == null)
            return;


        // The cached key includes the user id, so switching accounts does not reuse another user's
        // check-in date.
        String userDate = PrefsHolder.userSettingPrefs.getString("user_check_in_" + userId, "");
        if (userDate.equals(DateUtils.format(new Date(), "yyyy-MM-dd"))) {
            checkedIn = 1;
        }
        if (checkedIn == 0) {
            // Any earlier status task is canceled before a new one starts, so only the latest
            // response changes the view.
            if (checkInStatusTask != null) {
                checkInStatusTask.cancel(true);
            }
            checkInStatusTask = new FetchCheckInStatusTask();
            checkInStatusTask.execute();
        } else {
            checkInView.setVisibility(View.GONE);
        }

    }

}
