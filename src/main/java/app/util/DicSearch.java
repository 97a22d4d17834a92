package app.util;

import app.model2.UserSettings;
import app.storage.StoragePaths;

import com.dravonex.meddic.CObject;
import com.dravonex.meddic.CWord;
import com.dravonex.meddic.CWordItem;
import com.dravonex.meddic.CWordList;
import com.dravonex.meddic.RSDicSDK;

import java.util.ArrayList;

/**
 * Static facade over the dictionary engine RSDicSDK. The engine is opened on first use with the
 * ini in the documents folder, as WordPopup does, and again by initSdk after a dictionary is
 * downloaded or deleted. Patterns: 0 exact, 1 prefix, 2 suffix, 3 smart; flags 1059 ignore case,
 * 1058 case-sensitive; dicSet 0 the dictionaries (what callers pass), 1 the pronunciation one.
 */
public class DicSearch {

	private static RSDicSDK dicSdk;

	public static synchronized void initSdk() {
		RSDicSDK sdk = new RSDicSDK();
		// An engine without its ini stays unopened, so the next search tries again.
		dicSdk = sdk.InitWithPath(StoragePaths.getDocumentsDir(), "MedDicSDK.android.ini",
				"HKEY_LOCAL_MACHINE\\SOFTWARE\\DravoNex\\MedDic\\SDK\\") ? sdk : null;
	}

	/**
	 * Fallback: when nothing matches as asked, the search is repeated ignoring case (flag bit 1),
	 * so a case-sensitive setting still finds "Heart" for "heart". With ignore case already on,
	 * the result is that of searchWords.
	 */
	public static synchronized ArrayList<UserSettings> searchWordsWithFallback(String word, int pattern,
			int dicSet, int maxCount, int flags) {
		ArrayList<UserSettings> words = searchWords(word, pattern, dicSet, maxCount, flags);
		if (words.isEmpty() && (flags & 1) == 0) {
			words = searchWords(word, pattern, dicSet, maxCount, flags | 1);
		}
		return words;
	}

	/**
	 * Each hit becomes a word: dicName the headword, dicUrl its HTML, favoriteId the dictionary id,
	 * dicImageUrl the dictionary's name. Empty when nothing matches or no dictionary is open.
	 */
	public static synchronized ArrayList<UserSettings> searchWords(String word, int pattern, int dicSet,
			int maxCount, int flags) {
		ArrayList<UserSettings> words = new ArrayList<UserSettings>();
		if (dicSdk == null) {
			initSdk();
		}
		if (dicSdk == null) {
			return words;
		}
		CWordList list = new CWordList();
		dicSdk.Search(pattern, word, dicSet, flags, 0, flags, list, maxCount);
		for (CWordItem item : list.m_list) {
			CWord data = new CWord();
			dicSdk.GetWord(item, data);
			CObject dic = new CObject();
			dicSdk.GetObject(item.m_nDictionaryID, dic);

			UserSettings bean = new UserSettings();
			bean.dicName = item.m_title;
			bean.dicUrl = AppUtil.stripHtmlHeader(data.m_strData);
			bean.favoriteId = item.m_nDictionaryID;
			bean.downloadId = item.m_nKey;
			bean.categoryId = item.m_nDataOff;
			bean.sortId = item.m_nViewPos;
			bean.dicImageUrl = dic.m_wstrName;
			words.add(bean);
		}
		return words;
	}

	/**
	 * The word's phonetic from the pronunciation dictionary 音标词典 (the engine's dictionary set 1),
	 * as spelt first, else ignoring case; "" when it has none.
	 */
	public static synchronized String getPhonetics(String word) {
		ArrayList<UserSettings> words = searchWordsWithFallback(word, 0, 1, 1, 0);
		return words.isEmpty() ? "" : words.get(0).dicUrl;
	}
}
