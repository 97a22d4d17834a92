/*
 * Keeps the app's per-user data in one SQLite file opened through DatabaseHelper: cached payloads,
 * dictionary records, HTML bookmarks and history, PDF reading history, saved words, search
 * history, ad log rows, collected news and an ordered branch list. Each method asks helper for a
 * database handle when it runs, and no other state is held between calls. Saved-word rows in
 * t_word_mint_blue are keyed by title, dictionary_id and uid. A null uid marks a guest row, and
 * getUserId decides which rows most word queries read or change. Rows with a null update_time or
 * with del_flag 1 are the ones listUnsyncedWords and countUnsyncedWords report, markWordsUnsynced
 * and purgeDeletedWords clear those two states, and claimGuestWords moves guest rows to the
 * signed-in user.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import app.model.ResourceInfo;
import app.util.LogHelper;
import app.util.PrefsHolder;
import dict.app.common.DatabaseDirectory;
import dict.app.common.PinyinUtil;
import app.model2.DicInfo;
import app.model2.StringPair;
import app.model2.UserSettings;
import app.news.content.NewsArticle;
import app.news.content.PageState;
import app.history.model.ReadCacheItem;
import app.phonetic.PhoneticUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every method runs straight SQL or SQLiteDatabase calls against tables in the one database file,
 * and most of them fetch a fresh handle from helper each time.
 */
public class UserDataStore {
    /**
     * Public and set only by the constructor; methods get their handles through it, so replacing
     * it redirects every later call.
     */
    public DatabaseHelper helper;
    /**
     * The version and file name are passed to DatabaseHelper together, so changing either one
     * selects a different schema version or a different database file.
     */
    public static int dbVersion = 4;
    public static String dbName = "meddic_db_v3.db";

    public UserDataStore(Context context) {
        // The application context is used so the helper does not keep the caller's context, for
        // example an Activity, alive. The file path is the shared database directory joined with
        // dbName.
        this.helper = new DatabaseHelper(context.getApplicationContext(),
                DatabaseDirectory.getDatabaseDir() + File.separator + dbName, null, dbVersion);
    }

    public static String getUserId()
    {
        // Returns "" when no id is stored; the TextUtils.isEmpty checks in the word methods treat
        // that empty value as a guest.
        return PrefsHolder.userConfigPrefs.getString("user_id", "");
    }

