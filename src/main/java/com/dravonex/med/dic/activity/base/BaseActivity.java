/*
 * Provides a common base for the app's activities: header helpers, toasts, a busy dialog,
 * double-press exit, soft-keyboard hiding, StatService pause/resume reporting, login launching and
 * runtime-permission requests. onCreate stores the context, the device id and a weak self
 * reference that later calls rely on, so subclasses must call super.onCreate first. baseLogin
 * either runs QuickLoginTask with the device id or opens the normal login screen. The handler
 * starts the normal login activity for message what 0 or the quick login activity for what 1.
 * Permission requests register a ProgressListener in mRequests by request code, and
 * onRequestPermissionsResult looks that listener up to report the outcome.
 */
package com.dravonex.med.dic.activity.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import app.account.QuickLoginTask;
import app.dict.popup.ProgressDialogFragment;
import app.util.DeviceIdProvider;
import app.base.PermissionFragment;
import app.util.ProgressListener;
import app.util.ToastUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.baidu.mobstat.StatService;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.login.UserLoginActivity;
import com.dravonex.med.dic.login.UserLoginQuickActivity;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends AppCompatActivity {
	public static boolean ANONYMOUS_ENABLE;
	public ProgressDialogFragment mBusyDialog;
	public String device_id;
	public Context mContext;
	public String TAG = getClass().getName();
	public WeakReference<BaseActivity> mWr;
	/**
	 * Permission listeners keyed by request code. A later request with the same code replaces the
	 * earlier listener.
	 */
	public SparseArray<ProgressListener> mRequests;

	/**
	 * True for two seconds after the first exit press. See exitBy2Click.
	 */
	private boolean isExit = false;
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The new bundle copies the message's data, so the login screen receives the sender's
			// extras, plus deviceId on the quick path.
			Bundle data = new Bundle();
			switch (msg.what) {
			case 0:
				data.clear();
				Intent normalLoginIntent = new Intent(mContext, UserLoginActivity.class);
				data.putAll(msg.getData());
				normalLoginIntent.putExtras(data);
				// msg.arg1 carries the request code, so the login result returns to
				// onActivityResult under that code.
				startActivityForResult(normalLoginIntent, msg.arg1);
				break;
			case 1:
				data.clear();
				Intent intent = new Intent(mContext, UserLoginQuickActivity.class);
				data.putAll(msg.getData());
				data.putString("deviceId", device_id);
				intent.putExtras(data);
				startActivityForResult(intent, msg.arg1);
				break;
			}
		}
	};

	public void baseLogin(String login_from, int requestCode) {
		// A non-empty device id selects the quick login path. A null or empty id goes straight to
		// the normal login screen with only "login_from" set.
		if (!TextUtils.isEmpty(device_id)) {
			new QuickLoginTask(mContext, handler, login_from, requestCode).execute(device_id);
		} else {
			Bundle data = new Bundle();
			data.putString("login_from", login_from);
			Intent normalLoginIntent = new Intent(mContext, UserLoginActivity.class);
			normalLoginIntent.putExtras(data);
			startActivityForResult(normalLoginIntent, requestCode);
		}
	}

	public void dismissBusyProgress() {
		if (mBusyDialog != null) {
			mBusyDialog.dismiss();
		}
	}

	/**
	 * 2秒内再次调用则退出app
	 */
	public void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出医药学大词典", Toast.LENGTH_SHORT).show();
			// The TimerTask runs on the timer's own thread and clears isExit after 2000 ms, so
			// only a second call within two seconds reaches the else branch.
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
			// Ends the whole process after finishing this activity, not just this screen.
			System.exit(0);
		}
	}

	/**
	 * 获取权限: 已有权限时回调onSuccess, 否则在需要说明理由时弹窗说明, 不需要说明时直接申请
	 */
	public void getPermissions(String[] permissions, ProgressListener permissionListener, int requestCode) {
		if (null == mRequests)
			mRequests = new SparseArray<>();
		// Registered before checking, because both the immediate onSuccess and the later result or
		// dialog callbacks find the listener by this code.
		mRequests.put(requestCode, permissionListener);
		boolean accept = checkPermissions(permissions);
		if (accept) {
			permissionListener.onSuccess(requestCode);
		} else {
			// A true result means shouldShowWhy has already shown the dialog or made the request, so
			// nothing is requested here.
			boolean shouldShow = shouldShowWhy(permissions, requestCode);
			if (!shouldShow) {
				// 不需要说明理由,直接进行申请
				ActivityCompat.requestPermissions(this, permissions, requestCode);
			}
		}
	}

	/**
	 * 判断是否得到用户权限
	 */
	private boolean checkPermissions(String[] permissions) {
		for (String permission : permissions) {
			// 判断是否有获取某一项权限
			if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, permission)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 判断用户是否已授权
	 */
	private boolean isPermissionAllGranted(int[] grantResults) {

		boolean allGranted = grantResults.length > 0;

		// An empty result array counts as not granted.
		for (int i = 0; i < grantResults.length; i++) {

			// 这个循环是针对一组权限进行操作
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				// 有一处不满足则allGranted == false;
				allGranted = false;
				break;
			}
		}
		return allGranted;
	}

	/**
	 * 权限申请结果回调
	 * 同意授权会收到respoese onSuccess, 拒绝授权会收到 permissionListener onProgress, 不可再次询问时收到 permissionListener onError
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// mRequests为null时直接返回
		if (null == mRequests)
			return;
		// Request codes not registered through getPermissions have no listener and are ignored
		// here.
		final ProgressListener permissionListener = mRequests.get(requestCode);
		if (null == permissionListener)
			return;

		// 在这里接收到权限获取的情况

		boolean allAccept = isPermissionAllGranted(grantResults);
		if (allAccept) {
			permissionListener.onSuccess(requestCode);
		} else if (isPermanentlyDenied(permissions, grantResults)) {
			permissionListener.onError(requestCode);
		} else {
			permissionListener.onProgress(requestCode);
			ToastUtil.show("未授权,功能无法使用");
		}
	}

	/** 被拒绝的权限中有不可再次询问的(已选不再询问)时返回true */
	private boolean isPermanentlyDenied(String[] permissions, int[] grantResults) {
		// Bounded by both arrays, so mismatched lengths cannot index past either one.
		for (int i = 0; i < grantResults.length && i < permissions.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED
					&& !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 有被拒绝的权限时: 可再次询问则弹窗说明理由, 否则直接申请, 均返回true; 否则返回false
	 */
	public boolean shouldShowWhy(final String[] permissions, final int requestCode) {
		// Stops at the first denied permission, but the request or dialog always covers the whole
		// array. For example, with camera granted and storage denied with a rationale available,
		// the dialog appears and the method returns true.
		boolean shouldShow = false;
		for (String permission : permissions) {

			int permission2 = ContextCompat.checkSelfPermission(this, permission);
			// 已获取权限的permission值为PERMISSION_GRANTED(0),
			// 未获取权限的permission值为PERMISSION_DENIED(-1)
			if (permission2 == PackageManager.PERMISSION_DENIED) {
				// 判断该权限是否可再次询问
				shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
				if (shouldShow) {
					// 说明该权限可再次询问,弹窗说明理由
					MaterialDialog.Builder builder = new MaterialDialog.Builder(mWr.get());
					builder.title("提示");
					builder.content("授权以使用相关功能");
					builder.positiveText("确定");
					builder.negativeText("拒绝");
					builder.onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction action) {
							// Expects the listener that getPermissions registered to still be
							// stored under this code.
							mRequests.get(requestCode).onProgress(requestCode);
						}
					});
					builder.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction action) {
							dialog.dismiss();
							ActivityCompat.requestPermissions(mWr.get(), permissions, requestCode);
						}
					});
					builder.show();
					return true;
				} else {
					// 尚未询问或不可再次询问,直接申请,结果回调中区分
					ActivityCompat.requestPermissions(this, permissions, requestCode);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The device id is read once per creation, and baseLogin and the quick-login message reuse
		// it.
		DeviceIdProvider deviceIdProvider = DeviceIdProvider.INSTANCE;
		device_id = deviceIdProvider.getDeviceId();

		// Weak self reference that the permission dialog builder and its positive-button callback
		// use as the activity.
		mWr = new WeakReference<>(this);
	}

	public void hideKeyboard(final InputMethodManager mgr) {
		int softInputMode = getWindow().getAttributes().softInputMode;
		// The whole softInputMode value is compared, so only a mode of exactly STATE_HIDDEN skips
		// hiding. A focused view is needed to supply the window token.
		if (softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void hideSoftInput(InputMethodManager imm, View v) {
		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home/up button closes the activity instead of navigating to a parent.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// StatService is notified before the superclass call, and onResume mirrors this order.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	public void setHeaderBack() {
		ImageView btnBack = (ImageView) findViewById(R.id.app_header_left);
		if (btnBack == null)
			return;
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setImageResource(R.drawable.app_header_back_sel);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// Result code 99 marks a close through the header back button for a caller that
				// started this activity for result.
				setResult(99);
				finish();
			}
		});
	}

	/**
	 * The header helpers do nothing on layouts that lack the header views.
	 */
	public void setHeaderTitle(int resId) {
		TextView tvTitle = (TextView) findViewById(R.id.app_header_title);
		if (tvTitle == null)
			return;
		tvTitle.setText(resId);
	}

	public void setHeaderTitle(String text) {
		TextView tvTitle = (TextView) findViewById(R.id.app_header_title);
		if (tvTitle == null)
			return;
		tvTitle.setText(text);
	}

	public void setWin4TransparentStatusBar() {
		View child = findViewById(R.id.header);
		if (child == null) {
			return;
		}
		setWin4TransparentStatusBar(child);
	}

	public void setWin4TransparentStatusBar(View child) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && child != null) {

			getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			int statusBarHeight = PermissionFragment.getStatusBarHeight(this);
			// Adds the status-bar height to the existing top padding, so calling this again on the
			// same view adds it again.
			child.setPadding(child.getPaddingLeft(), child.getPaddingTop() + statusBarHeight, child.getPaddingRight(),
					child.getPaddingBottom());
		}
	}

	public void showBusyProgress() {
		// Each call creates a new fragment and overwrites mBusyDialog, so dismissBusyProgress
		// dismisses only the most recent dialog.
		mBusyDialog = new ProgressDialogFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		if (!mBusyDialog.isAdded())
			mBusyDialog.show(fragmentTransaction, "BusyDialog");

	}

	public void showToast(String msg) {
		ToastUtil.show(msg);
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}
}
