package com.dravonex.common.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.download.DownloadListener2;
import app.download.DownloadManager;
import app.download.DownloadTask;
import app.download.TaskQueue;
import app.model2.DicInfo;
import app.util.DicSearch;
import app.util.ToastUtil;

import com.dravonex.med.dic.AppApplication;

/**
 * Runs the dictionary downloads that LocalDownloadManager.addDownload hands over with the action
 * "add_to_download" and the DicInfo extra "download_object". Each one becomes a DownloadTask in the
 * application's queue, so the dictionary screens can follow its progress. A dictionary that has been
 * downloaded and unpacked is saved as installed, the engine is opened again so it is searchable, and
 * DIC_DOWNLOAD is broadcast for the screens to reload their lists.
 */
public class DownloadService extends Service implements DownloadListener2 {

	public static final String ACTION_ADD = "add_to_download";
	public static final String EXTRA_ITEM = "download_object";
	public static final String ACTION_DIC_DOWNLOAD = "com.dravonex.med.dic.pro.DIC_DOWNLOAD";

	public DownloadManager manager;

	@Override
	public void onCreate() {
		super.onCreate();
		manager = AppApplication.instance.getDownloadManager();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_ADD.equals(intent.getAction())) {
			DicInfo item = (DicInfo) intent.getSerializableExtra(EXTRA_ITEM);
			if (item != null) {
				DownloadTask task = new DownloadTask(item, 0);
				task.setListener(this);
				manager.getQueue().addTask(task);
				task.start();
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onProgress() {
	}

	/**
	 * Runs on the main thread after the task's AsyncTask has ended, so its result is ready.
	 */
	@Override
	public void onFinished(DownloadTask task) {
		boolean installed = false;
		try {
			installed = Boolean.TRUE.equals(task.downloader.get());
		} catch (Exception e) {
			e.printStackTrace();
		}

		TaskQueue queue = manager.getQueue();
		if (installed) {
			// removeTask saves the dictionary with state 1 (installed)
			queue.removeTask(task);
			DicSearch.initSdk();
			sendBroadcast(new Intent(ACTION_DIC_DOWNLOAD));
		} else {
			// the dictionary keeps its stored state and can be downloaded again
			queue.getTasks().remove(task);
			manager.notifyObservers();
			ToastUtil.show("《" + task.getItem().dicName + "》下载失败");
		}

		if (queue.getTasks().isEmpty()) {
			stopSelf();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
