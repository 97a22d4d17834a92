/*
 * Plays the video at the "url" extra in a VideoView with a media controller. When
 * "time_video_delay_close" is above zero, the prepared listener posts closeRunnable to the
 * main-thread handler, so the screen finishes with result code 101 that many seconds later.
 * onPause pauses playback, and onDestroy cancels any pending close.
 */
package com.dravonex.med.dic.search.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

/**
 * 视频播放：播放 "url" 的视频。带 "time_video_delay_close"（秒，大于0）时，播放到该时长后自动关闭，
 * 并以结果码 101 返回，由 MessageDetailActivity 接着弹出领奖/抽奖框。
 */
public class ViewVideoActivity extends BaseActivity {

	public VideoView videoView;
	public Handler handler = new Handler();
	public int delayClose = 0;

	public Runnable closeRunnable = new Runnable() {
		@Override
		public void run() {
			setResult(101);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_video);

		String url = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			url = extras.getString("url");
			delayClose = extras.getInt("time_video_delay_close", 0);
		}

		videoView = (VideoView) findViewById(R.id.SurfaceView1);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (delayClose > 0) {
					// Cancelling before posting makes a repeated prepare restart the countdown
					// instead of queueing a second close. The delay counts wall time from
					// preparation, so pausing the video does not hold it back. A value of 15
					// becomes 15000L ms, and the long multiply keeps large values from overflowing
					// int.
					handler.removeCallbacks(closeRunnable);
					handler.postDelayed(closeRunnable, delayClose * 1000L);
				}
			}
		});
		if (TextUtils.isEmpty(url)) {
			showToast("视频地址无效");
			finish();
			return;
		}
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		videoView.pause();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(closeRunnable);
		videoView.stopPlayback();
		super.onDestroy();
	}
}
