/*
 * Opens the entry for "heart", then feeds the entry page's client the capture-text commands that a
 * tap sends. A tap on text with no known word shows no popup. A tap on "heart failure is" shows a
 * popup titled "heart" whose content contains 心脏. The popup's buttons then toggle the word book,
 * play the sound and open a new search for the word.
 */
package app.dict.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.db.DatabaseHolder;
import app.db.UserDataStore;
import app.model2.UserSettings;

import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.search.activity.SearchWordActivity;
import com.dravonex.med.dic.search.activity.fragment.WordDetailFragment;
import com.dravonex.med.dic.search.activity.fragment.WordDetailFragmentTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Job 9: the popup of a word tapped in an entry. */
@RunWith(RobolectricTestRunner.class)
public class WordPopupTest {

    /** The app's storage outlives a test here (AppHost keeps its paths): leave no search history behind. */
    @After
    public void clearHistory() {
        // Runs after each test so that later tests using the same storage start with no search
        // history.
        DatabaseHolder.getInstance(RuntimeEnvironment.getApplication()).clearSearchHistory();
    }

    @Test
    public void aTappedWordShowsItsEntryInThePopupWhichKeepsItInTheWordBookPlaysItAndSearchesIt() throws Exception {
        // Every source reports a 500 ms duration with no preparation delay, so the player prepares
        // and can start. The create listener collects each player that is made, for the check
        // further down.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AppHost host = new AppHost();
        WordDetailFragment entry = WordDetailFragmentTest.openEntry(host, "heart");
        WebViewClient page = shadowOf(entry.webView).getWebViewClient();
        page.shouldOverrideUrlLoading(entry.webView, "appcmd::capturetext::xyzzy%20here::1::100::200::DIV");
        // The unknown text leaves no popup window at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        page.shouldOverrideUrlLoading(entry.webView, "appcmd::capturetext::heart%20failure%20is::2::100::200::SPAN");
        host.settle();
        // The popup is read back as the latest one the application shadow saw.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View shown = popup.getContentView();
        assertTrue(popup.isShowing());
        assertEquals("heart", ((TextView) shown.findViewById(R.id.dic_word_title)).getText().toString());
        assertTrue(((TextView) shown.findViewById(R.id.dic_word_content)).getText().toString().contains("心脏"));

        UserSettings word = new UserSettings();
        word.dicName = "heart";
        UserDataStore store = new UserDataStore(host.front());
        shown.findViewById(R.id.favorites).performClick();
        assertEquals("已添加到单词本", ShadowToast.getTextOfLatestToast());
        // The same favorites button toggles: the first click adds the word with a toast, and the
        // second takes it out again.
        assertTrue(store.hasWordForUser(word, false));
        shown.findViewById(R.id.favorites).performClick();
        assertFalse(store.hasWordForUser(word, false));

        shown.findViewById(R.id.sound).performClick();
        host.settle();
        // Any created player that reaches STARTED counts; settle lets the asynchronous prepare and
        // start run.
        assertTrue(players.stream().anyMatch(player -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED));

        SearchWordActivity before = (SearchWordActivity) host.front();
        // The search button reacts to a released touch, so the test dispatches an ACTION_UP event
        // rather than a click.
        shown.findViewById(R.id.pop_search).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        host.settle();
        SearchWordActivity search = (SearchWordActivity) host.front();
        assertNotSame(before, search);
        assertEquals("heart", search.searchEditText.getText().toString());
        // A new SearchWordActivity has to come to the front, holding the word in its box with the
        // detail fragment shown.
        assertTrue(search.wordDetailFragment.isVisible());
    }
}
