package dict.app.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The word book files a Chinese headword under the initials of its pinyin (A–Z bar). */
public class PinyinUtilTest {

    @Test
    public void chineseHeadwordGivesItsPinyinInitialsAndLatinTextKeepsItsLetters() {
        assertEquals("yx", PinyinUtil.toPinyinInitials("医学"));
        assertEquals("xzb", PinyinUtil.toPinyinInitials("心脏病"));
        assertEquals("abc", PinyinUtil.toPinyinInitials("a-b c"));
        assertEquals("CTjc", PinyinUtil.toPinyinInitials("CT检查"));
    }
}
