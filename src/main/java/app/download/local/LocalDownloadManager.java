/*
 * Download manager backed by a LocalTaskQueue built from the app database, with an observer list
 * told about queue and progress changes. New downloads are not queued here directly: addDownload
 * hands the item to DownloadService through an add_to_download intent.
 */
package app.download.local;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.download.DownloadManager;
import app.download.DownloadObserver;
import app.download.DownloadTask;
import app.download.TaskQueue;
import app.db.DatabaseHolder;
import app.db.UserDataStore;
import app.model2.DicInfo;

import com.dravonex.common.download.DownloadService;

import java.util.ArrayList;

/**
 * Manages the downloading tasks.
 */
public class LocalDownloadManager implements DownloadManager {

	public static final String TAG = "c.f.a.b.h.a";
	public Context context;

	public ArrayList<DownloadObserver> observers;
	public TaskQueue queue;

	/**
	 * Constructor of the DownloadManager.
	 */
	public LocalDownloadManager(Context context) {
		this.context = context;

		// Must exist before the queue is built, because the LocalTaskQueue constructor calls
		// notifyObservers and addDownload on this manager.
		this.observers = new ArrayList<DownloadObserver>();
		// If the store or queue cannot be built the error is logged and queue stays null; getTasks
		// then returns a fresh empty list while getQueue returns null.
		try {
			UserDataStore storage = DatabaseHolder.getInstance(context);
			this.queue = new LocalTaskQueue(this, storage);
		}
		catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	public ArrayList<DownloadTask> getTasks() {
		if (queue == null) {
			return new ArrayList<DownloadTask>();
		}
		return queue.getTasks();
	}

	/**
	 * Shares the lock with addObserver and removeObserver so the list is not changed during
	 * iteration; observers run on the caller's thread, which may be a download worker.
	 */
	@Override
	public synchronized void notifyObservers() {
		for (DownloadObserver observer : observers) {
			observer.onChanged(this);
		}
	}

	@Override
	public synchronized void removeObserver(DownloadObserver observer) {
		observers.remove(observer);
	}

	@Override
	public void addDownload(DicInfo item) {

		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction("add_to_download");
		intent.putExtra("download_object", item);
		context.startService(intent);
	}

	@Override
	public TaskQueue getQueue() {
		return queue;
	}

	@Override
	public synchronized void addObserver(DownloadObserver observer) {
		observers.add(observer);

	}

}
