/*
 * Both tests work on the shared store from DatabaseHolder. The first saves, lists, checks and
 * deletes one word. The second saves the word as a guest and again after a user id is stored, and
 * expects no duplicate.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.model2.UserSettings;
import app.util.PrefsHolder;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A guest's word book: saving, finding and deleting an entry. */
@RunWith(RobolectricTestRunner.class)
public class UserDataStoreTest {

    private static UserSettings heart() {
        UserSettings word = new UserSettings();
        word.dicName = "心脏";
        word.dicUrl = "heart";
        word.favoriteId = 3154176;
        return word;
    }

    @Test
    public void aSavedWordIsListedWithItsPinyinIndexAndGoneOnceDeleted() {
        UserDataStore store = DatabaseHolder.getInstance(RuntimeEnvironment.getApplication());
        UserSettings word = heart();
        store.saveWord(word);

        List<UserSettings> words = store.listWords(true);
        assertEquals(1, words.size());
        assertEquals("心脏", words.get(0).dicName);
        // dicPath of the listed word holds the pinyin initials of its name, "xz" here.
        assertEquals("xz", words.get(0).dicPath);
        assertTrue(store.isWordExists(word));

        store.deleteWord(word, "");
        assertFalse(store.isWordExists(word));
        assertTrue(store.listWords(true).isEmpty());
    }

    @Test
    public void aWordTheGuestKeepsCanBeSavedByAUserWhoLogsIn() {
        UserDataStore store = DatabaseHolder.getInstance(RuntimeEnvironment.getApplication());
        UserSettings word = heart();
        store.saveWord(word);
        store.getWritableDb().execSQL("update t_word_mint_blue set data_off = data_off - 60"); // saved a minute ago
        // Storing a user id in the prefs is what turns the next save into one by a logged-in user;
        // the rows were backdated 60 seconds just before.
        PrefsHolder.userConfigPrefs.edit().putString("user_id", "10001").commit();

        // Saving again has to reuse the guest's row, so the list still has exactly one entry.
        store.saveWord(word);
        assertEquals(1, store.listWords(true).size());
    }
}
