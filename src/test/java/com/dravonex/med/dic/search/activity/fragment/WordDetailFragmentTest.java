/*
 * Checks a word's entry page by recording the javascript: URLs its WebView receives
 * (ShadowScriptUrlWebView.scripts and last) and by calling the fragment's "wordDetail" JavaScript
 * interface directly, as the page would. openEntry resets the backend and the recorded scripts,
 * logs in, searches the word and marks its page loaded; page returns the interface. The tests
 * cover the local and online definitions, example paging, that every function called exists in the
 * bundled HTML, downloading and playing the pronunciation with a low-volume warning, a word with
 * no entry, and online parts when automatic web results are off or the network is gone.
 */
package com.dravonex.med.dic.search.activity.fragment;

import shadows.android.webkit.ShadowScriptUrlWebView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.db.DatabaseHolder;
import app.storage.StoragePaths;
import app.util.PrefsHolder;

import backend.BackendServer;

import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.search.activity.SearchWordActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 and 8: a word's entry with its online parts and its page's calls, and its pronunciation. */
@RunWith(RobolectricTestRunner.class)
public class WordDetailFragmentTest {

    /** The app's storage outlives a test here (AppHost keeps its paths): leave no search history behind. */
    @After
    public void clearHistory() {
        // JUnit runs this after every test, failed ones included, so search history from one test
        // cannot shape the next.
        DatabaseHolder.getInstance(RuntimeEnvironment.getApplication()).clearSearchHistory();
    }

    /** Logs in, types the word into the search screen the home's search card opens, presses search and lets the entry page load. */
    public static WordDetailFragment openEntry(AppHost host, String word) throws Exception {
        BackendServer.start().reset();
        // Clearing the recorded scripts before the search makes last and the function check in the
        // first test see only this entry's calls.
        ShadowScriptUrlWebView.scripts.clear();
        host.startLoggedIn("13800138000", "123456");
        host.tap(R.id.cardSearch);
        host.waitFor(300);
        host.type(R.id.se_et_search_word, word);
        ((TextView) host.front().findViewById(R.id.se_et_search_word)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle();
        WordDetailFragment entry = ((SearchWordActivity) host.front()).wordDetailFragment;
        host.pageLoaded(entry.webView);
        return entry;
    }

    /** What the entry page calls: the fragment's JavaScript interface. */
    public static WordDetailFragment.WordDetailJavascriptInterface page(WordDetailFragment entry) {
        // The object registered under the name "wordDetail" is cast to the fragment's interface
        // type; calling its methods stands for the page's own calls into the app.
        return (WordDetailFragment.WordDetailJavascriptInterface) shadowOf(entry.webView).getJavascriptInterface("wordDetail");
    }

    @Test
    public void theEntryShowsTheBundledDefinitionWithTheOnlinePartsAndThePagesCallsReachTheFragment() throws Exception {
        AppHost host = new AppHost();
        WordDetailFragment entry = openEntry(host, "heart");
        // last returns the latest recorded call to the named function; the local entry carries the
        // bundled gloss and the phonetic spelling.
        String local = ShadowScriptUrlWebView.last("javaInitWordParaphraseLocation");
        assertTrue(local.contains("心，心脏") && local.contains("[hɑːt]"));
        // The online call carries the dictionary's name, a translation with "dst" and an example
        // sentence; the English-English part arrives through its own function.
        String online = ShadowScriptUrlWebView.last("javaInitNetWordData");
        assertTrue(online.contains("英文MeSH词典"));
        assertTrue(online.contains("\"dst\":\"心\""));
        assertTrue(online.contains("心脏把血液泵入动脉。"));
        assertTrue(ShadowScriptUrlWebView.last("javaInitNetWordData_EntoEn").contains("pumps blood"));

        // Asking for more examples with page "1" must answer with nowPage 2, the page after the
        // one passed.
        page(entry).getExampleDorvebexTwoMore("1");
        host.settle();
        assertTrue(ShadowScriptUrlWebView.last("javaInitExampleDorvebexTwo").contains("\"nowPage\":2"));

        String html;
        try (InputStream in = host.front().getAssets().open("www/dictionary_word_detail.html")) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String script : ShadowScriptUrlWebView.scripts) {
            // Each script has the form "javascript:name(args)", so the text between the prefix and
            // the first '(' is the function name, e.g. "javascript:javaInitNetWordData({...})"
            // gives javaInitNetWordData; the HTML must declare "function name(", and the name is
            // the failure message.
            String function = script.substring("javascript:".length(), script.indexOf('('));
            assertTrue(function, html.contains("function " + function + "("));
        }
    }

    @Test
    public void theSoundButtonFetchesTheAudioIntoTheTempFolderAndPlaysItWarningOfALowVolume() throws Exception {
        // Every media source is given a 500 ms duration and no preparation delay, so the player
        // can start on whatever file the download produces.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        AppHost host = new AppHost();
        WordDetailFragment entry = openEntry(host, "heart");
        ((AudioManager) host.front().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);

        page(entry).wordPronounce();
        host.settle();
        // The audio is saved in the temp folder under the word's name; a non-zero length shows the
        // download finished before playback.
        assertTrue(new File(StoragePaths.getTempFileDir(), "heart.mp3").length() > 0);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(entry.mediaPlayer).getState());
        assertEquals("当前音量过低，请调高音量", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWordNoDictionaryHoldsHasNoLocalEntryAndNoSound() throws Exception {
        AppHost host = new AppHost();
        WordDetailFragment entry = openEntry(host, "xyzzy");
        String local = ShadowScriptUrlWebView.last("javaInitWordParaphraseLocation");
        // A word the bundled dictionary lacks gets an empty paraphrase and show_word_collect "0",
        // which hides the collect button.
        assertTrue(local.contains("\"word_paraphrase\":\"\"") && local.contains("\"show_word_collect\":\"0\""));

        page(entry).wordPronounce();
        host.settle();
        // With no sound file to fetch for the word, pronouncing ends in the download-failure toast
        // rather than playback.
        assertEquals("文件下载失败,请检查网络后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withAutomaticWebResultsOffTheOnlinePartsComeOnlyFromTheWebSearchButtonWhichNeedsANetwork() throws Exception {
        // The preference must be written before the entry opens, as the fragment reads it then;
        // with it off the page shows the web search button and receives no online data at load.
        PrefsHolder.appConfigPrefs.edit().putBoolean("autoMobileSearchKey", false).apply();
        AppHost host = new AppHost();
        WordDetailFragment entry = openEntry(host, "heart");
        assertTrue(ShadowScriptUrlWebView.last("javaInitWordParaphraseLocation").contains("\"show_net_word_search\":\"1\""));
        assertEquals("", ShadowScriptUrlWebView.last("javaInitNetWordData"));

        // Pressing the web search button is what fetches the online parts here, filling
        // javaInitNetWordData.
        page(entry).searchNetWord();
        host.settle();
        assertTrue(ShadowScriptUrlWebView.last("javaInitNetWordData").contains("英文MeSH词典"));

        ConnectivityManager network = (ConnectivityManager) host.front().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, searchNetWord refuses at once; the toast is checked without
        // settle, so the refusal happens within the call.
        shadowOf(network).setActiveNetworkInfo(null);
        page(entry).searchNetWord();
        assertEquals("请确认网络状态！", ShadowToast.getTextOfLatestToast());
    }
}
