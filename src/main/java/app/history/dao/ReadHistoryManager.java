/*
 * Saves, lists and deletes reading records through a UserDataStore that the constructor creates.
 * saveRecord looks for the item's url among the stored file names to choose between update and
 * insert. deleteRecord deletes by url, but only after checking that the record exists.
 */
package app.history.dao;

import android.content.Context;

import app.db.UserDataStore;
import app.history.model.ReadCacheItem;

import java.util.List;

/**
 * 
 * 阅读记录管理类
 * 
 */
public class ReadHistoryManager {

    public Context context;

    public UserDataStore dbHelper;

    public ReadHistoryManager(Context context) {
        this.context = context;
        dbHelper = new UserDataStore(this.context);
    }

    /**
     * 保存或更新阅读记录
     */
    public long saveRecord(ReadCacheItem item) {
        long ret = 0;
        List<String> listFileName = dbHelper.listPdfFileNames();
        boolean hasHistory = false;
        // This is a linear scan over every stored name. item.url must be non-null because equals
        // is called on it.
        for (int i = 0; i < listFileName.size(); i++) {
            if (item.url.equals(listFileName.get(i))) {
                hasHistory = true;
                break;
            }
        }
        if (hasHistory) {
            // Only the read date is written on update. The item's other fields are not written
            // here.
            ret = dbHelper.updatePdfDate(item.url, item.readDate);
        } else {
            // ret holds whatever the store returns for the insert or the date update.
            ret = dbHelper.insertPdfHistory(item);
        }
        return ret;
    }

    /**
     * 获取全部的阅读记录
     */
    public List<ReadCacheItem> getAllRecords() {
        return dbHelper.listPdfHistory();
    }

    /**
     * 删除一条阅读记录
     */
    public void deleteRecord(ReadCacheItem item) {
        // Nothing is deleted when the store reports no record for the item.
        if (dbHelper.isPdfRecorded(item)) {
            dbHelper.deletePdfHistory(item.url);
        }
    }
}
