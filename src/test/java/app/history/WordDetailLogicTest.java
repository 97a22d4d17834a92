/*
 * Sets up a logged-in user through prefs against a reset backend, saves three words and syncs so
 * nothing is pending. It then changes the book on both sides and syncs again. It checks that the
 * server's live words and the local list agree and hold both sides' changes.
 */
package app.history;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.dorvebex.api.DictApi;
import app.model2.UserSettings;
import app.util.PrefsHolder;

import backend.BackendServer;

import com.dravonex.med.dic.AppHost;

import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 14's rule: what a sync keeps when this phone and another one of the account both changed the word book. */
@RunWith(RobolectricTestRunner.class)
public class WordDetailLogicTest {

    /**
     * All test words share one favoriteId and an explanation of "n. " followed by the name.
     */
    private static UserSettings word(String name) {
        UserSettings word = new UserSettings();
        word.dicName = name;
        word.dicUrl = "n. " + name;
        word.favoriteId = 3153920;
        return word;
    }

    private static Set<String> names(Iterable<UserSettings> words) {
        Set<String> names = new TreeSet<>();
        words.forEach(word -> names.add(word.dicName));
        return names;
    }

    @Test
    public void aSyncKeepsTheChangesOfBothSidesAndLeavesThemAgreeing() throws Exception {
        BackendServer.start().reset();
        new AppHost();
        // A stored user id and token make WordDetailLogic sync as that user.
        PrefsHolder.userConfigPrefs.edit().putString("user_id", "10001").putString("user_token", "t").commit();
        Context context = RuntimeEnvironment.getApplication();
        WordDetailLogic logic = new WordDetailLogic(context);
        UserSettings heart = word("heart");
        for (UserSettings word : new UserSettings[] {heart, word("lung"), word("liver")}) {
            logic.updateWord(word);
        }
        // Uploads and applies the server's reply; after this round no word is left unsynced.
        logic.syncWords(logic.uploadWords().getJSONObject("data"));
        assertEquals(0, logic.countUnsyncedWords());

        // This phone removes heart and adds kidney; the other phone, whose clock runs a minute
        // ahead, removes lung and keeps heart, and syncs first.
        heart.viewMode = 1;
        logic.updateWord(heart);
        logic.updateWord(word("kidney"));
        // Setting viewMode 1 on heart and adding kidney leave two unsynced rows.
        assertEquals(2, logic.countUnsyncedWords());
        // Seconds, one minute ahead of this phone, used as the other phone's clientTime.
        long later = System.currentTimeMillis() / 1000 + 60;
        String other = "[{\"word\":\"lung\",\"dicId\":\"0x00003020\",\"delFlag\":1,\"clientTime\":" + later + "},"
                + "{\"word\":\"heart\",\"explain\":\"n. heart\",\"dicId\":\"0x00003020\",\"delFlag\":0,\"clientTime\":" + later + "}]";
        // The other phone's changes reach the server first through a direct syncWordBook call.
        new DictApi(context).syncWordBook(other, 0);
        logic.syncWords(logic.uploadWords().getJSONObject("data"));

        Set<String> onServer = new TreeSet<>();
        // Sending an empty list reads back the whole book, and only rows with delFlag 0 count as
        // kept.
        JSONArray book = new JSONObject(new DictApi(context).syncWordBook("[]", 0)).getJSONObject("data").getJSONArray("wordBookList");
        for (int i = 0; i < book.length(); i++) {
            if (book.getJSONObject(i).getInt("delFlag") == 0) {
                onServer.add(book.getJSONObject(i).getString("word"));
            }
        }
        assertEquals(onServer, names(logic.loadWords(true)));
        // Heart ends up removed even though the other phone's later entry kept it, while lung's
        // removal and kidney's addition both survive.
        assertEquals(Set.of("kidney", "liver"), onServer);
        assertEquals(0, logic.countUnsyncedWords());
    }
}
