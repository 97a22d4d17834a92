/*
 * Shows a full-screen popup whose only content is a layout painted with a drawable resource, and
 * dismisses it on any touch of that content.
 */
package app.util;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class PopupUtil {

	public static PopupWindow showPopup(final Activity activity, View parent,
			int resId) {
		try {
			LinearLayout layout = new LinearLayout(activity);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			layout.setLayoutParams(layoutParams);
			final PopupWindow popup = new PopupWindow(activity);
			popup.setContentView(layout);
			Display display = activity.getWindowManager().getDefaultDisplay();
			/* set width and height */
			popup.setWidth(display.getWidth());
			// Sized to the whole display, but anchored below parent by showAsDropDown.
			popup.setHeight(display.getHeight());
			popup.setOutsideTouchable(true);
			popup.setFocusable(true);
			popup.setTouchable(true);
			// A background drawable is set so outside touches and back can dismiss the focusable
			// popup.
			popup.setBackgroundDrawable(new BitmapDrawable());
			popup.getContentView().setOnTouchListener(
					new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (popup.isShowing()) {
								popup.dismiss();
							}
							return true;
						}
					});
			layout.setBackgroundResource(resId);

			// A finishing activity skips showing, yet the unshown popup is still returned; any
			// exception returns null.
			if (!activity.isFinishing()) {
				popup.showAsDropDown(parent, 0, 0);
			}
			return popup;
		} catch (Exception e) {
		}
		return null;
	}
}
