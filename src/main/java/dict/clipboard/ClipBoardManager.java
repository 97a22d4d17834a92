/*
 * Switches clipboard lookup on and off. start launches the clipboard and floating word-info
 * services and registers a broadcast receiver, stop reverses both, and applyPreference picks
 * between them from the saved setting. The static receiver is the shared state that lets stop undo
 * what start did across calls.
 */
package dict.clipboard;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import app.util.PrefsHolder;

import com.dravonex.med.dic.clipboard.receiver.ClipBoardReceiver;
import com.dravonex.med.dic.clipboard.service.ClipBoardService;
import com.dravonex.med.dic.clipboard.service.FloatWordInfoService;

/**
 * 监听剪贴板
 */
public class ClipBoardManager {

    /**
     * Only the receiver from the latest start call stays registered; start unregisters an earlier
     * one, and stop unregisters it.
     */
    public static ClipBoardReceiver receiver;

    public static void start(Context context) {
        // 启动后台服务
        Intent in = new Intent();
        in.setClass(context, ClipBoardService.class);
        context.startService(in);

        Intent i = new Intent(context, FloatWordInfoService.class);
        context.startService(i);

        // 动态注册广播接收器
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // already unregistered
            }
        }
        receiver = new ClipBoardReceiver();
        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction("com.dravonex.med.dic.clipboard.receiver.ClipBoardReceiver");
        context.registerReceiver(receiver, itFilter);
    }

    public static void stop(Context context) {
        Intent in = new Intent();
        in.setClass(context, ClipBoardService.class);
        // stopService's boolean result, whether a running service was stopped, is only logged.
        Log.d("===== clipboard =====", "" + context.stopService(in));

        Intent i = new Intent(context, FloatWordInfoService.class);
        Log.d("===== float =====", "" + context.stopService(i));

        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * 剪切板应用
     *
     * @param isPreload 设置关闭时是否停止服务
     * @param context   上下文
     */
    public static void applyPreference(Context context, boolean isPreload) {
        // 获取是否应用
        SharedPreferences sp = PrefsHolder.appConfigPrefs;
        // The setting defaults to true, so clipboard lookup starts when the user never changed it.
        // When it is off, services are stopped only if isPreload is true; otherwise they are left
        // as they are.
        boolean flag = sp.getBoolean("clipboardSearchKey", true);

        Log.d("===== flag =====", "" + flag);
        Log.d("===== stopFlag =====", "" + isPreload);

        if (flag) {
            start(context);
        } else {
            if (isPreload) stop(context);
        }
    }
}
