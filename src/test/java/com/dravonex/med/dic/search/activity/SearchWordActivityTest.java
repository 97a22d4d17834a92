/*
 * Drives the search screen through AppHost against a freshly reset BackendServer: openSearch logs
 * in and opens the screen from the home card, shown reads the words the list is showing, and
 * searchWith submits a word through the keyboard's search action. The first test checks prefix
 * suggestions, that a tapped suggestion opens its entry, and that the word heads the history on
 * reopening until the clear-history button and its confirmation empty both the list and the stored
 * history. The second caps the result count in preferences, switches the search mode from the
 * header's popup, and checks history order after repeated and empty searches.
 */
package com.dravonex.med.dic.search.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.db.DatabaseHolder;
import app.history.WordDetailLogic;
import app.model2.UserSettings;
import app.util.PrefsHolder;

import backend.BackendServer;

import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.search.activity.fragment.WordDetailFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Job 6: searching from the search card, with instant suggestions, search modes and the history. */
@RunWith(RobolectricTestRunner.class)
public class SearchWordActivityTest {

    /** The app's storage outlives a test here (AppHost keeps its paths): leave no search history behind. */
    @After
    public void clearHistory() {
        // JUnit runs this after every test, failed ones included, so each test's history
        // assertions start from an empty history.
        DatabaseHolder.getInstance(RuntimeEnvironment.getApplication()).clearSearchHistory();
    }

    /** Logs in as the seed user and opens the search screen from the home's search card. */
    private static AppHost openSearch() throws Exception {
        // The backend is reset before the login, so the login and suggestions below meet the same
        // server state whatever earlier tests did.
        BackendServer.start().reset();
        AppHost host = new AppHost().startLoggedIn("13800138000", "123456");
        host.tap(R.id.cardSearch);
        // The wait lets the search screen finish opening before its views are looked up.
        host.waitFor(300);
        return host;
    }

    /** The words the suggestion or history list shows. */
    private static List<String> shown(AppHost host) {
        ListView list = host.front().findViewById(R.id.se_lv_word_list);
        List<String> words = new ArrayList<>();
        // The isShown check makes a hidden list yield an empty result whatever its adapter still
        // holds; the assertion after clearing history relies on this.
        for (int i = 0; list.isShown() && i < list.getCount(); i++) {
            // Every item is cast to UserSettings and its dicName is the word shown; an item of
            // another type would throw ClassCastException.
            words.add(((UserSettings) list.getItemAtPosition(i)).dicName);
        }
        return words;
    }

    /** Types the word, presses the keyboard's search key and lets the entry page load. */
    private static void searchWith(AppHost host, String word) {
        host.type(R.id.se_et_search_word, word);
        ((TextView) host.front().findViewById(R.id.se_et_search_word)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle();
        // The fragment or its webView can be absent, as after the empty search where the history
        // fragment is shown instead; then no page load is signalled.
        WordDetailFragment entry = ((SearchWordActivity) host.front()).wordDetailFragment;
        if (entry != null && entry.webView != null) {
            host.pageLoaded(entry.webView);
        }
    }

    @Test
    public void typingSuggestsWordsAndTheChosenOneIsShownAndKeptInTheHistoryUntilCleared() throws Exception {
        AppHost host = openSearch();
        host.type(R.id.se_et_search_word, "AIDS");
        host.waitFor(300);
        // Typing "AIDS" brings back both casings with the typed form first, so the suggestions do
        // not depend on case.
        assertEquals(Arrays.asList("AIDS", "aids"), shown(host));
        host.type(R.id.se_et_search_word, "hea");
        host.waitFor(300);
        assertEquals(Arrays.asList("heart", "heart failure", "heartbeat"), shown(host));

        // Tapping a suggestion opens its entry fragment on the same screen; its page is then
        // marked loaded so the entry completes.
        host.tapItem("heart");
        SearchWordActivity screen = (SearchWordActivity) host.front();
        assertTrue(screen.wordDetailFragment.isVisible());
        host.pageLoaded(screen.wordDetailFragment.webView);

        // Leaving and reopening from the home card shows the word was stored, not only held by the
        // open screen.
        host.tap("取消");
        host.tap(R.id.cardSearch);
        host.waitFor(300);
        assertEquals("heart", shown(host).get(0));
        host.tap(R.id.btn_clear_history);
        host.tap("是");
        // An empty list here relies on shown treating a hidden list as empty.
        assertEquals(new ArrayList<String>(), shown(host));
        // The stored history is checked too, so clearing must reach the database and not just the
        // list view.
        assertTrue(new WordDetailLogic(screen).listSearchHistory().isEmpty());
    }

    @Test
    public void searchModesResultCountHistoryOrderAndAnEmptySearch() throws Exception {
        // Set before the screen opens so it reads a cap of 2: "hea" then yields only the first two
        // of the three words seen in the other test.
        PrefsHolder.appConfigPrefs.edit().putString("maxResultCountKey", "2").apply();
        AppHost host = openSearch();
        host.type(R.id.se_et_search_word, "hea");
        host.waitFor(300);
        assertEquals(Arrays.asList("heart", "heart failure"), shown(host));

        host.tap(R.id.se_tv_header_pattern);
        PopupWindow modes = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = modes.getContentView().findViewById(R.id.se_select_lv_list);
        // Clicking position 2 of the mode popup stores 2 under searchPatterns (read with default
        // 1); in that mode "itis" finds words that carry it after their start, which the default
        // prefix match would not.
        list.performItemClick(null, 2, 2);
        host.type(R.id.se_et_search_word, "itis");
        host.waitFor(300);
        assertEquals(2, PrefsHolder.appConfigPrefs.getInt("searchPatterns", 1));
        assertEquals(Arrays.asList("dermatitis", "gastritis"), shown(host));

        // Order of searches: heart, fever, heart, then an empty one; the history is expected
        // newest first with heart listed only once.
        searchWith(host, "heart");
        searchWith(host, "fever");
        searchWith(host, "heart");
        searchWith(host, "");
        // An empty search leaves the history fragment as the current fragment rather than opening
        // an entry.
        assertTrue(((SearchWordActivity) host.front()).currentFragment instanceof app.search.home.SearchHistoryFragment);
        List<String> history = new ArrayList<>();
        for (UserSettings word : new WordDetailLogic(host.front()).listSearchHistory()) {
            history.add(word.dicName);
        }
        assertEquals(Arrays.asList("heart", "fever"), history.subList(0, 2));
        // lastIndexOf 0 proves the second heart search moved the word to the front instead of
        // adding a duplicate.
        assertEquals(0, history.lastIndexOf("heart"));
    }
}
