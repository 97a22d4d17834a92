/*
 * Runs the launcher start with permissions granted and checks the first-run agreement and the
 * install of the bundled dictionary data. Agreeing stores a flag in the app preferences and leads
 * on to the main tabs, while refusing and confirming the exit leaves no screen. The install test
 * checks version keys, files in the storage folders, and searches in both directions. It then
 * deletes one file to show that a second start does not copy it again.
 */
package com.dravonex.med.dic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.storage.StoragePaths;
import app.util.DicSearch;
import app.util.PrefsHolder;

import com.dravonex.med.dic.AppHost;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 and 2: the first start's agreement and the installation of the bundled dictionaries. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /**
     * Builds a new host on each call, so a second call acts as a fresh launch while preferences
     * and files remain.
     */
    private static AppHost startApp() throws Exception {
        AppHost host = new AppHost().grantPermissions();
        host.start(host.launcherIntent());
        return host;
    }

    /**
     * Looks through every screen the host opened, not only the front one, since later screens may
     * cover or replace it.
     */
    private static boolean opened(AppHost host, Class<?> screen) {
        return host.screens.stream().anyMatch(controller -> controller.get().getClass() == screen);
    }

    @Test
    public void agreeingStoresTheAgreementAndGoesOnToTheMainTabsWhichASecondStartReachesDirectly() throws Exception {
        AppHost host = startApp();
        assertTrue(host.front() instanceof PolicyDialogActivity);
        assertTrue(host.texts().contains("同意"));

        host.tap("同意");
        host.waitFor(3000);
        assertTrue(PrefsHolder.appConfigPrefs.getBoolean(StoragePaths.policyAgreedKey, false));
        assertTrue(opened(host, MainTabsActivity.class));

        AppHost again = startApp();
        again.waitFor(3000);
        assertFalse(opened(again, PolicyDialogActivity.class));
        assertTrue(opened(again, MainTabsActivity.class));
    }

    @Test
    public void refusingTheAgreementClosesTheProgram() throws Exception {
        AppHost host = startApp();
        host.tap("不同意");
        host.tap("退出应用");
        // No screen in front means the program closed.
        assertNull(host.front());
        assertFalse(PrefsHolder.appConfigPrefs.getBoolean(StoragePaths.policyAgreedKey, false));
    }

    @Test
    public void theFirstStartInstallsTheDictionariesAndASecondStartLeavesThemAlone() throws Exception {
        AppHost host = startApp();
        host.tap("同意");
        host.waitFor(3000);
        for (String key : new String[] {"documents_version", "data_kingyeeec_version", "data_kingyeece_version", "data_pron_version"}) {
            // Each bundled package's version key must read 1 after the install; the key name
            // serves as the assertion message.
            assertEquals(key, 1, PrefsHolder.appConfigPrefs.getInt(key, 0));
        }
        File englishChinese = new File(StoragePaths.getDicDir(), "kingyeeec.dic");
        assertTrue(englishChinese.isFile());
        assertTrue(new File(StoragePaths.getDocumentsDir(), "tessdata").isDirectory());
        assertTrue(new File(StoragePaths.getPdfDir(), "文献阅读使用说明.pdf").isFile());
        DicSearch.initSdk();
        assertTrue(DicSearch.searchWords("heart", 0, 0, 10, 1059).get(0).dicUrl.contains("心脏"));
        // The installed data must answer an English query with a Chinese entry and the reverse.
        assertTrue(DicSearch.searchWords("心脏", 0, 0, 10, 1059).get(0).dicUrl.contains("heart"));

        // The version keys still read 1 after the delete, so the next start does not copy the file
        // again.
        assertTrue(englishChinese.delete());
        startApp().waitFor(3000);
        assertFalse(englishChinese.exists());
    }
}
