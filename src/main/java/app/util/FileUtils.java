/*
 * Helpers for the local file system and media URIs. They create directories, delete single files,
 * resolve content and file URIs to paths, classify extensions as audio, video or photo, copy a
 * stream into a file and close streams without throwing. getFileExtension takes the text after the
 * last dot, and getMediaType looks such text up in the shared static extension map. That map,
 * filled once when the class loads, is the only state the methods share.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;

public class FileUtils {

    public static final String TAG = "c.f.a.e.m";

    /**
     * Public and mutable, so any caller can add or replace entries. Keys are lowercase extensions,
     * and the "null" key holds the default for a missing extension.
     */
    public static HashMap<String,String> mediaTypeByExtension = new HashMap<>();

    static {
        //以下是音频文件
        mediaTypeByExtension.put("mp3","audio");
        mediaTypeByExtension.put("mid","audio");
        mediaTypeByExtension.put("midi","audio");
        mediaTypeByExtension.put("asf","audio");
        mediaTypeByExtension.put("wm","audio");
        mediaTypeByExtension.put("wma","audio");
        mediaTypeByExtension.put("wmd","audio");
        mediaTypeByExtension.put("amr","audio");
        mediaTypeByExtension.put("wav","audio");
        mediaTypeByExtension.put("3gpp","audio");
        mediaTypeByExtension.put("mod","audio");
        mediaTypeByExtension.put("mpc","audio");

        //以下是视频文件
        mediaTypeByExtension.put("fla","video");
        mediaTypeByExtension.put("flv","video");
        mediaTypeByExtension.put("wav","video");
        mediaTypeByExtension.put("wmv","video");
        mediaTypeByExtension.put("avi","video");
        mediaTypeByExtension.put("rm","video");
        mediaTypeByExtension.put("rmvb","video");
        mediaTypeByExtension.put("3gp","video");
        mediaTypeByExtension.put("mp4","video");
        mediaTypeByExtension.put("mov","video");
        mediaTypeByExtension.put("swf","video");
        mediaTypeByExtension.put("null","video");

        //以下是照片文件
        mediaTypeByExtension.put("jpg", "photo");
        mediaTypeByExtension.put("jpeg", "photo");
        mediaTypeByExtension.put("png", "photo");
        mediaTypeByExtension.put("bmp", "photo");
        mediaTypeByExtension.put("gif","photo");
    }

    /**
     * 根据文件全路径名创建文件夹
     */
    public static boolean createDirectory(String directory) {
        // Blank input returns false. An existing path returns true even if it is a regular file;
        // otherwise the result of mkdirs, which also creates missing parents, is returned.
        if (directory == null || directory.trim().length() == 0) {
            return false;
        }
        boolean result = false;
        File file = new File(directory);
        if (!file.exists()) {
            result = new File(directory).mkdirs();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 根据文件全路径名删除文件
     */
    public static void deleteFile(String absoluteFilePath){
        // Null or missing paths are ignored, as are directories, and the result of delete is not
        // reported.
        if (absoluteFilePath == null) return;
        File file = new File(absoluteFilePath);

        if (!file.exists()) {
            return;
        }

        if (file.isFile()) {
            //如果是文件则直接删除
            file.delete();
        }
    }

    /**
     * 根据文件Uri读取文件路径
     */
    public static String getPathFromUri(Context context, Uri uri) {
        // Returns an empty string when the query yields no cursor or no rows.
        // getColumnIndexOrThrow throws if the provider lacks the DATA column.
        String path = "";
        String[] proj = { MediaStore.Images.Media.DATA };

        Cursor actualImageCursor = context.getContentResolver().query(uri,proj,null,null,null);

        if (null != actualImageCursor) {

            int actual_image_column_index = actualImageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            if (actualImageCursor.getCount() > 0 && actualImageCursor.moveToFirst()){
                path = actualImageCursor.getString(actual_image_column_index);
            }
            actualImageCursor.close();
        }

        return path;
    }

    /**
     * 根据File Uri读取文件路径
     */
    public static String getPathFromFileUri(Uri uri){
        // Works on the decoded URI text, so percent escapes such as %20 become literal characters
        // before matching.
        String fileUri = Uri.decode(uri.toString());

        String file = File.separator;
        String sdCard = "file:///sdcard" + File.separator;
        String mntSdCard = "file:///mnt/sdcard" + File.separator;

        String path = null;

        if (fileUri.startsWith(sdCard)){
            path = Environment.getExternalStorageDirectory().getPath()+file+fileUri.substring(sdCard.length());
        }else if (fileUri.startsWith(mntSdCard)){
            path = Environment.getExternalStorageDirectory().getPath()+file+fileUri.substring(mntSdCard.length());
        } else if(fileUri.startsWith("file://")){
            // Other file URIs must contain the external storage path after index 0. The text past
            // that path and its following separator is rejoined onto it; otherwise null is
            // returned.
            String ext = Environment.getExternalStorageDirectory().getPath();

            int extIndex = fileUri.indexOf(ext);

            if(extIndex > 0){
                path = ext+file+fileUri.substring(extIndex + ext.length() + 1);
            }
        }

        return path;
    }


    public static String getMediaType(String extension){
        // Starts from the "null" entry, which is used only when extension is null. A non-null
        // extension is lowercased first, so "JPG" gives "photo", and one missing from the map
        // gives null.
        String type = FileUtils.mediaTypeByExtension.get("null");

        if (extension != null)
        {
            type = FileUtils.mediaTypeByExtension.get(extension.toLowerCase(Locale.CHINA));
        }

        return type;
    }

    public static String getFileExtension(String documentTitle){
        String extension = "";

        if (!TextUtils.isEmpty(documentTitle))
        {
            // Takes the text after the last dot, so "report.PDF" gives "PDF". A title with no dot
            // is returned whole because lastIndexOf gives -1, and a trailing dot gives an empty
            // string.
            extension = documentTitle.substring(documentTitle.lastIndexOf('.') + 1);
        }

        return extension;
    }

    /**
     * Returns null if the directory or file cannot be created or the copy fails. The caller keeps ownership of
     * inputStream, which is not closed here.
     */
    public static File writeStreamToFile(InputStream inputStream, String directory, String fileName) {
        OutputStream outputStream = null;
        File file = null;

        try {
            File saveDirectory = new File(directory);

            if (!saveDirectory.exists()) { //如果目录不存在则创建目录
                if (!saveDirectory.mkdirs())
                    return null;
            }

            // An existing file is reused, and FileOutputStream truncates it, so its old content is
            // replaced.
            file = new File(directory, fileName);

            if (!file.exists()) { //如果文件不存在则创建文件
                boolean result = file.createNewFile();

                if(!result)
                    return null;
            }

            outputStream = new FileOutputStream(file);
            byte[] bf = new byte[4 * 1024];
            int numBytes = 0;

            // Copies in 4 KB chunks until read returns -1. Any exception, including a read failure
            // midway, makes the method return null, while bytes already written stay in the file.
            while ((numBytes = inputStream.read(bf)) != -1) {
                outputStream.write(bf, 0, numBytes);
            }

            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            file = null;
        }  finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return file;
    }

    /** Closes the stream, if any, and ignores a failure to close it. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }
}
