/*
 * Keeps running download tasks in memory and writes removals to the database. On construction it
 * rebuilds tasks from the stored dictionary list, calling back into the manager as it goes.
 */
package app.download.local;

import app.download.DownloadManager;
import app.download.DownloadTask;
import app.download.TaskQueue;
import app.db.UserDataStore;
import app.model2.DicInfo;

import java.util.ArrayList;

/**
 * The running task queue.
 */
public class LocalTaskQueue implements TaskQueue {

    public DownloadManager manager;
    public UserDataStore storage;

    public ArrayList<DownloadTask> tasks;
    public ArrayList<DownloadTask> completed;

    public LocalTaskQueue(DownloadManager manager, UserDataStore storage) {
        this.manager = manager;
        this.storage = storage;
        tasks = new ArrayList<DownloadTask>();
        completed = new ArrayList<DownloadTask>();

        // Runs inside the constructor, so the manager receives calls before its own constructor
        // has assigned the queue.
        loadTasks();

    }

    @Override
    public ArrayList<DownloadTask> getTasks() {
        return tasks;
    }

    /**
     * No duplicate check: the same task can be added twice, and the result is always true.
     */
    @Override
    public boolean addTask(DownloadTask task) {
        tasks.add(task);
        manager.notifyObservers();
        return true;
    }

    /**
     * Removes the task from the running list, stores its item with dicState 1, then notifies
     * observers.
     */
    @Override
    public void removeTask(DownloadTask task) {
        tasks.remove(task);
        DicInfo item = task.getItem();
        item.dicState = 1;
        storage.updateDictionary(item, 0);
        manager.notifyObservers();
    }

    public final void loadTasks() {
        ArrayList<DicInfo> items = storage.listDownloadedDictionaries();
        ArrayList<DownloadTask> list = new ArrayList<DownloadTask>();
        // Each loaded item is placed in completed when its new task reports 100 percent, otherwise
        // passed back to manager.addDownload.
        for (DicInfo item : items) {
            DownloadTask task = new DownloadTask(item, 0);
            list.add(task);
            if (task.getProgress() == 100) {
                completed.add(task);
            } else {
                manager.addDownload(task.getItem());
            }
        }
        manager.notifyObservers();
    }

}
