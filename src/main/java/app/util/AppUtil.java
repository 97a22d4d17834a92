/*
 * Static helpers for percent-escaping text, cleaning HTML fragments, checking whether the app has
 * a running task, reading the package version and hiding the soft keyboard. getVersionCode and
 * getVersionName both go through getPackageInfo2 and fall back to -1 or an empty string when it
 * returns null.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class AppUtil {
	public static final String TAG = "c.f.a.e.d";

	public static String encodeUrl(String url) {
		int i;
		char aCh;
		StringBuffer sb = new StringBuffer();
		// Six characters per input char covers the longest escape, "%u" plus four hex digits.
		sb.ensureCapacity(url.length() * 6);
		for (i = 0; i < url.length(); i++) {
			aCh = url.charAt(i);
			// Character.isDigit and the case tests also accept non-ASCII digits and cased letters
			// such as é, which are copied unescaped; caseless characters such as CJK ideographs
			// are escaped.
			if (Character.isDigit(aCh) || Character.isLowerCase(aCh) || Character.isUpperCase(aCh)) {
				sb.append(aCh);
			} else if (aCh < 256) {
				sb.append("%");
				if (aCh < 16)
					sb.append("0");
				sb.append(Integer.toString(aCh, 16));
			} else {
				sb.append("%u");
				sb.append(Integer.toString(aCh, 16));
			}
		}
		return sb.toString();
	}

	public static String stripHtmlHeader(String htmlContent) {
		// The long prefix is passed to replaceAll as a regular expression, so its dots match any
		// character; the closing fragment below uses literal replace.
		String replaced = htmlContent.replaceAll("<html>\n<head>\n<title>RyuSys SuperDic</title>\n<meta http-equiv=\"Content-Type\" name=\"viewport\" content=\"initial-scale=1.0; minimum-scale=0.2; maximum-scale=4.0; text/html; charset=UTF-8\">\n<script type=\"text/javascript\" src=\"file://sdcard/MedDic/Documents/change.js\"></script>\n<script type=\"text/javascript\" src=\"file://sdcard/MedDic/Documents/jquery.js\"></script>\n<script type=\"text/javascript\" src=\"file://sdcard/MedDic/Documents/stripedcell.js\"></script>\n<link rel=\"stylesheet\" type=\"text/css\" href=\"file://sdcard/MedDic/Documents/superdic.css\">\n</head>\n<body style=\"background-color: transparent\" id=>\n<form name=\"search\">\n<dl>\n<ul>\n", "");
		replaced = replaced.replace("</dl>\n</dl>\n</form>\n", "");
		replaced = replaced.trim();
		// Only one leading separator, ASCII or full-width, is dropped: ";;x" becomes ";x".
		if (replaced.startsWith(";") || replaced.startsWith(",") || replaced.startsWith("，") || replaced.startsWith("；")) {
			replaced = replaced.substring(1);
		}
		return replaced;
	}

	public static boolean isAppInForeground(Context context) {
		boolean result = false;
		final String packageName = context.getPackageName();
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Up to 200 tasks are scanned, and any task whose top or base activity belongs to this
		// package counts, not only the front task.
		final List<ActivityManager.RunningTaskInfo> taskStack = activityManager.getRunningTasks(200);
		for (ActivityManager.RunningTaskInfo task : taskStack) {
			if (task.topActivity.getPackageName().equals(packageName) || task.baseActivity.getPackageName().equals(packageName)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static PackageInfo getPackageInfo2(Context context) {
		PackageInfo pinfo = null;

		try {
			pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "getPackageInfo()时，发生异常:" + e.getMessage());
		}

		return pinfo;
	}

	/**
	 * 获取本客户端的版本号(Android)
	 */
	public static int getVersionCode(Context context) {
		int vercode = -1;
		PackageInfo pinfo = getPackageInfo2(context);
		if (pinfo != null)
			vercode = pinfo.versionCode;
		return vercode;
	}

	public static String getVersionName(Context context) {
		String vername = "";

		PackageInfo pinfo = getPackageInfo2(context);
		if (pinfo != null)
			vername = pinfo.versionName;
		return vername;
	}

	/*
	 * Hide the keyboard
	 */
	public static void hideKeyboard(InputMethodManager imm, View view) {
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
