/*
 * Checks that choices made on the account tab's settings screen reach the app preferences, show
 * again when the screen reopens, and are followed by the word search screen. The choices cover
 * result count, font sizes, case matching, instant suggestions and automatic online searches. Each
 * test logs in and opens settings first. choose picks a label from the popup list a row opens,
 * openSearch goes back to the dictionary tab and types into the search field, and checked reads a
 * toggle on the front screen.
 */
package com.dravonex.med.dic.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.model2.UserSettings;
import app.util.PrefsHolder;

import backend.BackendServer;

import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.WebViewActivity;
import com.dravonex.med.dic.search.activity.SearchWordActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 36: the account tab's settings, and the dictionary screens that follow them. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private AppHost host;

    @Before
    public void openSettings() throws Exception {
        BackendServer.start().reset();
        host = new AppHost().startLoggedIn("13800138000", "123456");
        host.tap("我的");
        host.tap("设置");
    }

    /** Taps a row of the settings screen and the choice with this label in the list it pops up. */
    private void choose(int row, String label) {
        // Tapping the row opens a popup window, so the list is found through the latest popup
        // rather than the front activity.
        host.tap(row);
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.os_select_lv_list);
        // The label's index in the adapter's labels array is the row to click; a label that is not
        // there gives -1.
        int position = Arrays.asList(((SettingActivity.SelectAdapter) list.getAdapter()).labels).indexOf(label);
        // Clicking by position makes the list call its item listener as a tap would, without
        // needing a row view.
        list.performItemClick(null, position, position);
        host.settle();
    }

    private void openSearch(String text) {
        // Leaves settings with Back, because the dictionary tab is reached from the main tabs.
        host.back();
        host.tap("查词");
        host.tap(R.id.cardSearch);
        // The pauses let the search screen open, and then let the suggestion list refresh after
        // typing.
        host.waitFor(300);
        host.type(R.id.se_et_search_word, text);
        host.waitFor(300);
    }

    private boolean checked(int id) {
        return ((ToggleButton) host.front().findViewById(id)).isChecked();
    }

    @Test
    public void theChoicesAreStoredShownAgainAndFollowedByTheSearchScreens() {
        host.tap(R.id.os_select_word);
        assertTrue(host.texts().contains("在其他浏览器或阅读器中长按选择生词，点击“复制”即可显示解释结果"));
        host.tap("我知道了");
        host.tap(R.id.rlPolicy);
        assertTrue(host.front() instanceof WebViewActivity && host.texts().contains("隐私政策"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.url_privacy_policy),
                shadowOf((WebView) host.front().findViewById(R.id.webView)).getLastLoadedUrl());
        host.back();

        choose(R.id.os_rl_index_font, "最大");
        choose(R.id.os_rl_explain_font, "最小");
        choose(R.id.os_rl_index_result, "3");
        // One tap each turns these three toggles off, as the false checks after reopening show.
        host.tap(R.id.os_tb_cases_matter);
        host.tap(R.id.os_tb_auto_search);
        host.tap(R.id.os_tb_auto_search_mobile);
        assertEquals("5", PrefsHolder.appConfigPrefs.getString("indexFontKey", ""));
        assertEquals("1", PrefsHolder.appConfigPrefs.getString("explainFontKey", ""));
        assertEquals("3", PrefsHolder.appConfigPrefs.getString("maxResultCountKey", ""));
        host.back();
        host.tap("设置");
        // The reopened screen must show the chosen labels again from the stored values.
        assertTrue(host.texts().containsAll(Arrays.asList("最大", "最小", "3")));
        assertFalse(checked(R.id.os_tb_cases_matter) || checked(R.id.os_tb_auto_search) || checked(R.id.os_tb_auto_search_mobile));
        assertTrue(checked(R.id.os_tb_index_instant));

        openSearch("he");
        ListView suggestions = host.front().findViewById(R.id.se_lv_word_list);
        // With the result count set to 3, the prefix he gives exactly three suggestions.
        assertEquals(3, suggestions.getCount());
        // The largest index font gives the first suggestion's title a size of 20, as getTextSize
        // reports it.
        assertEquals(20f, ((TextView) suggestions.getChildAt(0).findViewById(R.id.se_tv_title)).getTextSize(), 0f);
        host.type(R.id.se_et_search_word, "AIDS");
        host.waitFor(300);
        assertEquals(1, suggestions.getCount());
        assertEquals("AIDS", ((UserSettings) suggestions.getItemAtPosition(0)).dicName);
        SearchWordActivity search = (SearchWordActivity) host.front();
        // The flags the screen derived from the settings must equal this exact value.
        assertEquals(1058, search.searchFlags);
        ((TextView) search.findViewById(R.id.se_et_search_word)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        host.waitFor(300);
        WebView entry = search.findViewById(R.id.wv_content);
        // The smallest explanation font must reach the entry's web view as its smallest text size.
        assertEquals(WebSettings.TextSize.SMALLEST, entry.getSettings().getTextSize());
        // Both automatic online searches were turned off, so the detail fragment must have neither
        // set.
        assertFalse(search.wordDetailFragment.autoNetSearch || search.wordDetailFragment.autoMobileSearch);
    }

    @Test
    public void withInstantSearchOffTypingSuggestsNothingUntilTheSearchKey() {
        host.tap(R.id.os_tb_index_instant);
        assertFalse(PrefsHolder.appConfigPrefs.getBoolean("instantSearchKey", true));
        openSearch("he");
        // With instant search off, typing fills no suggestions; only the search key then opens the
        // word detail.
        assertEquals(0, ((ListView) host.front().findViewById(R.id.se_lv_word_list)).getCount());
        SearchWordActivity search = (SearchWordActivity) host.front();
        ((TextView) search.findViewById(R.id.se_et_search_word)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        host.waitFor(300);
        assertTrue(search.wordDetailFragment.isVisible());
    }
}
