package app.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

public abstract class PermissionRequester implements ProgressListener {

    public final AppCompatActivity activity;

    public PermissionRequester(AppCompatActivity context) {
        g.z.d.k_2.d(context, "context");
        activity = context;
    }

    public final AppCompatActivity getActivity() {
        return activity;
    }

    @Override
    public void onError(int requestCode) {
        c.a.a.f_2.d_2 builder = new c.a.a.f_2.d_2(activity);
        builder.q("提示");
        builder.d("请在设置-应用-权限管理中打开相关权限");
        builder.o("确定");
        builder.i("拒绝");
        builder.j(new c.a.a.f_2.m_2() {
            @Override
            public final void a(c.a.a.f_2 dialogInterface, c.a.a.b_2 dialogAction) {
                g.z.d.k_2.d(dialogInterface, "<anonymous parameter 0>");
                g.z.d.k_2.d(dialogAction, "<anonymous parameter 1>");
                PermissionRequester.this.onProgress(requestCode);
            }
        });
        builder.k(new c.a.a.f_2.m_2() {
            @Override
            public final void a(c.a.a.f_2 dialogInterface, c.a.a.b_2 dialogAction) {
                g.z.d.k_2.d(dialogInterface, "<anonymous parameter 0>");
                g.z.d.k_2.d(dialogAction, "<anonymous parameter 1>");
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", PermissionRequester.this.getActivity().getPackageName(), (String) null));
                PermissionRequester.this.getActivity().startActivityForResult(intent, 10000);
            }
        });
        builder.p();
    }
}
