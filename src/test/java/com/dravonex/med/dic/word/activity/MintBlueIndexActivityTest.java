/*
 * Logs in, saves a word with its Chinese gloss straight into the database, then starts
 * MintBlueIndexActivity by an explicit intent and expects the word among the screen's texts.
 */
package com.dravonex.med.dic.word.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.db.DatabaseHolder;
import app.model2.UserSettings;

import backend.BackendServer;

import com.dravonex.med.dic.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older word book, started by its intent. */
@RunWith(RobolectricTestRunner.class)
public class MintBlueIndexActivityTest {

    @Test
    public void theOldWordBookListsTheUsersWords() throws Exception {
        BackendServer.start().reset();
        AppHost host = new AppHost().startLoggedIn("13800138000", "123456");
        // a word the user collected from an entry
        UserSettings word = new UserSettings();
        word.dicName = "myocardium";
        word.dicUrl = "心肌";
        // Saved before the screen starts, so the list it builds on opening already holds the word.
        DatabaseHolder.getInstance(RuntimeEnvironment.getApplication()).saveWord(word);
        host.start(new Intent(RuntimeEnvironment.getApplication(), MintBlueIndexActivity.class));
        assertTrue(host.texts().contains("myocardium"));
    }
}
