/*
 * Encodes a string's UTF-8 bytes as standard Base64 text. The input is padded with zero bytes to a
 * multiple of three, each 3-byte group becomes four alphabet characters, '=' padding is restored,
 * and the result is wrapped at 76 characters per line.
 */
package app.util;

public class Base64Encoder {
	
	public static String encodeBase64(String val) {
		byte[] msg = null;
		try {
			msg = val.getBytes("UTF-8");
		} catch (Exception e) {
			msg = val.getBytes();
		}
		String msg64 = "";
		String ALPHA = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

		// Number of zero bytes needed to complete the last group: 4 input bytes give pad 2, and 3
		// give 0.
		int pad = (3 - msg.length % 3) % 3;
		msg = padBytes(msg.length + pad, msg);
		for (int n = 0; n < msg.length; n += 3) {
			int temp = ((msg[n] & 0xff) << 16) + ((msg[n + 1] & 0xff) << 8) + (msg[n + 2] & 0xff);
			msg64 = msg64 + ALPHA.charAt((temp >> 18) & 63) + ALPHA.charAt((temp >> 12) & 63) + ALPHA.charAt((temp >> 6) & 63)
					+ ALPHA.charAt((temp >> 0) & 63);
		}
		// Replaces the characters that came only from zero padding with '='. For "Ma" the padded
		// group yields "TWEA", which becomes "TWE=".
		msg64 = msg64.substring(0, msg64.length() - pad) + ("==".substring(0,  pad));
		// trim removes the CRLF that wrapLines appends after the last line.
		return wrapLines(msg64).trim();
	}

	public static String wrapLines(String val) {
		int llen = 76;
		String ret = "";
		for (int n = 0; n < val.length(); n = n + llen) {
			ret += (val.substring(n, Math.min(val.length(), n + llen))) + ("\r\n");
		}
		return ret;
	}

	public static byte[] padBytes(int len, byte[] val) {
		byte[] ret = new byte[len];
		System.arraycopy(val, 0, ret, 0, val.length);
		return ret;
	}
	
}
