/*
 * Holds the progress state of one dictionary download and starts its DownloadAsyncTask. The worker
 * writes total, downloaded, status and name; setDownloaded turns these into a 0 to 100 percentage
 * and notifies the manager's observers only when that percentage changes, while the listener hears
 * only about start and completion.
 */
package app.download;

import app.model2.DicInfo;

import com.dravonex.med.dic.AppApplication;

public class DownloadTask {
    public String name;
    public DownloadAsyncTask downloader;
    public DownloadListener2 listener;
    public int status;
    public long total;
    public long downloaded;
    public DicInfo item;
    public long progress;
    public DownloadManager manager;

    /**
     * The task gets its manager from AppApplication.instance.getDownloadManager(); progress starts at
     * 0.
     */
    public DownloadTask(DicInfo item, int downloaded) {
        this.item = item;
        this.progress = 0;
        // The manager comes from the application instance, so AppApplication.instance must be
        // ready before any task is created.
        this.manager = AppApplication.instance.getDownloadManager();
    }

    public int getStatus() {
        return status;
    }

    public DicInfo getItem() {
        return item;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public String getName() {
        return name;
    }

    public long getProgress() {
        return progress;
    }

    public long getTotal() {
        return total;
    }

    /**
     * Needs downloader, so start must have run; a cancelled run neither sets 100 nor tells the
     * listener.
     */
    public void onComplete() {
        if (!downloader.isCancelled()) {
            this.progress = 100;
            if (listener != null) {
                listener.onFinished(this);
            }
        }
    }

    public void onStart() {
        progress = 0;
        if (listener != null) {
            listener.onProgress();
        }
    }

    public void setFileName(String fileName) {
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
        long currProgress = progress;
        // Integer percentage, e.g. 5120 of 20480 bytes gives 25; total must already be nonzero,
        // which the worker ensures by calling setTotal first. Observers are called on the worker
        // thread.
        progress = this.downloaded * 100 / total;
        if (progress != currProgress) {
            manager.notifyObservers();
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    /**
     * Each call builds a new AsyncTask, since one AsyncTask instance can execute only once.
     */
    public void start() {
        downloader = new DownloadAsyncTask(this);
        downloader.execute();
    }

}
