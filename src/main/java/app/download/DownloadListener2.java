/*
 * Callback for a download task's start (onProgress) and its completion.
 */
package app.download;

public interface DownloadListener2 {
    void onProgress();

    void onFinished(DownloadTask task);
}
