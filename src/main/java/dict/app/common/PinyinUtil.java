/*
 * Reduces a string to lowercase pinyin initials, keeping ASCII letters and digits as they are.
 */
package dict.app.common;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {

    /**
     * 获取汉字串拼音首字母，英文字符不变
     *
     * @param chinese 汉字串
     * @return 汉语拼音首字母
     */
    public static String toPinyinInitials(String chinese) {

        StringBuffer pybf = new StringBuffer();
        // A null argument throws NullPointerException here.
        char[] arr = chinese.toCharArray();

        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < arr.length; i++) {
            // Chars above 128 take the first letter of their first toneless reading, and chars
            // with no reading (a null array) are skipped. Everything else passes through, then \W
            // strips spaces, punctuation and any leftover non-ASCII, e.g. "心 Ab-1" gives "xAb1". A
            // format exception discards all progress and returns an empty result.
            if (arr[i] > 128) {
                try {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(arr[i], defaultFormat);
                    if (temp != null) {
                        pybf.append(temp[0].charAt(0));
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    return "";
                }
            } else {
                pybf.append(arr[i]);
            }
        }
        String result = pybf.toString().replaceAll("\\W", "").trim();

        return result;
    }
}
