/*
 * Shows four tip images the user swipes through once, then moves on to LoadingActivity. onCreate
 * first checks the app config prefs and skips straight to the loading screen if the tips were
 * already seen. Otherwise it binds LoadingImageAdapter to the ViewFlow. When the last image comes
 * into view, AppTipViewSwitchListener posts a delayed message to the shared handler. AppTipHandler
 * then records the tips as seen, starts the loading screen and finishes this activity.
 */
package com.dravonex.med.dic.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.util.PrefsHolder;

import com.baidu.mobstat.StatService;
import com.dravonex.common.widget.flowview.ViewFlow;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

/**
 * app提示
 */
@SuppressLint("HandlerLeak")
public class AppTipActivity extends BaseActivity {
	/**
	 * AppTipViewSwitchListener posts to this handler, so it must exist before the listener is set
	 * in onCreate. It keeps a strong reference to the activity.
	 */
	Handler handler = new AppTipHandler(this);
	private ViewFlow viewFlow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_viewflow_fm);
		// 已看过当前版本的提示页时直接进入加载页
		if (1 == PrefsHolder.appConfigPrefs.getInt("tip_view_version", 0) 
				|| PrefsHolder.appConfigPrefs.getBoolean("tip_view_flag", false)) {
			startActivity(new Intent(this, LoadingActivity.class));
			finish();
			// Returning here keeps the ViewFlow from being bound on an activity that is already
			// finishing.
			return;
		}
		viewFlow = (ViewFlow) findViewById(R.id.vf_loading_viewflow);
		viewFlow.setAdapter(new LoadingImageAdapter(this),0);
		// Without this listener nothing ever leaves the tips, because reaching the last image is
		// the only path to AppTipHandler.
		viewFlow.setOnViewSwitchListener(new AppTipViewSwitchListener(this));
	}

	/**
	 * The position doubles as both the item and its id, and the image for a position is
	 * imageIds[position].
	 */
	class LoadingImageAdapter extends BaseAdapter {
		private final int[] imageIds = { R.drawable.loading_viewflow_1,
			R.drawable.loading_viewflow_2, 
			R.drawable.loading_viewflow_3,
			R.drawable.loading_viewflow_4 };
		private LayoutInflater inflater;

		public LoadingImageAdapter(Context context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return imageIds.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView is reused and only its image is swapped; a new one is
			// inflated without a parent.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.loading_viewflow_fm_item, null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_viewflow_item);
			imageView.setImageResource(imageIds[position]);
			return convertView;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// onPause and onResume report to StatService in pairs.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/** Opens the loading screen when the tips are done, and remembers that they were seen. */
	static class AppTipHandler extends Handler {
		private final AppTipActivity activity;

		AppTipHandler(AppTipActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// A delayed message can arrive after finish() has already run, for example after a
			// second visit to the last image. Skipping then stops a second loading screen from
			// starting.
			if (activity.isFinishing()) {
				return;
			}
			// The value 1 is exactly what onCreate checks, so every later launch skips the tips;
			// apply() writes in the background.
			PrefsHolder.appConfigPrefs.edit().putInt("tip_view_version", 1).apply();
			activity.startActivity(new Intent(activity, LoadingActivity.class));
			activity.finish();
		}
	}

	/** The last tip image, once shown, leads on to the loading screen after a moment. */
	static class AppTipViewSwitchListener implements ViewFlow.ViewSwitchListener {
		private final AppTipActivity activity;

		AppTipViewSwitchListener(AppTipActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSwitched(View view, int position) {
			// 3 is the index of the fourth and last entry in imageIds, so it must change if the
			// image count does. Each switch onto it posts another message after 1500 ms.
			if (position == 3) {
				activity.handler.sendEmptyMessageDelayed(0, 1500);
			}
		}
	}
}
