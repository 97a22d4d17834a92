package app.util;

import java.util.regex.Pattern;

/**
 * Text checks: Chinese characters, mainland mobile numbers, e-mail addresses, and left padding.
 */
public class StringUtils {

	private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");
	/** 手机号: 11 digits starting with 1 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * True when the text holds at least one CJK ideograph.
	 */
	public static boolean containsChinese(String text) {
		return text != null && CHINESE.matcher(text).find();
	}

	public static boolean isPhoneNumber(String text) {
		return text != null && PHONE.matcher(text).matches();
	}

	public static boolean isEmail(String text) {
		return text != null && EMAIL.matcher(text).matches();
	}

	/**
	 * Non-null and non-empty; with trim, whitespace alone does not count.
	 */
	public static boolean isValid(String text, boolean trim) {
		if (text == null) {
			return false;
		}
		if (trim) {
			text = text.trim();
		}
		return text.length() > 0;
	}

	/**
	 * Pads on the left with pad up to length: padLeft("123", 6, "X") gives "XXX123". A null text
	 * counts as empty; a text already that long is returned unchanged.
	 */
	public static String padLeft(String text, int length, String pad) {
		if (text == null) {
			text = "";
		}
		if (pad == null || pad.length() == 0 || text.length() >= length) {
			return text;
		}
		StringBuilder prefix = new StringBuilder();
		while (prefix.length() < length - text.length()) {
			prefix.append(pad);
		}
		prefix.setLength(length - text.length());
		return prefix + text;
	}
}
