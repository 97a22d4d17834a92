package app.util;

import android.content.Context;

/**
 * The post/message content text size, kept in userSettingPrefs under "user_content_text_size"
 * as 小号字, 中号字 (the default) or 大号字.
 */
public class FontSizeUtils {

	/**
	 * 小号字 → 0, 中号字 → 1, 大号字 → 2, as the message page's getTextSize() returns it; anything
	 * else counts as 中号字.
	 */
	public static int fontSizeToIndex(String fontSize) {
		if ("小号字".equals(fontSize)) {
			return 0;
		} else if ("大号字".equals(fontSize)) {
			return 2;
		}
		return 1;
	}

	/**
	 * Post content text size in sp: 14, 16 or 18 for 小号字, 中号字 and 大号字.
	 */
	public static int getContentTextSize(Context context) {
		String fontSize = PrefsHolder.userSettingPrefs.getString("user_content_text_size", "中号字");
		return 14 + 2 * fontSizeToIndex(fontSize);
	}
}
