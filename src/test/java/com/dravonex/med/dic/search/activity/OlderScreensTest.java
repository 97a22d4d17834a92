/*
 * Starts two older screens directly by intent, against a reset backend with permissions granted
 * and no login. The search home must show the news and daily words from which a word is looked up,
 * and its change button cycles through word sets kept in uploadDayWordPrefs. The hot word screen
 * must hand a tapped word to SearchWordActivity as the dicName of the "word" extra.
 */
package com.dravonex.med.dic.search.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import app.model2.UserSettings;
import app.util.PrefsHolder;

import backend.BackendServer;

import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.search.util.FlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older search home and the hot words, each started by its intent. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    /**
     * JUnit creates a new test instance for each test method, so every test gets its own host.
     */
    private final AppHost host = new AppHost();

    @Before
    public void backend() throws Exception {
        BackendServer.start().reset();
        host.grantPermissions();
    }

    @Test
    public void theOldHomeListsTheNewsAndLooksUpADailyWord() {
        host.start(new Intent(RuntimeEnvironment.getApplication(), SearchHomeActivity.class));
        host.waitUntil(() -> host.texts().contains("高血压患者的家庭血压监测要点"), 5000);
        // The result of waitUntil is not checked, so the news title is asserted again afterwards.
        assertTrue(host.texts().contains("高血压患者的家庭血压监测要点"));
        // The first daily word shown in the FlowLayout is the one tapped.
        String word = ((TextView) ((FlowLayout) host.front().findViewById(R.id.flowlayout)).getChildAt(0)).getText().toString();
        host.tap(word);
        assertTrue(host.front() instanceof SearchWordActivity);
        assertEquals(word, ((UserSettings) host.front().getIntent().getSerializableExtra("word")).dicName);
    }

    @Test
    public void changingTheWordsDrawsTwoMoreSetsThenGoesRoundThem() {
        host.start(new Intent(RuntimeEnvironment.getApplication(), SearchHomeActivity.class));
        // The key "frist_eight_word" is used as it stands; its value is a ";"-separated list of
        // words.
        String first = PrefsHolder.uploadDayWordPrefs.getString("frist_eight_word", "");
        host.tap("换一换");
        host.tap("换一换");
        // After two changes, three sets have been drawn, the finish flag is set and the third set
        // is stored.
        assertEquals(3, PrefsHolder.uploadDayWordPrefs.getInt("upload_num", 0));
        assertTrue(PrefsHolder.uploadDayWordPrefs.getBoolean("finish", false));
        assertNotEquals("", PrefsHolder.uploadDayWordPrefs.getString("third_eight_word", ""));
        host.tap("换一换");
        // A further change goes back to the first set: the count returns to 1 and the first set's
        // first word is shown again.
        assertEquals(1, PrefsHolder.uploadDayWordPrefs.getInt("upload_num", 0));
        FlowLayout words = host.front().findViewById(R.id.flowlayout);
        assertEquals(first.split(";")[0], ((TextView) words.getChildAt(0)).getText().toString());
    }

    @Test
    public void aHotWordIsLookedUp() {
        host.start(new Intent(RuntimeEnvironment.getApplication(), HotWordActivity.class));
        assertTrue(host.texts().contains("热门单词"));
        // "abc" is one of the hot words the screen lists.
        host.tap("abc");
        assertTrue(host.front() instanceof SearchWordActivity);
        assertEquals("abc", ((UserSettings) host.front().getIntent().getSerializableExtra("word")).dicName);
    }
}
