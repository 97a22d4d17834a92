/*
 * Shows the user's saved word book as a list that can be ordered by time or alphabetically, with a
 * letter side bar used in alphabetical mode. Setup runs in order: onCreateView stores the root
 * view and context, then onActivityCreated sets the default sort mode, builds views, binds
 * listeners, registers the logout receiver, creates the word DAO and loads the words. The shared
 * words list backs the adapter; long-press delete, batch delete in edit mode, sort switching,
 * sync, the logout broadcast and onResume each rewrite or reload it and then call refreshList.
 * Sync uploads through the DAO on a background task, merges the server data, reloads the list and,
 * for automatic syncs, records the account, date and outcome so it runs again only on a new day, a
 * changed account or after a failure.
 */
package app.wordbook.index;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import app.util.PrefsHolder;
import app.util.StatUtils;
import app.base.PermissionFragment;
import app.model2.UserSettings;
import app.history.WordDetailLogic;
import app.wordbook.ui.WordListAdapter;

import com.dravonex.common.widget.SlideBar;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.WordCardActivity;
import com.dravonex.med.dic.word.activity.MintBlueDeleteActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 单词本列表页面
 */
@SuppressLint("DefaultLocale")
public class WordBookFragment extends PermissionFragment {

    // logout
    public static String LOGOUT_ACTION = "MinBlueIndexActivity_logout_BroadCastReceiver";
    /**
     * Set in onCreateView; used for intents, stats events, the DAO and registering and
     * unregistering the logout receiver.
     */
    public Context hostContext;
    public WordListAdapter adapter;
    public WordDetailLogic wordBookDao;
    /**
     * List currently shown. It is replaced by each loadWords result and also edited in place by
     * removeWord and toggleEditMode.
     */
    public List<UserSettings> words = new ArrayList<>();


    public View rootView;
    public View holderView;
    public ListView listView;
    public SlideBar sideBar;
    public TextView letterHint;
    public ImageView clearButton;
    public View completeButton;
    public View sortButton;
    public TextView sortOptionView;

    //排序popup window
    public PopupWindow sortPopup;

    public View syncButton;
    /**
     * Holds either the word_sort_time or the word_sort_ab string; equality with word_sort_ab
     * decides alphabetical ordering everywhere in this class.
     */
    public String sortMode;

    /**
     * Filled in setupViews as yyyy年MM月dd日 and compared with the saved date in syncIfNeeded.
     */
    public String todayDate = "";

