/*
 * Base fragment that adds runtime-permission requests routed to listeners by request code, a busy
 * dialog, toasts and a login launcher. requestPermissions(permissions, listener, code) stores the
 * listener in callbacks, then either reports success at once, shows a rationale dialog or asks the
 * system, and onRequestPermissionsResult later finds the listener by the same code. startLogin
 * either runs QuickLoginTask with a LoginHandler built on handlerRef, whose messages then open one
 * of two login screens, or opens the full login screen directly. onCreate must run before
 * startLogin, since it sets context, deviceId and handlerRef.
 */
package app.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.account.QuickLoginTask;
import app.common.Marker;
import app.dict.popup.ProgressDialogFragment;
import app.util.DeviceIdProvider;
import app.util.ProgressListener;
import app.util.ToastUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.baidu.mobstat.StatService;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.login.UserLoginActivity;
import com.dravonex.med.dic.login.UserLoginQuickActivity;

import java.lang.ref.WeakReference;

public class PermissionFragment extends Fragment {
    public ProgressDialogFragment busyDialog;
    public Context context;
    public String deviceId;
    public WeakReference<PermissionFragment> handlerRef;
    /**
     * Listeners keyed by request code; created lazily by requestPermissions, and a later request
     * with the same code replaces the earlier listener.
     */
    public SparseArray<ProgressListener> callbacks;
    public Marker loader;
    public Object callback;

    /**
     * Holds the fragment only weakly, so queued messages do not keep it alive. Messages are
     * dropped once the fragment is gone or isAdded() is false.
     */
    public static class LoginHandler extends Handler {
        public WeakReference<PermissionFragment> fragmentRef;

        public LoginHandler(WeakReference<PermissionFragment> fragmentRef) {
            this.fragmentRef = fragmentRef;
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Both checks stop an activity from being started for a fragment that was collected or
            // detached after the message was queued.
            if (this.fragmentRef.get() == null) {
                return;
            } else if (!this.fragmentRef.get().isAdded()) {
                return;
            }
            Bundle b = new Bundle();
            // what 0 opens the full login screen and 1 the quick one, with the message data as
            // extras and arg1 used as the request code; any other value is ignored.
            switch (message.what) {
                case 0:
                    b.clear();
                    b.putAll(message.getData());
                    Intent intent = new Intent(this.fragmentRef.get().context, UserLoginActivity.class);
                    intent.putExtras(b);
                    this.fragmentRef.get().startActivityForResult(intent, message.arg1);
                    return;
                case 1:
                    b.clear();
                    Intent exit = new Intent(this.fragmentRef.get().context, UserLoginQuickActivity.class);
                    b.putAll(message.getData());
                    // Added after putAll, so the fragment's deviceId overrides any deviceId key
                    // already in the message data.
                    b.putString("deviceId", this.fragmentRef.get().deviceId);
                    exit.putExtras(b);
                    this.fragmentRef.get().startActivityForResult(exit, message.arg1);
                    return;
                default:
                    return;
            }
        }
    }

    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int height = frame.top;
        // When frame.top is 0, a fixed fallback of 60 is returned instead.
        if (height == 0) {
            return 60;
        }
        return height;
    }

    /**
     * Does nothing if the view has no app_header_title TextView.
     */
    public void setHeaderTitle(View view, String string) {
        TextView tv = (TextView) view.findViewById(R.id.app_header_title);
        if (tv != null) {
            tv.setText(string);
        }
    }

    /**
     * Only the first denied permission in the array decides the path: if a rationale is due, a
     * dialog is shown and the whole array is requested only after the positive button; otherwise
     * the whole array is requested at once. Returns true when a request or dialog was started,
     * false when nothing in the array is denied.
     */
    public boolean requestPermissionsWithRationale(final String[] permissions, final int requestCode) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
                    builder.title("提示");
                    builder.content("授权以使用相关功能");
                    builder.positiveText("确定");
                    builder.negativeText("拒绝");
                    builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            PermissionFragment.this.requestPermissions(permissions, requestCode);
                        }
                    });
                    builder.show();
                    return true;
                }
                requestPermissions(permissions, requestCode);
                return true;
            }
        }
        return false;
    }

    /**
     * Each call makes a new dialog and overwrites busyDialog, so dismissBusyDialog can only reach
     * the latest one. Exceptions from creating or showing it are printed and swallowed.
     */
    public void showBusyDialog() {
        try {
            this.busyDialog = new ProgressDialogFragment();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            this.busyDialog.show(transaction, "BusyDialog");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The toast is centred on screen instead of the default position.
     */
    public void showToast(String message) {
        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is the host activity; deviceId may be empty, which makes startLogin skip the
        // quick login.
        this.context = getActivity();
        this.deviceId = DeviceIdProvider.INSTANCE.getDeviceId();
        this.handlerRef = new WeakReference<>(this);
    }

    @Override
    public void onPause() {
        StatService.onPause(getActivity());
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for codes with no stored listener, or arriving before any requestPermissions
        // call, are ignored.
        if (this.callbacks == null) {
            return;
        }
        ProgressListener listener = this.callbacks.get(requestCode);
        if (listener == null) {
            return;
        }
        String str = "未授权,功能无法使用";
        // If every result is granted onSuccess is called; any denial calls onProgress with the
        // same code and shows the not-authorized toast. An empty grantResults counts as success.
        if (verifyPermissionResults(grantResults)) {
            listener.onSuccess(requestCode);
            return;
        }
        listener.onProgress(requestCode);
        ToastUtil.show(str);
    }

    @Override
    public void onResume() {
        StatService.onResume(getActivity());
        super.onResume();
    }

    /**
     * With a non-empty deviceId, QuickLoginTask runs with deviceId as its argument and reports
     * through a new LoginHandler, with requestCode passed to the task; without one, the full login
     * screen opens directly with login_from set.
     */
    public void startLogin(String loginFrom, int requestCode) {
        if (!TextUtils.isEmpty(this.deviceId)) {
            new QuickLoginTask(this.context, new LoginHandler(this.handlerRef), loginFrom, requestCode).execute(this.deviceId);
            return;
        }
        Bundle data = new Bundle();
        data.putString("login_from", loginFrom);
        Intent intent = new Intent(this.context, UserLoginActivity.class);
        intent.putExtras(data);
        startActivityForResult(intent, requestCode);
    }

    public final boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * With no dialog showing this only clears the field.
     */
    public void dismissBusyDialog() {
        ProgressDialogFragment busyDialog = this.busyDialog;
        if (busyDialog != null) {
            busyDialog.dismiss();
        }
        this.busyDialog = null;
    }

    /**
     * The listener is stored before the check so a later system result can find it. When
     * everything is granted, onSuccess fires synchronously; otherwise the rationale helper runs
     * first, and the ActivityCompat request only runs when it returned false.
     */
    public void requestPermissions(String[] permissions, ProgressListener listener, int requestCode) {
        if (this.callbacks == null) {
            this.callbacks = new SparseArray<>();
        }
        this.callbacks.put(requestCode, listener);
        if (hasPermissions(permissions)) {
            listener.onSuccess(requestCode);
        } else if (!requestPermissionsWithRationale(permissions, requestCode)) {
            ActivityCompat.requestPermissions(getActivity(), permissions, requestCode);
        }
    }

    /**
     * Returns true for an empty array. Any value other than PERMISSION_GRANTED returns false.
     */
    public final boolean verifyPermissionResults(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
