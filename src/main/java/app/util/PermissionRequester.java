/*
 * Base for permission flows that, on error, shows a dialog asking the user to enable the
 * permission in system settings. Refusing hands the request code to onProgress; confirming opens
 * this app's details page in settings with startActivityForResult, so the result comes back to the
 * activity with request code 10000.
 */
package app.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import kotlin.jvm.internal.Intrinsics;

public abstract class PermissionRequester implements ProgressListener {

    public final AppCompatActivity activity;

    public PermissionRequester(AppCompatActivity context) {
        // Rejects a null activity with an exception.
        Intrinsics.checkNotNullParameter(context, "context");
        activity = context;
    }

    public final AppCompatActivity getActivity() {
        return activity;
    }

    @Override
    public void onError(int requestCode) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.title("提示");
        builder.content("请在设置-应用-权限管理中打开相关权限");
        builder.positiveText("确定");
        builder.negativeText("拒绝");
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public final void onClick(MaterialDialog dialogInterface, DialogAction dialogAction) {
                Intrinsics.checkNotNullParameter(dialogInterface, "<anonymous parameter 0>");
                Intrinsics.checkNotNullParameter(dialogAction, "<anonymous parameter 1>");
                // requestCode is captured from onError, so onProgress gets the same code that
                // failed.
                PermissionRequester.this.onProgress(requestCode);
            }
        });
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public final void onClick(MaterialDialog dialogInterface, DialogAction dialogAction) {
                Intrinsics.checkNotNullParameter(dialogInterface, "<anonymous parameter 0>");
                Intrinsics.checkNotNullParameter(dialogAction, "<anonymous parameter 1>");
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package-scheme URI with this app's package name selects its own details
                // screen; the null fragment adds nothing after it.
                intent.setData(Uri.fromParts("package", PermissionRequester.this.getActivity().getPackageName(), (String) null));
                PermissionRequester.this.getActivity().startActivityForResult(intent, 10000);
            }
        });
        // Each onError call builds and shows a fresh dialog.
        builder.show();
    }
}
