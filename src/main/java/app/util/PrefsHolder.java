package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preference files, opened once by init(Context) from AppApplication.onCreate.
 * userConfigPrefs is "current_user" (the same file as AppApplication.userPrefs) and appConfigPrefs
 * is "config".
 */
public class PrefsHolder {

	/** 当前用户: user_id, user_token, user_nick, user_avatar, is_certify ... */
	public static SharedPreferences userConfigPrefs;

	/** 应用设置: search switches, font keys, data versions, policy_agreed ... */
	public static SharedPreferences appConfigPrefs;

	/** 用户设置: push, no image without wifi, check-in, content text size ... */
	public static SharedPreferences userSettingPrefs;

	/** 每日上传单词: date, upload_num, finish ... */
	public static SharedPreferences uploadDayWordPrefs;

	/** 每日首次上传: date, upload_flag, user_token */
	public static SharedPreferences uploadDayFirstPrefs;

	/** 单词标记 */
	public static SharedPreferences wordFlagPrefs;

	public static void init(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		userConfigPrefs = app.getSharedPreferences("current_user", Context.MODE_PRIVATE);
		appConfigPrefs = app.getSharedPreferences("config", Context.MODE_PRIVATE);
		userSettingPrefs = app.getSharedPreferences("user_setting", Context.MODE_PRIVATE);
		uploadDayWordPrefs = app.getSharedPreferences("upload_day_word", Context.MODE_PRIVATE);
		uploadDayFirstPrefs = app.getSharedPreferences("upload_day_first", Context.MODE_PRIVATE);
		wordFlagPrefs = app.getSharedPreferences("word_flag", Context.MODE_PRIVATE);
	}

	/** The stored user_id as a number; 0 when none is stored or it does not parse. */
	public static long userIdOrZero() {
		try {
			return Long.parseLong(userConfigPrefs.getString("user_id", "0"));
		} catch (Exception e) {
			return 0;
		}
	}
}
