package app.util;

import android.content.Context;

import com.baidu.mobstat.StatService;

import java.util.Map;

/**
 * Event statistics, handed on to Baidu Mobstat as one occurrence of eventId with its label.
 */
public class StatUtils {

	public static void onEvent(Context context, String eventId, String label) {
		StatService.onEvent(context, eventId, label, 1);
	}

	/**
	 * The attributes (e.g. "event_result" = "0"/"1") are not passed on: StatService.onEvent takes
	 * no attribute map.
	 */
	public static void onEventWithMap(Context context, String eventId, String label, Map<String, String> attributes) {
		StatService.onEvent(context, eventId, label, 1);
	}
}
