/*
 * Computes the MD5 digest of a string's default-charset bytes as 32 lowercase hex characters, or
 * returns null if MD5 is unavailable.
 */
package app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	
	public static String md5(String content) {
		MessageDigest digest;
		StringBuilder stringBuilder = new StringBuilder();
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(content.getBytes());
			byte messageDigest[] = digest.digest();
			// Create Hex String
			for (byte msg : messageDigest) {
				// Masking with 0xFF turns a negative byte into 0..255. One-digit results get a
				// leading zero, so 10 becomes "0a".
				String h = Integer.toHexString(0xFF & msg);
				if (h.length() == 1) {
					stringBuilder.append("0");
					stringBuilder.append(h);
				} else {
					stringBuilder.append(h);
				}
			}
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
		return stringBuilder.toString();
	}
	
}
