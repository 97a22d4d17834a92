/*
 * Callback receiving the manager whenever its download state changes.
 */
package app.download;

public interface DownloadObserver {

    void onChanged(DownloadManager manager);
}
