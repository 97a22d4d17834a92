/*
 * Picks the directory for database files: the app's external "database" folder when external
 * storage is mounted or built in, else a "database" folder under internal files.
 */
package dict.app.common;

import android.os.Environment;

import com.dravonex.med.dic.AppApplication;

import java.io.File;

public class DatabaseDirectory {
    /**
     * 获取storage的目录
     *
     * @return File
     */
    public static File getDatabaseDir() {
        File dbDir = null;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                dbDir = AppApplication.instance.getExternalFilesDir("database");
            }
        } catch (Exception e) {
        }

        // Reached when external storage was unusable, when getExternalFilesDir returned null, or
        // when it threw. mkdir creates one level, which is enough because the app's files
        // directory already exists.
        if (dbDir == null) {
            String path = AppApplication.instance.getFilesDir().getPath()
                    + File.separator + "database";
            dbDir = new File(path);
            if (!dbDir.exists())
                dbDir.mkdir();
        }
        return dbDir;
    }
}
