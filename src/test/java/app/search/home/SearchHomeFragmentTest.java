/*
 * Checks the home screen's daily word chips in one test. dailyWords reads the chip texts in layout
 * order. The test first compares those texts with the common_word array, then taps "换一换" and
 * checks that the sets repeat every three taps. It then taps a chip and checks that the search
 * screen opens on that word.
 */
package app.search.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.search.activity.SearchWordActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: the home's daily words. */
@RunWith(RobolectricTestRunner.class)
public class SearchHomeFragmentTest {

    /**
     * Each child of the flow layout is cast to TextView, so a child of any other type fails here.
     */
    private static List<String> dailyWords(AppHost host) {
        ViewGroup chips = host.front().findViewById(R.id.flowlayout);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            words.add(((TextView) chips.getChildAt(i)).getText().toString());
        }
        return words;
    }

    @Test
    public void theDailyWordsChangeThroughThreeSetsADayAndOneOpensItsEntry() throws Exception {
        // No @Before here, so the server is reset inline.
        BackendServer.start().reset();
        AppHost host = new AppHost().startLoggedIn("13800138000", "123456");
        List<String> first = dailyWords(host);
        assertEquals(8, first.size());
        assertTrue(Arrays.asList(host.front().getResources().getStringArray(R.array.common_word)).containsAll(first));

        host.tap("换一换");
        List<String> second = dailyWords(host);
        assertNotEquals(first, second);
        // Two more taps give three taps after the first set, and the first set comes back; one
        // more brings the second set again.
        host.tap("换一换");
        host.tap("换一换");
        assertEquals(first, dailyWords(host));
        host.tap("换一换");
        assertEquals(second, dailyWords(host));

        // Tapping a chip is expected to put its word in the search field and show the detail
        // fragment.
        host.tap(second.get(0));
        SearchWordActivity search = (SearchWordActivity) host.front();
        assertEquals(second.get(0), search.searchEditText.getText().toString());
        assertTrue(search.wordDetailFragment.isVisible());
    }
}
