/*
 * Serves as an abstract base for fragment-hosting activities and repeats parts of BaseActivity:
 * double-press exit on the back key, keyboard hiding, StatService pause/resume reporting, and
 * header back and title helpers. It also adds applyTransition, which picks slide or fade
 * animations for a fragment transaction from a direction code. Unlike BaseActivity, it has no
 * login, permission or busy-dialog support.
 */
package com.dravonex.med.dic.activity.base;

import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.common.Marker;

import com.baidu.mobstat.StatService;
import com.dravonex.med.dic.R;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseFragmentActivity extends FragmentActivity implements Marker {
	public String className;
	private boolean isExit = false;

	public BaseFragmentActivity() {
		super();
		// getClass in the constructor returns the runtime subclass, so className holds the
		// concrete activity's name.
		className = this.getClass().getName();
	}

	/** 2秒内再次按返回键则退出app, as BaseActivity.exitBy2Click */
	public void handleBackKey() {
		// The first press shows the exit toast and arms isExit for 2000 ms. A second press within
		// that time finishes the activity and exits the process.
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出医药学大词典", Toast.LENGTH_SHORT).show();
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
					timer.cancel();
				}
			}, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}
	public void applyTransition(FragmentTransaction fragmentTransaction, int direction){
		// Direction 1 slides the new fragment in from the right, 0 slides it in from the left, and
		// any other value falls back to a fade.
		if(direction == 1){
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		} else if(direction == 0){
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		} else {
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		}
	}
	public void hideKeyboard(final InputMethodManager mgr){
		int softInputMode = getWindow().getAttributes().softInputMode;
		// Only an exact STATE_HIDDEN mode skips hiding, and a focused view must exist to supply
		// the window token.
		if( softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN ){
			if ( getCurrentFocus() != null )
				mgr.hideSoftInputFromWindow( getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
		}
	}
	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
	public void setHeaderBack() {
		ImageView btnBack = (ImageView) this.findViewById(R.id.app_header_left);
		if( btnBack == null )
			return;
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setImageResource(R.drawable.app_header_back_sel);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// Same result code 99 as BaseActivity.setHeaderBack, so callers can treat both
				// bases alike.
				setResult( 99 );
				finish();
			}
		});
	}
	public void setHeaderTitle(String text) {
		TextView tvTitle = (TextView) this.findViewById(R.id.app_header_title);
		if(tvTitle == null)
			return;
		tvTitle.setText(text);
	}
}
