/*
 * Wraps the local word store and the dictionary web API behind one object. Local calls such as
 * saving, listing, counting and clearing history pass straight to UserDataStore. The fetch methods
 * query the API only when the network is up, parse the reply, and cache successful first pages
 * through replaceWordCases. Syncing has two halves: uploadWords sends unsynced words with the
 * stored sync time, and syncWords writes the server's word list, user id and update time back to
 * the store. Both halves convert dictionary ids between an int and a hex string form.
 */
package app.history;

import android.content.Context;
import android.util.Log;

import app.dorvebex.api.DictApi;
import app.db.DatabaseHolder;
import app.db.UserDataStore;
import app.model2.StringPair;
import app.model2.UserSettings;
import app.util.SystemUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordDetailLogic {
    public Context context;
    public UserDataStore store;
    public DictApi api;

    public WordDetailLogic(Context context) {
        // Keeps the application context, so this object holds no reference to a short-lived
        // Activity passed in; the store and the API are both built from that context.
        this.context = context.getApplicationContext();
        this.store = DatabaseHolder.getInstance(this.context);
        this.api = new DictApi(this.context);
    }

    /**
     * Soft-deletes each word by setting viewMode to 1 and saving it instead of removing it;
     * syncWords reads delFlag 1 as a deletion, and uploadWords sends viewMode as delFlag.
     */
    public void markDeleted(List<UserSettings> items) {
        for (UserSettings word : items) {
            word.viewMode = 1;
            store.saveWord(word);
        }
    }

    public void clearSearchHistory() {
        store.clearSearchHistory();
    }

    /**
     * Returns 1 when the store already has this word (checked with the flag false) and 0
     * otherwise.
     */
    public int wordSavedFlag(UserSettings word) {
        if (store.hasWordForUser(word, false)) {
            return 1;
        } else {
            return 0;
        }
    }

    public String translateWord(String word) {
        return api.translateWord(word);
    }

    /**
     * The result is null when offline, when the API returns null, or when the reply is not valid
     * JSON. If the reply parses but lacks a boolean success key, getBoolean throws after json is
     * set, so the parsed object is still returned but nothing is cached. Only page 1 with success
     * true is cached, as the raw reply string under the sign.
     */
    public JSONObject fetchWordList(String sign, int pageNum, int pageSize) {
        JSONObject json = null;
        if (SystemUtil.isNetworkAvailable(context)) {
            String jsonString = api.searchSciOne(sign, pageNum, pageSize);
            if (jsonString != null) {
                try {
                    json = new JSONObject(jsonString);
                    if (pageNum == 1 && json.getBoolean("success")) {
                        StringPair pair = new StringPair();
                        pair.label = sign;
                        pair.code = jsonString;
                        store.replaceWordCases(pair);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    /**
     * Same flow as fetchWordList, but it calls searchSentences and caches its page-1 reply under
     * the same sign key through replaceWordCases.
     */
    public JSONObject fetchWordPage(String sign, int pageNum, int pageSize) {
        JSONObject json = null;
        if (SystemUtil.isNetworkAvailable(context)) {
            String jsonString = api.searchSentences(sign, pageNum, pageSize);
            if (jsonString != null) {
                try {
                    json = new JSONObject(jsonString);
                    if (pageNum == 1 && json.getBoolean("success")) {
                        StringPair pair = new StringPair();
                        pair.label = sign;
                        pair.code = jsonString;
                        store.replaceWordCases(pair);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    public JSONObject fetchWordDetail(String sign, int pageNum, int pageSize) {
        JSONObject json = null;
        if (SystemUtil.isNetworkAvailable(context)) {
            String jsonString = api.searchSciTwo(sign, pageNum, pageSize);
            if (jsonString != null) {
                try {
                    json = new JSONObject(jsonString);
                    if (pageNum == 1 && json.getBoolean("success")) {
                        StringPair pair = new StringPair();
                        pair.label = sign;
                        pair.code = jsonString;
                        store.replaceWordCases(pair);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    public List<UserSettings> loadWords(boolean sortPhonetic) {
        return store.listWords(sortPhonetic);
    }

    public int countUnsyncedWords() {
        return store.countUnsyncedWords();
    }

    /**
     * Searches with the language argument fixed at 2.
     */
    public String queryDefault(String word, String synonymClause) {
        return query(word, synonymClause, 2);
    }

    public String query(String word, String synonymClause, int language) {
        return api.search(word, synonymClause, language);
    }

    public List<UserSettings> listSearchHistory() {
        return store.listSearchHistory();
    }

    public void updateWord(UserSettings word) {
        store.saveWord(word);
    }

    public long insertWord(String word, String html) {
        return store.recordSearchHistory(word, html);
    }

    /**
     * Applies a server sync reply. It stores uid both as the static guestId and in the store,
     * alongside lastUpdateTime (0 when missing), and passes that time to markWordsUnsynced. It
     * then walks wordBookList and finally purges deleted words for the uid. A missing wordBookList
     * skips the loop, but the uid and time are still written.
     */
    public void syncWords(JSONObject json) {
        JSONArray array = json.optJSONArray("wordBookList");
        String uuid = json.optString("uid");
        UserDataStore.guestId = uuid;
        int syncTime = json.optInt("lastUpdateTime", 0);
        store.markWordsUnsynced(syncTime);
        store.updateSyncTime(syncTime, uuid);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject wordJson = array.optJSONObject(i);
                UserSettings word = new UserSettings();
                word.viewMode = wordJson.optInt("delFlag", 0);
                word.dicName = wordJson.optString("word");
                word.displayName = wordJson.optString("phonetic", "");
                String dicId = wordJson.optString("dicId");
                // A dicId such as "0x0000ab12" drops its first six characters and gains two zeros:
                // "ab12" becomes "ab1200", which parses as hex to 11211264. Exactly "0x0000" gives
                // "00", which is 0. Any other dicId goes through optInt, which gives 0 when it is
                // not a number.
                if (dicId != null && dicId.startsWith("0x") && dicId.length() >= 6) {
                    dicId = dicId.substring(6);
                    dicId += "00";
                    word.favoriteId = Integer.parseInt(dicId, 16);
                } else {
                    word.favoriteId = wordJson.optInt("dicId");
                }
                // Words the server marks with delFlag 1 are deleted for this uid and skip the
                // remaining field reads and the save.
                if (word.viewMode == 1) {
                    store.deleteWord(word, uuid);
                    continue;
                }
                word.pageIndex = wordJson.optInt("clientTime");
                word.dicUrl = wordJson.optString("explain");
                word.retryCount = wordJson.optInt("updateTime");
                // A word this user already has is left unchanged; only new words are saved.
                if (!store.hasWordForUser(word, true)) {
                    store.saveWordForUser(word, true);
                }
            }
        }
        store.purgeDeletedWords(uuid);
    }

    /**
     * Spaces become %20 before the call, so "dry eye" is sent as "dry%20eye", but the cache key
     * stays the unencoded keyword. The whole body sits inside the try here, unlike in the other
     * fetch methods.
     */
    public JSONObject fetchWordSuggest(String keyword, int pageNum, int pageSize) {
        JSONObject json = null;
        if (SystemUtil.isNetworkAvailable(context)) {
            try {
                String encodedKeyword = keyword.replaceAll(" ", "%20");
                String jsonString = api.searchAllSentences(encodedKeyword, pageNum, pageSize);
                if (jsonString != null) {
                    json = new JSONObject(jsonString);
                    if (pageNum == 1 && json.getBoolean("success")) {
                        StringPair pair = new StringPair();
                        pair.label = keyword;
                        pair.code = jsonString;
                        store.replaceWordCases(pair);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Builds a JSON array from listUnsyncedWords and posts it with the stored sync time. The call
     * is made even when there are no such words, in which case it sends "[]". Returns the parsed
     * reply, or null when offline or when any exception occurs; the exception is logged.
     */
    public JSONObject uploadWords() {
        JSONObject json = null;
        try {
            if (SystemUtil.isNetworkAvailable(context)) {
                List<UserSettings> items = store.listUnsyncedWords();
                JSONArray array = new JSONArray();
                if (items != null && items.size() > 0) {
                    for (UserSettings word : items) {
                        JSONObject wordJson = new JSONObject();
                        wordJson.put("word", word.dicName);
                        wordJson.put("explain", word.dicUrl);
                        // Reverses the syncWords conversion: 11211264 is "ab1200" in hex, and its
                        // first four characters give "0x0000ab12". Ids below 4096 have fewer than
                        // four hex digits and are sent in decimal, so 255 goes out as "255".
                        String dicId = Integer.toHexString(word.favoriteId);
                        if (dicId != null && dicId.length() >= 4) {
                            dicId = dicId.substring(0, 4);
                            dicId = "0x0000" + dicId;
                        } else {
                            dicId = "" + word.favoriteId;
                        }
                        wordJson.put("phonetic", word.displayName);
                        wordJson.put("dicId", dicId);
                        wordJson.put("delFlag", word.viewMode);
                        wordJson.put("clientTime", word.pageIndex);
                        array.put(wordJson);
                    }
                }
                String jsonString = api.syncWordBook(array.toString(), store.getSyncTime());
                json = new JSONObject(jsonString);
            }
        } catch (Exception e) {
            Log.e("WordDetailLogic", e.getMessage(), e);
        }
        return json;
    }

    public void resetSync() {
        store.claimGuestWords();
    }
}
