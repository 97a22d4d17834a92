package com.dravonex.med.dic.search.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import app.db.DatabaseHolder;
import app.model2.UserSettings;

import backend.BackendServer;

import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.login.UserLoginActivity;
import com.dravonex.med.dic.search.activity.fragment.WordDetailFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 11: the entry's collect button, the word pop-up's and the camera's favourite buttons. */
@RunWith(RobolectricTestRunner.class)
public class WordCollectTest {

    /** Looks a word up from the search tab and returns its entry (the page's script doesn't run here). */
    public static WordDetailFragment openEntry(AppHost host, String word) {
        host.tap(R.id.dic_search_rb);
        host.tap(R.id.cardSearch);
        host.type(R.id.se_et_search_word, word);
        ((TextView) host.front().findViewById(R.id.se_et_search_word)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle();
        return ((SearchWordActivity) host.front()).wordDetailFragment;
    }

    /** Taps the entry's collect button, which the page hands on with the word's state (1 = collected). */
    public static void tapCollect(AppHost host, WordDetailFragment entry, String state) {
        ((WordDetailFragment.WordDetailJavascriptInterface) shadowOf(entry.webView).getJavascriptInterface("wordDetail"))
                .wordCollect(state);
        host.settle();
    }

    /** Collects a word from its entry and goes back to the main tabs. */
    public static void collect(AppHost host, String word) {
        tapCollect(host, openEntry(host, word), "0");
        host.back();
    }

    /** Taps a word in the entry's text, which opens its pop-up, and returns the pop-up's star. */
    public static View popUpStar(AppHost host, WordDetailFragment entry, String word) {
        shadowOf(entry.webView).getWebViewClient().shouldOverrideUrlLoading(entry.webView,
                "appcmd::capturetext::" + word + "::0::100::100::" + word);
        host.settle();
        return host.popup().findViewById(R.id.favorites);
    }

    private static boolean inWordBook(String word) {
        UserSettings settings = new UserSettings();
        settings.dicName = word;
        return DatabaseHolder.getInstance(RuntimeEnvironment.getApplication()).hasWordForUser(settings, false);
    }

    @Test
    public void theEntryThePopUpAndTheCameraAddWordsToTheWordBookAndTakeThemOut() throws Exception {
        BackendServer.start().reset();
        AppHost host = new AppHost().startLoggedIn("13800138000", "123456");
        WordDetailFragment entry = openEntry(host, "heart");
        tapCollect(host, entry, "0");
        assertEquals("已添加到单词本", ShadowToast.getTextOfLatestToast());
        assertTrue(inWordBook("heart"));
        tapCollect(host, entry, "1");
        assertEquals("已从单词本移除", ShadowToast.getTextOfLatestToast());
        assertFalse(inWordBook("heart"));

        // The star of lung's pop-up adds it, removes it and adds it again.
        View star = popUpStar(host, entry, "lung");
        for (String toast : new String[] {"已添加到单词本", "取消成功", "已添加到单词本"}) {
            star.performClick();
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
        assertTrue(star.isSelected());
        assertTrue(inWordBook("lung"));
        host.back();

        // The camera from the search tab's menu; its recognition thread reads "liver" in the frame.
        host.tap(R.id.icCamera);
        ListView menu = host.popup().findViewById(R.id.se_select_lv_list);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        host.settle();
        Activity camera = host.front();
        ReflectionHelpers.setField(camera, "recognizedText", "liver");
        camera.runOnUiThread(ReflectionHelpers.getField(camera, "updateResultTask"));
        host.settle();
        View favourite = camera.findViewById(R.id.dic_camera_favorites_btn);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            favourite.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
        assertEquals("已添加到单词本", ShadowToast.getTextOfLatestToast());
        host.back();

        host.tap(R.id.dic_word_rb);
        assertTrue(host.texts().containsAll(List.of("lung", "liver")));
        assertFalse(host.texts().contains("heart"));
    }

    @Test
    public void collectingWhileLoggedOutOpensTheLogin() throws Exception {
        BackendServer.start().reset();
        AppHost host = new AppHost().grantPermissions();
        host.start(host.launcherIntent());
        host.tap("同意");
        host.waitFor(3000);
        host.back();
        tapCollect(host, openEntry(host, "heart"), "0");
        assertTrue(host.front() instanceof UserLoginActivity);
        assertFalse(inWordBook("heart"));
    }
}
