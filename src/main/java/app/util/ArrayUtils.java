package app.util;

/**
 * Permission grant results: PERMISSION_GRANTED is 0.
 */
public class ArrayUtils {

	/**
	 * True when every value is 0. An empty array (a cancelled request) gives false.
	 */
	public static boolean isAllZero(int[] values) {
		if (values == null || values.length == 0) {
			return false;
		}
		for (int value : values) {
			if (value != 0) {
				return false;
			}
		}
		return true;
	}
}
