package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

/**
 * Density conversion, the storage gate before the camera is launched, and the app-market link.
 */
public class NetworkUtil {

	/**
	 * dp to px with the display density, rounded: 16dp at density 2.0 gives 32.
	 */
	public static int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
	}

	/**
	 * True when external storage is mounted, so the camera's output file can be written. Callers
	 * show SystemUtil.getSdCardStatus() otherwise.
	 */
	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Opens the market page of packageName. Nothing happens when no app can take the link.
	 */
	public static void openAppStore(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w("NetworkUtil", "no app market for " + packageName, e);
		}
	}
}
