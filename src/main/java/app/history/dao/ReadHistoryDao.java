/*
 * Looks up online reading history rows whose url contains a given text and turns each row into a
 * ReadHistoryBean. The constructor creates the UserDataStore that searchByUrl reads through, and
 * results come back newest first.
 */
package app.history.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.db.UserDataStore;

import com.dravonex.med.dic.dao.bean.ReadHistoryBean;

import java.util.ArrayList;

/**
 * 
 * 阅读记录数据库访问类
 * 
 */
public class ReadHistoryDao {

    public UserDataStore dbHelper;

    public Context context;

    public ReadHistoryDao(Context context) {
        this.context = context;
        dbHelper = new UserDataStore(this.context);
    }
    
    /** 查询在线阅读历史，条件为url，最多返回20条 */
    public ArrayList<ReadHistoryBean> searchByUrl(String condition) {
        // Empty input returns this empty list, not null, though the readable database has already
        // been fetched.
        ArrayList<ReadHistoryBean> bean = new ArrayList<ReadHistoryBean>();
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (TextUtils.isEmpty(condition)) {
            return bean;
        }
        // The text is wrapped in % so it can match anywhere in the url. Any % or _ inside it also
        // acts as a wildcard. At most 20 rows are returned, sorted by date descending.
        Cursor cursor = db.rawQuery("select * from t_read_html_history  where url like ? order by date DESC limit 20;", new String[] { "%"+condition+"%" });
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            ReadHistoryBean b = new ReadHistoryBean();
            // These indexes follow the table's column order no, url, date, title, because the
            // query selects *.
            b.wordId = cursor.getInt(0);
            b.word = cursor.getString(1);
            b.explanation = cursor.getString(3);
            // A null date becomes an empty string.
            b.date = cursor.getString(2) == null ? "" : cursor.getString(2);
            // Every bean from this query gets state 3.
            b.state = 3;
            bean.add(b);
            cursor.moveToNext();
        }
        cursor.close();
        return bean;
    }

}
