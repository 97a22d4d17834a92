/*
 * Shows the user's locally stored dictionaries in an expandable list grouped by type, lets each
 * row start a download, and reflects live download progress on the rows. After storage permission
 * is granted, loadDicLists fills the shared groupNames/childLists from the local database and then
 * starts DicListLoadTask. That task fetches the server list, saves each entry locally, and on
 * success rebuilds the list through initList. Progress reaches the adapter through the
 * DownloadObserver callback, which posts refreshRunnable to the main-thread handler. A broadcast
 * receiver and detail-activity results also change item state and redraw the list.
 */
package com.dravonex.med.dic.account.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.download.DownloadManager;
import app.download.DownloadObserver;
import app.download.DownloadTask;
import app.util.PermissionRequester;
import app.util.PrefsHolder;
import app.util.SystemUtil;
import app.util.ToastUtil;
import dict.app.common.DialogUtil;
import app.dorvebex.api.InviteApi;
import app.dorvebex.api.DictApi;
import app.db.DatabaseHolder;
import app.db.UserDataStore;
import app.invite.model.InviteStats;
import app.model2.DicInfo;
import app.storage.LocalDataState;
import app.storage.StoragePaths;

import com.dravonex.med.dic.AppApplication;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字典列表界面
 */
public class DicManagerActivity extends BaseActivity implements DownloadObserver {

	// 请求服务器词典列表的接口类
	public DictApi dicDownloader;
	// 词典列表Expandable组件
	public ExpandableListView dicListView;
	// 词典表项列表组名
	public List<String> groupNames = new ArrayList<String>();
	// 词典表项列表子项
	public List<List<DownloadTask>> childLists = new ArrayList<List<DownloadTask>>();
	// 列表对应的Expandable Adapter
	public DicListAdapter dicAdapter;
	// 接收下载完后安装完成消息的Receiver
	public DicDownloadReceiver dicReceiver;
	// 正在下载的所有词典列表
	public List<DownloadTask> pendingDics = null;

