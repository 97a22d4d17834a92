/*
 * Builds two dialogs from inflated layouts and returns them unshown, leaving showing and
 * dismissing to the caller. The message dialog starts from the inherited createDialog and fills in
 * the title, message and button texts. The lottery dialog creates its own translucent dialog and
 * only wires up click listeners.
 */
package app.word.message;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravonex.med.dic.R;

/**
 * dialog工厂类
 * 
 */
public class DialogFactory extends app.util.DialogFactory {
	/**
	 * 标准dialog
	 * 
	 */
	public static Dialog createMessageDialog(Context context,
			String titleString, String messageString, String confirmString,
			String cancelString, View.OnClickListener confirmListener,
			View.OnClickListener cancelListener) {
		Dialog dialog = createDialog(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.mr_dialog_message, null);
		TextView titleTextView = (TextView) view.findViewById(R.id.tv_title);
		TextView messageTextView = (TextView) view
				.findViewById(R.id.tv_message);
		TextView confirmTextView = (TextView) view
				.findViewById(R.id.tv_confirm);
		TextView cancelTextView = (TextView) view.findViewById(R.id.tv_cancel);
		// An empty or null title or message hides its view entirely, while empty button texts keep
		// the layout's own labels.
		if (!TextUtils.isEmpty(titleString)) {
			titleTextView.setText(titleString);
		} else {
			titleTextView.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(messageString)) {
			messageTextView.setText(messageString);
			// Lets a long message scroll inside its text view rather than stretching the dialog.
			messageTextView.setMovementMethod(new ScrollingMovementMethod());
		} else {
			messageTextView.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(confirmString)) {
			confirmTextView.setText(confirmString);
		}
		if (!TextUtils.isEmpty(cancelString)) {
			cancelTextView.setText(cancelString);
		}
		// Clicking these views does not dismiss the dialog by itself; closing is left to the
		// supplied listeners.
		confirmTextView.setOnClickListener(confirmListener);
		cancelTextView.setOnClickListener(cancelListener);
		dialog.setContentView(view);
		return dialog;
	}

	/**
	 * 抽奖dialog
	 * 
	 */
	public static Dialog createLotteryDialog(Context context,
			View.OnClickListener confirmListener, View.OnClickListener closeListener) {
		Dialog dialog = new Dialog(context, R.style.dialog_translucent);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.alpha = 1.0f;
		window.setAttributes(wl);
		// The width wraps the content, while the height keeps the value already in the window
		// attributes.
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, wl.height);
		// The lottery dialog can also be closed by touching outside it, without either listener
		// running.
		dialog.setCanceledOnTouchOutside(true); // 点击窗口外可关闭
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.mr_dialog_lottery_draw, null);
		ImageView closeImageView = (ImageView) view.findViewById(R.id.iv_close);
		TextView confirmTextView = (TextView) view
				.findViewById(R.id.tv_confirm);
		closeImageView.setOnClickListener(closeListener);
		confirmTextView.setOnClickListener(confirmListener);
		dialog.setContentView(view);
		return dialog;
	}
}
