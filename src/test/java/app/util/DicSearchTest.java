package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.model2.UserSettings;
import app.storage.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Local look-up: search modes, the case setting and the result count the search screen passes. */
@RunWith(RobolectricTestRunner.class)
public class DicSearchTest {

    private static void write(String path, String text) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static List<String> titles(List<UserSettings> words) {
        List<String> titles = new ArrayList<>();
        for (UserSettings word : words) {
            titles.add(word.dicName);
        }
        return titles;
    }

    @Before
    public void writeDictionary() throws Exception {
        write(StoragePaths.getDocumentsDir() + "/MedDicSDK.android.ini",
                "dic=3153920,test_ec.dic,测试英汉词典,0x100\npron=0x7F0000,test_pron.dic,音标词典\n");
        write(StoragePaths.getDicDir() + "test_ec.dic",
                "heart\t<b>心脏</b>\nHeart failure\t心力衰竭\nheartbeat\t心跳\nsweetheart\t爱人\nliver\t肝\n");
        write(StoragePaths.getDicDir() + "test_pron.dic", "heart\t[hɑːt]\n");
        DicSearch.initSdk();
    }

    @After
    public void closeTheEngine() {
        // the engine is static: leave it unopened, as a new process finds it, not on this test's dictionary
        new File(StoragePaths.getDocumentsDir() + "/MedDicSDK.android.ini").delete();
        DicSearch.initSdk();
    }

    @Test
    public void modesCaseAndCountFollowTheSettings() {
        // 1 = prefix; 1059 ignores case, 1058 does not
        assertEquals(List.of("heart", "Heart failure", "heartbeat"), titles(DicSearch.searchWords("heart", 1, 0, 10, 1059)));
        assertEquals(List.of("heart", "heartbeat"), titles(DicSearch.searchWords("heart", 1, 0, 10, 1058)));
        assertEquals(List.of("heart", "Heart failure"), titles(DicSearch.searchWords("heart", 1, 0, 2, 1059)));
        // 0 = exact, 2 = suffix
        assertEquals(List.of("heart"), titles(DicSearch.searchWords("heart", 0, 0, 10, 1059)));
        assertEquals(List.of("heart", "sweetheart"), titles(DicSearch.searchWords("heart", 2, 0, 10, 1058)));
        assertTrue(DicSearch.searchWords("kidney", 1, 0, 10, 1059).isEmpty());
    }

    @Test
    public void aHitCarriesItsEntryAndDictionaryAndTheFallbackIgnoresCase() {
        UserSettings liver = DicSearch.searchWordsWithFallback("LIVER", 0, 0, 10, 1058).get(0);
        assertEquals("liver", liver.dicName);
        assertEquals("肝", liver.dicUrl);
        assertEquals("测试英汉词典", liver.dicImageUrl);
        assertEquals(Integer.valueOf(3153920), liver.favoriteId);
        assertEquals("[hɑːt]", DicSearch.getPhonetics("heart"));
    }
}
