/*
 * Covers the word book end to end against a BackendServer reset by each test. loggedInWith logs in
 * and collects the given words through WordCollectTest. drag feeds a touch sequence to a view,
 * card finds a flash card by its title, and logOut walks the settings screen to the log-out
 * action. The tests cover four cases: time and letter order with the A–Z bar and flash cards,
 * deleting words, syncing between two devices, and a guest's words that go to an account at login
 * and stay when an offline sync fails.
 */
package app.wordbook.index;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.dorvebex.api.DictApi;
import app.history.WordDetailLogic;
import app.storage.StoragePaths;
import app.util.PrefsHolder;

import backend.BackendServer;

import com.dravonex.common.widget.SlideBar;
import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.MainTabsActivity;
import com.dravonex.med.dic.activity.WordCardActivity;
import com.dravonex.med.dic.login.UserLoginActivity;
import com.dravonex.med.dic.search.activity.SearchWordActivity;
import com.dravonex.med.dic.search.activity.WordCollectTest;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12–14: browsing and studying the word book, deleting words, syncing them with the account. */
@RunWith(RobolectricTestRunner.class)
public class WordBookFragmentTest {

    /**
     * Words are collected in the order given, each through the entry screen's collect flow.
     */
    private static AppHost loggedInWith(String... words) throws Exception {
        BackendServer.start().reset();
        AppHost host = new AppHost().startLoggedIn("13800138000", "123456");
        for (String word : words) {
            WordCollectTest.collect(host, word);
        }
        return host;
    }

