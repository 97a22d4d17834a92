/*
 * Saves four words straight to the user's database with set collect times. It then checks how
 * WordListAdapter renders them in time order and in letter order. rows builds every row view and
 * prefixes a visible header, so each expected list shows where the sections start.
 * getPositionForSection is checked against the same letter sections.
 */
package app.wordbook.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.db.DatabaseHolder;
import app.db.UserDataStore;
import app.history.WordDetailLogic;
import app.model2.UserSettings;
import app.util.PrefsHolder;

import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 12's rules: the word book's two orders and the sections its headers and A–Z bar follow. */
@RunWith(RobolectricTestRunner.class)
public class WordListAdapterTest {

    /**
     * A base time in Unix seconds; each word's time is an offset from it.
     */
    private static final int DAY = 1700000000;

    /** What each row shows: its word, with its header when the header shows. */
    private static List<String> rows(WordListAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no recycled view, so its header visibility comes only
            // from its position.
            View row = adapter.getView(i, null, new FrameLayout(adapter.context));
            TextView header = row.findViewById(R.id.tv_capital_letter);
            String title = ((TextView) row.findViewById(R.id.tv_word_title)).getText().toString();
            rows.add(header.getVisibility() == View.VISIBLE ? header.getText().toString().trim() + ":" + title : title);
        }
        return rows;
    }

    @Test
    public void wordsListNewestFirstByDayOrByTheirFirstLetterWithChineseWordsUnderTheirPinyin() {
        // Creating a host clears the app's static state before the database is used.
        new AppHost();
        Context context = RuntimeEnvironment.getApplication();
        // Words as a sync brings them in for the user logged in, each with the time it was collected.
        PrefsHolder.userConfigPrefs.edit().putString("user_id", "10001").commit();
        // The guest id is set to the same id as user_id before the words are saved.
        UserDataStore.guestId = "10001";
        // lung is one day after the base, Heart is at the base, and 心脏 and hormone are both 10 s
        // after it.
        Object[][] words = {{"lung", DAY + 86400}, {"Heart", DAY}, {"心脏", DAY + 10}, {"hormone", DAY + 10}};
        for (Object[] entry : words) {
            UserSettings word = new UserSettings();
            word.dicName = (String) entry[0];
            word.favoriteId = 3153920;
            word.pageIndex = (Integer) entry[1];
            DatabaseHolder.getInstance(context).saveWordForUser(word, true);
        }
        WordDetailLogic logic = new WordDetailLogic(context);

        // Section mode is turned off for the time order; the headers then mark days.
        WordListAdapter byTime = new WordListAdapter(context, logic.loadWords(false), false);
        byTime.setSectionMode(false);
        String day2 = app.util.DateUtils.formatUnix(DAY + 86400, "yyyy-MM-dd");
        String day1 = app.util.DateUtils.formatUnix(DAY, "yyyy-MM-dd");
        // Worked: lung, the newest, heads day2; hormone and 心脏 share a time just after Heart's, so
        // all three sit under one day1 header, with Heart last.
        assertEquals(List.of(day2 + ":lung", day1 + ":hormone", "心脏", "Heart"), rows(byTime));

        WordListAdapter byLetter = new WordListAdapter(context, logic.loadWords(true), false);
        // Letters ignore case, so Heart and hormone share H; 心脏 files under X from its pinyin.
        assertEquals(List.of("H:Heart", "hormone", "L:lung", "X:心脏"), rows(byLetter));
        // A section's position is the row of its first word: h is row 0, l row 2, x row 3, and a
        // letter with no words gives -1.
        assertEquals(0, byLetter.getPositionForSection('h'));
        assertEquals(2, byLetter.getPositionForSection('l'));
        assertEquals(3, byLetter.getPositionForSection('x'));
        assertEquals(-1, byLetter.getPositionForSection('a'));
    }
}