    /**
     * Latest sync task; a manual sync cancels it before replacing it, and onDestroy cancels it.
     */
    public WordBookSyncTask syncTask;
    public boolean editMode = false;
    /**
     * Scratch lists filled by toggleEditMode when leaving edit mode; both are cleared before each
     * use.
     */
    public List<UserSettings> selectedWords = new ArrayList<>();
    public List<UserSettings> remainingWords = new ArrayList<>();
    public LogoutReceiver logoutReceiver;
    /**
     * 收到退出登录广播后，刷新单词列表
     */
    public class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The ordering is read from the header title, which setHeaderTitle keeps equal to
            // sortMode.
            words = wordBookDao.loadWords(getResources().getString(R.string.word_sort_ab).equals(readHeaderTitle()));
            // Only a non-null result is pushed to the adapter; otherwise the old list stays on
            // screen.
            if (words != null) {
                adapter.setItems(words);
                refreshList(words);
            }
        }
    }

    /**
     * 同步单词本数据
     */
    public class WordBookSyncTask extends AsyncTask<Object, Integer, JSONObject> {

        /***
         * 同步结束后是否记录本次同步的账户和日期
         */
        public boolean uploadAfterSync;
        /**
         * True for the automatic sync started by syncIfNeeded, false for the manual sync button.
         */
        public WordBookSyncTask(boolean uploadAfterSync) {
            this.uploadAfterSync = uploadAfterSync;
        }
        /**
         * Runs on the main thread. The button and busy dialog are restored first, so the UI
         * recovers even when the JSON handling below throws.
         */
        @Override
        public void onPostExecute(JSONObject result) {
            syncButton.setEnabled(true);
            dismissBusyDialog();
            try {
                // Success needs a non-null result, a true "success" value and a "data" key; a
                // missing "success" key makes getBoolean throw, and the catch shows the exception
                // message instead.
                if (result != null && result.getBoolean("success") && result.has("data")) {// 同步操作成功
                    showToast("单词本同步成功");
                    JSONObject data = result.getJSONObject("data");
                    wordBookDao.syncWords(data);
                    // The header title shows sortMode (setHeaderTitle), so comparing it with
                    // word_sort_ab picks the same ordering the list uses.
                    words = wordBookDao.loadWords(getResources().getString(R.string.word_sort_ab).equals(readHeaderTitle()));

                        adapter.setItems(words);
                        refreshList(words);

                    // Saves token, today's date and flag 1 so syncIfNeeded skips further automatic
                    // syncs until the date or account changes.
                    if(uploadAfterSync){
                        SharedPreferences prefs = PrefsHolder.uploadDayFirstPrefs;
                        String userToken = PrefsHolder.userConfigPrefs.getString("user_token", "");
                        SharedPreferences.Editor ped = prefs.edit(); // 设置保存偏好设置

                        ped.putString("user_token", userToken);
                        ped.putString("date", todayDate);
                        ped.putInt("upload_flag", 1); // 设置标记
                        ped.apply();
                    }

                } else {
                    if (result != null && result.has("msg")) {
                        showToast(result.getString("msg"));
                    } else {
                        showToast("单词本同步错误,请检查网络");
                    }
                    // Flag 0 records a failed automatic sync, so the next onResume on the same day
                    // tries again.
                    if(uploadAfterSync){
                        SharedPreferences prefs = PrefsHolder.uploadDayFirstPrefs;
                        String userToken = PrefsHolder.userConfigPrefs.getString("user_token", "");
                        SharedPreferences.Editor ped = prefs.edit(); // 设置保存偏好设置

                        ped.putString("user_token", userToken);
                        ped.putString("date", todayDate);
                        ped.putInt("upload_flag", 0); // 设置标记
                        ped.apply();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast(e.getMessage());
            }

        }

        /**
         * Disabling the button blocks repeated taps while the busy dialog is up.
         */
        @Override
        public void onPreExecute() {
            syncButton.setEnabled(false);
            showBusyDialog();
        }

        /**
         * Runs off the main thread; the DAO's JSON reply is handed to onPostExecute. The params
         * are not read.
         */
        @Override
        public JSONObject doInBackground(Object... params) {
            return wordBookDao.uploadWords();
        }
    }

    /**
     * Header text is set from sortMode by setHeaderTitle, so this returns the current sort mode
     * label.
     */
    public final String readHeaderTitle() {
        TextView headerTitle = (TextView) rootView.findViewById(R.id.app_header_title);
        return headerTitle.getText().toString();
    }

    /**
     * 设置事件监听器
     */
    public final void bindListeners() {
        // A touched letter is lowercased and looked up as a section start; touching "C" searches
        // for 'c'. A result of -1 means no word starts with it, and the list is not moved.
        sideBar.setOnTouchingLetterChangedListener(new SlideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                StatUtils.onEvent(hostContext, "word_book_letter_click", "D-单词本-字母顺序点击");
                int position = adapter.getPositionForSection((s.toLowerCase()).charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }

        });

        // Item clicks open the word card; long clicks offer single-word deletion.
        listView.setOnItemClickListener((AdapterView<?> parent, View view,
                                         int position, long id) -> onWordClick(parent, view, position, id)
        );
        listView.setOnItemLongClickListener((AdapterView<?> parent, View view,
                                             int position, long id) ->
                onWordLongClick(parent, view, position, id)
        );
        // The clear button opens the separate delete screen.
        clearButton.setOnClickListener(this::onDeleteButtonClick);
        completeButton.setOnClickListener(this::onCompleteButtonClick);
        sortButton.setOnClickListener(this::onSortButtonClick);
        syncButton.setOnClickListener(this::onSyncButtonClick);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mint_blue_index, container, false);
        // rootView and hostContext are used by every later setup step, so they are set here first.
        rootView = root;
        hostContext = getContext();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Time ordering is the default. It must be set before setupViews, because setupHeader
        // writes sortMode into the header title.
        sortMode = getResources().getString(R.string.word_sort_time);
        setupViews(rootView);
        bindListeners();
        logoutReceiver = new LogoutReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LOGOUT_ACTION);
        // Paired with unregisterReceiver in onDestroy.
        hostContext.registerReceiver(logoutReceiver, intentFilter);
        wordBookDao = new WordDetailLogic(hostContext);
        words = wordBookDao.loadWords(getString(R.string.word_sort_ab).equals(sortMode));
        if (words != null) {
            // Section mode, which the side bar lookups rely on, is only turned on for alphabetical
            // ordering.
            adapter.setSectionMode(getString(R.string.word_sort_ab)
                    .equals(sortMode));
            adapter.setItems(words);
            refreshList(words);
        }
    }

    private void onWordClick(AdapterView<?> parent, View view, int position, long id) {
        StatUtils.onEvent(hostContext, "word_book_list_click", "D-单词本-单词列表点击");
        // Passes the clicked list position and the current sort mode to the card screen.
        Intent intent = WordCardActivity.Companion.createIntent(hostContext,
                position,
                sortMode);
        startActivity(intent);
    }

    /**
     * Returns false when deletion is not allowed, so the long click is not consumed; otherwise
     * returns true even for non-word items. Only UserSettings items get the confirmation dialog.
     */
    private boolean onWordLongClick(AdapterView<?> parent, View view, int position, long id) {
        if(!canDeleteWords()){
            return false;
        }
        // long click to show delete dialog
        Object item = parent.getItemAtPosition(position);
        if (item instanceof UserSettings) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(hostContext);
            builder.content("确认删除?");
            builder.positiveText("确定");
            builder.negativeText("取消");
            builder.onPositive((dialog, action) -> {
                // 确认删除，则设置该字段viewMode=1
                markWordDeleted(item,dialog, action);
            });
            builder.show();
        }
        return true;
    }

    /**
     * Marks the word with viewMode 1 and writes it through a fresh DAO instance, then drops that
     * same object from the in-memory list.
     */
    private void markWordDeleted(Object item, MaterialDialog dialog, DialogAction action) {
        WordDetailLogic wordDetailLogic = new WordDetailLogic(hostContext);
        // 标记删除字段，直接更新DB
        UserSettings userSettings = (UserSettings) item;
        userSettings.viewMode = 1;
        wordDetailLogic.updateWord(userSettings);
        // 更新adapter(words) - 刷新
        removeWord(userSettings);

    }

    private void onDeleteButtonClick(View view) {
        Intent intent = new Intent(hostContext, MintBlueDeleteActivity.class);
        // Tells the delete screen which ordering the list is using.
        intent.putExtra("sortByAB",
                getString(R.string.word_sort_ab)
                        .equals(sortMode)
        );
        startActivity(intent);
    }

    private void onCompleteButtonClick(View v) {
        toggleEditMode();
    }

    private void onSortButtonClick(View v) {
        showSortPopup(v);
    }

    private void onSyncButtonClick(View v) {
        String userToken = PrefsHolder.userConfigPrefs.getString("user_token", "");
        // An empty token means no account, so the login screen opens instead of syncing.
        if (userToken.equals("")) {
            // 跳入登录界面
            startLogin("", -1);
        } else {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the new task's
            // completion is what re-enables the button and closes the dialog.
            if (syncTask != null) {
                syncTask.cancel(true);
            }
            StatUtils.onEvent(hostContext, "word_book_update_click", "D-单词本-更新点击");
            syncTask = new WordBookSyncTask(false);
            syncTask.execute();
        }
    }


    /**
     * The first call turns on checkboxes and swaps the clear and complete buttons. The next call
     * splits words by their checked flag, marks the checked ones deleted through the DAO and keeps
     * the rest; with 5 words and 2 checked, markDeleted gets 2 and the list keeps 3. The stats
     * event is logged on both calls.
     */
    public final void toggleEditMode() {
        StatUtils.onEvent(hostContext, "word_book_del_click", "D-单词本-删除点击");
        if (!editMode) {
            // 设置成可编辑状态
            editMode = true;
            adapter.setCheckable(true);
            completeButton.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.INVISIBLE);
        } else {
            // 退出编辑状态
            selectedWords.clear();
            remainingWords.clear();
            for (int i = 0; i < words.size(); i++) {
                UserSettings word = words.get(i);
                if (word.checked) {
                    selectedWords.add(word);
                } else {
                    remainingWords.add(word);
                }
            }
            editMode = false;
            adapter.setCheckable(false);
            completeButton.setVisibility(View.INVISIBLE);
            clearButton.setVisibility(View.VISIBLE);
            wordBookDao.markDeleted(selectedWords);
            // The list is refilled in place rather than reassigned, then given to the adapter
            // again.
            words.clear();
            words.addAll(remainingWords);
            adapter.setItems(words);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 关闭线程
        if (syncTask != null)
            syncTask.cancel(true);
        // 移除receiver广播注册
        hostContext.unregisterReceiver(logoutReceiver);
    }

    /**
     * Redraws the list and rebuilds the side bar letters from the given list.
     */
    public final void refreshList(List<UserSettings> list) {
        adapter.notifyDataSetChanged();
        updateLetterIndex(list);
    }

    /**
     * Collects distinct uppercase first letters in list order and skips words whose first
     * character is not an ASCII letter; apple, Bread, axe and 3D give A, B. The letters come out
     * alphabetical only when the list is. Each dicName must be non-empty for charAt(0).
     */
    public final void updateLetterIndex(List<UserSettings> list) {
        if (sideBar != null) {
            List<String> indexLetters = new ArrayList<>();
            for (UserSettings word : list) {
                char c = word.dicName.charAt(0);
                if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
                    String letter = String.valueOf(c).toUpperCase();
                    if (indexLetters.contains(letter)) {
                        continue;
                    } else {
                        indexLetters.add(letter);
                    }
                }
            }
            String[] indexs = indexLetters.toArray(new String[0]);
            sideBar.setLetters(indexs);
        }
    }

    /**
     * Comparison is by reference, so only that exact object is removed, not other entries equal to
     * it. The list is rebuilt in place before refreshing.
     */
    public final void removeWord(UserSettings word) {
        int size = words.size();
        List<UserSettings> tmp = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            UserSettings tmpWord = words.get(i);
            if (word != tmpWord) {
                tmp.add(tmpWord);
            }
        }
        words.clear();
        words.addAll(tmp);
        tmp.clear();
        refreshList(words);
    }

    public void setupViews(View parent) {
        // holderView must be found before setupHeader, which sizes it through its layout params.
        holderView = parent.findViewById(R.id.holder);

        setupHeader();

        listView = (ListView) parent.findViewById(R.id.word_resultList);
        sideBar = parent.findViewById(R.id.word_sb);
        letterHint = parent.findViewById(R.id.tv_show_letter);
        completeButton = parent.findViewById(R.id.text_complete);
        this.clearButton = parent.findViewById(R.id.app_header_right);
        clearButton.setImageResource(R.drawable.word_clear_all);
        clearButton.setVisibility(View.VISIBLE);
        sideBar.setTextDialog(letterHint);
        // The adapter starts with the current words list, empty at this point, and the current
        // edit mode.
        adapter = new WordListAdapter(hostContext, words, editMode);
        listView.setAdapter(adapter);
        updateLetterIndex(words);
        sortButton = parent.findViewById(R.id.top_sort_btn);
        syncButton = parent.findViewById(R.id.iv_sync);
        syncButton.setVisibility(View.VISIBLE);

        // 排序
        setupSortPopup();

        // Formatted once per view setup with the default locale; a fragment kept past midnight
        // keeps the older date.
        todayDate = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis()));
    }

    /**
     * Builds the sort popup with a single option that switches to whichever mode is not active;
     * showSortPopup sets its label to that other mode.
     */
    public final void setupSortPopup() {
        LayoutInflater inflater = LayoutInflater.from(hostContext);
        View menuLayout = inflater.inflate(R.layout.dialog_word_sort, null);
        sortOptionView = (TextView) menuLayout.findViewById(R.id.dialog_top_hzyz_ll);
        sortOptionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatUtils.onEvent(hostContext, "word_book_sort_letter_click", "D-单词本-排序-字母点击");
                sortPopup.dismiss();
                // Switching from alphabetical goes to time and vice versa; isByAB is true only for
                // the switch to alphabetical.
                boolean isByAB = false;
                if (getResources().getString(
                        R.string.word_sort_ab).equals(sortMode)) {
                    sortMode = getString(R.string.word_sort_time);
                } else {
                    sortMode = getString(R.string.word_sort_ab);
                    isByAB = true;
                }
                // The side bar is shown only for alphabetical ordering.
                sideBar.setVisibility(isByAB ? View.VISIBLE : View.GONE);
                setHeaderTitle(rootView, sortMode);

                words = wordBookDao.loadWords(isByAB);
                adapter.setSectionMode(isByAB);
                adapter.setItems(words);
                refreshList(words);
            }
        });
        sortPopup = new PopupWindow(menuLayout);
        sortPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        sortPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable plus focusable lets the popup close on an outside touch or the
        // back key.
        ColorDrawable dw = new ColorDrawable(getResources()
                .getColor(android.R.color.transparent));
        sortPopup.setBackgroundDrawable(dw);
        sortPopup.setFocusable(true);
    }


    /**
     * Sets the title from sortMode, hides the left header button and makes the holder view as tall
     * as the status bar so the header sits below it.
     */
    public void setupHeader() {
        setHeaderTitle(rootView, sortMode);
        rootView.findViewById(R.id.app_header_left).setVisibility(View.INVISIBLE);

        int statusBarHeight = PermissionFragment.getStatusBarHeight(getActivity());
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holderView.getLayoutParams();
        layoutParams.height = statusBarHeight;
    }

    @Override
    public void onResume() {
        super.onResume();
        String uid = PrefsHolder.userConfigPrefs.getString("user_token",
                "");
        // Runs once per logged-in state: while syn_uid_flag is 0, resetSync is called and the flag
        // set to 1 so it does not run again.
        if (!TextUtils.isEmpty(uid)) {
            int synUidFlag = PrefsHolder.userConfigPrefs.getInt(
                    "syn_uid_flag", 0);
            // wordBookDao is null until onActivityCreated has run.
            if (synUidFlag == 0 && wordBookDao != null) {
                wordBookDao.resetSync();
                // 设置首次标记位
                SharedPreferences.Editor editor = PrefsHolder.userConfigPrefs
                        .edit();
                editor.putInt("syn_uid_flag", 1);
                editor.apply();
            }
        }
        // After resetSync, so the day's sync also sends the guest's words this login took over.
        this.syncIfNeeded();
        // Reloads on return, so words removed on the delete screen or collected elsewhere show.
        words = wordBookDao.loadWords(getString(R.string.word_sort_ab).equals(sortMode));
        // The adapter gets the reloaded list and the side bar letters are rebuilt.
        adapter.setItems(words);
        refreshList(words);
    }

    public final void showSortPopup(View v) {
        StatUtils.onEvent(hostContext, "word_book_sort_click", "D-单词本-排序点击");
        // The label shows the mode the tap will switch to, not the current one.
        if (getResources().getString(R.string.word_sort_ab).equals(sortMode)) {
            sortOptionView.setText(R.string.word_sort_time);
        } else {
            sortOptionView.setText(R.string.word_sort_ab);
        }
        // Shown below the sort button, shifted 48 pixels to the left.
        sortPopup.showAsDropDown(v, -48, 0);
    }

    /**
     * 每日首次或切换账户后自动同步。
     */
    public final void syncIfNeeded() {
        SharedPreferences prefs = PrefsHolder.uploadDayFirstPrefs;
        String olderToken = prefs.getString("user_token", "");

        String userToken = PrefsHolder.userConfigPrefs.getString("user_token",
                "");
        String olderDateString = prefs.getString("date", "");

        int olderFlag = prefs.getInt("upload_flag", 0);
        if (!TextUtils.isEmpty(userToken)
                && (TextUtils.isEmpty(olderToken) || (!userToken
                .endsWith(olderToken))
                || (!olderDateString.equals(todayDate)) || (olderDateString
                .equals(todayDate) && olderFlag == 0))) {
            syncTask = new WordBookSyncTask(true);
            // 自动点击同步
            syncTask.execute();
        }
    }

    /**
     * Gate for long-press deletion; here it always allows it, and it is public and not final, so a
     * subclass can override it.
     */
    public boolean canDeleteWords() {
        return true;
    }

}
