/*
 * Formats byte counts as KB, MB, GB or TB with one decimal place. It also offers an empty-string
 * check and a float rounding helper.
 */
package app.util;

public class FileSizeFormatter {

    public static boolean isEmpty(String str) {
        if ((str == null) || (str.length() == 0))
            return true;
        else
            return false;
    }

    /**
     * Scales by 10^posi, rounds half up and scales back: 1.25 with posi 1 becomes 12.5, then 13,
     * then 1.3.
     */
    public static float roundTo(float value, int posi) {
        float temp = (float) Math.pow(10.0D, posi);
        value *= temp;
        value = Math.round(value);
        return (value / temp);
    }

    /**
     * Divides before the first check, so KB is the smallest unit and 500 gives "0.5KB". For
     * 3,000,000, one division leaves 2929.7, which is above 1024, so a second division yields
     * "2.9MB". Anything beyond GB stops at TB.
     */
    public static String formatSize(long size) {
        int i = 0;
        float temp = size;
        while (true) {
            i++;
            temp = temp / 1024;
            if (temp <= 1024f || i >= 4) {
                switch (i) {
                    case 1:
                        return roundTo(temp, 1) + "KB";
                    case 2:
                        return roundTo(temp, 1) + "MB";
                    case 3:
                        return roundTo(temp, 1) + "GB";
                    case 4:
                        return roundTo(temp, 1) + "TB";
                    default:
                        break;
                }
            }
        }
    }
}
