/*
 * Builds untitled, centred dialogs that close when touched outside, and fills one with the
 * dialog_message layout. The title and message are hidden when empty. Button labels replace the
 * layout's defaults only when given, and the two listeners go straight onto the buttons.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravonex.med.dic.R;

/**
 * 创建自定义对话框
 */
public class DialogFactory {
    public static Dialog createDialog(Context context) {
        Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        // requestFeature must run before any content is set, which is why it precedes the
        // setContentView call in createMessageDialog.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 1.0f;
        params.gravity = Gravity.CENTER;

        window.setAttributes(params);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * Nothing here dismisses the dialog on a button click; the listeners must do that. A null
     * listener leaves that button without a click handler.
     */
    public static Dialog createMessageDialog(Context context, String title,
                                             String message, String confirmButton, String cancel,
                                             android.view.View.OnClickListener confirmListener,
                                             android.view.View.OnClickListener cancelListener) {
        Dialog dialog = createDialog(context);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
        if (TextUtils.isEmpty(title)) {
            view.findViewById(R.id.tv_title).setVisibility(View.GONE);
        } else {
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_title.setText(title);
        }

        if (TextUtils.isEmpty(message)) {
            view.findViewById(R.id.tv_message).setVisibility(View.GONE);
        } else {
            TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
            tv_message.setText(message);
        }

        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

        // An empty or null label keeps the text defined in the layout.
        if(!TextUtils.isEmpty(confirmButton))
            tv_confirm.setText(confirmButton);

        if(!TextUtils.isEmpty(cancel))
            tv_cancel.setText(cancel);

        tv_confirm.setOnClickListener(confirmListener);
        tv_cancel.setOnClickListener(cancelListener);

        dialog.setContentView(view);

        return dialog;
    }
}
