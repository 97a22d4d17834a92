package com.dravonex.common.util;

import android.text.TextUtils;

/**
 * Checks a Weibo post before it is sent: 7 when it is empty, 8 when it is longer than a post may
 * be (140 characters), 6 when it can be sent. The codes are WeiboShareActivity's message codes.
 */
public class ShareContentChecker {

	public static int check(String content) {
		if (TextUtils.isEmpty(content) || content.trim().length() == 0) {
			return 7;
		}
		return content.length() > 140 ? 8 : 6;
	}
}
