/*
 * Keeps the drawable set on the right of this EditText and, when a finger lifts inside that
 * drawable's strip at the right edge, calls the listener set by setRightDrawablesDownEvent and
 * passes the event on marked as a cancel. The drawable is captured only through
 * setCompoundDrawables.
 */
package com.dravonex.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class DrawEditText extends EditText {
	public Drawable rightDrawable;
	public Rect bounds;
	public OnDrawableClickListener listener;
	public DrawEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void finalize() throws Throwable {
		bounds = null;
		rightDrawable = null;
		super.finalize();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (rightDrawable != null) {
				// Only the drawable's bound width is used. With view width 300, right padding 10
				// and a 40-pixel drawable, a lift with x from 250 to 290 inside the vertical
				// padding counts as a hit.
				bounds = rightDrawable.getBounds();
				int x = (int) event.getX();
				int y = (int) event.getY();
	
				// 判断触摸点位置在right drawable范围内
				if (x >= getWidth() - getPaddingRight() - bounds.width()
						&& x <= getWidth() - getPaddingRight()
						&& y >= getPaddingTop()
						&& y <= getHeight() - getPaddingBottom()) {
					listener.onDrawableClick();
					// Rewriting the action to cancel makes the superclass treat the gesture as
					// aborted instead of a normal lift on the text.
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
			}
		}

		return super.onTouchEvent(event);
	}

	public DrawEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawEditText(Context context) {
		super(context);
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top,
			Drawable right, Drawable bottom) {

		// A null right drawable clears the stored rightDrawable so its tap area goes away.
		if (right != null) {
			rightDrawable = right;
		} else {
			rightDrawable = null;
		}
		super.setCompoundDrawables(left, top, right, bottom);
	}

	/**
	 * 设置drawableright事件监听
	 */
	public void setRightDrawablesDownEvent(OnDrawableClickListener listener) {
		this.listener = listener;
	}

	/**
	 * drawable right事件监听
	 */
	public interface OnDrawableClickListener {
		public void onDrawableClick();
	}
}
