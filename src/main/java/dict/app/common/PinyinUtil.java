package dict.app.common;

public class PinyinUtil {

    /**
     * 获取汉字串拼音首字母，英文字符不变
     *
     * @param chinese 汉字串
     * @return 汉语拼音首字母
     */
    public static String toPinyinInitials(String chinese) {

        StringBuffer pybf = new StringBuffer();
        char[] arr = chinese.toCharArray();

        h.a.a.f.b_2 defaultFormat = new h.a.a.f.b_2();
        defaultFormat.e(h.a.a.f.a_2.b);
        defaultFormat.f(h.a.a.f.c_2.b);
        for (int i = 0; i < arr.length; i++) {
            // Only characters above 128 go to the lookup, keeping the first letter of the first
            // reading. A null result drops the character, and a lookup exception makes the whole
            // result empty.
            if (arr[i] > 128) {
                try {
                    String[] temp = h.a.a.d_2.c(arr[i], defaultFormat);
                    if (temp != null) {
                        pybf.append(temp[0].charAt(0));
                    }
                } catch (h.a.a.f.e.a_2 e) {
                    return "";
                }
            } else {
                pybf.append(arr[i]);
            }
        }
        // Non-word characters are then removed, e.g. "a-b c" becomes "abc".
        String result = pybf.toString().replaceAll("\\W", "").trim();

        return result;
    }
}
