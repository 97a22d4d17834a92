package com.dravonex.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravonex.common.model.TokenInfo;
import com.dravonex.med.dic.AppApplication;

/** Keeps the Weibo access token between starts. */
public class TokenStorage {

	private static SharedPreferences prefs() {
		return AppApplication.instance.getSharedPreferences("weibo_token", Context.MODE_PRIVATE);
	}

	/** The stored token, or null when none is stored. */
	public static TokenInfo get() {
		String token = prefs().getString("token", null);
		return token == null ? null : new TokenInfo(token, prefs().getLong("expires_time", 0));
	}

	public static void save(String token, long expiresTime) {
		prefs().edit().putString("token", token).putLong("expires_time", expiresTime).apply();
	}
}
