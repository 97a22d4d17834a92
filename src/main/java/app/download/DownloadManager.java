package app.download;

import app.model2.DicInfo;

import java.util.ArrayList;

public interface DownloadManager {

    /**
     * 添加下载对象
     */
    void addDownload(DicInfo item);

	/**
	 * Returns the current running queue.
	 */
	TaskQueue getQueue();

	/**
	 * Returns active and terminated download tasks.
	 */
	ArrayList<DownloadTask> getTasks();

    /**
     * Tasks call this when their percent changes, and the queue calls it when its list changes.
     */
    void notifyObservers();

    void addObserver(DownloadObserver observer);

    void removeObserver(DownloadObserver observer);

}
