/*
 * Offers an MD5 hex digest of a string and a random lowercase alphanumeric string of a given
 * length.
 */
package app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class CryptoUtils {

    /**
     * 对字符串进行md5加密
     *
     * @param source 源字符串
     * @return 加密后的字符串
     */
    public static String md5(String source) {
        StringBuffer sb = new StringBuffer();
        try {

            MessageDigest md = MessageDigest.getInstance("MD5");
            // The bytes come from the platform default charset.
            md.update(source.getBytes());
            byte b[] = md.digest();

            int i;
            for (int offset = 0; offset < b.length; offset++) {
                // Maps each signed byte to 0..255 and zero-pads it to two hex digits: -1 becomes
                // 255, "ff", and 10 becomes "0a". The result is always 32 lowercase characters.
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    sb.append("0");
                sb.append(Integer.toHexString(i));
            }
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        return sb.toString();
    }

    /**
     * 产生长度为length的随机字符串
     *
     * @param length 随机字符串长度
     * @return 随机字符串
     */
    public static String randomString(int length) {
        Random random = new Random();
        StringBuffer stringBuffer = new StringBuffer();
        // Each character is drawn uniformly from 36 choices. A length of zero or less yields an
        // empty string.
        for (int i = 0; i < length; i++) {
            stringBuffer.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(36)));
        }
        return stringBuffer.toString();
    }
}
