/*
 * Shows short toasts through the application instance. On Android 9 and later each call makes a
 * new toast; earlier, one shared toast is reused and its text replaced, so a new message takes
 * over the one on screen.
 */
package app.util;

import android.os.Build;
import android.widget.Toast;

import com.dravonex.med.dic.AppApplication;

/**
 * @Description ToastUtil
 **/
public class ToastUtil {
    public static Toast toast;
    public static void show(String msg){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Toast.makeText(AppApplication.instance,msg,Toast.LENGTH_SHORT).show();
        }else{
            if(null == toast){
                toast = Toast.makeText(AppApplication.instance,msg,Toast.LENGTH_SHORT);
            }else{
                toast.setText(msg);
            }
            toast.show();
        }
    }

    public static void showWithGravity(String msg, int gravity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Toast toast = Toast.makeText(AppApplication.instance,msg,Toast.LENGTH_SHORT);
            toast.setGravity(gravity,0,0);
            toast.show();
        }else{
            if(null == ToastUtil.toast){
                ToastUtil.toast = Toast.makeText(AppApplication.instance,msg,Toast.LENGTH_SHORT);
            }else{
                ToastUtil.toast.setText(msg);
            }
            // The gravity stays on the shared toast, so later show calls before Android 9 use the
            // same position.
            ToastUtil.toast.setGravity(gravity,0,0);
            ToastUtil.toast.show();
        }
    }
}