    /**
     * The first y is ACTION_DOWN and the last ACTION_UP, with moves between, 10 ms apart at x =
     * 10. With 400, 300, 200, 100, 50 that is an upward swipe of 350 pixels; with two values it is
     * a down and an up at one point.
     */
    private static void drag(View view, float... ys) {
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, 10, ys[i], 0));
        }
    }

    /**
     * Only the laid-out children are searched, so the card must be on screen.
     */
    private static View card(ListView cards, String word) {
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView title = cards.getChildAt(i).findViewById(R.id.wordTitle);
            if (title != null && word.equals(title.getText().toString())) {
                return cards.getChildAt(i);
            }
        }
        throw new AssertionError("no card shows " + word);
    }

    /**
     * Stops at the log-out tap; a confirmation dialog, if shown, is left for the test.
     */
    private static void logOut(AppHost host) {
        host.tap(R.id.dic_my_rb);
        host.tap("设置");
        host.tap("退出登录");
    }

    @Test
    public void theWordBookListsWordsByTimeOrLetterAndStudiesThemAsFlashCards() throws Exception {
        AppHost host = loggedInWith("lung", "heart");
        // The main tabs as LoadingActivity opens them for the launcher's word book shortcut.
        host.start(new Intent(host.front(), MainTabsActivity.class).putExtra("tab", 3));
        // The "tab" extra of 3 opens the main tabs on the word book.
        assertTrue(host.texts().containsAll(List.of("按时间排序", "heart", "lung")));

        host.tap(R.id.top_sort_btn);
        // The sort button's popup offers the orders; this item switches to letter order, shown as
        // "按字母排序".
        host.popup().findViewById(R.id.dialog_top_hzyz_ll).performClick();
        host.settle();
        assertTrue(host.texts().containsAll(List.of("按字母排序", "H", "heart", "L", "lung")));
        SlideBar bar = host.front().findViewById(R.id.word_sb);
        // The bar's static letters hold only the sections that have words, here H and L.
        assertArrayEquals(new String[] {"H", "L"}, SlideBar.LETTERS);
        // The bar is drawn once before the drag, so the drag uses the cell height the bar has
        // after a draw.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        // A down and an up at a point half a cell below the bar's middle, which is expected to
        // select L and show it in the letter overlay.
        drag(bar, bar.getHeight() / 2f + bar.cellHeight / 2f, bar.getHeight() / 2f + bar.cellHeight / 2f);
        assertEquals("L", ((TextView) host.front().findViewById(R.id.tv_show_letter)).getText().toString());

        // In letter order heart is first, so its card opens as 1 of 2.
        host.tapItem("heart");
        assertTrue(host.front() instanceof WordCardActivity);
        assertTrue(host.texts().containsAll(List.of("1/2", "heart", "点击查看释义")));
        ListView cards = host.front().findViewById(R.id.listview);
        // The upward swipe moves to the next card; the wait lets the list finish scrolling.
        drag(cards, 400, 300, 200, 100, 50);
        host.waitFor(2000);
        assertTrue(host.texts().containsAll(List.of("2/2", "lung")));
        View lung = card(cards, "lung");
        // Tapping a card reveals its detail view with the definition.
        lung.performClick();
        host.waitFor(1000);
        assertEquals(View.VISIBLE, lung.findViewById(R.id.textDetail).getVisibility());
        assertEquals("n. 肺\nlung function 肺功能", ((TextView) lung.findViewById(R.id.wordExp)).getText().toString());
        TextView phonetic = lung.findViewById(R.id.wordPronunce);
        ((Spanned) phonetic.getText()).getSpans(0, phonetic.length(), ClickableSpan.class)[0].onClick(phonetic);
        host.settle();
        assertTrue(new File(StoragePaths.getTempFileDir() + "lung.mp3").length() > 0);
        // The detail link opens the search screen on the same word.
        host.tap("查看详细释义");
        assertTrue(host.front() instanceof SearchWordActivity);
        assertTrue(host.texts().contains("lung"));
        host.back();
        // A new intent for position 0 in letter order, sent to the existing card screen, is
        // expected to show it from the first card again.
        host.screens.stream().filter(s -> s.get() instanceof WordCardActivity).findFirst().get()
                .newIntent(WordCardActivity.Companion.createIntent(host.front(), 0, host.front().getString(R.string.word_sort_ab)));
        host.waitFor(1000);
        assertTrue(host.texts().containsAll(List.of("1/2", "heart")));
    }

    @Test
    public void aLongPressOrTheDeleteScreenTakesTheChosenWordsOut() throws Exception {
        // Three words, so that one can go by long press and one by the delete screen.
        AppHost host = loggedInWith("heart", "lung", "liver");
        host.tap(R.id.dic_word_rb);
        host.waitFor(2000);
        // Opening the word book syncs it, as the toast shows.
        assertEquals("单词本同步成功", ShadowToast.getTextOfLatestToast());
        host.longPress("liver");
        host.tap("确定");
        assertFalse(host.texts().contains("liver"));

        // On the delete screen the delete button stays disabled until a row is chosen.
        host.tap(R.id.app_header_right);
        TextView delete = host.front().findViewById(R.id.textDelete);
        assertFalse(delete.isEnabled());
        host.tapItem("lung");
        assertTrue(delete.isEnabled());
        host.tap("删除");
        host.tap("确认");
        host.tap("取消");
        assertTrue(host.texts().contains("heart"));
        assertFalse(host.texts().contains("lung"));
        // Both were synced, so they stay marked as removed until the next sync tells the account.
        assertEquals(2, new WordDetailLogic(host.front()).countUnsyncedWords());
    }

    @Test
    public void syncingSendsTheWordBookToTheAccountWhereASecondPhoneGetsIt() throws Exception {
        AppHost host = loggedInWith();
        host.tap(R.id.dic_word_rb);
        host.waitFor(2000);
        assertEquals("单词本同步成功", ShadowToast.getTextOfLatestToast());
        // Collected after the sync, heart is unsynced, so logging out asks for confirmation, and
        // cancelling keeps the user logged in.
        WordCollectTest.collect(host, "heart");
        logOut(host);
        assertTrue(host.texts().contains("您还有未同步的单词，确认退出当前账号？"));
        host.tap("取消");
        host.back();
        host.tap(R.id.dic_word_rb);
        // The sync button pushes heart to the account.
        host.tap(R.id.iv_sync);
        host.waitFor(2000);
        assertEquals("单词本同步成功", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        host.start(new Intent(host.front(), MainTabsActivity.class).putExtra("tab", 3));
        // An equal toast count means reopening the word book ran no second sync that day.
        assertEquals("the day's sync is done", toasts, ShadowToast.shownToastCount());
        logOut(host);
        // Logging out empties the stored token.
        assertEquals("", PrefsHolder.userConfigPrefs.getString("user_token", ""));

        host.clearAppData();
        // Clearing the data and giving a new ANDROID_ID makes the next login a different device,
        // which must still get heart from the account.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "second-phone");
        AppHost second = new AppHost().startLoggedIn("13800138000", "123456");
        second.tap(R.id.dic_word_rb);
        second.waitFor(2000);
        assertTrue(second.texts().contains("heart"));
    }

    @Test
    public void aGuestsWordsGoToTheAccountLoggedInFromTheWordBookAndOfflineItsSyncFailsKeepingThem() throws Exception {
        BackendServer.start().reset();
        // A guest start: permissions, the launcher, the agreement, then back out of the login
        // screen.
        AppHost host = new AppHost().grantPermissions();
        host.start(host.launcherIntent());
        host.tap("同意");
        host.waitFor(3000);
        host.back();
        // Clicks the star that popUpStar gives for lung on heart's entry, collecting lung as a
        // guest.
        WordCollectTest.popUpStar(host, WordCollectTest.openEntry(host, "heart"), "lung").performClick();
        host.back();
        host.tap(R.id.dic_word_rb);
        // As a guest, the word book tab leads to the login screen.
        assertTrue(host.front() instanceof UserLoginActivity);
        host.type(R.id.et_userid, "13800138000");
        host.type(R.id.et_passwd, "123456");
        host.tap(R.id.re_checkbox);
        host.tap(R.id.btn_login);
        host.waitFor(2000);
        assertTrue(host.texts().containsAll(List.of("按时间排序", "lung")));
        // Asking the account directly with an empty list shows that the guest's lung now belongs
        // to it.
        assertTrue(new DictApi(host.front()).syncWordBook("[]", 0).contains("\"word\":\"lung\""));

        WordCollectTest.collect(host, "heart");
        host.tap(R.id.dic_word_rb);
        // With no active network, the sync fails with a toast, heart stays listed and it counts as
        // one unsynced word.
        shadowOf((ConnectivityManager) host.front().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.tap(R.id.iv_sync);
        assertEquals("单词本同步错误,请检查网络", ShadowToast.getTextOfLatestToast());
        assertTrue(host.texts().contains("heart"));
        assertEquals(1, new WordDetailLogic(host.front()).countUnsyncedWords());
    }
}
