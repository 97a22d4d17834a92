/*
 * Shared dialog and toast helpers for dictionary download, dictionary deletion and the
 * profession-verification prompt. Downloads go through downloadWithNetworkCheck, which may first
 * warn about data costs and then hands off to confirmDownload. That method and confirmDelete both
 * build on showConfirm, whose positive button runs the given listener. showProfessionPopup builds
 * a full-screen transparent TranslucentDialog from a layout. requireProfession either lets the
 * caller proceed or opens ProfessionActivity.
 */
package dict.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dravonex.med.dic.AppApplication;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.account.activity.ProfessionActivity;

import app.download.DownloadTask;
import app.storage.StoragePaths;
import app.model2.DicInfo;
import app.storage.LocalDataState;
import app.util.SystemUtil;

import java.io.File;

public class DialogUtil {

    /**
     * Branches on SystemUtil.getNetworkType. 0 shows a toast, 1 goes straight to the download
     * confirmation, and 2 (which the message calls non-Wi-Fi) first asks about data charges, so
     * the user sees two dialogs in a row. Any other value does nothing.
     */
    public static void downloadWithNetworkCheck(final Activity activity, final DownloadTask task) {
        switch (SystemUtil.getNetworkType(activity)) {
            case 0:
                showToast(activity, "没有网络，无法下载！");
                break;
            case 1:
                confirmDownload(task, activity);
                break;
            case 2:
                showConfirm(activity, "提示", "现在是非wifi环境，将产生流量费用，您确定要下载？", new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        confirmDownload(task, activity);
                    }
                });
                break;
        }
    }

    /**
     * 确认删除词典文件
     *
     * @param activity
     * @param dicInfo
     * @param callback 删除后回调
     */
    public static void confirmDelete(final Activity activity, final DicInfo dicInfo, final Callback callback) {
        // Runs only on the positive button. The .dic name comes from the archive name, e.g.
        // fileName "anat.zip" becomes "anat.dic", and is appended directly to getDicDir(), so that
        // path must end with a separator. dicState is reset to 0 whether or not the file existed.
        // callback must be non-null because it is called unchecked, before the dialog closes.
        showConfirm(activity, "提示", "确认要删除《" + dicInfo.dicName + "》？", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String dicFile = dicInfo.fileName.replace(".zip", ".dic");
                File file = new File(StoragePaths.getDicDir() + dicFile);
                if (file.exists()) {
                    file.delete();
                }
                dicInfo.dicState = 0;
                callback.call();
                dialog.cancel();
            }
        });
    }

    public static void confirmDownload(final DownloadTask task, final Activity activity) {
        showConfirm(activity, "提示", "确认《" + task.getItem().dicName + "》下载？", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Queues the task's item, not the task object itself, with the application's
                // download manager.
                AppApplication.instance.getDownloadManager().addDownload(task.getItem());
                dialog.cancel();
            }
        });
    }

    /**
     * 显示提示
     *
     * @param activity
     * @param title
     * @param message
     * @param clickListener
     */
    public static void showConfirm(final Activity activity, String title, String message, final OnClickListener clickListener) {
        // The handler given to onPositive forwards to clickListener with which always 0 and skips a null
        // listener. The handler given to onNegative does nothing.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.title(title);
        builder.content(message);
        builder.positiveText(R.string.btn_confirm);
        builder.negativeText(R.string.btn_cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (clickListener != null) {
                    clickListener.onClick(dialog, 0);
                }
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
            }
        });
        builder.show();
    }

    /**
     * 显示专业认证
     *
     * @param con
     */
    public static void showProfessionPopup(Context con) {

        View view = LayoutInflater.from(con).inflate(
                R.layout.my_profession_pop_window, null);
        ImageView cancleImg = (ImageView) view
                .findViewById(R.id.profession_pop_cancle_img);
        TextView zitiTv = (TextView) view.findViewById(R.id.profession_pop_tv);

        // String.format with no arguments still processes any % sequences in the resource string.
        // The span then colors characters 3 to 5 (end index 6 is exclusive), so the string needs
        // at least 6 characters or setSpan throws.
        String string = String
                .format(con.getResources().getString(
                        R.string.profession_dialog_tv));
        SpannableStringBuilder builder = new SpannableStringBuilder(string);

        ForegroundColorSpan redSpan = new ForegroundColorSpan(
                con.getResources().getColor(R.color.main_color));

        builder.setSpan(redSpan, 3, 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        zitiTv.setText(builder);

        final TranslucentDialog dailog = new TranslucentDialog(con,
                R.style.dialog_translucent);
        dailog.setCanceledOnTouchOutside(true);
        Window window = dailog.getWindow();
        // requestFeature has to run before setContentView below, or Android throws. The window
        // then fills the screen over a transparent background, so only the inflated layout shows.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wlmp = window.getAttributes();
        wlmp.alpha = 1f;
        wlmp.gravity = Gravity.CENTER;
        window.setAttributes(wlmp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        cancleImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dailog.cancel();
            }
        });
        dailog.setContentView(view);
        dailog.show();
    }

    /**
     * 用户专业认证
     *
     * @param con
     * @return
     */
    public static boolean requireProfession(Context con) {
        // Returns true, letting the caller go on, only when LocalDataState.needsCertification() is
        // true; otherwise it opens ProfessionActivity and returns false.
        if (LocalDataState.needsCertification()) {
            return true;
        } else {
            con.startActivity(new Intent(con, ProfessionActivity.class));
            return false;
        }
    }

    /**
     * 显示toast
     *
     * @param activity
     * @param msg
     */
    public static void showToast(Activity activity, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }
}
