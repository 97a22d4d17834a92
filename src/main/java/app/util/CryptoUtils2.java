package app.util;

import app.crypto.ByteBlock;
import app.crypto.Rc4Cipher;

import java.nio.charset.Charset;

/**
 * Request and reply cipher of the activation service (ActivationApi, product.service auth/auth and
 * auth/auth_quick). Scheme, shared with the backend:
 * - cipher: plain RC4 (app.crypto.Rc4Cipher), no drop of the first key-stream bytes, a fresh cipher
 *   state for every message;
 * - key: the UTF-8 bytes of the ASCII string KEY below;
 * - text: the plain string as UTF-8 bytes; the cipher bytes as lowercase hexadecimal, two digits
 *   per byte, no separators. Hex needs no URL encoding in the "code" query parameter.
 * decrypt takes hex of either case and ignores surrounding whitespace.
 */
public class CryptoUtils2 {

	/** Transport key of the activation service. */
	private static final String KEY = "MedDicAuthTransport2020";

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * encrypt("action=verify") gives 26 hex digits (13 bytes).
	 */
	public static String encrypt(String plain) {
		byte[] data = rc4(plain.getBytes(UTF8));
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			out[i * 2] = HEX[(data[i] >> 4) & 0x0F];
			out[i * 2 + 1] = HEX[data[i] & 0x0F];
		}
		return new String(out);
	}

	/**
	 * Throws IllegalArgumentException when the text is not an even run of hex digits.
	 */
	public static String decrypt(String cipherHex) {
		String hex = cipherHex.trim();
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("密文长度错误");
		}
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			int high = Character.digit(hex.charAt(i * 2), 16);
			int low = Character.digit(hex.charAt(i * 2 + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("密文格式错误");
			}
			data[i] = (byte) ((high << 4) | low);
		}
		return new String(rc4(data), UTF8);
	}

	private static byte[] rc4(byte[] in) {
		Rc4Cipher cipher = new Rc4Cipher();
		cipher.setKey(new ByteBlock(KEY.getBytes(UTF8)));
		byte[] out = new byte[in.length];
		try {
			cipher.crypt(in, 0, in.length, out, 0);
		} catch (Exception e) {
			// Only thrown for short buffers, which cannot happen here.
			throw new IllegalStateException("RC4 failed", e);
		}
		return out;
	}
}
