/*
 * Shows the details of one dictionary, received as the Serializable extra "dic", and lets the user
 * download or delete it. Between onResume and onPause the screen observes the app-wide
 * DownloadManager. Each change posts refreshRunnable to the handler, which finds this dictionary's
 * task by id and shows its progress on the download button. If item.dicState ends up different
 * from its value at creation, the new state is returned to the caller with result code 9527 when
 * leaving by either back path. onCreate may also start InviteTask, which fetches invite counts and
 * caches a positive total in preferences.
 */
package com.dravonex.med.dic.account.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.download.DownloadManager;
import app.download.DownloadObserver;
import app.download.DownloadTask;
import app.util.DicSearch;
import app.util.PrefsHolder;
import app.util.SystemUtil;
import app.dorvebex.api.InviteApi;
import app.db.DatabaseHolder;
import app.invite.model.InviteStats;
import app.model2.DicInfo;
import app.storage.LocalDataState;
import dict.app.common.Callback;
import dict.app.common.DialogUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.dravonex.med.dic.AppApplication;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.text.NumberFormat;
import java.util.List;

import org.json.JSONObject;

public class DicManagerDetailActivity extends BaseActivity implements DownloadObserver {
    
	public ImageView iv;
	public TextView tvIntroductionTitle;
	public TextView tvIntroductionDetail;
	public TextView tvFileSizeDetail;
	public TextView tvDicNumDetail;
	public Button btnDownload;
	public Button btnUpdateToProfession;
	
	public DicInfo item;
	
	public DownloadManager downloadManager;
	public Handler handler;
	/**
	 * The state on entry, kept so setResultIfChanged can tell whether a download or delete changed
	 * it.
	 */
	public int initialState;
	
