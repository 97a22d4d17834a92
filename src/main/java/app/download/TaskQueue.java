package app.download;

import java.util.ArrayList;

/**
 * The abstract interface for the download queue (running tasks).
 */
public interface TaskQueue {

	/**
	 * Contains the currently running tasks.
	 */
    ArrayList<DownloadTask> getTasks();

    /**
     * LocalTaskQueue accepts duplicates and notifies observers.
     */
    boolean addTask(DownloadTask task);

	/**
	 * LocalTaskQueue also sets the item's status to 1 and saves it.
	 */
	void removeTask(DownloadTask task);
}
