/*
 * Gives the download root: the dictionary directory plus a trailing slash.
 */
package app.download;

import app.storage.StoragePaths;

/**
 * app存储路径类
 */
public class DownloadPaths {

    public static String getDownloadRoot() {
        return StoragePaths.getDicDir() + "/";
    }
}
