/*
 * Shows one image from a URL passed in the intent and, when allowed, saves it to the device
 * gallery. onCreate reads the extras, binds the views and listeners, and hands the URL to
 * ImageLoader. The download button starts a SaveImageTask, which downloads the file to external
 * storage, registers it with MediaStore and the media scanner, and reports the outcome in a toast.
 */
package com.dravonex.med.dic.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;

import app.util.HttpHelper;

public class ViewImageActivity extends BaseActivity {

	private ImageView imageView;
	private ImageView downloadButton;
	private ImageView backButton;
	private SaveImageTask saveTask;
	private Context context;
	private String imageUrl;
	/**
	 * The field default of 1 hides the download button when the intent has no extras at all. With
	 * extras present, a missing "no_downlad" key reads as 0 and the button shows.
	 */
	private int noDownload = 1;

	protected void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveTask = new SaveImageTask(imageUrl);
				saveTask.execute();
			}
		});
	}

	protected void initViews() {
		imageView = (ImageView) findViewById(R.id.iv_image);
		downloadButton = (ImageView) findViewById(R.id.iv_download);
		backButton = (ImageView) findViewById(R.id.iv_back);
		// Must run after onCreate has read the extras, since it reads noDownload.
		if (noDownload == 1) {
			downloadButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_image);
		Bundle data = getIntent().getExtras();
		if (data != null) {
			imageUrl = data.getString("url");
			noDownload = data.getInt("no_downlad", 0);
		}
		context = this;

		initViews();
		bindListeners();
		ImageLoader.getInstance().displayImage(imageUrl, imageView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling keeps a finished download from touching the views of a destroyed activity,
		// since a cancelled AsyncTask does not call onPostExecute.
		if (saveTask != null) {
			saveTask.cancel(true);
			saveTask = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("url", imageUrl);
	}

	private class SaveImageTask extends AsyncTask<Object, Integer, File> {
		private String imageUrl;
		private String savedPath;
		private Exception error;

		SaveImageTask(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		@Override
		protected File doInBackground(Object... params) {
			File file = null;
			try {
				String ext;
				File dir = new File(Environment.getExternalStorageDirectory(), "Pictures" + File.separator + "demoapp");
				if (!dir.exists()) {
					dir.mkdir();
				}
				// The extension follows the URL's ending, compared in lower case: ".../a.PNG"
				// gives ".png", ".gif" stays ".gif", and anything else becomes ".jpg". The file
				// name is the current time in milliseconds.
				if (imageUrl.toLowerCase().endsWith(".png")) {
					ext = ".png";
				} else if (imageUrl.toLowerCase().endsWith(".gif")) {
					ext = ".gif";
				} else {
					ext = ".jpg";
				}
				savedPath = dir + File.separator + System.currentTimeMillis() + ext;
				file = HttpHelper.downloadFile(null, imageUrl, savedPath, null, "");
			} catch (Exception e) {
				error = e;
			}
			return file;
		}

		@Override
		protected void onPostExecute(File result) {
			downloadButton.setEnabled(true);
			// Any exception from the download is shown as a toast, and the gallery steps below are
			// skipped.
			if (error != null) {
				showToast(error.getMessage());
				return;
			}

			try {
				// Registers the file in the gallery, and the media-scan broadcast after it makes
				// the file visible to other apps.
				MediaStore.Images.Media.insertImage(context.getContentResolver(), result.getAbsolutePath(), savedPath, null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			Intent sendIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			sendIntent.setData(Uri.fromFile(result));
			context.sendBroadcast(sendIntent);
			showToast("图片保存成功");
		}

		@Override
		protected void onPreExecute() {
			// The button stays disabled until onPostExecute re-enables it, so taps during a save
			// start no second download.
			downloadButton.setEnabled(false);
		}
	}
}
