/*
 * Creates and migrates the app's SQLite schema through SQLiteOpenHelper, which calls onCreate for
 * a database with no stored version and onUpgrade when the stored version is below the one given
 * to the constructor. onCreate builds every table and seeds t_sync_time and t_user_branch inside
 * one transaction. onUpgrade changes tables in place so existing rows survive, bringing
 * t_word_mint_blue and t_sync_time to the columns onCreate gives them. createSyncTable is the
 * t_sync_time definition shared by onCreate and the version 2 upgrade.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

    /**
     * onCreate builds the full current schema. onUpgrade applies the branch for oldVersion 1 or 2,
     * then creates promotion_ad_log for every oldVersion up to 3.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * SQLiteOpenHelper compares this version with the one stored in the file, so a new
         * onUpgrade branch only runs once this value is above the stored version.
         */
        public DatabaseHelper(final Context context, final String name,
                              final SQLiteDatabase.CursorFactory factory, final int version) {
            super(context, name, factory, version);
        }

        /**
         * IF NOT EXISTS makes a call on a database that already has t_sync_time do nothing,
         * leaving its existing columns and rows as they are.
         */
        public final void createSyncTable(SQLiteDatabase db){
            db.execSQL("CREATE TABLE IF NOT EXISTS t_sync_time("
                    + "id integer primary key,"
                    + "time integer,"
                    + "uid text)");
        }

        /**
         * Seeds t_user_branch with 29 rows, ids 0 to 28, where id, branch_id and order_id all
         * equal the row index and userid is null. The last column, is_mine, is 1 for rows 0 to 4
         * and 0 for rows 5 to 28. The ids are fixed and the inserts are plain, so the table must
         * not already hold these ids or the primary key rejects the first duplicate.
         */
        public final void insertBranches (SQLiteDatabase db) {
            db.execSQL("INSERT INTO t_user_branch VALUES(0,0,'业内新闻',0,null,1)");
            db.execSQL("INSERT INTO t_user_branch VALUES(1,1,'心血管内科',1,null,1)");
            db.execSQL("INSERT INTO t_user_branch VALUES(2,2,'神经内科',2,null,1)");
            db.execSQL("INSERT INTO t_user_branch VALUES(3,3,'消化科',3,null,1)");
            db.execSQL("INSERT INTO t_user_branch VALUES(4,4,'肝病科',4,null,1)");

            db.execSQL("INSERT INTO t_user_branch VALUES(5,5,'内分泌科',5,null,0)");
            db.execSQL("INSERT INTO t_user_branch VALUES(6,6,'肿瘤科',6,null,0)");
            db.execSQL("INSERT INTO t_user_branch VALUES(7,7,'血液科',7,null,0)");
            db.execSQL("INSERT INTO t_user_branch VALUES(8,8,'精神科',8,null,0)");
            db.execSQL("INSERT INTO t_user_branch VALUES(9,9,'呼吸科',9,null,0)");
            db.execSQL("INSERT INTO t_user_branch VALUES(10,10,'肾内科',10,null,0)");
            db.execSQL("INSERT INTO t_user_branch VALUES(11,11,'风湿免疫科',11,null,0)");
            db.execSQL("INSERT INTO t_user_branch VALUES(12,12,'感染科',12,null,0)");
            db.execSQL("INSERT INTO t_user_branch VALUES(13,13,'普通外科',13,null,0)");
            db.execSQL("INSERT INTO t_user_branch VALUES(14,14,'神经外科',14,null,0)");
            db.execSQL("INSERT INTO t_user_branch VALUES(15,15,'胸心外科',15,null,0)");
            db.execSQL("INSERT INTO t_user_branch VALUES(16,16,'泌尿外科',16,null,0)");
            db.execSQL("INSERT INTO t_user_branch VALUES(17,17,'骨科',17,null,0)");
            db.execSQL("INSERT INTO t_user_branch VALUES(18,18,'整形外科',18,null,0)");
            db.execSQL("INSERT INTO t_user_branch VALUES(19,19,'麻醉科',19,null,0)");
            db.execSQL("INSERT INTO t_user_branch VALUES(20,20,'妇产科',20,null,0)");
            db.execSQL("INSERT INTO t_user_branch VALUES(21,21,'儿科',21,null,0)");
            db.execSQL("INSERT INTO t_user_branch VALUES(22,22,'眼科',22,null,0)");
            db.execSQL("INSERT INTO t_user_branch VALUES(23,23,'耳鼻咽喉科',23,null,0)");
            db.execSQL("INSERT INTO t_user_branch VALUES(24,24,'口腔科',24,null,0)");
            db.execSQL("INSERT INTO t_user_branch VALUES(25,25,'皮肤性病科',25,null,0)");
            db.execSQL("INSERT INTO t_user_branch VALUES(26,26,'急诊/重症',26,null,0)");
            db.execSQL("INSERT INTO t_user_branch VALUES(27,27,'影像科',27,null,0)");
            db.execSQL("INSERT INTO t_user_branch VALUES(28,28,'检验科',28,null,0)");
        }


        /**
         * Everything runs in an explicit transaction: if any statement throws,
         * setTransactionSuccessful is skipped and endTransaction in the finally block rolls back,
         * so no partly built schema or seed data is kept.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d("Database", "onCreate");
            db.beginTransaction();

            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS t_dic_manager"
                        + "(id integer primary key,dic_state integer,"
                        + "dicID  integer,"
                        + "fileName  TEXT,"
                        + "dicName  TEXT,"
                        + "detailDesc TEXT,"
                        + "imageURL  TEXT,"
                        + "fileURL  TEXT,"
                        + "fileSize  long,"
                        + "fileRealSize  long,"
                        + "itemNum  TEXT,"
                        + "dicType  TEXT,"
                        + "price  TEXT,"
                        + "updateTime  TEXT"
                        + ");");


                // Rows are keyed by dictionary_id, key_id and data_off together; del_flag through
                // uid are the five columns the version 1 upgrade adds, so new and upgraded tables
                // end with the same columns.
                db.execSQL("CREATE TABLE IF NOT EXISTS t_word_mint_blue ("
                        + "dictionary_id NVARCHAR(10), "
                        + "key_id integer, "
                        + "data_off integer, "
                        + "view_pos integer, "
                        + "title text, "
                        + "title_en text, "
                        + "data text, "
                        + "date text,"
                        + "del_flag integer,"
                        + "update_time integer,"
                        + "client_time integer,"
                        + "yinbiao text,"
                        + "uid text,"
                        + " primary key(dictionary_id,key_id,data_off)"
                        + ")");

                // ON CONFLICT REPLACE on the word constraint means inserting a word already
                // present deletes the old row and keeps the new one, so each word appears once.
                db.execSQL("CREATE TABLE IF NOT EXISTS t_word_cases(id integer , word TEXT, cases TEXT, PRIMARY KEY (id ASC), CONSTRAINT word UNIQUE (word) ON CONFLICT REPLACE);");

                db.execSQL("create table if not exists t_word_search_history ("
                        + "id integer primary key, "
                        + "word varchar,"
                        + "content varchar,"
                        + "modified_time integer"
                        + ")");

                db.execSQL("CREATE TABLE IF NOT EXISTS t_read_html_history ("
                        + "no integer primary key, " + "url text, "
                        + "date text, " + "title text)");

                db.execSQL("CREATE TABLE IF NOT EXISTS t_read_html_bookmark ("
                        + "no integer primary key, " + "url text, "
                        + "date text, " + "title text)");

                db.execSQL("CREATE TABLE IF NOT EXISTS t_read_pdf_history ("
                        + "no integer primary key, " + "fileName text,"
                        + "filePath text," + "updateDate long,"
                        + "lastModified text," + "fileSize integer"
                        + ")");

                db.execSQL("CREATE TABLE IF NOT EXISTS t_news_collect("
                        + "id integer primary key," + "contentid integer,"
                        + "title varchar," + "inputtime integer)");

                // 使用一张表存储不同类型的数据
                db.execSQL("CREATE TABLE IF NOT EXISTS t_cache_data ("
                        + "id integer primary key, " + "type integer,"
                        + "data varchar,"
                        + "time varchar" + ","
                        + "userid varchar)");


                // 用户设置的分支表
                db.execSQL("CREATE TABLE IF NOT EXISTS t_user_branch("
                        + "id integer primary key,"
                        + "branch_id integer,"
                        + "branch_name varchar,"
                        + "order_id integer, " +
                        "userid varchar,"
                        + "is_mine integer)");
                // 用户数据同步时间
                createSyncTable(db);
                // Must follow createSyncTable; seeds row id 1 with time 0 and uid 0, one value for
                // each of its three columns.
                db.execSQL("INSERT INTO t_sync_time VALUES(1,0,0)");
                // Runs right after t_user_branch is created, while a new database still has no
                // rows in it.
                insertBranches(db);

                // Same definition as the last branch of onUpgrade, so new and upgraded databases
                // get the same promotion_ad_log.
                db.execSQL("CREATE TABLE IF NOT EXISTS promotion_ad_log("
                        + "id integer primary key, "
                        + "type varchar,"
                        + "data varchar,"
                        + "time varchar" + ","
                        + "userid varchar" + ")");

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /**
         * oldVersion is the version stored in the file. Example: a version 1 database gets the
         * five t_word_mint_blue columns, a seeded t_sync_time and promotion_ad_log; a version 3
         * database gets only promotion_ad_log; version 4 or above gets nothing here.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The first two branches are chosen by oldVersion; the promotion_ad_log branch runs for
        // every oldVersion up to 3.
        if (oldVersion == 1) {
            db.execSQL("ALTER TABLE t_word_mint_blue ADD COLUMN del_flag integer;");
            db.execSQL("ALTER TABLE t_word_mint_blue ADD COLUMN update_time integer;");
            db.execSQL("ALTER TABLE t_word_mint_blue ADD COLUMN client_time integer;");
            db.execSQL("ALTER TABLE t_word_mint_blue ADD COLUMN yinbiao text;");
            db.execSQL("ALTER TABLE t_word_mint_blue ADD COLUMN uid text;");

            // Creates t_sync_time with two columns and then adds uid, ending with the same id,
            // time and uid layout that createSyncTable defines.
            db.execSQL("CREATE TABLE IF NOT EXISTS t_sync_time("
                    + "id integer primary key,"
                    + "time integer)");
            db.execSQL("ALTER TABLE t_sync_time ADD COLUMN uid text;");
            // Same seed row that onCreate writes: id 1, time 0, uid 0.
            db.execSQL("INSERT INTO t_sync_time VALUES(1,0,0)");

            // Copies each existing row's date into the new client_time column; it needs the ALTER
            // statements above to have run first.
            db.execSQL("update t_word_mint_blue set client_time=date");
        } else if(oldVersion == 2 ) {
            // Only uid is added on this path, where the version 1 path adds five columns;
            // createSyncTable then makes t_sync_time if it is absent.
            db.execSQL("ALTER TABLE t_word_mint_blue ADD COLUMN uid text;");
            createSyncTable(db);
        }
        // IF NOT EXISTS leaves an existing promotion_ad_log and its rows untouched.
        if(oldVersion <= 3) {
            db.execSQL("CREATE TABLE IF NOT EXISTS promotion_ad_log("
                    + "id integer primary key, "
                    + "type varchar,"
                    + "data varchar,"
                    + "time varchar" + ","
                    + "userid varchar" + ")");
        }
        }
    }
