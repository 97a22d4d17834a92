/*
 * Static Android helpers for network type, storage state messages, the app's shared preferences
 * file, the telephony service, the version name and hiding the keyboard. isNetworkAvailable builds
 * on getNetworkType, while isNetworkConnected queries the connection state directly.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SystemUtil {
	public static String TAG = "c.f.a.e.b";

	public static int getNetworkType(Context context) {
		// Codes: 0 no active network, 1 Wi-Fi, 2 mobile, and -1 stays for any other type such as
		// Ethernet.
		int netType = -1;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		if (networkInfo == null) {
			netType = 0;
		} else {
			if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
				netType = 1;
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				netType = 2;
			}
		}
		return netType;
	}

	/**
	 * 获取SD卡状态信息
	 */
	public static String getSdCardStatus() {
		String resultStr = "";
		String status = Environment.getExternalStorageState();
		// Every branch yields a failure message; the last one also covers a mounted card, so a
		// mounted state reads as a read/write failure.
		if (status.equals(Environment.MEDIA_UNMOUNTED)
				|| status.equals(Environment.MEDIA_REMOVED)
				|| status.equals(Environment.MEDIA_UNMOUNTABLE)) {
			resultStr = "无法找到SD存储卡";
		} else if (status.equals(Environment.MEDIA_SHARED)) {
			resultStr = "SD存储卡被USB占用，请更改数据线连接方式";
		} else {
			resultStr = "SD存储卡读写失败";
		}
		return resultStr;
	}

	public static SharedPreferences getSharedPreferences(Context context) {
		// All callers share one private file named "PreferencesFile".
		return context.getSharedPreferences("PreferencesFile",
				Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor getPreferencesEditor(Context context) {
		// Returns a new Editor each call; its changes persist only after apply or commit.
		return getSharedPreferences(context).edit();
	}

	public static TelephonyManager getTelephonyManager(Context context) {

		return (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		// Stays empty when the package info cannot be read.
		return versionName;
	}

	public static boolean isNetworkAvailable(Context context) {
		int netType = getNetworkType(context);
		// Looks only at the type, so an Ethernet connection returns false here even when
		// isNetworkConnected reports it connected.
		return (1 == netType || 2 == netType);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public static void hideKeyboard(Activity activity) {
		// peekDecorView returns null before the window's decor exists, and the token is null while
		// the view is detached; either way nothing is hidden.
		View focusView = activity.getWindow().peekDecorView();
		if (focusView != null) {
			IBinder iBinder = focusView.getWindowToken();
			if (iBinder != null) {
				InputMethodManager inputmanger = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(iBinder,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
