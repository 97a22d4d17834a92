package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and parsing with SimpleDateFormat patterns, in the device's time zone.
 */
public class DateUtils {

	/**
	 * format(date, "yyyy-MM-dd") gives e.g. "2020-03-05"; a null date gives "".
	 */
	public static String format(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * Returns null when the text does not match the pattern.
	 */
	public static Date parse(String text, String pattern) {
		if (text == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Formats a time in milliseconds since the epoch.
	 */
	public static String formatMillis(long millis, String pattern) {
		return format(new Date(millis), pattern);
	}

	/**
	 * Formats a Unix time in seconds.
	 */
	public static String formatUnix(int seconds, String pattern) {
		return formatMillis(seconds * 1000L, pattern);
	}

	public static int getYear(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * 1-based: March is 3.
	 */
	public static int getMonth(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.MONTH) + 1;
	}
}