	public long userId;
	public InviteTask inviteTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_dic_manager_detail);

		// A stored user_id that is not numeric makes parseLong throw here.
		userId = Long.parseLong(PrefsHolder.userConfigPrefs.getString("user_id", "0"));
		// The fetch runs only while the cached invite count for this user is 0 and
		// needsCertification is false. Once a positive count is saved, later visits skip it.
		if (PrefsHolder.userSettingPrefs.getInt("user_invite_" + userId, 0) == 0 && 
		        !LocalDataState.needsCertification()) {
			inviteTask = new InviteTask();
			inviteTask.execute();
		}
		
		// The "dic" extra is required; without it item is null and the next lines fail.
		item = (DicInfo) getIntent().getSerializableExtra("dic");
		handler = new Handler();
		downloadManager = AppApplication.instance.getDownloadManager();
		initialState = item.dicState;
		
		initViews();
		bindListeners();
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        if (inviteTask != null) {
            // Cancelling keeps onPostExecute from running after the activity is destroyed, because
            // AsyncTask delivers onCancelled instead.
            inviteTask.cancel(true);
            inviteTask = null;
        }
    }

    public final void initViews() {
		setHeaderBack();
		setHeaderTitle(item.dicName);
		iv = (ImageView) findViewById(R.id.iv_dic_icon);
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.dic_icon_default_big)
				.showImageForEmptyUri(R.drawable.dic_icon_default_big)
				.cacheInMemory().cacheOnDisc().build();
		String iconUrl = item.imageUrl;
		// The big icon path comes from the thumbnail URL, so the URL needs at least one "/".
		if (iconUrl != null && iconUrl.lastIndexOf("/") >= 0) {
			// 使用大图: <目录>/newthumb/<文件名>_big.png
			String iconName = iconUrl.substring(iconUrl.lastIndexOf("/"));
			// For ".../thumb/abc.png" this loads ".../thumb/newthumb/abc_big.png". The URL must
			// contain ".png", or substring throws.
			String bigIconName = iconName.substring(0, iconName.lastIndexOf(".png")) + "_big.png";
			imageLoader.displayImage(iconUrl.substring(0, iconUrl.lastIndexOf("/")) + "/newthumb" + bigIconName, iv, options);
		}
		tvIntroductionTitle = (TextView) findViewById(R.id.tv_introduction_title);
		tvIntroductionDetail = (TextView) findViewById(R.id.tv_introduction_detail);
		tvFileSizeDetail = (TextView) findViewById(R.id.tv_dic_file_size_detail);
		tvDicNumDetail = (TextView) findViewById(R.id.tv_dic_num_detail);
		btnDownload = (Button) findViewById(R.id.btn_download);
		btnUpdateToProfession = (Button) findViewById(R.id.btn_update_to_profession);

		tvIntroductionTitle.setText(item.dicName);
		tvIntroductionDetail.setText(item.detailDesc);
		// fileSize is in bytes; for example, 1572864 bytes gives 1.5 MB.
		double fileSize = item.fileSize / 1024f / 1024f;
		NumberFormat formater = NumberFormat.getInstance();
		formater.setMinimumFractionDigits(1);// 保留一位小数
		formater.setMaximumFractionDigits(2);
		formater.setMaximumIntegerDigits(10);
		formater.setMinimumIntegerDigits(0);
		// With zero minimum integer digits, 0.5 formats as ".5". The leading "0" is added back,
		// giving "0.5M".
		String fSize = !Character.isDigit(formater.format(fileSize).charAt(0)) ? ("0" + formater.format(fileSize)) : (formater
				.format(fileSize));
		tvFileSizeDetail.setText(fSize + "M");
		tvDicNumDetail.setText(item.itemNum);
		updateDownloadButton();
	}
	
	public final void updateDownloadButton(){
		// Maps dicState 0 to 5 to the button label; any other value leaves the current text.
		switch (item.dicState) {
		case 0:
			btnDownload.setText("下载");
			break;
		case 1:
			btnDownload.setText("删除");
			break;
		case 2:
			btnDownload.setText("下载中");
			break;
		case 3:
			btnDownload.setText("已下载");
			break;
		case 4:
			btnDownload.setText("继续下载");
			break;
		case 5:
			btnDownload.setText("重新下载");
			break;
		default:
			break;
		}
	}

	public final void bindListeners() {
		btnDownload.setOnClickListener(downloadClickListener);
		btnUpdateToProfession.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a user token, the login flow starts instead of ProfessionActivity.
				if(TextUtils.isEmpty(PrefsHolder.userConfigPrefs.getString("user_token", ""))){
					baseLogin("", -1);
				}else{
					Intent intent = new Intent(DicManagerDetailActivity.this, ProfessionActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
	public View.OnClickListener downloadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only states 0 (not downloaded) and 1 (downloaded) react to a click; taps in other
			// states do nothing.
			if (item.dicState == 0) {
				final DownloadTask task = new DownloadTask(item,0);
				task.getItem();
				// A network type of 0 is treated as no network.
				int networkType = SystemUtil.getNetworkType(mContext);
				if (networkType == 0) {
					showToast("没有网络，无法下载！");
					return;
				}
				// A download also needs a login. With a token, the task goes to
				// DialogUtil.downloadWithNetworkCheck.
				if (TextUtils.isEmpty(PrefsHolder.userConfigPrefs.getString("user_token", ""))){
					baseLogin("", -1);
				}else {
					DialogUtil.downloadWithNetworkCheck(DicManagerDetailActivity.this,task);
				}
			} else if (item.dicState == 1) {
				DialogUtil.confirmDelete(DicManagerDetailActivity.this,item, new Callback() {
					@Override
					public void call() {
						// Runs after the delete is confirmed: the button is relabelled from
						// item.dicState, the database row is set to state 0, and search is
						// reinitialised.
						updateDownloadButton();
						DatabaseHolder.getInstance(DicManagerDetailActivity.this).updateDictionary(item,0);
						DicSearch.initSdk();
					}
				});
			}
		}
	};
	
	@Override
	public void setHeaderBack() {

		// The header back button calls setResultIfChanged before finish, like the hardware back
		// key, so the caller gets the new state either way.
		ImageView ivBack = (ImageView) findViewById(R.id.app_header_left);
		if (ivBack != null) {
			ivBack.setVisibility(View.VISIBLE);
			ivBack.setImageResource(R.drawable.app_header_back_sel);
			ivBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResultIfChanged();
					finish();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		setResultIfChanged();
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (downloadManager != null) {
			// Registered on resume and removed on pause, so progress updates come only while the
			// screen is visible.
			downloadManager.addObserver(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pending refreshes are dropped on pause so none run against a paused screen.
		handler.removeCallbacks(refreshRunnable);
		if (downloadManager != null) {
			downloadManager.removeObserver(this);
		}
	}

	@Override
	public void onChanged(DownloadManager observable) {
		// Posting runs the refresh on the handler's thread, the main thread it was created on in
		// onCreate, where the button may be touched.
		handler.post(refreshRunnable);
	}

	public Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			findDownloadTask();
		}
	};

	/**
	 * Sets result 9527 with extra dic_state only when the state changed; otherwise the result is
	 * left as it was.
	 */
	public final void setResultIfChanged() {
		if (initialState != item.dicState) {
			Intent intent = new Intent();
			intent.putExtra("dic_state", item.dicState);
			setResult(9527, intent);
		}
	}

	/**
	 * Shows the task's progress: a zero total shows "下载中"; progress 100 with status 1 shows "完成"
	 * and marks the item downloaded; progress 100 with any other status shows "已下载"; anything else
	 * shows name plus percent, such as "词典42%". The button is disabled in each case.
	 */
	public void applyDownloadTask(DownloadTask task) {
		if (task != null) {
			DicInfo item = task.getItem();
			// This name label is always replaced by one of the branches below.
			btnDownload.setText(item.dicName);
			btnDownload.setVisibility(View.VISIBLE);

			if (task.getItem().fileName.equals(task.getItem().fileName)) {
				if (task.getTotal() == 0) {
					btnDownload.setText("下载中");
					btnDownload.setVisibility(View.VISIBLE);
					btnDownload.setEnabled(false);
				} else if (task.getProgress() == 100) {
					btnDownload.setVisibility(View.VISIBLE);
					if (task.getStatus() == 1) {
						btnDownload.setText("完成");
						btnDownload.setVisibility(View.VISIBLE);
						task.getItem().dicState = 1;
						DicSearch.initSdk();
						// Updating this screen's own item is what makes setResultIfChanged report
						// the finished download.
						this.item.dicState = 1;
						btnDownload.setEnabled(false);
					} else {
						btnDownload.setText("已下载");
						btnDownload.setVisibility(View.VISIBLE);
						btnDownload.setEnabled(false);
					}
				} else {
					btnDownload.setText(task.getName() + task.getProgress() + "%");
					btnDownload.setVisibility(View.VISIBLE);
					btnDownload.setEnabled(false);
				}
			}
		}
	}

	public final void findDownloadTask() {
		// The first task whose dictionary id matches this item is used; without one, the button is
		// left unchanged.
		List<DownloadTask> tasks = downloadManager.getTasks();
		if (tasks == null || tasks.isEmpty()) {
			return;
		}
		for (DownloadTask task : tasks) {
			DicInfo dic = task.getItem();
			if (dic != null && dic.id == item.id) {
				applyDownloadTask(task);
				break;
			}
		}
	}
	
	public class InviteTask extends AsyncTask<Object, Integer, String> {
	    /**
	     * Holds a failure from the background call so onPostExecute can stop early.
	     */
	    public Exception e;

	    @Override
		public String doInBackground(Object... params) {
	        String json = null;
	        try {
	            json = InviteApi.getInviteInfo();
	        } catch (Exception e) {
	            this.e = e;
	        }
	        return json;
        }

        @Override
		public void onPostExecute(String json) {
	        // A failure, an empty reply or a non-empty err_msg ends silently, and the count is not
	        // cached.
	        if (e != null) {
	            return;
	        }
	        if (TextUtils.isEmpty(json)) {
	            return;
	        }
	        try {
	            JSONObject o = new JSONObject(json);
	            if (!TextUtils.isEmpty(o.optString("err_msg"))) {
	                return;
	            }
	            InviteStats stats = new InviteStats(o);
	            int count = stats.drugInviteCnt + stats.drugBeInvitedCnt;
	            count += stats.dicInviteCnt + stats.drugBeInvitedCnt;
	            // Only a positive total is stored, so a zero count lets the next onCreate fetch
	            // again.
	            if (count > 0) {
	                SharedPreferences.Editor editor = PrefsHolder.userSettingPrefs.edit();
	                editor.putInt("user_invite_" + userId, count);
	                editor.apply();
	            }
	        } catch (Exception e) {
	             // Parse or model errors are shown to the user as a toast with the exception
	             // message.
	             showToast(e.getMessage());
	        }
        }
    }
}