    /**
     * Keeps one current row per type: the new row is stamped with now, and then every older row of
     * the same type is deleted. Two saves within the same millisecond both survive, and
     * getCacheData then returns whichever row the query yields first. Exceptions are printed and
     * swallowed.
     */
    public void saveCache(String type, String data) {
        long now = System.currentTimeMillis();

        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("data", data);
        values.put("time", now);

        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.insert("t_cache_data", null, values);
            db.delete("t_cache_data", "type=? AND time<?", new String[] { String.valueOf(type), String.valueOf(now) });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a new row every time, with no duplicate check on dicID. SQLiteDatabase.insert
     * returns the new row id, or -1 on failure. saveDictionary calls this only when an update by
     * dicID changed no rows.
     */
    public long insertDictionary(DicInfo dic) {
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("dic_state", dic.dicState);
        values.put("dicID", dic.dicId);
        values.put("fileName", dic.fileName);
        values.put("dicName", dic.dicName);
        values.put("detailDesc", dic.detailDesc);
        values.put("imageURL", dic.imageUrl);
        values.put("fileURL", dic.fileUrl);
        values.put("fileSize", dic.fileSize);
        values.put("fileRealSize", dic.fileRealSize);
        values.put("itemNum", dic.itemNum);
        values.put("dicType", dic.dicType);
        values.put("price", dic.price);
        values.put("updateTime", dic.updateTime);

        long lastId = db.insert("t_dic_manager", null, values);

        return lastId;
    }

    /**
     * Returns -1 when url or title is null, 1 when a new row is inserted, and 2 when the url
     * already exists. An existing row gets only a new date and keeps its old title. It returns 0
     * when an SQLException rolls the transaction back, because state is still 0 at that point.
     */
    public int saveHtmlBookmark(String url, String title) {
        if (url != null && title != null) {
            int state = 0;
            SQLiteDatabase db = helper.getWritableDatabase();
            // The lookup and the write share a transaction, so the check for an existing url and
            // the insert or update commit together.
            db.beginTransaction();
            try {
                Cursor c = db.rawQuery("select * from  t_read_html_bookmark where url  = ?", new String[] { url });
                c.moveToFirst();
                if (c.getCount() == 0) {
                    db.execSQL("insert into t_read_html_bookmark (url, title, date) values (?, ?, datetime('now'));",
                            new Object[] { url, title });
                    state = 1;
                } else {
                    db.execSQL("update t_read_html_bookmark set date = datetime('now') where url  = ?;",
                            new Object[] { url });
                    state = 2;
                }
                c.close();
                db.setTransactionSuccessful();
            } catch (SQLException e) {
            } finally {
                db.endTransaction();
            }
            return state;
        } else {
            return -1;
        }
    }

    /**
     * Same insert-or-refresh flow as saveHtmlBookmark on the history table, but it reports no
     * result. Null input is ignored and SQLException is swallowed.
     */
    public void saveHtmlHistory(String url, String title) {
        if (url != null && title != null) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                Cursor c = db.rawQuery("select * from  t_read_html_history where url  = ?", new String[] { url });
                c.moveToFirst();
                if (c.getCount() == 0) {
                    db.execSQL("insert into t_read_html_history (url, title, date) values (?, ?, datetime('now'));",
                            new Object[] { url, title });
                } else {
                    db.execSQL("update t_read_html_history set date = datetime('now') where url  = ?;",
                            new Object[] { url });
                }
                c.close();
                db.setTransactionSuccessful();
            } catch (SQLException e) {
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * The columns hold other fields than their names suggest: url goes into fileName, title into
     * filePath, readDate into updateDate and scrollPosition into lastModified. listPdfHistory
     * reads them back with the same mapping. updatePdfDate, deletePdfHistory and isPdfRecorded
     * therefore match on the item's url.
     */
    public long insertPdfHistory(ReadCacheItem history) {
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("fileName", history.url);
        values.put("filePath", history.title);
        values.put("updateDate", history.readDate);
        values.put("lastModified", history.scrollPosition);
        values.put("fileSize", history.fileSize);


        long lastId = db.insert("t_read_pdf_history", null, values);

        return lastId;
    }

    /**
     * SQLiteDatabase.replace inserts a row, or replaces any row that conflicts with it on a unique
     * or primary key. It returns the new row id, or -1 on error.
     */
    public long replaceWordCases(StringPair wc) {
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("word", wc.label);
        values.put("cases", wc.code);

        long res = db.replace("t_word_cases", null, values);

        return res;
    }

    public void saveWord(UserSettings word) {
        // A normal save: uid comes from the stored preferences rather than guestId.
        saveWordForUser(word, false);
    }

    /**
     * When systemUser is true, the row is written under guestId, and yinbiao, client_time and
     * update_time are copied unchanged from the word. Otherwise client_time is the current time in
     * seconds, and update_time stays unset, so the row counts as unsynced. All lookups and writes
     * share one transaction.
     */
    public void saveWordForUser(UserSettings word, boolean systemUser) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();

        String uid = getUserId();


        if (systemUser) {
            // guestId is "" unless something else sets it, so by default a system save writes a
            // row without uid, the same form a guest row has.
            uid = guestId;
        }

        try {
            // The time is in seconds and goes into date, data_off and, for normal saves,
            // client_time. listWords sorts on client_time.
            long now = System.currentTimeMillis() / 1000;

            ContentValues values = new ContentValues();
            if (!TextUtils.isEmpty(uid))
                values.put("uid", uid);
            values.put("date", now);
            // viewMode is stored as del_flag, so a viewMode of 1 saves the word as deleted.
            // listWords hides such rows and listUnsyncedWords reports them.
            values.put("del_flag", word.viewMode);
            values.put("title", word.dicName);
            values.put("data", word.dicUrl);

            Integer favoriteId = word.favoriteId;
            // A null favoriteId is stored as 0, the same value that the update match below and
            // deleteWord use.
            values.put("dictionary_id", favoriteId == null ? 0 : favoriteId);
            values.put("key_id", word.dicName);
            values.put("data_off", now); // offset

            LogHelper.log("dataoff", now);

            // title_en holds PinyinUtil's initials for the title; listWords sorts on its first
            // letter when asked for phonetic order.
            String pinyinInitial = PinyinUtil.toPinyinInitials(word.dicName);
            values.put("title_en", pinyinInitial);

            if (systemUser) {
                values.put("yinbiao", word.displayName);

                values.put("client_time", word.pageIndex);
                values.put("update_time", word.retryCount);
            }else
            {
                values.put("client_time", now);
                String yinbiao = word.displayName;
                // null, "" and rows with viewMode 1 keep displayName as it is; any other value is
                // converted by PhoneticUtils.toPhonetic. For example, "abc" with viewMode 0 is
                // stored as toPhonetic("abc"), and with viewMode 1 as "abc".
                yinbiao = (yinbiao == null || "".equals(yinbiao) || (word.viewMode == 1)) ? yinbiao
                        : PhoneticUtils.toPhonetic(yinbiao);
                values.put("yinbiao", yinbiao);
            }

            // isWordStored matches on title and uid, across every dictionary. For a guest,
            // saving a word that already exists removes it and adds nothing, so repeated calls
            // toggle the word.
            if(isWordStored(db, word.dicName, uid)) {
                // The guest branch deletes the matching guest row only. The filter also requires
                // dictionary_id to equal favoriteId, so a row stored under another dictionary
                // stays.
                if(TextUtils.isEmpty(uid)) {
                    db.delete("t_word_mint_blue",
                            "dictionary_id=" + word.favoriteId + " and title=? and uid is null",
                            new String[] { word.dicName });
                }else {
                    // For a signed-in user's own save, a word that is still unsynced (a row with
                    // null update_time exists) is removed outright. A synced word, or any save
                    // with systemUser true, is updated in place instead, so a del_flag of 1 from
                    // viewMode can mark it for listUnsyncedWords rather than losing the row.
                    if (!systemUser && !isWordSynced(word.dicName, uid)) {
                        db.delete("t_word_mint_blue",
                                "dictionary_id=" + word.favoriteId + " and title=? and uid=?",
                                new String[] { word.dicName, uid });
                    } else {
                        // The update also matches dictionary_id. If the title exists for this uid
                        // only under another dictionary, no row changes and the logged result is
                        // 0.
                        long res = db.update("t_word_mint_blue", values, "dictionary_id=? and title=? and uid=?",
                                new String[]{"" + (favoriteId == null ? 0 : word.favoriteId), word.dicName, uid});
                        LogHelper.log("res", res + "");
                    }
                }
            }else
            {
                // A title that has no row for this uid gets a new row.
                db.insert("t_word_mint_blue", null, values);
            }

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // The error is logged, and because setTransactionSuccessful was not reached,
            // endTransaction rolls back any delete, update or insert made above.
            Log.e("ERROR", e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * An existing word only has modified_time refreshed; its stored content is kept and the method
     * returns -1. A new word is inserted with its content, and the new row id is returned. A
     * failed insert also yields -1.
     */
    public long recordSearchHistory(String word, String html) {
        long modifiedTime = System.currentTimeMillis();

        SQLiteDatabase db = helper.getWritableDatabase();

        long ret = -1;
        Cursor cur = db.query("t_word_search_history", new String[] { "count(*) as num" }, "word=?",
                new String[] { word }, null, null, null, null);

        try {
            // The count query returns one row, so moveToFirst succeeds; num is at least 1 whenever
            // the word is already stored.
            if (cur.moveToFirst() && cur.getInt(cur.getColumnIndex("num")) >= 1) {
                cur.close();
                ContentValues values = new ContentValues();
                values.put("modified_time", modifiedTime);

                db.update("t_word_search_history", values, "word=?", new String[] { word });
            } else {
                cur.close();
                ContentValues values = new ContentValues();
                values.put("word", word);
                values.put("content", html);
                values.put("modified_time", modifiedTime);

                ret = db.insert("t_word_search_history", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * True when any cover-ad row exists, whatever its userid.
     */
    public boolean hasCoverAd() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cur = db.query("promotion_ad_log", null, "type=?", new String[] { "type_cover_ad" }, null, null, null);
        boolean ret = cur.moveToNext();

        cur.close();

        return ret;
    }

    /**
     * String.valueOf turns a null argument into the text "null", so a null value only matches rows
     * that store that literal string.
     */
    public boolean hasAdLog(String type, String data, String userid) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cur = db.query("promotion_ad_log", new String[] { "id" }, "type=? AND data=? and userid=? ",
                new String[] { String.valueOf(type), String.valueOf(data), String.valueOf(userid) }, null, null, null);
        boolean ret = cur.moveToFirst();
        cur.close();

        return ret;
    }

    /**
     * Returns true only when exactly one row has this content id; a count of 0 or of 2 or more
     * gives false, and so does any exception.
     */
    public boolean isNewsCollected(long id) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select count(*) as num from  t_news_collect where contentid  = '" + id + "'";
        Cursor cur = db.rawQuery(sql, null);
        try {
            cur.moveToFirst();
            int count = cur.getInt(cur.getColumnIndex("num"));
            if (count == 1) {
                cur.close();
                return true;
            }
            cur.close();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True when no row for this title and uid has a null update_time. That includes the case where
     * no row exists at all. The check spans every dictionary_id.
     */
    public boolean isWordSynced(String title, String uid)
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select * from t_word_mint_blue where title=? and uid=? and update_time is null";


        Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(title), String.valueOf(uid) });

        boolean ret = (cur.getCount() == 0? true:false);

        cur.close();
        return ret;
    }

    public void clearCoverAd() {
        // Removes every cover-ad row, which makes hasCoverAd false and getCoverAdData return null
        // afterwards.
        getReadableDb().delete("promotion_ad_log", "type=?", new String[] { "type_cover_ad" });
    }

    /**
     * Keeps a single cover-ad entry: it updates every existing type_cover_ad row, or inserts one
     * if there is none. userid is null when no id is stored, unlike getUserId, which returns "".
     */
    public void saveCoverAd(String url) {
        SQLiteDatabase db = helper.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put("type", "type_cover_ad");
        values.put("data", url);
        values.put("time", System.currentTimeMillis());
        values.put("userid",  PrefsHolder.userConfigPrefs.getString("user_id", null));

        if (hasCoverAd()) {
            db.update("promotion_ad_log", values, "type=?", new String[] { "type_cover_ad" });
        } else {
            db.insert("promotion_ad_log", null, values);
        }
    }

    /**
     * First tries an update of the detail columns (state 1) matched by dicID. exist is true when
     * that update changed no rows, and in that case the record is inserted and the new row id
     * returned. Otherwise dic.id is returned unchanged.
     */
    public long saveDictionary(DicInfo dic) {
        long dicId = dic.id;

        boolean exist = updateDictionary(dic, 1) == 0;

        if (exist) {
            dicId = insertDictionary(dic);
        }

        return dicId;
    }

    /**
     * Returns -1 when isNewsCollected already finds the content id, otherwise the insert's row id,
     * or -1 on failure.
     */
    public long saveNewsCollect(NewsArticle obj) {
        if (isNewsCollected(obj.contentId)) {
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put("contentid", obj.contentId);
        values.put("title", obj.title);
        values.put("inputtime", obj.inputTime);

        SQLiteDatabase db = helper.getWritableDatabase();
        long ret = db.insert("t_news_collect", null, values);

        db.close();

        return ret;
    }

    /**
     * ResourceInfo fields map to columns as title→type, url→data and localPath→userid. An id of 0
     * means a new entry: it is inserted only when no row has the same type, data and userid, and
     * if one does, 0 is returned. A nonzero id updates that row and is returned as is.
     */
    public long saveAdLog(ResourceInfo adItem) {
        SQLiteDatabase db = helper.getWritableDatabase();

        long now = System.currentTimeMillis();

        long id = adItem.id;

        ContentValues values = new ContentValues();
        values.put("type", adItem.title);
        values.put("data", adItem.url);
        values.put("time", now);
        values.put("userid", adItem.localPath);

        if (adItem.id == 0) {
            if (!hasAdLog(adItem.title, adItem.url, adItem.localPath)) {
                id = db.insert("promotion_ad_log", null, values);
            }
        } else {
            db.update("promotion_ad_log", values, "id=?", new String[] { String.valueOf(adItem.id) });

        }

        return id;
    }

    /**
     * Only updates an existing row; for a uid without a t_sync_time row nothing changes.
     * getSyncTime creates that row, so it has to run first for a new user.
     */
    public void updateSyncTime(int time, String uid) {
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("time", time);

        db.update("t_sync_time", values, " uid=?", new String[] { uid });
    }

    /**
     * Returns the number of rows updated; fileName holds the item's url, as written by
     * insertPdfHistory.
     */
    public long updatePdfDate(String url, long date) {
        SQLiteDatabase db = helper.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put("updateDate", date);

        return db.update("t_read_pdf_history", values, "fileName = ?", new String[] { url });
    }

    public void toggleBranchMine(int id)
    {
        // (is_mine+1)%2 flips 0 to 1 and 1 to 0, so one call toggles the flag on the matched
        // branch.
        String sqlname = "UPDATE " + "t_user_branch" + " SET is_mine=" + "(is_mine+1)%2";
        StringBuilder sb = new StringBuilder(sqlname);
        sb.append(" WHERE branch_id=" + id);
        helper.getWritableDatabase().execSQL(sb.toString());
    }

    /**
     * Moves one branch to newOrder and shifts the branches in between by one place. Example:
     * oldOrder 2, newOrder 5: rows 3 to 5 drop to 2 to 4, then the target gets 5. With oldOrder 5
     * and newOrder 2, rows 2 to 4 rise to 3 to 5 and the target gets 2. Branch 9999 is never
     * shifted.
     */
    public void moveBranchOrder(int targetId, int oldOrder, int newOrder)
    {
        String incStr = "UPDATE " + "t_user_branch" + " SET order_id=order_id+1"
                + " WHERE order_id>=" + newOrder + " AND order_id<" + oldOrder + " AND branch_id<>9999";
        String decStr = "UPDATE " + "t_user_branch" + " SET order_id=order_id-1"
                + " WHERE order_id>" + oldOrder + " AND order_id<=" + newOrder + " AND branch_id<>9999";
        String setStr = "UPDATE " + "t_user_branch" + " SET order_id=" + newOrder
                + " WHERE branch_id=" + targetId;
        // Equal orders pick incStr, whose range (>= newOrder and < oldOrder) is empty, so only the
        // target is set.
        String shiftSql = (oldOrder < newOrder ? decStr : incStr);
        SQLiteDatabase dbw = helper.getWritableDatabase();
        // The shift has to run before the target is set. The target still sits at oldOrder, which
        // both ranges exclude; once it holds newOrder, it would fall inside incStr's range and be
        // shifted too.
        dbw.execSQL(shiftSql);
        dbw.execSQL(setStr);
    }

    /**
     * Any state other than 0, 1 or 2 adds no columns to values.
     */
    public long updateDictionary(DicInfo dic, int state) {// 0: state only, 1: details only, 2: both
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        if (state == 0 || state == 2) {
            values.put("dic_state", dic.dicState);
        }

        if (state == 1 || state == 2) {
            values.put("dicID", dic.dicId);
            values.put("fileName", dic.fileName);
            values.put("dicName", dic.dicName);
            values.put("detailDesc", dic.detailDesc);
            values.put("imageURL", dic.imageUrl);
            values.put("fileURL", dic.fileUrl);
            values.put("fileSize", dic.fileSize);
            values.put("fileRealSize", dic.fileRealSize);
            values.put("itemNum", dic.itemNum);
            values.put("dicType", dic.dicType);
            values.put("price", dic.price);
            values.put("updateTime", dic.updateTime);
        }

        // Rows are matched by dicID, not by the local row id; the result is the number of rows
        // changed, and saveDictionary relies on it being 0 for an unknown dicID.
        long ret = db.update("t_dic_manager", values, " dicID=?", new String[] { String.valueOf(dic.dicId) });

        return ret;
    }

    public void markWordsUnsynced(int time) {
        SQLiteDatabase db = getReadableDb();

        // Stamps the current user's rows that have a null update_time with the given time. They
        // then no longer show up in listUnsyncedWords or countUnsyncedWords unless del_flag is 1,
        // and isWordSynced reports them as synced.
        db.execSQL("update t_word_mint_blue set update_time=" + time + " where update_time is null" + " and uid=?",
                new Object[] { getUserId() });
    }

    /**
     * Gives guest rows (null uid) to the current user. Where the user already has the same
     * dictionary_id and title, the user's row is kept with del_flag reset to 0 and the guest row
     * is deleted. Every remaining guest row then takes the user's uid. Example: guest "apple" in
     * dictionary 0 and the user's deleted "apple" in dictionary 0 leave a single, undeleted user
     * row.
     */
    public void claimGuestWords() {
        SQLiteDatabase db = getWritableDb();


        ContentValues values = new ContentValues();
        values.put("uid", getUserId());

        Cursor curGuest = db.rawQuery("select * from t_word_mint_blue where uid is null", null);

        // With no guest rows there is nothing to merge, and the method returns before querying the
        // user's rows.
        if(curGuest.getCount() == 0)
        {
            curGuest.close();
            return;
        }

        Cursor curUser= db.rawQuery("select * from t_word_mint_blue where uid=?", new String[] { getUserId() });

        curUser.moveToFirst();
        // The loop runs getCount times and moves forward once per pass, so it visits each user row
        // once, starting from moveToFirst.
        for(int i=0;i<curUser.getCount();i++)
        {
            int dictionaryId = curUser.getInt(curUser.getColumnIndex("dictionary_id"));
            String title = curUser.getString(curUser.getColumnIndex("title"));
            Cursor curGuestTemp = db.rawQuery("select * from t_word_mint_blue where uid is null and dictionary_id="+dictionaryId+" and title=?", new String[] { title });
            if(curGuestTemp.getCount() != 0) // the user's row is kept and undeleted, the guest row is dropped
            {

                db.execSQL("UPDATE "+ "t_word_mint_blue" + " SET del_flag=0 WHERE dictionary_id=" + dictionaryId + " and title=? and uid=?",
                        new Object[] { title, getUserId() });
                db.delete("t_word_mint_blue",
                        "dictionary_id=" + dictionaryId + " and title=? and uid is null", new String[] { title });
            }
            curGuestTemp.close();
            curUser.moveToNext();
        }
        curUser.close();

        // Runs after the duplicates are gone, so only guest words the user did not already have
        // receive the uid.
        db.update("t_word_mint_blue", values, "uid is null", null);

        curGuest.close();
    }

    public long removeNewsCollect(long id) {
        SQLiteDatabase db = helper.getWritableDatabase();

        // Returns the number of rows deleted, 0 when the id was not collected.
        long ret = db.delete("t_news_collect", "contentid=?", new String[] { "" + id });

        return ret;
    }

    public void purgeDeletedWords(String uid) {
        // Deletes this uid's rows with del_flag 1, the deletions that listUnsyncedWords reports.
        getWritableDb().delete("t_word_mint_blue", "del_flag=1 and uid=?", new String[] { uid });
    }

    public void clearSearchHistory() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // A delete sent through rawQuery only runs once the cursor is stepped, which is why
            // moveToFirst is called on its result.
            db.rawQuery("delete from t_word_search_history", null).moveToFirst();

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Starts as "" and is read by saveWordForUser when systemUser is true; an empty value stores
     * the row without a uid.
     */
    public static String guestId = "";

    /**
     * Reads the cursor's current row; the cursor must carry every column read here, as the SELECT
     * * queries on t_dic_manager do. The cursor's position is not moved.
     */
    public final DicInfo readDictionary(Cursor c) {
        DicInfo dic = new DicInfo();
        dic.id = c.getInt(c.getColumnIndex("id"));
        dic.dicId = c.getInt(c.getColumnIndex("dicID"));
        dic.fileName = c.getString(c.getColumnIndex("fileName"));
        dic.dicName = c.getString(c.getColumnIndex("dicName"));
        dic.detailDesc = c.getString(c.getColumnIndex("detailDesc"));
        dic.imageUrl = c.getString(c.getColumnIndex("imageURL"));
        dic.fileUrl = c.getString(c.getColumnIndex("fileURL"));
        dic.fileSize = c.getInt(c.getColumnIndex("fileSize"));
        dic.fileRealSize = c.getInt(c.getColumnIndex("fileRealSize"));
        dic.itemNum = c.getString(c.getColumnIndex("itemNum"));
        dic.dicType = c.getString(c.getColumnIndex("dicType"));
        dic.price = c.getString(c.getColumnIndex("price"));
        dic.updateTime = c.getString(c.getColumnIndex("updateTime"));

        dic.dicState = c.getInt(c.getColumnIndex("dic_state"));

        return dic;
    }

    public void deleteHtmlBookmark(int no) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Deletes the bookmark whose no matches; moveToFirst makes the statement run.
            db.rawQuery("delete from t_read_html_bookmark where no = " + no, null).moveToFirst();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteHtmlHistory(int no) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Same as deleteHtmlBookmark, but on the history table.
            db.rawQuery("delete from t_read_html_history where no = " + no, null).moveToFirst();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int deletePdfHistory(String url) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Returns the number of rows removed; fileName holds the url.
        int ret = db.delete("t_read_pdf_history", "fileName=?", new String[] { url });

        return ret;
    }

    /**
     * The branch depends on whether getUserId is empty, not on the uid argument. A signed-in
     * caller's uid then selects the rows. A null favoriteId is matched as dictionary 0, the value
     * saveWordForUser stores.
     */
    public void deleteWord(UserSettings word, String uid) {
        SQLiteDatabase db = helper.getWritableDatabase();

        if(TextUtils.isEmpty(getUserId())) // guest words are stored without uid
        {
            db.delete("t_word_mint_blue",
                    "dictionary_id="+(word.favoriteId == null ? 0 : word.favoriteId)+" and title=? and uid is null", new String[] { word.dicName });
        }else {
            db.delete("t_word_mint_blue", "dictionary_id=? and title=? and uid=?",
                    new String[]{"" + (word.favoriteId == null ? 0 : word.favoriteId), word.dicName, uid});
        }

    }

    /**
     * Scans every fileName in the table and compares each with cacheItem.url, which must be
     * non-null since equals is called on it. It stops at the first match.
     */
    public boolean isPdfRecorded(ReadCacheItem cacheItem) {
        boolean ret = false;
        SQLiteDatabase db = helper.getReadableDatabase();

        StringBuilder sb = new StringBuilder("SELECT fileName from ");
        sb.append("t_read_pdf_history");

        Cursor c = db.rawQuery(sb.toString(), null);

        c.moveToFirst();
        while (c.isAfterLast() == false) {
            String url = c.getString(c.getColumnIndex("fileName"));
            if (cacheItem.url.equals(url)) {
                c.close();
                return true;
            }
            c.moveToNext();
        }
        c.close();

        return ret;
    }

    /**
     * Takes the caller's handle so the check runs inside saveWordForUser's transaction. An empty
     * uid looks only at guest rows, and dictionary_id is not part of the match.
     */
    private boolean isWordStored(SQLiteDatabase db, String title, String uid)
    {
        Cursor cur = TextUtils.isEmpty(uid)
                ? db.rawQuery("select * from t_word_mint_blue where title=? and uid is null", new String[] { title })
                : db.rawQuery("select * from t_word_mint_blue where title=? and uid=?", new String[] { title, uid });
        boolean ret = cur.getCount() != 0;
        cur.close();
        return ret;
    }

    /**
     * True when any row has this title, whatever its uid, dictionary or del_flag. An exception
     * while reading gives false.
     */
    public boolean isWordExists(UserSettings word)
    {
        boolean ret = true;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("t_word_mint_blue", null, " title = ?", new String[] { word.dicName }, null,
                null, null, null);
        try {
            cursor.moveToFirst();
            int count = cursor.getCount();
            if (count == 0) {
                ret = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Matches rows whose uid equals getUserId. With favor false, rows with del_flag 1 do not
     * count, while a null del_flag does; with favor true, every row with the title counts.
     */
    public boolean hasWordForUser(UserSettings word, boolean favor) {
        boolean ret = true;
        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor;
        if (!favor) {
            cursor = db
                    .query("t_word_mint_blue", null, "(del_flag is null or del_flag != ?) and title = ?and uid = ?",
                            new String[] { "1", word.dicName, getUserId() }, null, null, null, null);
        } else {
            cursor = db.query("t_word_mint_blue", null, " title = ?and uid = ?",
                    new String[] { word.dicName, getUserId() }, null, null, null, null);
        }

        try {
            cursor.moveToFirst();
            int count = cursor.getCount();
            if (count == 0) {
                ret = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the data of the first row for the type, or null when none exists; saveCache normally
     * leaves at most one such row.
     */
    public String getCacheData(String type) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cur = db.query("t_cache_data", new String[] { "data" }, "type=?", new String[] { type }, null, null, null);

        String ret = null;
        if (cur.moveToFirst()) {
            ret = cur.getString(cur.getColumnIndex("data"));
        }

        cur.close();
        return ret;
    }

    public String getCoverAdData() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cur = db.query("promotion_ad_log", null, "type=?", new String[] { "type_cover_ad" }, null, null, null);

        String ret = null;
        // A cursor before its first row moves onto that row with moveToNext, so this reads the
        // first cover-ad row, if there is one.
        if (cur.moveToNext()) {
            ret = cur.getString(cur.getColumnIndex("data"));
        }

        cur.close();
        return ret;
    }

    /**
     * A type of "2" selects rows whose dicType is '2', and any other type, null included, selects
     * the rest. Rows with a NULL dicType match neither SQL comparison. Results are ordered by
     * dicType and then updateTime, both descending.
     */
    public List<DicInfo> listDictionaries(String type) {
        List<DicInfo> list = new ArrayList<DicInfo>();

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * from ");
        sb.append("t_dic_manager");
        sb.append(" WHERE dicType ");
        if ("2".equals(type)) {
            sb.append("='");
        } else {
            sb.append("!='");
        }
        sb.append("2");
        sb.append("' ORDER BY dicType desc, updateTime desc");

        // A null helper returns the empty list before any query is run.
        if (helper == null) {
            return list;
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery(sb.toString(), null);
        try {
            c.moveToFirst();
            while (c.isAfterLast() == false) {
                DicInfo dic = readDictionary(c);
                list.add(dic);
                c.moveToNext();
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    public ArrayList<DicInfo> listDownloadedDictionaries() {
        ArrayList<DicInfo> ret = new ArrayList<DicInfo>();
        StringBuilder sb = new StringBuilder().append("SELECT * from ").append("t_dic_manager")
                .append(" WHERE dic_state = ").append(2);

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery(sb.toString(), null);

        c.moveToFirst();
        while (c.isAfterLast() == false) {
            DicInfo dic = readDictionary(c);
            ret.add(dic);
            c.moveToNext();
        }
        c.close();

        return ret;
    }

    public long getCoverAdTime() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cur = db.query("promotion_ad_log", null, "type=?", new String[] { "type_cover_ad" }, null, null, null);

        long expire = 0;
        if (cur.moveToNext()) {
            // The stored millisecond value is read as text and parsed with Long.parseLong; 0 is
            // returned when there is no cover-ad row.
            expire = Long.parseLong(cur.getString(cur.getColumnIndex("time")));
        }

        cur.close();
        return expire;
    }

    /**
     * A user with no row gets one inserted with time 0, and 0 is returned. This also creates the
     * row that updateSyncTime needs.
     */
    public int getSyncTime() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from  t_sync_time where uid=?", new String[] { getUserId() });
        int time = 0;
        if (c.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put("uid", getUserId());
            values.put("time", 0);
            db.insert("t_sync_time", null, values);
            c.close();
            return 0;
        }
        else if(c.moveToFirst())
        {
            int timeIndex = c.getColumnIndex("time");
            time = c.getInt(timeIndex);
        }
        c.close();
        return time;
    }

    /**
     * With no stored user id, guest rows are listed; otherwise only the user's rows. Rows with
     * del_flag 1 are left out. Phonetic order sorts by the lowercased first letter of title_en and
     * then by title ignoring case; the default is client_time newest first, then title.
     */
    public List<UserSettings> listWords(boolean sortPhonetic) {
        List<UserSettings> list = new ArrayList<UserSettings>();
        SQLiteDatabase db = helper.getReadableDatabase();
        String sqlall = "SELECT * FROM t_word_mint_blue where (del_flag is null or del_flag != 1) and uid is null ORDER BY";
        String[] args = null;

        if(!TextUtils.isEmpty(getUserId())) {
            sqlall = "SELECT * FROM t_word_mint_blue where (del_flag is null or del_flag != 1) and uid=? ORDER BY";
            args = new String[] { getUserId() };
        }

        String sql = sqlall;
        if (sortPhonetic) {
            sql += " substr(LOWER(title_en),1, 1) ASC, title COLLATE NOCASE ASC;";
        } else {
            sql += " client_time DESC, title COLLATE NOCASE ASC;";
        }

        Cursor c = db.rawQuery(sql, args);

        try {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                UserSettings word = new UserSettings();
                // Columns map back as dictionary_id→favoriteId, title→dicName, title_en→dicPath,
                // data→dicUrl, client_time→pageIndex and yinbiao→displayName.
                word.favoriteId = c.getInt(c.getColumnIndex("dictionary_id"));
                word.dicName = c.getString(c.getColumnIndex("title"));
                word.dicPath = c.getString(c.getColumnIndex("title_en"));
                word.dicUrl = c.getString(c.getColumnIndex("data"));
                c.getString(c.getColumnIndex("date"));
                word.pageIndex = c.getInt(c.getColumnIndex("client_time"));
                word.displayName = c.getString(c.getColumnIndex("yinbiao"));
                word.checked = false;
                list.add(word);
                c.moveToNext();
            }

            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Lists the current user's rows that are either not stamped with update_time or marked
     * deleted. viewMode is filled from del_flag so callers can tell removals from additions.
     */
    public List<UserSettings> listUnsyncedWords() {
        List<UserSettings> list = new ArrayList<UserSettings>();
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "SELECT * FROM t_word_mint_blue where (update_time is null or del_flag = 1) and uid=?";

        Cursor c = db.rawQuery(sql, new String[] { getUserId() });

        c.moveToFirst();

        for (int i = 0; i < c.getCount(); i++) {
            UserSettings word = new UserSettings();
            word.favoriteId = c.getInt(c.getColumnIndex("dictionary_id"));
            word.dicName = c.getString(c.getColumnIndex("title"));
            word.dicUrl = c.getString(c.getColumnIndex("data"));
            word.pageIndex = c.getInt(c.getColumnIndex("client_time"));
            word.displayName = c.getString(c.getColumnIndex("yinbiao"));
            word.viewMode = c.getInt(c.getColumnIndex("del_flag"));
            list.add(word);
            c.moveToNext();
        }
        c.close();

        return list;
    }

    /**
     * Returns every collected article, in the order the query yields them, with no sorting
     * applied.
     */
    public List<NewsArticle> listNewsCollect() {
        List<NewsArticle> list = new ArrayList<NewsArticle>();
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select * from t_news_collect";

        Cursor c = db.rawQuery(sql, null);

        c.moveToFirst();

        while (c.isAfterLast() == false) {
            NewsArticle sm = new NewsArticle();
            sm.contentId = c.getLong(c.getColumnIndex("contentid"));
            sm.title = c.getString(c.getColumnIndex("title"));
            sm.inputTime = c.getInt(c.getColumnIndex("inputtime"));
            list.add(sm);
            c.moveToNext();
        }
        c.close();

        return list;
    }

    /**
     * Newest updateDate first; each field is filled from the same column that insertPdfHistory
     * wrote it to.
     */
    public List<ReadCacheItem> listPdfHistory() {
        List<ReadCacheItem> list = new ArrayList<ReadCacheItem>();
        SQLiteDatabase db = helper.getReadableDatabase();
        StringBuilder sb = new StringBuilder().append("SELECT * from ").append("t_read_pdf_history").append(" ORDER BY ")
                .append("updateDate").append(" DESC");

        String sql = sb.toString();

        Cursor c = db.rawQuery(sql, null);

        c.moveToFirst();
        while (c.isAfterLast() == false) {
            ReadCacheItem history = new ReadCacheItem();

            c.getInt(c.getColumnIndex("no"));
            history.url = c.getString(c.getColumnIndex("fileName"));
            history.title = c.getString(c.getColumnIndex("filePath"));
            history.readDate = c.getLong(c.getColumnIndex("updateDate"));
            history.scrollPosition = c.getLong(c.getColumnIndex("lastModified"));
            history.fileSize = c.getLong(c.getColumnIndex("fileSize"));

            list.add(history);

            c.moveToNext();
        }
        c.close();

        return list;
    }

    /**
     * Only the fileName values, newest updateDate first.
     */
    public List<String> listPdfFileNames() {
        SQLiteDatabase db = helper.getReadableDatabase();
        StringBuilder sb = new StringBuilder().append("SELECT fileName from ").append("t_read_pdf_history").append(" ORDER BY ")
                .append("updateDate").append(" DESC");

        String sql = sb.toString();

        List<String> ret = new ArrayList<String>();

        Cursor c = db.rawQuery(sql, null);

        c.moveToFirst();
        while (c.isAfterLast() == false) {
            String fileName = c.getString(c.getColumnIndex("fileName"));
            ret.add(fileName);
            c.moveToNext();
        }
        c.close();

        return ret;
    }

    public SQLiteDatabase getReadableDb() {
        return helper.getReadableDatabase();
    }

    /**
     * Uses the same filter as listUnsyncedWords, so the count equals that list's size.
     */
    public int countUnsyncedWords() {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "SELECT * FROM t_word_mint_blue where (update_time is null or del_flag = 1) and uid=?";

        Cursor cur = db.rawQuery(sql, new String[] { getUserId() });

        int count = cur.getCount();
        cur.close();

        return count;
    }

    /**
     * search is matched anywhere in branch_name through %search%. isMine, when given, filters on
     * is_mine. LIMIT is added only when offset and limit are both non-null; SQLite's "LIMIT 20,10"
     * skips 20 rows and returns the next 10.
     */
    public ArrayList<PageState> listBranches(String search, Integer offset, Integer limit,Integer isMine) {
        StringBuilder sbSQL = new StringBuilder(120);
        String[] args = null;
        sbSQL.append("SELECT * FROM t_user_branch");
        sbSQL.append(" WHERE 1=1 ");
        if (!TextUtils.isEmpty(search)) {
            sbSQL.append(" AND branch_name LIKE ? ");
            args = new String[] { "%" + search + "%" };
        }
        if (isMine != null)
        {
            sbSQL.append(" AND is_mine=" + isMine);
        }

        sbSQL.append(" ORDER BY order_id ASC");
        if ((offset != null) && (limit != null))
            sbSQL.append(" LIMIT " + offset.intValue() + "," + limit.intValue());
        ArrayList<PageState> res = new ArrayList<PageState>();
        Cursor c = helper.getReadableDatabase().rawQuery(sbSQL.toString(), args);
        c.moveToFirst();
        while (c.isAfterLast() == false) {
            // Reading stops at the first row whose second column is null.
            if (c.getString(1) == null)
                break;
            PageState item = new PageState();
            // Columns map as id→note, branch_id→currentPage, branch_name→title, is_mine→pageCount
            // and order_id→totalCount.
            item.setNote(c.getString(c.getColumnIndex("id")));
            item.setCurrentPage(c.getInt(c.getColumnIndex("branch_id")));
            item.setTitle(c.getString(c.getColumnIndex("branch_name")));
            item.setPageCount(c.getInt(c.getColumnIndex("is_mine")));
            item.setTotalCount(c.getInt(c.getColumnIndex("order_id")));

            res.add(item);
            c.moveToNext();
        }
        c.close();
        return res;
    }

    public SQLiteDatabase getWritableDb() {
        return helper.getWritableDatabase();
    }

    /**
     * Newest modified_time first; word fills dicName and the stored content fills dicUrl.
     */
    public List<UserSettings> listSearchHistory() {
        List<UserSettings> words = new ArrayList<UserSettings>();

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from t_word_search_history order by modified_time desc", null);

        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            UserSettings word = new UserSettings();
            word.dicName = cursor.getString(cursor.getColumnIndex("word"));
            word.dicUrl = cursor.getString(cursor.getColumnIndex("content"));

            words.add(word);
            cursor.moveToNext();
        }
        cursor.close();

        return words;
    }
}
