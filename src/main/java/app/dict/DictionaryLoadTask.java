/*
 * Background task that prepares local data: it deletes four old dictionary files, extracts four
 * zip assets into storage folders and copies a PDF manual asset. Each extraction is skipped when
 * the version stored in appConfigPrefs under its key equals the version passed in, and the key is
 * only written after the whole zip has been read without error. Extraction progress goes through
 * publishProgress to onProgressUpdate, which forwards a percent and the current progressLabel to
 * the handler on the main thread; onPostExecute sends what -1 to signal the end.
 */
package app.dict;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import app.util.FileUtils;
import app.util.PrefsHolder;
import app.storage.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DictionaryLoadTask extends AsyncTask<String, Integer, Boolean> {

    public static final String TAG = DictionaryLoadTask.class.getName();
    public Handler handler;
    public Context context;
    /**
     * Name of the archive being extracted; set by unzipDictionary and read by onProgressUpdate and
     * the failure log.
     */
    public String progressLabel;

    public DictionaryLoadTask(Context context, Handler handler) {
        super();
        this.context = context;
        this.handler = handler;
    }

    /**
     * Any existing file is deleted and recreated so the asset is copied in full on each run. IO
     * errors are printed and the method returns normally; the streams are also closed in finally
     * so an exception midway still releases them.
     */
    public final void copyManualPdf(String dirPath) {
        String filePath = dirPath + "/文献阅读使用说明.pdf";
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        OutputStream os = null;
        InputStream is = null;
        try {
            try {
                file.createNewFile();
                os = new FileOutputStream(file);
                is = context.getAssets().open("read_pdf_description.pdf");
                byte[] buffer = new byte[1024];
                int length = is.read(buffer);
                // read returns -1 at end of stream; copying stops at the first non-positive count.
                while (length > 0) {
                    os.write(buffer, 0, length);
                    length = is.read(buffer);
                }
                os.flush();
                is.close();
                os.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } finally {
                FileUtils.closeQuietly(is);
                FileUtils.closeQuietly(os);
            }
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    /**
     * Entries are written under path, or under the dictionary folder when path is null. Any
     * exception is logged and not rethrown, so the task goes on to the next archive.
     */
    public final void unzipDictionary(String label, String zipName, String configKey, int serverVersion, String path) {
        this.progressLabel = label;
        int localVersion = PrefsHolder.appConfigPrefs.getInt(configKey, 0);
        if (serverVersion == localVersion) {
            return;
        }
        String targetPath = path;
        ZipInputStream zipInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            InputStream inputStream = this.context.getResources().getAssets().open(zipName, 2);
            zipInputStream = new ZipInputStream(inputStream);
            while (true) {
                ZipEntry zipEntry = zipInputStream.getNextEntry();
                if (zipEntry != null) {
                    if (!zipEntry.isDirectory()) {
                        // The first path segment of a nested entry is dropped and the middle ones
                        // become folders: a/b/c.dic goes to dir/b/c.dic, a/c.dic to dir/c.dic, and
                        // a single-segment name like c.dic straight to dir/c.dic.
                        String[] entries = String.valueOf(zipEntry).split("/");
                        String dir = targetPath == null ? StoragePaths.getDicDir() + "/" : targetPath + "/";
                        int start = 0;
                        if (entries.length != 1) {
                            start = 1;
                            while (start < entries.length - 1) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(dir);
                                sb.append(entries[start]);
                                sb.append("/");
                                dir = sb.toString();
                                int nextStart = start + 1;
                                start = nextStart;
                            }
                        }
                        new File(dir).mkdirs();
                        String name = entries[start];
                        fileOutputStream = new FileOutputStream(dir + name);
                        byte[] data = new byte[102400];
                        long size = zipEntry.getSize();
                        int previous = 0;
                        int total = 0;
                        while (true) {
                            int count = zipInputStream.read(data, 0, data.length);
                            if (count <= -1) {
                                break;
                            }
                            fileOutputStream.write(data, 0, count);
                            total += count;
                            // Percent of this entry written, e.g. 30720 of 102400 bytes gives 30.
                            // It is published while it is 0, or when it is even and differs from
                            // the last published value, which thins out updates.
                            int progress = (int) (((float) total / ((float) size)) * 100.0f);
                            if (progress % 2 == 0 && progress != previous || progress == 0) {
                                publishProgress(Integer.valueOf(progress));
                                previous = progress;
                            }
                        }
                        fileOutputStream.close();
                    }
                    zipInputStream.closeEntry();
                } else {
                    zipInputStream.close();
                    // The version is recorded only after the last entry, so a failed or partial
                    // extraction leaves the old value and is retried next run.
                    PrefsHolder.appConfigPrefs.edit().putInt(configKey, serverVersion).commit();
                    return;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, this.progressLabel + "解压失败！", ex);
        } finally {
            FileUtils.closeQuietly(fileOutputStream);
            FileUtils.closeQuietly(zipInputStream);
        }
    }

    @Override
    public Boolean doInBackground(String... args) {
        try {
            // Failures deleting the old dictionary files are ignored so extraction still runs.
            deleteDictionary("tyec.dic");
            deleteDictionary("tyce.dic");
            deleteDictionary("medec.dic");
            deleteDictionary("medce.dic");
        } catch (Exception e) {
        }
        unzipDictionary("数据文件", "Documents.zip", "documents_version", 1, StoragePaths.getDocumentsDir());
        // Index 1 of dicZipNames is extracted as the English-Chinese sample and index 0 as the
        // Chinese-English one.
        List<String> dicZipName = StoragePaths.dicZipNames;
        unzipDictionary("示例英汉词典", dicZipName.get(1), "data_kingyeeec_version", 1, StoragePaths.getDicDir());
        unzipDictionary("示例汉英词典", dicZipName.get(0), "data_kingyeece_version", 1, StoragePaths.getDicDir());
        unzipDictionary("音标词典", "allpron.zip", "data_pron_version", 1, StoragePaths.getDicDir());
        copyManualPdf(StoragePaths.getPdfDir());
        // Returns true whether or not the extractions succeeded, since unzipDictionary logs its
        // failures instead of throwing.
        return true;
    }

    @Override
    public void onPostExecute(Boolean result) {
        // -1 marks completion; progress messages use the percent as what.
        this.handler.sendEmptyMessage(-1);
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        Handler handler = this.handler;
        // Only the first value is forwarded, as the message what, with the label text as obj.
        if (!(handler == null || values == null || values.length <= 0)) {
            this.handler.sendMessage(handler.obtainMessage(values[0].intValue(), "正在初始化 " + this.progressLabel));
        }
        super.onProgressUpdate(values);
    }

    public final void deleteDictionary(String name) throws Exception {
        String path = StoragePaths.getDicDir() + "/" + name;
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}
