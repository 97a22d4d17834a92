package app.word.message;

/**
 * Word list title size for the indexFontKey setting, whose keys run from "1" (smallest) to "5"
 * (largest) with "3" as the default, as WordDetailFragment.toTextSize reads the same keys.
 */
public class FontUtils {

	/**
	 * 1 → 12, 2 → 14, 3 → 16, 4 → 18, 5 → 20 dip; any other index gives 16.
	 */
	public static int getFontSize(int index) {
		if (index < 1 || index > 5) {
			index = 3;
		}
		return 10 + 2 * index;
	}
}
