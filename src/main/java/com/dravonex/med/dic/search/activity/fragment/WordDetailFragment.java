/*
 * Shows one word's lookup result in a bundled HTML page inside a WebView and fills that page from
 * Java in stages through javascript: URLs. When the page finishes loading, the word's own entry
 * and the other dictionaries' entries for the same word are injected first. Network work then
 * posts its results to named page functions as each one arrives: dictionary explanations,
 * translation, example sentences and English-English definitions. The page calls back through the
 * wordDetail bridge for pronunciation, bookmarking, sentence paging, network search and downloads,
 * and touch-to-translate requests arrive as appcmd::capturetext:: URLs. Each AsyncTask checks the
 * shared paused flag before scripting the WebView, and setWordList must be called before
 * onCreateView, where the word ids and the dictionary-name filter are built.
 */
package com.dravonex.med.dic.search.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.util.LogHelper;
import app.util.PrefsHolder;
import app.util.StatUtils;
import app.util.StringUtils;
import app.util.SystemUtil;
import app.dict.popup.WordPopup;
import app.dorvebex.api.BaseApi;
import app.dorvebex.api.DictApi;
import app.dorvebex.api.TranslateApi;
import app.db.DatabaseHolder;
import app.db.UserDataStore;
import dict.app.common.VolumeUtil;
import app.model2.DicInfo;
import app.model2.UserSettings;
import app.storage.StoragePaths;
import app.base.PermissionFragment;
import app.history.WordDetailLogic;
import dict.search.task.SearchTask;
import dict.search.task.SoundLoadTask;

import com.baidu.mobstat.StatService;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.account.activity.DicManagerActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that displays the full lookup detail for a single word.
 *
 * <p>It drives a small JavaScript bridge ({@link WordDetailJavascriptInterface}) in a
 * {@link WebView}: when the WebView is ready it feeds the local dictionary explanation
 * and word-book information, then asynchronously queries network suggestions,
 * example sentences and machine translation. It also handles word bookmarking,
 * word pronunciation, font size, word-detail popups and dictionary-download linking.</p>
 */
@SuppressLint("SetJavaScriptEnabled")
public class WordDetailFragment extends PermissionFragment {
    /**
     * Log tag used when the dictionary catalogue reply has no success key or reports failure.
     */
    public static final String TAG = WordDetailFragment.class.getCanonicalName();

    /**
     * background task: fetches the English-English definitions of the word and passes them to the page
     */
    public class GetEn2EnTask extends AsyncTask<String, Integer, String> {

        public String w;

        public GetEn2EnTask(String word) {
            this.w = word;
        }