	/**
	 * Set to this activity in onCreate; DicListLoadTask and the adapter use it for preferences,
	 * network checks and inflating views.
	 */
	public Context context;
	public Handler handler;
	/**
	 * Runs on the main-thread handler, posted from onChanged, so the adapter is only changed on
	 * the UI thread.
	 */
	public Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			// 更新下载
			refreshPendingDics(2);
		}
	};
	/**
	 * Stays null until storage permission succeeds in loadDicLists, so onResume and onPause check
	 * it before adding or removing the observer.
	 */
	public DownloadManager downloadListener;

	/**
	 * Assigned in the permission success callback; DicListLoadTask uses it when saving server
	 * entries, and it is set before that task is started.
	 */
	public UserDataStore dicDao;
	// 记录点击的条目位置：0-group,1-child
	public int[] selectedPosition = new int[2];

	/**
	 * Parsed from the stored user_id string with a default of "0"; it builds the per-user invite
	 * count key read in onCreate and in the download click handler.
	 */
	public long userId;
	/**
	 * Held so onDestroy can cancel the request if it is still running when the screen closes.
	 */
	public InviteInfoTask inviteTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dic_manager);

		this.context = this;
		dicDownloader = new DictApi(context);
		handler = new Handler();
		// Cleared here; it stays null until the first download change triggers refreshPendingDics.
		pendingDics = null;

		userId =
				Long.parseLong(PrefsHolder.userConfigPrefs.getString(
						"user_id", "0"));

		// The invite lookup runs only while no positive count is stored for this user and
		// certification is not required. Since InviteInfoTask stores only counts above zero, the
		// lookup repeats on each creation until a positive count is saved.
		if (PrefsHolder.userSettingPrefs.getInt("user_invite_" + userId, 0) == 0
				&& !LocalDataState.needsCertification()) {
			inviteTask = new InviteInfoTask();
			inviteTask.execute();
		}

		// initViews must run before setChildClickListener, because it assigns dicListView, which
		// the listener is attached to.
		initViews();
		setChildClickListener();

		// 监听词典下载的广播，重新加载列表
		dicReceiver = new DicDownloadReceiver();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("com.dravonex.med.dic.pro.DIC_DOWNLOAD");
		// Registered here and unregistered in onDestroy, so broadcasts reload the list for the
		// whole life of the activity.
		registerReceiver(dicReceiver, filter1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancelling with true may interrupt the background request; onPostExecute is not called
		// for a cancelled task.
		if (inviteTask != null) {
			inviteTask.cancel(true);
			inviteTask = null;
		}

		// Balances the registerReceiver call in onCreate.
		if (dicReceiver != null)
			unregisterReceiver(dicReceiver);
	}

	/**
	 * 词典点击事件
	 * 
	 */
	public final void setChildClickListener() {
		// Opens the detail screen for the clicked dictionary with request code 1; the result comes
		// back in onActivityResult.
		dicListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Intent intent = new Intent(DicManagerActivity.this, DicManagerDetailActivity.class);
				DicInfo item = childLists.get(groupPosition).get(childPosition).getItem();
				intent.putExtra("dic", item);
				// Remembers which row was opened, because onActivityResult receives no position
				// and writes the returned state to this row.
				selectedPosition[0] = groupPosition;
				selectedPosition[1] = childPosition;
				DicManagerActivity.this.startActivityForResult(intent, 1);
				// Returning false means the click is not marked as handled.
				return false;
			}
		});

	}

	public final void initViews() {
		setHeaderTitle(R.string.tv_dic_manager);
		setHeaderBack();
		dicListView = (ExpandableListView) findViewById(R.id.elv_dic_list);
		initList();

	}

	/**
	 * Fetches invite statistics in the background; any exception is stored in e and checked on the
	 * UI thread instead of being thrown.
	 */
	public class InviteInfoTask extends AsyncTask<Object, Integer, String> {
		public Exception e = null;

		@Override
		public String doInBackground(Object... params) {
			String result = null;
			try {
				result = InviteApi.getInviteInfo();
			} catch (Exception ex) {
				e = ex;
			}
			return result;
		}

		@Override
		public void onPostExecute(String result) {
			// A failed request, an empty body or a non-empty err_msg all end here with nothing
			// saved, which leaves the stored count at zero so the lookup runs again later.
			if (e != null)
				return;

			if (TextUtils.isEmpty(result))
				return;

			try {
				JSONObject json = new JSONObject(result);
				String errMsg = json.optString("err_msg");
				if (!TextUtils.isEmpty(errMsg))
					return;

				InviteStats stats = new InviteStats(json);
				// Adds four counters from InviteStats; any total above zero unlocks the name-based
				// exception in the download click handler.
				int count = stats.drugInviteCnt + stats.drugBeInvitedCnt + stats.dicInviteCnt
						+ stats.drugBeInvitedCnt;

				// Zero is never written, which keeps the key unset and the onCreate condition
				// true.
				if (count > 0) {
					SharedPreferences.Editor editor = PrefsHolder.userSettingPrefs.edit();
					editor.putInt("user_invite_" + userId, count);
					editor.apply();
				}

			} catch (Exception ex) {
				showToast(ex.getMessage());
			}
		}
	}

	/**
	 * Builds fresh list objects and a new adapter each time, so a rebuild after a server update
	 * starts from empty lists and loadDicLists does not add duplicates.
	 */
	public final void initList() {
		groupNames = new ArrayList<String>();
		childLists = new ArrayList<List<DownloadTask>>();
		// The adapter keeps references to these same lists, so later clear/add calls on groupNames
		// and childLists are what the adapter displays.
		dicAdapter = new DicListAdapter(groupNames, childLists, context);
		// 获取ImageLoader对象
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Initialises the shared image loader with default settings before the adapter receives
		// it.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		dicAdapter.setImageLoader(imageLoader);
		dicListView.setAdapter(dicAdapter);
		dicListView.setCacheColorHint(0);
		dicListView.setGroupIndicator(null);
		// Loading goes through the permission request, so the list stays empty until storage
		// permission is granted.
		loadDicLists();

	}

	/**
	 * 加载词典和词典列表
	 */
	public final void loadDicLists() {
		// Request code 10004 is handed to getPermissions with this callback; onSuccess loads the
		// data and onProgress closes the screen.
		getPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new PermissionRequester(DicManagerActivity.this) {

			@Override
			public void onSuccess(int requestCode) {
				// Both dependencies are fetched here, so they are available only after this
				// callback has run once.
				dicDao = DatabaseHolder.getInstance(DicManagerActivity.this);
				downloadListener = AppApplication.instance.getDownloadManager();

				// 加载专业版词典
				List<DicInfo> dicItems = dicDao.listDictionaries("2");
				// Every entry is wrapped in a DownloadTask with a second argument of 0, so each
				// row has its own task object for the adapter to draw.
				List<DownloadTask> dTasks = new ArrayList<>();
				for (DicInfo dicInfo : dicItems) {
					DownloadTask dt = new DownloadTask(dicInfo, 0);
					dTasks.add(dt);
				}
				// 组名与子项列表保持一一对应
				if (!dTasks.isEmpty()) {
					groupNames.add("专业版词典");
					childLists.add(dTasks);
				}

				// 加载基础版词库
				dicItems = dicDao.listDictionaries("1");
				dTasks = new ArrayList<>();
				for (DicInfo dicInfo : dicItems) {
					DownloadTask dt = new DownloadTask(dicInfo, 0);
					dTasks.add(dt);
				}
				if (!dTasks.isEmpty()) {
					groupNames.add("免费词库");
					childLists.add(dTasks);
				}

				// The tip view is chosen from childLists: if both queries return nothing, no group
				// is added, the list is hidden and the first-use tip is shown.
				dicAdapter.notifyDataSetChanged();
				
				//尚未下载词典信息提示
				TextView tipView = (TextView) findViewById(R.id.tv_first_dic_manager_tip);
				if(childLists.isEmpty()){
					dicListView.setVisibility(View.GONE);
					tipView.setVisibility(View.VISIBLE);
				}else{
					tipView.setVisibility(View.GONE);
					dicListView.setVisibility(View.VISIBLE);
				}

				// 展开所有分组
				int count = groupNames.size();
				// Expands each group that was added, which is at most two: one for type "2" and
				// one for type "1".
				for (int i = 0; i < count; i++) {
					dicListView.expandGroup(i);
				}
				// 开始从服务器更新词典列表
				DicListLoadTask task = new DicListLoadTask();
				// Starts the server refresh only after the local list is shown; a successful
				// refresh calls initList, which reloads from the database again.
				task.execute();

			}

			@Override
			public void onProgress(int requestCode) {
				// In this request the non-success callback closes the screen, because the list
				// cannot be shown without storage access.
				finish();
			}
		}, 10004);
	}

	/**
	 * 刷新正在下载的词典列表
	 */
	public final void refreshPendingDics(int state) {
		// Replaces the list with the manager's current tasks; the adapter is updated only when
		// that list is non-empty, so an empty result keeps the previous progress list in the
		// adapter.
		pendingDics = null;
		pendingDics = downloadListener.getTasks();
		if (null != pendingDics && !pendingDics.isEmpty()) {
			dicAdapter.setDownloadingDics(pendingDics);
			dicAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The observer is added only after loadDicLists has set downloadListener.
		if (null != downloadListener) {
			downloadListener.addObserver(this);
		}

		if (null != dicAdapter) {
			dicAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The warning is shown only when refreshPendingDics has seen at least one task.
		if (pendingDics != null && !pendingDics.isEmpty()) {
			this.showToast("正在下载词典信息，现在离开将会在后台继续下载。");
		}
		// Drops any refresh still queued and stops observing, so no progress callbacks reach the
		// adapter while paused; onResume adds the observer again.
		handler.removeCallbacks(refreshRunnable);
		if (downloadListener != null) {
			downloadListener.removeObserver(this);
		}
	}

	@Override
	public void onChanged(DownloadManager observable) {
		// onChanged may not be called on the main thread, so the refresh is posted to the handler.
		handler.post(refreshRunnable);
	}

	/**
	 * 词典列表延迟加载类 获取更新的词典列表
	 * 
	 */
	public class DicListLoadTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		public Boolean doInBackground(Void... params) {
			// Returns false, which leaves the list unchanged, when there is no network, when the
			// last update is recent, or when the response is not a success.
			Boolean isUpdated = false;
			// 如果没有网络，直接返回
			if (!SystemUtil.isNetworkAvailable(context)) {
				return isUpdated;
			}
			SharedPreferences sharedPre = SystemUtil.getSharedPreferences(context);
			long lastRequestTime = sharedPre.getLong("last_upd_dic_list_time", 0);
			// Limits server requests to one per six minutes: 6 * 60 * 1000 = 360000 ms. For
			// example, a request 200000 ms after the last success is skipped. A stored 0 means no
			// success has been recorded yet, so the request is always made.
			if (lastRequestTime > 0 && System.currentTimeMillis() - lastRequestTime < 6 * 60 * 1000) {
				// 距离上次更新时间小于阈值则不请求更新
				return isUpdated;
			} else {
				// Runs on the background thread. A null response skips parsing and returns false.
				String dataString = dicDownloader.getDictList();
				if (null != dataString) {
					try {
						JSONObject json = new JSONObject(dataString);
						// Only a response with success true is parsed; a missing key or false is
						// only logged. A JSONException from a missing field stops the loop, and
						// the timestamp is not written, so entries already saved stay but the next
						// visit requests again.
						if (json.has("success")) {
							if (json.getBoolean("success")) {
								JSONArray dicList = json.getJSONArray("info");
								for (int idx = 0; idx < dicList.length(); ++idx) {
									JSONObject item = dicList.getJSONObject(idx);
									DicInfo dictInfo = new DicInfo();
									dictInfo.itemNum = item.getString("itemNum");
									dictInfo.fileSize = item.getLong("fileSize");
									dictInfo.dicType = item.getString("dicType");
									dictInfo.price = item.getString("price");
									dictInfo.dicName = item.getString("dicName");
									dictInfo.updateTime = item.getString("updateTime");
									dictInfo.fileUrl = item.getString("fileURL");
									dictInfo.fileRealSize = item.getLong("fileRealSize");
									dictInfo.fileName = item.getString("fileName");
									dictInfo.dicId = item.getInt("dicID");
									dictInfo.detailDesc = item.getString("detailDesc");
									item.getString("productID");
									dictInfo.imageUrl = item.getString("imageURL");

									// 内置的词典文件直接标记为已安装
									if (StoragePaths.dicZipNames.contains(dictInfo.fileName)) {
										// A file whose name is in the bundled zip list is saved as
										// type "0" and state 1 (installed), so it is shown as
										// installed and not offered for download.
										dictInfo.dicType = "0";
										dictInfo.dicState = 1;
									}

									// 保存到本地词典列表
									dictInfo.id = (int) dicDao.saveDictionary(dictInfo);
								}
								// The timestamp is written only after every entry is saved, so the
								// six-minute wait starts only after a fully parsed update.
								SharedPreferences.Editor editor = SystemUtil.getPreferencesEditor(context);
								editor.putLong("last_upd_dic_list_time", System.currentTimeMillis()).commit();
								isUpdated = true;
							} else {
								Log.d(TAG, "获取字典列表的返回结果为false");
							}
						} else {
							Log.d(TAG, "获取字典列表的返回结果格式不正确");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return isUpdated;
			}
		}

		@Override
		public void onPostExecute(Boolean result) {
			// Only a successful update rebuilds the list from the database.
			if (result) {
				initList();
			}
		}
	}

	/**
	 * 字典列表适配器类
	 */
	public class DicListAdapter extends BaseExpandableListAdapter {

		/**
		 * These are the same list objects as the activity fields passed to the constructor, so
		 * changes made by the activity show up after notifyDataSetChanged.
		 */
		public List<String> groupNames;
		public List<List<DownloadTask>> childLists;
		public Context context;
		/**
		 * Set by refreshPendingDics; while it is null the rows show only their stored install
		 * state.
		 */
		public List<DownloadTask> downloadingDics;

		public LayoutInflater inflater;
		public DisplayImageOptions options;
		public ImageLoader imageLoader;

		/**
		 * The inflater comes from the given context and is used for both group and child rows.
		 */
		public DicListAdapter(List<String> groups, List<List<DownloadTask>> children, Context context) {
			this.context = context;
			groupNames = groups;
			childLists = children;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Gives false for a null item; otherwise the result depends only on a non-empty user_token
		 * in userConfigPrefs, not on the item.
		 */
		public boolean isLoggedIn(DicInfo dicInfo) {
			if (dicInfo == null)
				return false;

			SystemUtil.getSharedPreferences(context).getString("user_token", null);
			return !TextUtils.isEmpty(PrefsHolder.userConfigPrefs.getString(
					"user_token", ""));
		}

		/**
		 * Stores the reference, so later changes to the manager's task list are seen on the next
		 * redraw.
		 */
		public void setDownloadingDics(List<DownloadTask> pendingDics) {
			downloadingDics = pendingDics;
		}

		/**
		 * Must be called before rows are drawn, because getChildView uses both imageLoader and the
		 * options built here.
		 */
		public void setImageLoader(ImageLoader imageLoader) {
			this.imageLoader = imageLoader;

			DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
			b.showImageOnLoading(R.drawable.dic_icon_default);
			b.showImageForEmptyUri(R.drawable.dic_icon_default);

			// Icons are cached in memory and on disk, and the default icon is shown while loading
			// or when the URL is empty.
			b.cacheInMemory();
			b.cacheOnDisc();
			this.options = b.build();
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Returns 0 while no groups exist.
			if (childLists.size() == 0)
				return 0;
			return childLists.get(groupPosition).size();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childLists.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids are only positions, which matches hasStableIds returning false.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			DicViewHolder holder;

			// Reuses recycled rows through the holder stored in the view tag, so all five child
			// views are looked up only once per inflated row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.dic_manager_child_item, null);
				holder = new DicViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.dic_name);
				holder.sizeView = (TextView) convertView.findViewById(R.id.dic_size);
				holder.stateView = (TextView) convertView.findViewById(R.id.tv_dic_state);
				holder.iconView = (ImageView) convertView.findViewById(R.id.iv_dic_icon);
				holder.lineView = (TextView) convertView.findViewById(R.id.child_item_line);
				convertView.setTag(holder);
			} else {
				holder = (DicViewHolder) convertView.getTag();
			}

			// 如果是最后一行，则隐藏分割线条
			if (childPosition == getChildrenCount(groupPosition) - 1) {
				// The divider is hidden under the last child of each group and shown again on
				// recycled rows.
				holder.lineView.setVisibility(View.GONE);
			} else {
				holder.lineView.setVisibility(View.VISIBLE);
			}

			// This reads the live list, so a state written back into an item, as below or in
			// onActivityResult, shows on the next redraw.
			final DownloadTask task = childLists.get(groupPosition).get(childPosition);

			if (null != task) {
				final DicInfo item = task.getItem();
				// 设置词典名称
				holder.nameView.setText(item.dicName);
				// 加载图标
				String imgPath = item.imageUrl;

				// Puts "/newthumb" before the file name in the icon URL. For example,
				// "x/y/icon.png" gives a head of "/icon.png" and a tail of "x/y", so the result is
				// "x/y/newthumb/icon.png". URLs without a slash load no icon.
				if (imgPath != null && imgPath.lastIndexOf("/") >= 0) {
					String imgHead = imgPath.substring(imgPath.lastIndexOf("/"));
					String imgTail = item.imageUrl;
					imgTail = imgTail.substring(0, imgTail.lastIndexOf("/"));
					imgPath = imgTail + "/newthumb" + imgHead;
					imageLoader.displayImage(imgPath, holder.iconView, this.options);
				}

				// 设置词典大小

				float size = item.fileRealSize / (float) 1024 / (float) 1024;// byte-->m
				// Converts bytes to megabytes with one or two decimals. For example, 3145728 bytes
				// gives 3.0, shown as "3.0M". Because the minimum integer digits are 0, 0.5
				// formats as ".5", and the check below adds a leading "0" to give "0.5M".
				NumberFormat formater = NumberFormat.getInstance();
				formater.setMinimumFractionDigits(1);
				formater.setMaximumFractionDigits(2);
				formater.setMaximumIntegerDigits(10);
				formater.setMinimumIntegerDigits(0);
				String sizeStr = formater.format(size);
				if (!Character.isDigit(sizeStr.charAt(0))) {
					sizeStr = "0" + formater.format(size);
				} else
					sizeStr = formater.format(size);

				holder.sizeView.setText(sizeStr + "M");

				// 已登录用户
				if (isLoggedIn(item)) {
					// The label first comes from the stored install state; each branch shows
					// either "installed" or "download", whether or not the user is logged in.
					if (item.dicState == 1) {
						holder.stateView.setText("已安装");
						holder.stateView.setBackgroundResource(R.drawable.installed_tv_bg);
						holder.stateView.setTextColor(ContextCompat.getColor(context, R.color.installed_tv_color));
					} else {
						holder.stateView.setText("下载");
						holder.stateView.setBackgroundResource(R.drawable.download_tv_bg);
						holder.stateView.setTextColor(ContextCompat.getColor(context, R.color.white));

					}
				} else {
					if (item.dicState == 1) {
						holder.stateView.setText("已安装");
						holder.stateView.setBackgroundResource(R.drawable.installed_tv_bg);
						holder.stateView.setTextColor(ContextCompat.getColor(context, R.color.installed_tv_color));
					} else {
						// dicType must not be null here, or equals throws.
						if (item.dicType.equals("2")) {
							// 专业版词典
							holder.stateView.setText("下载");
							holder.stateView.setBackgroundResource(R.drawable.download_tv_bg);
							holder.stateView.setTextColor(ContextCompat.getColor(context, R.color.white));
						} else {
							// 免费词典
							holder.stateView.setText("下载");
							holder.stateView.setBackgroundResource(R.drawable.download_tv_bg);
							holder.stateView.setTextColor(ContextCompat.getColor(context, R.color.white));
						}
					}
				}
				// The label is made visible before the download overlay, which may replace its
				// text.
				holder.stateView.setVisibility(View.VISIBLE);

				// Rows are matched to download tasks by file name, and only the first match is
				// used.
				if (null != downloadingDics && !downloadingDics.isEmpty()) {
					for (DownloadTask dt : downloadingDics) {
						// 如果是正在下载的词典，设置显示状态为下载中或进度
						if (dt.getItem().fileName.equals(task.getItem().fileName)) {
							// 总量为0时显示下载中
							if (dt.getTotal() == 0) {
								// A total of 0 means the size is not known yet, so a plain
								// "downloading" label is shown instead of a percentage.
								holder.stateView.setText("下载中");
								holder.stateView.setVisibility(View.VISIBLE);
							} else {

								if (dt.getProgress() == 100) {
									// 已下载或已安装
									holder.stateView.setVisibility(View.VISIBLE);
									// When progress is 100 and status is 1, the installed state is
									// written into both the download item and the row item, so
									// later redraws and clicks treat it as installed even after
									// the task is gone.
									if (dt.getStatus() == 1) {
										holder.stateView.setText("已安装");
										holder.stateView.setBackgroundResource(R.drawable.installed_tv_bg);
										holder.stateView.setTextColor(ContextCompat.getColor(context, R.color.installed_tv_color));
										holder.stateView.setVisibility(View.VISIBLE);
										dt.getItem().dicState = 1;
										task.getItem().dicState = dt.getItem().dicState;

									} else {
										holder.stateView.setText("已下载");
										holder.stateView.setVisibility(View.VISIBLE);
									}
								} else {
									// 显示百分比
									holder.stateView.setText(dt.getName() + dt.getProgress() + "%");
									// Below 100 the label is the task name followed by the
									// progress, for example a progress of 42 gives the name plus
									// "42%".
									holder.stateView.setVisibility(View.VISIBLE);
								}
							}
							// Stops after the first task with a matching file name.
							break;
						}
					}
				}

			}

			// 点击状态按钮下载词典
			holder.stateView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The task is looked up again when the click happens, so the click uses the
					// item that is in the lists at that moment.
					final DownloadTask task = childLists.get(groupPosition).get(childPosition);
					DicInfo dicInfo = task.getItem();
					// Installed dictionaries ignore clicks.
					if (1 == dicInfo.dicState) {
						// 字典已经安装
						return;
					}
					// The following checks apply only when isLoggedIn is false; logged-in users go
					// straight to the in-progress check.
					if ((!dicAdapter.isLoggedIn(dicInfo))) {
						// Network type 0 stops the download with a "no network" toast before the
						// login check.
						if (SystemUtil.getNetworkType(context) == 0) {
							showToast("没有网络，无法下载！");
							return;
						}
						// 检查是否有账号登录
						String token = PrefsHolder.userConfigPrefs.getString(
								"user_token", "");
						// With no token, the login flow starts and the download is not started.
						if (TextUtils.isEmpty(token)) {
							baseLogin("", -1);
							return;
						}

						// Uses the per-user invite count stored by InviteInfoTask.
						int inCount =
								PrefsHolder.userSettingPrefs.getInt("user_invite_" + userId, 0);
						// The profession check is skipped only when the invite count is positive
						// and the name equals one fixed dictionary name; otherwise type "2" needs
						// requireProfession to return true.
						if (!(inCount > 0 && dicInfo.dicName.equals("英文MeSH词典"))) {
							// 专业版词典需先通过 requireProfession 检查
							if ("2".equals(dicInfo.dicType)) {
								if (!DialogUtil.requireProfession(DicManagerActivity.this))
									return;
							}
						}

					}

					// Uses the activity's pendingDics, matched by file name, so the same file
					// cannot be queued twice.
					boolean inDownloading = false;
					if (null != pendingDics && !pendingDics.isEmpty()) {
						for (DownloadTask dt : pendingDics) {
							// 如果是正在下载的词典，显示
							if (dt.getItem().fileName.equals(task.getItem().fileName)) {
								inDownloading = true;
							}
						}
					}

					if (inDownloading) {
						showToast("《" + task.getItem().dicName + "》正在下载中……");
					} else {
						// Storage permission is requested again before every download, with
						// request code 10003; here the non-success callback shows a toast instead
						// of closing the screen.
						getPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new PermissionRequester(DicManagerActivity.this) {

							@Override
							public void onSuccess(int requestCode) {
								DialogUtil.downloadWithNetworkCheck(DicManagerActivity.this, task);
							}

							@Override
							public void onProgress(int requestCode) {
								ToastUtil.show("请授予存储卡读取权限后使用");
							}
						}, 10003);
					}
				}
			});
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupNames.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupNames.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Group rows have no holder; the title view is looked up on every bind.
			String item_name = groupNames.get(groupPosition);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.dic_manager_group_item, null);
			}
			// Clears any tag on recycled group views.
			convertView.setTag(null);
			TextView tv_title = (TextView) convertView.findViewById(R.id.dic_group_title);

			tv_title.setText(item_name);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public class DicViewHolder {
			public TextView nameView;
			public TextView sizeView;
			public TextView stateView;
			public ImageView iconView;
			public TextView lineView;
		}
	}

	/**
	 * 接收下载和安装消息的Receiver
	 */
	public class DicDownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Clears the lists the adapter shares, then reloads through the permission flow, which
			// refills them and starts another server refresh.
			groupNames.clear();
			childLists.clear();
			loadDicLists();
			dicAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 9527 is handled; any other result leaves the row as it is.
		if (resultCode == 9527) {
			// Depends on selectedPosition from the last child click and on the lists keeping the
			// same layout.
			DownloadTask downloadTask = childLists.get(selectedPosition[0]).get(selectedPosition[1]);
			// A missing dic_state extra gives 0, which marks the row as not installed.
			int dicState = data.getIntExtra("dic_state", 0);
			downloadTask.getItem().dicState = dicState;
			if (dicAdapter != null) {
				dicAdapter.notifyDataSetChanged();
			}
		}
	}
}