        @Override
        public String doInBackground(String... params) {
            String data = null;
            try {
                // A network type of 0 counts as offline; returning null makes onPostExecute skip
                // the data step but still run the anchor scroll.
                if (SystemUtil.getNetworkType(context) == 0) {
                    return null;
                }

                // Any exception from the service is printed and leaves data null, which is then
                // handled the same as having no network.
                data = wordService.translateWord(w);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return data;
        }

        @Override
        public void onPostExecute(String data) {
            // Once onDestroyView has set paused, the WebView must not be scripted, so the result
            // is dropped.
            if (paused) {
                return;
            }

            try {
                if (data != null) {
                    JSONObject srcObj = new JSONObject(data);
                    // The reply is forwarded only when success is true and the data array has at
                    // least one entry; the whole reply object, not only its data, becomes the
                    // argument of javaInitNetWordData_EntoEn.
                    if (srcObj.getBoolean("success")) {
                        JSONArray arrayItem = srcObj.optJSONArray("data");
                        if (arrayItem.length() > 0) {
                            webView.loadUrl("javascript:javaInitNetWordData_EntoEn(" + srcObj.toString() + ")");
                        }
                    }
                }

                // 加载网络单词数据完成后，滚动webview到指定的区域
                if (!TextUtils.isEmpty(anchor)) {
                    String script = "";
                    // Only these three anchor names map to a page element id; any other anchor
                    // leaves script empty and nothing scrolls. The scroll runs even when no
                    // definitions were posted.
                    if (anchor.equals("SCISentence")) {
                        script = "javascript:scroll2Item('example_sci_two_area')";
                    }
                    else if (anchor.equals("MedicalSentence")) {
                        script = "javascript:scroll2Item('example_medical_one_area')";
                    }
                    else if (anchor.equals("DorvebexSentence")) {
                        script = "javascript:scroll2Item('example_dorvebex_two_area')";
                    }

                    if (!TextUtils.isEmpty(script)) {
                        webView.loadUrl(script);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the server's dictionary catalogue into the local store at most once every six
     * minutes. When the result is true, onPostExecute asks the page to show whether every local
     * dictionary is downloaded; false skips that check.
     */
    public class GetNetDicListTask extends AsyncTask<Void, Integer, Boolean> {

        private GetNetDicListTask() {
        }

        @Override
        public Boolean doInBackground(Void... params) {
            if (!SystemUtil.isNetworkAvailable(context)) {
                return false;
            }

            // 1000 * 60 * 6 = 360000 ms, so a catalogue fetched less than six minutes ago is
            // reused and the task reports success without a request. The stored time defaults to
            // 0, so the first run always fetches.
            long lastTime = SystemUtil.getSharedPreferences(context).getLong("last_upd_dic_list_time", 0);
            if (System.currentTimeMillis() - lastTime < 1000 * 60 * 6) {
                return true;
            }

            // A null body, a missing success key, success false or any JSON error returns false
            // without updating the timestamp, so the next run tries again.
            String jsonString = apiClient.getDictList();
            if (jsonString != null) {
                try {
                    JSONObject object = new JSONObject(jsonString);
                    if (!object.has("success")) {
                        Log.d(TAG, "获取字典列表的返回结果格式不正确");
                        return false;
                    }

                    boolean b = object.getBoolean("success");
                    if (!b) {
                        Log.d(TAG, "获取字典列表的返回结果为false");
                        return false;
                    }

                    JSONArray jsonArray = object.getJSONArray("info");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        DicInfo dic = new DicInfo();

                        // Every field is read with getString, getLong or getInt, so an entry
                        // missing a key throws JSONException and ends the task with false, even
                        // though earlier entries were already saved.
                        dic.itemNum = jsonObject.getString("itemNum");
                        dic.fileSize = jsonObject.getLong("fileSize");
                        dic.dicType = jsonObject.getString("dicType");
                        dic.price = jsonObject.getString("price");
                        dic.dicName = jsonObject.getString("dicName");
                        dic.updateTime = jsonObject.getString("updateTime");
                        dic.fileUrl = jsonObject.getString("fileURL");
                        dic.fileRealSize = jsonObject.getLong("fileRealSize");
                        dic.fileName = jsonObject.getString("fileName");
                        dic.dicId = jsonObject.getInt("dicID");
                        dic.detailDesc = jsonObject.getString("detailDesc");

                        jsonObject.getString("productID");
                        dic.imageUrl = jsonObject.getString("imageURL");

                        // Files listed in StoragePaths.dicZipNames are stored as type "0" with
                        // state 1, which checkAllDownloaded counts as downloaded.
                        if (StoragePaths.dicZipNames.contains(dic.fileName)) {
                            dic.dicType = "0";
                            dic.dicState = 1;
                        }

                        // insert into database;
                        try {
                            // onDestroy sets dicDb to null; if that happens during the loop, the
                            // task stops with false.
                            if (dicDb == null) {
                                return false;
                            }

                            // The row id from saveDictionary is narrowed to int and kept on the
                            // DicInfo. A failed save is printed and the loop goes on with the next
                            // entry.
                            long result = dicDb.saveDictionary(dic);
                            dic.id = (int) result;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The timestamp is written only after the whole array was processed, which is
                    // what makes the six-minute skip above valid.
                    SystemUtil.getPreferencesEditor(context).putLong("last_upd_dic_list_time", System.currentTimeMillis()).commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                return false;
            }

            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // checkAllDownloaded reloads the local list from the database before computing the
            // flag.
            if (result && !paused) {
                checkAllDownloaded();
            }
        }
    }

    /**
     * Fetches the next page of one example-sentence section and passes it to the matching page
     * function. sentenceType chooses both the service call and the JS function: 1 uses
     * fetchWordDetail with javaInitExampleSciTwo, 2 uses fetchWordPage with
     * javaInitExampleDorvebexTwo, 3 uses fetchWordList with javaInitExampleMedicalOne. Any other
     * value fetches nothing.
     */
    public class GetSentencesTask extends AsyncTask<String, Integer, JSONObject> {

        /**
         * Set in doInBackground and read again in onPostExecute, so it has to be a field rather
         * than a local.
         */
        public int pageNum = 1;
        public int sentenceType = 1;

        public GetSentencesTask(int sentenceType) {
            this.sentenceType = sentenceType;
        }

        @Override
        public JSONObject doInBackground(String... params) {
            JSONObject obj = null;
            // params[0] is the page the section currently shows, and the request is for the page
            // after it. For example "2" gives pageNum 3, while no argument, null or a non-digit
            // string such as "x" gives 1.
            if (params == null || params.length == 0) {
                pageNum = 1;
            } else {
                if (params[0] == null) {
                    pageNum = 1;
                } else {
                    boolean isNumber = TextUtils.isDigitsOnly(params[0]);
                    if (isNumber) {
                        pageNum = Integer.parseInt(params[0]) + 1;
                    } else {
                        pageNum = 1;
                    }
                }
            }

            try {
                if (sentenceType == 1) {
                    // Each request asks for 3 rows for the current word; an exception leaves obj
                    // null.
                    obj = wordService.fetchWordDetail(currentWord.dicName, pageNum, 3);
                } else if (sentenceType == 2) {
                    obj = wordService.fetchWordPage(currentWord.dicName, pageNum, 3);
                } else if (sentenceType == 3) {
                    obj = wordService.fetchWordList(currentWord.dicName, pageNum, 3);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            return obj;
        }

        @Override
        public void onPostExecute(JSONObject result) {
            if (paused) {
                return;
            }

            try {
                // A null result on page 1 still enters the block but is stopped by the success
                // check below; on later pages a null result is skipped outright.
                if (pageNum <= 1 || result != null) {
                    if (result != null && result == null) {
                        return;
                    }

                    if (result != null && result.getBoolean("success")) {
                        JSONObject data = result.getJSONObject("data");
                        // A reply whose data.count is 0 posts nothing, so the section keeps what
                        // it already shows.
                        if (data.getInt("count") == 0) {
                            return;
                        }

                        StringBuilder sBuilder = new StringBuilder("javascript:");
                        if (sentenceType == 1) {
                            sBuilder.append("javaInitExampleSciTwo");
                        } else if (sentenceType == 2) {
                            sBuilder.append("javaInitExampleDorvebexTwo");
                        } else if (sentenceType == 3) {
                            sBuilder.append("javaInitExampleMedicalOne");
                        }

                        // The full reply, including its success flag, is embedded as the function
                        // argument.
                        sBuilder.append("(").append(result.toString()).append(")");
                        webView.loadUrl(sBuilder.toString());
                    }

                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * background task: loads the word, word-book and network data and passes them to the page
     */
    public class GetWordParaphraseAndExampleTask extends AsyncTask<String, Integer, Void> {

        /**
         * Owning fragment; it must be assigned before execute, because onPreExecute already calls
         * parent.showBusyDialog.
         */
        public WordDetailFragment parent;
        public String wordJson, wordBookJson;
        /**
         * These stay null when automatic search is off for the current network.
         * StringBuilder.append then writes the text null, which the page receives as a JavaScript
         * null.
         */
        public String dicExplainJson, translationJson, sciTwoJson, medSentJson, sciOneJson;

        @Override
        public Void doInBackground(String... params) {
            String w = parent.currentWord.dicName;
            // Both builders run on the background thread; buildWordDetailJson also records the
            // word through insertWord.
            wordJson = parent.buildWordDetailJson();
            wordBookJson = parent.buildWordBookJson();

            // Network type 1 goes with autoNetSearch and type 2 with autoMobileSearch; any other
            // type, or a disabled flag, skips the network fetch.
            if ((1 == SystemUtil.getNetworkType(parent.context) && parent.autoNetSearch) || (2 == SystemUtil.getNetworkType(parent.context) && parent.autoMobileSearch)) {
                // An empty id list is passed here, whereas SearchNetWordTask passes wordIds.
                String[] netWordData = parent.fetchNetWordData(w, "");
                // fetchNetWordData returns [explain, translation, sciOne, medSent, sciTwo], hence
                // index 4 for sciTwo and 2 for sciOne.
                dicExplainJson = netWordData[0];
                translationJson = netWordData[1];
                sciTwoJson = netWordData[4];
                medSentJson = netWordData[3];
                sciOneJson = netWordData[2];
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            StringBuilder sb = new StringBuilder();
            // The argument order must match the page function: word, word book, explanations,
            // translation, sciTwo, medSent, sciOne.
            sb.append("javascript:javaInitWordParaphraseAndExample(").append(wordJson)
                    .append(",").append(wordBookJson).append(",").append(dicExplainJson)
                    .append(",").append(translationJson).append(",").append(sciTwoJson)
                    .append(",").append(medSentJson).append(",").append(sciOneJson).append(")");
            // The script is built before the paused check; when paused, neither the page nor the
            // busy dialog is touched.
            if (parent.paused) {
                return;
            }

            parent.webView.loadUrl(sb.toString());
            // setupWebView starts the WebView as GONE; it becomes visible once content has been
            // injected.
            parent.webView.setVisibility(View.VISIBLE);
            parent.dismissBusyDialog();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before doInBackground starts; onPostExecute dismisses it.
            parent.showBusyDialog();
        }
    }

    /**
     * background task: queries the network explanations, translation and example sentences
     * and passes them to the page
     */
    public class SearchNetWordTask extends AsyncTask<String, Integer, Void> {

        /**
         * Every field starts as emptyJson, so the javaInitNetWordData call stays valid JavaScript
         * when the fetch fails or there is no network.
         */
        public String dicExplainJson = emptyJson;
        public String translationJson = emptyJson;
        public String sciTwoJson = emptyJson;
        public String medSentJson = emptyJson;
        public String sciOneJson = emptyJson;
        public boolean succeeded = false;

        private SearchNetWordTask() {
        }

        @Override
        public Void doInBackground(String... params) {
            // Unlike GetWordParaphraseAndExampleTask, this passes wordIds, the comma-separated ids
            // built in onCreateView.
            String w = currentWord.dicName;
            try {
                if (SystemUtil.getNetworkType(context) == 0) {
                    succeeded = false;
                } else {
                    String[] netWordData = fetchNetWordData(w, wordIds);
                    dicExplainJson = netWordData[0];
                    translationJson = netWordData[1];
                    sciTwoJson = netWordData[4];
                    medSentJson = netWordData[3];
                    sciOneJson = netWordData[2];
                    // succeeded is set only after all five values were assigned. An exception
                    // before that is swallowed and leaves it false with the fields still at
                    // emptyJson.
                    succeeded = true;
                }
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            if (paused) {
                return;
            }

            dismissBusyDialog();
            // A failed search shows the no-network toast and still calls javaInitNetWordData, with
            // empty-string arguments.
            if (!succeeded) {
                showToast("没有网络，请先连接网络");
            }

            // Same order as the network part of javaInitWordParaphraseAndExample: explanations,
            // translation, sciTwo, medSent, sciOne.
            StringBuilder sb = new StringBuilder();
            sb.append("javascript:javaInitNetWordData(").append(dicExplainJson)
                    .append(",").append(translationJson).append(",").append(sciTwoJson)
                    .append(",").append(medSentJson).append(",").append(sciOneJson).append(")");
            webView.loadUrl(sb.toString());
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showBusyDialog();
        }
    }

    /**
     * Methods exposed to the page's JavaScript as {@code wordDetail}.
     */
    public class WordDetailJavascriptInterface {

        /**
         * Registered in setupWebView under the name wordDetail. WebView calls these methods on its
         * own background thread, not the UI thread, which is why the UI steps below go through
         * handler.post or runOnUiThread.
         */
        private WordDetailJavascriptInterface() {
        }

        /**
         * 发音按钮被点击时执行
         */
        @JavascriptInterface
        public void wordPronounce() {
            // Any previous sound load is cancelled first. A cancelled AsyncTask gets onCancelled
            // instead of onPostExecute.
            if (pronounceTask != null) {
                pronounceTask.cancel(true);
            }

            // The task gets the shared mediaPlayer, whose OnPreparedListener from onCreateView
            // starts playback as soon as the source is prepared.
            pronounceTask = new SoundLoadTask(mediaPlayer, currentWord.dicName, context);
            pronounceTask.execute();

            StatUtils.onEvent(context, "word_pronounce_click", "D-发音点击");
            //发音时判断音量大小
            if (VolumeUtil.isVolumeLow(0.4f) && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getString(R.string.text_voice_low));
                    }
                });
            }
        }

        /**
         * 点击下载词库时执行
         */
        @JavascriptInterface
        public void downloadLexicon() {
            // Login is started with request code 0, which onActivityResult ignores; loggedIn is
            // refreshed from the token in onResume instead.
            if (!loggedIn) {
                startLogin("", 0);
                return;
            }
            Intent i = new Intent(context, DicManagerActivity.class);
            startActivity(i);

            StatUtils.onEvent(context, "word_download_click", "D-下载点击");
        }

        /**
         * 折叠按钮被点击时执行
         */
        @JavascriptInterface
        public void allClose() {
            StatUtils.onEvent(context, "word_fold_click", "D-折叠按钮点击");
        }

        /**
         * 展开按钮被点击时执行
         */
        @JavascriptInterface
        public void allOpen() {
            StatUtils.onEvent(context, "word_open_click", "D-展开按钮点击");
        }

        /**
         * 全网检索按钮被点击时执行
         */
        @JavascriptInterface
        public void searchNetWord() {
            // Only network types 1 and 2 count as connected here.
            if (SystemUtil.getNetworkType(context) != 2 && SystemUtil.getNetworkType(context) != 1) {
                showToast("请确认网络状态！");
            } else {
                // A running search is cancelled before a new one starts, so its onPostExecute does
                // not also write to the page.
                if (netWordTask != null) {
                    netWordTask.cancel(true);
                }
                netWordTask = new SearchNetWordTask();
                netWordTask.execute();
            }
        }

        /**
         * 加载更多例句
         */
        @JavascriptInterface
        public void getExampleSciTwoMore(String data) {
            // data is the page the section currently shows; loadExampleSentences requests the next
            // page for sentence type 1 (2 and 3 below).
            loadExampleSentences(data, 1);
        }

        /**
         * 加载更多例句
         */
        @JavascriptInterface
        public void getExampleDorvebexTwoMore(String data) {
            loadExampleSentences(data, 2);
        }

        /**
         * 加载更多例句
         */
        @JavascriptInterface
        public void getExampleMedicalOneMore(String data) {
            loadExampleSentences(data, 3);
        }

        @JavascriptInterface
        public void dismissWordWindow() {
            // Nothing happens until onResume has created the popup. The dismissal is posted to the
            // handler because this method runs on the bridge thread.
            if (translatePopup != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        translatePopup.dismissPopup();
                    }
                });
            }
        }

        /**
         * 点击收藏时执行此方法
         */
        @JavascriptInterface
        public void wordCollect(String statu) {
            StatUtils.onEvent(context, "word_collect_click", "D-收藏点击");

            // The analytics event above is recorded even when paused or logged out; only the state
            // change is guarded.
            if (paused) {
                return;
            }

            if (!loggedIn) {
                startLogin("", 0);
                return;
            }

            String newState;
            // "1" means the word is in the word book now, so it is removed (viewMode 1) and the
            // page is sent 0. Any other value, including null, adds it with viewMode 0 and sends
            // 1.
            if ("1".equals(statu)) {
                newState = "0";
                currentWord.viewMode = 1;
                wordService.updateWord(currentWord);
                showToast(getString(R.string.text_remove_from_book));
            } else {
                newState = "1";
                currentWord.viewMode = 0;
                wordService.updateWord(currentWord);
                showToast(getString(R.string.text_add_to_book));
            }
            StatService.onEvent(context, "word_collect", "pass", 1);
            // newState is a bare 0 or 1, so it goes into the script as a number literal.
            final String script = "javascript:javaSetWordMintBlueState(" + newState + ")";
            handler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(script);
                }
            });
        }
    }

    /**
     * Bound to the looper of the thread that creates the fragment; the bridge methods post their
     * WebView work through it.
     */
    public Handler handler = new Handler();
    public DictApi apiClient;
    /**
     * Set in onActivityCreated, or lazily in loadLocalDicList, and cleared in onDestroy;
     * GetNetDicListTask returns false while it is null.
     */
    public UserDataStore dicDb;

    public WordDetailLogic wordService;

    /**
     * Two quote characters, a JavaScript empty-string literal, used as the placeholder argument
     * whenever a network part has no data.
     */
    public String emptyJson = "\"\"";
    /**
     * Read from preferences in onCreateView, both defaulting to true: autoNetSearch applies to
     * network type 1 and autoMobileSearch to type 2.
     */
    public boolean autoNetSearch = false, autoMobileSearch = false;
    /**
     * Comma-separated ids from buildWordIds; empty when the word list is null or empty.
     */
    public String wordIds = "";
    /**
     * Example section to scroll to after the English-English data arrives; only SCISentence,
     * MedicalSentence and DorvebexSentence have an effect.
     */
    public String anchor;

    /**
     * Kept so that a new request can cancel the previous one of its kind.
     */
    public SearchNetWordTask netWordTask;
    public GetSentencesTask sentencesTask;
    public SoundLoadTask pronounceTask;

    public MediaPlayer mediaPlayer;

    public Context context;
    /**
     * Every entry for the looked-up word across dictionaries, given through setWordList before
     * onCreateView. The current word's own entry is left out of the word book.
     */
    public ArrayList<UserSettings> wordList1;
    public UserSettings currentWord;
    /**
     * Local dictionaries, type "2" first and then type "1"; empty until loadLocalDicList runs.
     */
    public List<DicInfo> dicList = new ArrayList<DicInfo>();

    /**
     * Recomputed from the stored user token on every onResume, and after a RESULT_OK login result
     * with request code 12.
     */
    public boolean loggedIn;
    /**
     * false from onCreateView until onDestroyView; the async callbacks check it before scripting
     * the WebView.
     */
    public boolean paused;

    public SearchTask translateTask;
    public WebView webView;

    public WordPopup translatePopup;
    /**
     * Visible window area captured in setupWebView; its width and height are passed to
     * InitCaptureText.
     */
    public Rect visibleFrame = new Rect();

    /**
     * A value of 1 makes onActivityCreated record a search-button analytics event.
     */
    public int source;
    /**
     * Registered in onActivityCreated for the DIC_DOWNLOAD action. Each broadcast reloads dicList
     * but does not send a new download flag to the page.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadLocalDicList();
        }
    };

    /**
     * Creates a UserDataStore from the activity if dicDb was cleared. clear runs only after both
     * queries succeed, so if a query fails the exception is printed and dicList keeps its previous
     * contents.
     */
    public final void loadLocalDicList() {
        if (dicDb == null) {
            dicDb = new UserDataStore(getActivity());
        }

        try {
            List<DicInfo> dicList1 = dicDb.listDictionaries("2");
            List<DicInfo> dicList2 = dicDb.listDictionaries("1");
            dicList.clear();
            dicList.addAll(dicList1);
            dicList.addAll(dicList2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends to the first reply's data.items every item of the second whose dicIdentifier is not
     * already present, and keeps the first reply's other fields. For example ids [A, B] and [B, C]
     * give [A, B, C]. If either input is empty, lacks data or has no items, the other input is
     * returned unchanged; a JSON error returns an empty string.
     */
    public final String mergeDicItems(String dicJson1, String dicJson2) {
        if (TextUtils.isEmpty(dicJson1)) {
            return dicJson2;
        }

        if (TextUtils.isEmpty(dicJson2)) {
            return dicJson1;
        }

        try {
            JSONObject obj1 = new JSONObject(dicJson1);
            JSONObject obj2 = new JSONObject(dicJson2);

            JSONObject obj3 = obj1.optJSONObject("data");
            JSONObject obj4 = obj2.optJSONObject("data");
            if (obj3 == null) {
                return dicJson2;
            } else if (obj4 == null) {
                return dicJson1;
            }

            JSONArray array1 = obj3.optJSONArray("items");
            JSONArray array2 = obj4.optJSONArray("items");
            if (array1 == null || array1.length() == 0) {
                return dicJson2;
            } else if (array2 == null || array2.length() == 0) {
                return dicJson1;
            }

            for (int i = 0; i < array2.length(); i++) {
                JSONObject item2 = array2.getJSONObject(i);
                boolean isAdded = false;
                // array1 grows as items are appended, so later items of array2 are also checked
                // against items already taken from array2; duplicates within the second list are
                // dropped too.
                for (int j = 0; j < array1.length(); j++) {
                    JSONObject item1 = array1.getJSONObject(j);
                    String dicId1 = item1.optString("dicIdentifier");
                    String dicId2 = item2.optString("dicIdentifier");
                    if (TextUtils.equals(dicId1, dicId2)) {
                        isAdded = true;
                        break;
                    }
                }

                if (!isAdded) {
                    array1.put(item2);
                }
            }

            obj3.put("items", array1);
            obj1.put("data", obj3);

            return obj1.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reshapes a successful dictionary reply for the page: it drops items from dictionaries in
     * dicNames, highlights the headword and merges items that share a dicIdentifier. The output is
     * {"data":{"items":[...]},"success":true}. A reply that fails, cannot be parsed or has no data
     * gives {}.
     */
    public final String filterDicResponse(String responseText) {
        JSONObject jsResponse = new JSONObject();
        try {
            JSONObject obj = new JSONObject(responseText);
            if (obj.optBoolean("success")) {
                if (obj.optJSONObject("data") == null) {
                    return jsResponse.toString();
                }

                Map<String, JSONObject> distinctDics = new TreeMap<String, JSONObject>();
                JSONArray items = obj.optJSONObject("data").optJSONArray("items");

                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);

                    String dicName = item.optString("dicName");
                    // buildWordIds fills dicNames from the local word list, so items from
                    // dictionaries the user already has locally are left out here.
                    if (dicNames.contains(dicName)) {
                        continue;
                    }

                    String dicId = item.optString("dicIdentifier");
                    // Every ~ in the item's JSON text is replaced by the word in a green span, and
                    // the item is re-parsed from the edited text. For the word heart, "~ rate"
                    // becomes "<span class='green'>heart</span> rate".
                    if (item.toString().contains("~")) {
                        String w = item.optString("word");
                        String replaceHtml = "<span class='green'>" + w + "</span>";
                        String json = item.toString().replace("~", replaceHtml);
                        item = new JSONObject(json);
                    }

                    // Items that share a dicIdentifier are folded into the first one, with their
                    // expl texts joined by </br>. The TreeMap then emits the groups sorted by
                    // identifier string, not in reply order.
                    if (distinctDics.containsKey(dicId)) {
                        JSONObject target = distinctDics.get(dicId);
                        String expl = target.optString("expl") + "</br>" + item.optString("expl");
                        target.put("expl", expl);
                        distinctDics.put(dicId, target);
                    } else {
                        distinctDics.put(dicId, item);
                    }
                }

                JSONObject data = new JSONObject();
                JSONArray data_items = new JSONArray();
                for (Map.Entry<String, JSONObject> entry : distinctDics.entrySet()) {
                    data_items.put(entry.getValue());
                }
                data.put("items", data_items);
                jsResponse.put("data", data);
                jsResponse.put("success", true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsResponse.toString();
    }

    public List<String> dicNames = new ArrayList<String>();

    /**
     * Flattens list markup in the explanations of the two dictionaries whose names are tested
     * below: <ul> is removed, and </ul> and </br> become "; ". Other items, and input without a
     * data object, come back unchanged apart from re-serialization. A parse failure of exp is
     * thrown to the caller as JSONException.
     */
    public final String cleanExplainHtml(String exp) throws JSONException {
        JSONObject obj = new JSONObject(exp);
        JSONObject data = obj.optJSONObject("data");
        JSONArray items = null;
        if (data != null) {
            items = data.optJSONArray("items");
        } else {
            return obj.toString();
        }

        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String dicName = null;
            if (item != null) {
                dicName = item.optString("dicName");
            }

            // The names are compared after trim; optString gives an empty string for a missing
            // key, which matches neither name.
            if ("英文反义词典".equals(dicName != null ? dicName.trim() : "") || "英文同义词典".equals(dicName != null ? dicName.trim() : "")) {
                String expl = item != null ? item.optString("expl") : "";
                try {
                    expl = expl.replace("<ul>", "");
                    expl = expl.replace("</ul>", "; ");
                    expl = expl.replace("</br>", "; ");
                    item.put("expl", expl);
                    items.put(i, item);
                    data.put("items", items);
                    obj.put("data", data);
                } catch (Exception e) {
                }
            }
        }

        return obj.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 12 is the request code loadExampleSentences uses for its login; only a RESULT_OK return
        // re-reads the token.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            String token = PrefsHolder.userConfigPrefs.getString("user_token", "");
            if (TextUtils.isEmpty(token)) {
                loggedIn = false;
            } else {
                loggedIn = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rtn = inflater.inflate(R.layout.se_word_detail_fm, container, false);

        // Must run before any network query: it fills dicNames for filterDicResponse and wordIds
        // for SearchNetWordTask, both from the list given to setWordList.
        wordIds = buildWordIds(wordList1);
        paused = false;
        // One player per view, released in onDestroyView.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });

        autoNetSearch = PrefsHolder.appConfigPrefs.getBoolean("autoNetSearchKey", true);
        autoMobileSearch = PrefsHolder.appConfigPrefs.getBoolean("autoMobileSearchKey", true);

        // setupWebView starts loading the page right away; the rest of the setup happens in
        // onPageFinished.
        setupWebView(rtn);
        return rtn;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // context, wordService, apiClient and dicDb are first set here; onPageFinished and the
        // tasks it starts use them.
        context = getActivity();

        if (source == 1) {
            StatService.onEvent(context, "search_word_btn", "pass", 1);
        }

        wordService = new WordDetailLogic(context);
        apiClient = new DictApi(context.getApplicationContext());
        dicDb = DatabaseHolder.getInstance(context);

        IntentFilter filter = new IntentFilter();
        // Each broadcast with this action reloads dicList through downloadReceiver.
        filter.addAction("com.dravonex.med.dic.pro.DIC_DOWNLOAD");
        getActivity().registerReceiver(downloadReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // onDestroyView has already set paused by now, so tasks that finish after the WebView is
        // destroyed do not script it.
        webView.destroy();

        // remove translation popup window
        if (translatePopup != null) {
            translatePopup.dismissPopup();
        }
        translatePopup = null;

        if (translateTask != null) {
            translateTask.cancel(true);
            translateTask = null;
        }

        super.onDestroy();
        if (downloadReceiver != null) {
            // Unregisters the receiver registered in onActivityCreated.
            getActivity().unregisterReceiver(downloadReceiver);
        }

        // With the store nulled, a GetNetDicListTask that is still running stops with false.
        dicDb = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set before the cancellations, so callbacks that run later leave the WebView alone.
        paused = true;
        if (pronounceTask != null) {
            pronounceTask.cancel(true);
            pronounceTask = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onResume() {
        // Login state is re-read on every resume, so a login done elsewhere counts when the user
        // returns.
        String token = PrefsHolder.userConfigPrefs.getString("user_token", "");
        loggedIn = !TextUtils.isEmpty(token);

        // The popup is created once and reused, while its callback is reattached on every resume.
        if (translatePopup == null) {
            translatePopup = new WordPopup(context);
        }

        translatePopup.setCallback(new WordPopup.TranslateCallback() {
            @Override
            public void onTranslated() {
                StatUtils.onEvent(context, "word_translation_success", "D-单词-成功取词点击");
            }
        });

        super.onResume();
    }

    /**
     * Uses the cached local list when it has entries; otherwise GetNetDicListTask refreshes the
     * catalogue first. On the first page load dicList is still empty unless a download broadcast
     * arrived, so the task path is taken.
     */
    public final void refreshDicList() {
        if (paused) {
            return;
        }

        if (dicList != null && dicList.size() > 0) {
            checkAllDownloaded();
        } else {
            GetNetDicListTask task = new GetNetDicListTask();
            task.execute();
        }
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public void setCurrentWord(UserSettings currentWord) {
        this.currentWord = currentWord;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setWordList(ArrayList<UserSettings> wordList) {
        this.wordList1 = wordList;
    }

    /**
     * Permission level used by getWordExplainData; this value selects its merged-query branch.
     */
    public String getPermissionType() {
        return "permission_all_dic_on_offline";
    }

    /**
     * Returns the network dictionary explanations as JSON text. Offline (type 0), an unknown
     * permission value or any exception gives emptyJson. In the merged branch the default query
     * and the query with argument 3 are combined by mergeDicItems and then passed through
     * filterDicResponse.
     */
    public final String getWordExplainData(String word, String wordId1) {
        String jsonStr = emptyJson;

        try {
            if (SystemUtil.getNetworkType(context) == 0) {
                return jsonStr;
            }

            String permissionType = getPermissionType();
            // At the unverified level only the default query is used.
            if ("permission_not_verified".equals(permissionType)) {
                jsonStr = wordService.queryDefault(word, wordId1);
                jsonStr = filterDicResponse(jsonStr);
            }
            else if ("permission_free_dic_on_offline_pay_dic__online".equals(permissionType) || "permission_all_dic_on_offline".equals(permissionType)) {
                String jsonStr1 = wordService.queryDefault(word, wordId1);
                String jsonStr2 = wordService.query(word, wordId1, 3);
                jsonStr = mergeDicItems(jsonStr1, jsonStr2);
                jsonStr = filterDicResponse(jsonStr);
            } else {
                jsonStr = emptyJson;
            }
        } catch (Exception e) {
            e.printStackTrace();
            jsonStr = emptyJson;
        }

        return jsonStr;
    }

    /**
     * create json data for javascript function javaInitWordParaphraseLocation
     *
     * @return js function parameter (json string)
     */
    public final String buildWordDetailJson() {
        // Returns an empty string when no word is set.
        if (currentWord == null) {
            return "";
        }

        JSONObject obj = new JSONObject();
        try {
            // A word without a paraphrase (dicUrl null) is shown by name only, with the bookmark
            // control hidden and its state "0". Otherwise displayName fills the phonetic slot,
            // dicUrl the paraphrase, and wordSavedFlag supplies the bookmark state.
            if (currentWord.dicUrl == null) {
                obj.put("word_content_search", currentWord.dicName);
                obj.put("word_content", currentWord.dicName);
                obj.put("word_soundmark", "");
                obj.put("word_paraphrase", "");
                obj.put("show_word_collect", "0");
                obj.put("word_collect_state", "0");
            } else {
                obj.put("word_content_search", currentWord.dicName);
                obj.put("word_content", currentWord.dicName);
                obj.put("word_soundmark", currentWord.displayName);
                obj.put("word_paraphrase", currentWord.dicUrl);
                obj.put("show_word_collect", "1");
                obj.put("word_collect_state", wordService.wordSavedFlag(currentWord));
            }

            boolean wifi = 1 == SystemUtil.getNetworkType(context) && autoNetSearch;
            boolean mobile = 2 == SystemUtil.getNetworkType(context) && autoMobileSearch;
            // "0" when automatic search will run on the current network and "1" otherwise; for
            // example type 1 with autoNetSearch false yields "1".
            String showNetWord = wifi || mobile ? "0" : "1";
            obj.put("show_net_word_search", showNetWord);
            // Each call records the word and its paraphrase through insertWord. A JSONException
            // above skips this and returns the partly built object.
            wordService.insertWord(currentWord.dicName, currentWord.dicUrl);
        } catch (JSONException e) {
        }

        return obj.toString();
    }

    /**
     * Reloads the local list and reports whether every entry has dicState 1. An empty list gives
     * count 0, equal to size 0, so it reports true.
     */
    public final void checkAllDownloaded() {
        loadLocalDicList();
        int count = 0;
        for (int i = 0; i < dicList.size(); i++) {
            if (dicList.get(i).dicState == 1) {
                count++;
            }
        }

        boolean all = count == dicList.size();
        notifyAllDownload(all);
    }

    /**
     * Runs the three network lookups one after another on the calling thread and returns five JSON
     * strings in the order [explain, translation, sciOne, medSent, sciTwo]. Each lookup catches
     * its own failures and falls back to emptyJson, so one failed lookup does not blank the
     * others.
     */
    public final String[] fetchNetWordData(String w, String wordId1) {
        String[] data = new String[5];
        String dicExplainJson = emptyJson;
        String translationJson = emptyJson;
        String sciTwoJson = emptyJson;
        String medSentJson = emptyJson;
        String sciOneJson = emptyJson;

        dicExplainJson = getWordExplainData(w, wordId1);
        translationJson = translateText(w);

        // fetchExampleSentences returns [sciOne, medSent, sciTwo], so the order is remapped here.
        String[] sentencesData = fetchExampleSentences(w);
        sciOneJson = sentencesData[0];
        medSentJson = sentencesData[1];
        sciTwoJson = sentencesData[2];

        data[0] = dicExplainJson;
        data[1] = translationJson;
        data[2] = sciOneJson;
        data[3] = medSentJson;
        data[4] = sciTwoJson;

        return data;
    }

    /**
     * create word book json for javascript function javaInitWordParaphraseLocation
     *
     * @return js function parameter (json string)
     */
    public final String buildWordBookJson() {
        // Builds the word-book section from the other dictionaries' entries for the same word.
        // Only a list with more than one entry produces items; otherwise the result is
        // {"data":{},"success":true}.
        JSONObject rtnObj = new JSONObject();
        JSONObject data = new JSONObject();
        Map<String, JSONObject> distinctDics = new TreeMap<String, JSONObject>();
        try {
            if (wordList1 != null && wordList1.size() > 1) {
                JSONArray items = new JSONArray();
                for (int i = 0; i < wordList1.size(); i++) {
                    UserSettings item = wordList1.get(i);
                    // The current word's own entry is skipped by comparing favoriteId values;
                    // entries with a null id are never skipped.
                    if (currentWord.favoriteId != null && item.favoriteId != null && currentWord.favoriteId.intValue() == item.favoriteId.intValue()) {
                        continue;
                    }

                    // Entries are grouped by dicImageUrl, which also becomes the item's dicName,
                    // and a later entry appends its dicUrl to the group's expl after </br>. For
                    // example, the current entry plus two entries from dictionary X with texts a
                    // and b give one item with expl "a</br>b".
                    String dicId = item.dicImageUrl;
                    if (distinctDics.containsKey(dicId)) {
                        JSONObject obj = distinctDics.get(dicId);
                        String expl = obj.optString("expl") + "</br>" + item.dicUrl;
                        obj.put("expl", expl);

                        distinctDics.put(dicId, obj);
                    } else {
                        JSONObject obj = new JSONObject();
                        obj.put("dicName", item.dicImageUrl);
                        obj.put("expl", item.dicUrl);
                        obj.put("word", item.dicName);
                        obj.put("dicIdentifier", item.favoriteId);

                        distinctDics.put(dicId, obj);
                    }
                }

                for (Map.Entry<String, JSONObject> entry : distinctDics.entrySet()) {
                    items.put(entry.getValue());
                }

                data.put("items", items);
                // count is the list size minus the current word's entry (2 in that example), not
                // the number of grouped items.
                data.put("count", wordList1.size() - 1);
                data.put("rowsPerPage", 3);
                data.put("nowPage", 1);
            }

            rtnObj.put("data", data);
            rtnObj.put("success", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rtnObj.toString();
    }

    /**
     * Fetches the first page, 3 rows, of all three sentence sections in one fetchWordSuggest call
     * and returns [sciOne, medSent, sciTwo]. Each section present gets nowPage 1 and rowsPerPage 3
     * and is wrapped as {"data": ...}. A missing section, no network, success false or an
     * exception leaves emptyJson in every slot not yet filled.
     */
    public final String[] fetchExampleSentences(String w) {
        String sciOneJson = emptyJson;
        String medSentJson = emptyJson;
        String sciTwoJson = emptyJson;

        try {
            if (SystemUtil.getNetworkType(context) == 0) {
                String[] detailArray = new String[3];
                detailArray[0] = sciOneJson;
                detailArray[1] = medSentJson;
                detailArray[2] = sciTwoJson;
                return detailArray;
            }

            JSONObject detailObj = wordService.fetchWordSuggest(w, 1, 3);

            boolean success = detailObj.getBoolean("success");
            if (success) {
                JSONObject detailData = detailObj.optJSONObject("data");

                JSONObject sciOneData = detailData.optJSONObject("sciOne");
                if (sciOneData != null) {
                    sciOneData.put("nowPage", 1);
                    sciOneData.put("rowsPerPage", 3);

                    JSONObject rtnObj = new JSONObject();
                    rtnObj.put("data", sciOneData);
                    sciOneJson = rtnObj.toString();
                }

                JSONObject medSentData = detailData.optJSONObject("medSent");
                if (medSentData != null) {
                    medSentData.put("nowPage", 1);
                    medSentData.put("rowsPerPage", 3);

                    JSONObject rtnObj = new JSONObject();
                    rtnObj.put("data", medSentData);
                    medSentJson = rtnObj.toString();
                }

                JSONObject sciTwoData = detailData.optJSONObject("sciTwo");
                if (sciTwoData != null) {
                    sciTwoData.put("nowPage", 1);
                    sciTwoData.put("rowsPerPage", 3);

                    JSONObject rtnObj = new JSONObject();
                    rtnObj.put("data", sciTwoData);
                    sciTwoJson = rtnObj.toString();
                }
            }
        } catch (Exception e) {

        }

        String[] data = new String[3];
        data[0] = sciOneJson;
        data[1] = medSentJson;
        data[2] = sciTwoJson;

        return data;
    }

    /**
     * Translates w between Chinese and English and reshapes the reply for the page as
     * {"from","to","trans_result":[{"src","dst"}]}. Text that contains a Chinese character goes zh
     * to en and anything else en to zh, so heart is sent as en to zh. No network, an empty reply,
     * an empty trans_result or any exception gives emptyJson.
     */
    public final String translateText(String w) {
        String jsonStr = emptyJson;

        try {
            if (SystemUtil.getNetworkType(context) == 0) {
                return jsonStr;
            }

            boolean containsCn = StringUtils.containsChinese(w);
            String from = null;
            String to = null;
            from = containsCn ? "zh" : "en";
            to = "zh".equals(from) ? "en" : "zh";

            String transJSon = TranslateApi.translateText(BaseApi.getUserId(), w, from, to);
            if (!TextUtils.isEmpty(transJSon)) {
                JSONObject transObj = new JSONObject(transJSon);
                String transResult = transObj.optString("trans_result");
                if (!TextUtils.isEmpty(transResult)) {
                    JSONObject transData = new JSONObject();
                    transData.put("src", w);
                    transData.put("dst", transResult);

                    JSONObject resultObj = new JSONObject();
                    resultObj.put("from", from);
                    resultObj.put("to", to);
                    JSONArray array = new JSONArray();
                    array.put(0, transData);
                    resultObj.put("trans_result", array);

                    jsonStr = resultObj.toString();
                }
            }
        } catch (Exception e) {

        }

        return jsonStr;
    }

    /**
     * Sends the locally known data, the word's own entry and the word book, to the page in one
     * javaInitWordParaphraseLocation call and makes the WebView visible. Before sending, the tilde
     * placeholders in the script are replaced with the highlighted headword.
     */
    public final void initWordLocation() {
        String wordJson = buildWordDetailJson();
        String wordBookJson = buildWordBookJson();

        StringBuilder sBuilder = new StringBuilder();
        String w = "";
        try {
            JSONObject wordObj = new JSONObject(wordJson);
            w = wordObj.optString("word_content", "");
            // Only the word-book JSON is cleaned. If parsing fails, w stays empty and the
            // placeholders become an empty highlighted span.
            wordBookJson = cleanExplainHtml(wordBookJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sBuilder.append("javascript:javaInitWordParaphraseLocation(").append(wordJson)
                .append(",").append(wordBookJson).append(")");

        String text = sBuilder.toString();
        // An uppercase letter followed by ~ is replaced by the headword with its first character
        // shifted down by 32, which turns an ASCII lowercase letter into its uppercase form. For
        // the word heart, "H~ rate" becomes "<span class='green'>Heart</span> rate".
        Pattern pattern = Pattern.compile("[A-Z]~");
        Matcher matcher = pattern.matcher(sBuilder);
        while (matcher.find()) {
            char[] bytes = w.toCharArray();
            if (bytes.length > 0) {
                bytes[0] = (char) (bytes[0] - 32);
            }
            String replacement = String.valueOf(bytes);
            String RH = "<span class='green'>" + replacement + "</span>";
            text = matcher.replaceAll(RH);
            sBuilder = new StringBuilder(text);
        }
        // Every ~ still left becomes the headword as given, in a green span.
        String RH = "<span class='green'>" + w + "</span>";
        text = text.replace("~", RH);

        // Checked after the string work, just before the WebView is used.
        if (paused) {
            return;
        }

        webView.loadUrl(text);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Produces the comma-separated word ids sent with the network search and records each entry's
     * dicImageUrl in dicNames. Only the first entry per dictionary is considered, and entries
     * whose favoriteId is null or one of the two listed values add no id.
     */
    public final String buildWordIds(List<UserSettings> list) {
        StringBuilder builder = new StringBuilder();
        if (list == null || list.isEmpty()) {
            return builder.toString();
        }

        for (UserSettings item : list) {
            if (dicNames.contains(item.dicImageUrl)) {
                continue;
            }

            // The dictionary goes into dicNames before the id checks, so an entry that adds no id
            // still keeps its dictionary out of filterDicResponse.
            dicNames.add(item.dicImageUrl);
            if (item.favoriteId == null || 3153920 == item.favoriteId || 3154176 == item.favoriteId) {
                continue;
            }

            // An id whose hex form has four or more digits keeps its first four hex digits behind
            // a 0x0000 prefix: 0x12345 gives hex 12345, then 0x00001234. Shorter ones are written
            // in decimal, so 255 (hex ff) stays 255.
            String wordId = Integer.toHexString(item.favoriteId);
            if (wordId != null && wordId.length() >= 4) {
                wordId = "0x0000" + wordId.substring(0, 4);

            } else {
                wordId = item.favoriteId + "";
            }
            builder.append(wordId).append(",");
        }

        String ids = "";
        if (!TextUtils.isEmpty(builder.toString())) {
            // Drops the trailing comma; two ids give "0x00001234,255".
            ids = builder.toString().substring(0, builder.toString().length() - 1);
        }
        return ids;
    }

    /**
     * Paging needs a login. When logged in, any running page request is cancelled and a new one is
     * started for the section type; otherwise login starts with request code 12, which
     * onActivityResult handles.
     */
    public final void loadExampleSentences(String data, int type) {
        if (loggedIn) {
            if (sentencesTask != null) {
                sentencesTask.cancel(true);
            }
            sentencesTask = new GetSentencesTask(type);
            sentencesTask.execute(data);
        } else {
            startLogin("login_from_worddetail", 12);
        }
    }

    /**
     * Maps the stored font setting 1 to 5 onto the WebView sizes from smallest to largest; any
     * other value, such as 0 or 6, falls back to NORMAL.
     */
    public final WebSettings.TextSize toTextSize(Integer fontSize) {
        switch (fontSize) {
            case 1:
                return WebSettings.TextSize.SMALLEST;
            case 2:
                return WebSettings.TextSize.SMALLER;
            case 3:
                return WebSettings.TextSize.NORMAL;
            case 4:
                return WebSettings.TextSize.LARGER;
            case 5:
                return WebSettings.TextSize.LARGEST;
        }

        return WebSettings.TextSize.NORMAL;
    }

    public final void notifyAllDownload(boolean all) {
        if (!paused) {
            // all is written into the script as the literal true or false.
            webView.loadUrl("javascript:isAllDownload(" + all + ")");
        }
    }

    /**
     * Configures the WebView and its clients and starts loading the bundled page; all content is
     * injected later from onPageFinished.
     */
    public final void setupWebView(View rtn) {
        webView = (WebView) rtn.findViewById(R.id.wv_content);
        // Kept hidden until initWordLocation or GetWordParaphraseAndExampleTask has injected
        // content.
        webView.setVisibility(View.GONE);

        ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

        WebSettings settings = webView.getSettings();
        // The font preference is stored as a string, default "3", which maps to NORMAL.
        settings.setTextSize(toTextSize(Integer.parseInt(PrefsHolder.appConfigPrefs.getString("explainFontKey", "3"))));

        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        Field builtInZoomControls;
        // Zoom is enabled, then the private mBuiltInZoomControls flag is cleared by reflection. If
        // the field is missing or cannot be set, the public setter turns built-in zoom controls
        // off instead.
        try {
            builtInZoomControls = settings.getClass().getDeclaredField("mBuiltInZoomControls");
            builtInZoomControls.setAccessible(true);
            builtInZoomControls.set(settings, false);
        } catch (Exception e) {
            settings.setBuiltInZoomControls(false);
        }

        // Registered before loadUrl, because an object added with addJavascriptInterface becomes
        // visible to page scripts only from the next page load.
        webView.addJavascriptInterface(new WordDetailJavascriptInterface(), "wordDetail");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // A JavaScript alert is shown as a toast before the default alert handling runs.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Page console output goes to the app log under the tag console.
                LogHelper.log("console", consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });

        webView.loadUrl("file:///android_asset/www/dictionary_word_detail.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // With no current word the page stays empty: no dictionary check, capture setup or
                // data injection.
                if (currentWord == null) {
                    return;
                }

                // Order: download flag, capture setup, then the local data injected synchronously,
                // then the network tasks, so the local section is sent before any network request
                // completes.
                refreshDicList();
                // The capture helpers are set up with the visible window size; the same three
                // calls are repeated after the tasks have been started.
                if (!url.startsWith("appcmd::capturetext::")) {
                    view.loadUrl("javascript:InitCaptureText(true," + visibleFrame.width() + "," + visibleFrame.height() + ");");
                    view.loadUrl("javascript:SetEnableCapture(true);");
                    view.loadUrl("javascript:SetPortraitMode(true);");
                }

                initWordLocation();

                // Automatic search runs only on type 1 with autoNetSearch or type 2 with
                // autoMobileSearch; otherwise a network search waits for searchNetWord from the
                // page.
                if ((1 == SystemUtil.getNetworkType(context) && autoNetSearch) || (2 == SystemUtil.getNetworkType(context) && autoMobileSearch)) {
                    netWordTask = new SearchNetWordTask();
                    netWordTask.execute();
                }

                // English-English definitions are requested on every page finish, whatever the
                // auto-search settings; the task returns nothing when offline.
                new GetEn2EnTask(currentWord.dicName).execute();

                if (!url.startsWith("appcmd::capturetext::")) {
                    view.loadUrl("javascript:InitCaptureText(true," + visibleFrame.width() + "," + visibleFrame.height() + ");");
                    view.loadUrl("javascript:SetEnableCapture(true);");
                    view.loadUrl("javascript:SetPortraitMode(true);");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Runs of three colons are collapsed to two until none remain, then the URL is
                // split on "::". It must give at least 7 parts: d[2] is the percent-encoded text,
                // d[3] the touched character index, d[4] and d[5] the touch coordinates, d[6] the
                // plain text.
                if (url.startsWith("appcmd::capturetext::")) {
                    while (url.contains(":::")) {
                        url = url.replaceAll(":::", "::");
                    }
                    String[] d = url.split("::");
                    if (d.length < 7) {
                        return true;
                    }

                    String text = d[6];
                    String textEncode = d[2];
                    // Only non-empty encoded text is processed; otherwise the popup is dismissed
                    // and the URL is still consumed.
                    if (textEncode.length() > 0) {
                        // decode the percent-encoded text as UTF-8
                        int len = textEncode.length();
                        // Decoding never yields more bytes than input characters, so len bytes are
                        // enough; the used part is copied out afterwards.
                        byte[] bytes = new byte[len];
                        int iPos = 0;
                        for (int i = 0; i < len; i++) {
                            // %XX is decoded only when two characters follow and both are 0-9 or
                            // uppercase A-F. For example caf%C3%A9 becomes bytes c a f C3 A9,
                            // which decode as UTF-8 to café, while %c3 with lowercase hex is
                            // copied as three literal characters.
                            if (textEncode.charAt(i) == '%' && i < len - 2 && (textEncode.charAt(i + 1) >= '0' && textEncode.charAt(i + 1) <= '9' || (textEncode.charAt(i + 1) >= 'A' && textEncode.charAt(i + 1) <= 'F')) && (textEncode.charAt(i + 2) >= '0' && textEncode.charAt(i + 2) <= '9' || (textEncode.charAt(i + 2) >= 'A' && textEncode
                                    .charAt(i + 2) <= 'F'))) {
                                bytes[iPos] = (byte) Integer.parseInt(textEncode.substring(i + 1, i + 3), 16);
                                i += 2;
                            } else {
                                bytes[iPos] = (byte) textEncode.charAt(i);
                            }
                            iPos++;
                        }

                        byte[] data = new byte[iPos];
                        System.arraycopy(bytes, 0, data, 0, iPos);

                        try {
                            text = new String(data, "UTF-8");
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                            text = "";
                        }

                        // An index past the end of the decoded text is reset to 0.
                        int word_index = Integer.parseInt(d[3]);
                        if (word_index >= text.length()) {
                            word_index = 0;
                        }

                        // The touch point places the popup, shifted by -100 horizontally and +240
                        // vertically.
                        int point_x = Integer.parseInt(d[4]);
                        int point_y = Integer.parseInt(d[5]);

                        // pick the run of letters that covers the touched character index
                        String rtn_word = null;
                        text = text.trim();
                        char[] chars = text.toCharArray();
                        StringBuilder word_cache = null;
                        int word_start = 0;
                        int word_end = 0;
                        // Scans runs of ASCII letters. When a run ends, its span [word_start,
                        // word_end] is tested against word_index: for "the heart rate" with index
                        // 5, "the" spans 0-2 and misses, while "heart" spans 4-8 and is returned.
                        for (int i = 0; i < chars.length; i++) {
                            String subText = String.valueOf(chars[i]);
                            if (subText.matches("[a-zA-Z]")) {
                                if (word_cache == null) {
                                    word_cache = new StringBuilder();
                                    word_start = i;
                                }
                                word_cache.append(chars[i]);
                                continue;
                            }

                            if (word_cache != null && !TextUtils.isEmpty(word_cache.toString())) {
                                word_end = i - 1;
                                if (word_end < 0) {
                                    word_end = 0;
                                }

                                // found word
                                if (word_start <= word_index && word_index <= word_end) {
                                    rtn_word = word_cache.toString();
                                    break;
                                }
                            }

                            word_cache = null;
                            word_start = word_end = 0;
                        }

                        // A run that reaches the end of the text has no character after it to end
                        // it, so it is tested here with its end at the last index.
                        if (word_cache != null && !TextUtils.isEmpty(word_cache.toString())) {
                            word_end = text.toCharArray().length - 1;
                            if (word_start <= word_index && word_index <= word_end) {
                                rtn_word = word_cache.toString();
                            }
                        }

                        // Without a matching run the whole decoded text is kept, and it is used
                        // only if it is made of letters alone.
                        if (!TextUtils.isEmpty(rtn_word)) {
                            text = rtn_word;
                        }

                        // Only a purely ASCII-letter word opens the popup; anything else, such as
                        // Chinese text or a phrase with spaces, is consumed without one.
                        if (!TextUtils.isEmpty(text) && text.matches("[a-zA-Z]+")) {
                            final String textTranslated = text.trim();

                            if (!TextUtils.isEmpty(textTranslated)) {
                                StatUtils.onEvent(context, "word_translation_click", "D-单词-取词点击");
                            }

                            translatePopup.showWord(webView, textTranslated, false, point_x - 100, point_y + 240);
                        }
                        return true;
                    }

                    translatePopup.dismissPopup();
                } else {
                    // Bundled asset pages load in this WebView, and any other link is handed to an
                    // external viewer through ACTION_VIEW; a failure to start one is only printed.
                    if (url.startsWith("file:///android_asset/")) {
                        view.loadUrl(url);
                        view.requestFocusFromTouch();
                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }

                // Every URL is reported as handled, so the WebView never navigates on its own.
                return true;
            }
        });
    }
}
