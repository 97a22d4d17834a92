/*
 * Makes a ListView settle on page boundaries: after a scroll, fling or drag, the list is scrolled
 * so that either the first visible item or the next one sits at the top. The constructor sizes one
 * page from the screen height minus the status bar, divided by an itemsPerPage attribute, and
 * registers the view as its own scroll listener. onScroll keeps firstVisiblePosition current, and
 * snapToPage and flingToPage both read it. onTouchEvent measures the release velocity and drag
 * distance to choose between a directional fling, a half-page snap and default ListView handling.
 * onScrollStateChanged snaps again when scrolling goes idle.
 */
package com.dravonex.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;

import java.lang.reflect.Field;

import com.dravonex.med.dic.R;

public class OnePageListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Kept current by onScroll; snapping and flinging both count from this position.
	 */
	public int firstVisiblePosition;
	public int pageHeight;
	public VelocityTracker velocityTracker;
	/**
	 * Static, so all instances share it and each constructor overwrites it; compared with the
	 * release velocity in pixels per second.
	 */
	public static int minFlingVelocity;

	/**
	 * The touch-down position; (0,0) also serves as the "no down recorded" marker, so the drag
	 * check in onTouchEvent runs only when either coordinate is non-zero.
	 */
	public float downX = 0, downY = 0;

	public OnePageListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Rounds to the nearest item by how far the first child has scrolled off the top; an empty
	 * list or a child already at top 0 does nothing. With pageHeight 304 the threshold is 152, so
	 * top -200 moves to the next item and top -100 returns to the current one, both offset by half
	 * a divider.
	 */
	public final void snapToPage() {
		View v = getChildAt(0);
		if (v == null) {
			return;
		}
		int top = v.getTop();
		if (top == 0) {
			return;
		}
		if (Math.abs(top) > pageHeight / 2) {
			smoothScrollToPositionFromTop(firstVisiblePosition + 1,
					getDividerHeight() / 2);
		} else {
			smoothScrollToPositionFromTop(firstVisiblePosition,
					getDividerHeight() / 2);
		}
	}

	/**
	 * Chooses by direction only, not distance: a positive velocity (finger moving down) keeps the
	 * current item, and anything else, including zero, moves to the next.
	 */
	public final void flingToPage(float velocityY) {
		View v = getChildAt(0);
		if (v == null) {
			return;
		}
		int top = v.getTop();
		if (top == 0) {
			return;
		}
		int scrollToPosition = firstVisiblePosition;
		if (velocityY > 0) {
			scrollToPosition = firstVisiblePosition;
		} else {
			scrollToPosition = firstVisiblePosition + 1;
		}
		smoothScrollToPositionFromTop(scrollToPosition, getDividerHeight() / 2);
	}

	public int getPageHeight() {
		return pageHeight;
	}

	/**
	 * Looks up the internal status bar dimension by reflection and converts it to pixels; any
	 * exception is printed and -1 is returned, which the constructor then subtracts as it stands.
	 */
	public int getStatusBarHeight(Context context) {
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0, statusBarHeight = -1;
		try {
			// 通过反射读取系统内部的状态栏高度资源
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return statusBarHeight;
	}

	@Override
	public void onScroll(AbsListView view1, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstVisiblePosition = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view1, int scrollState) {
		// Snapping happens once per scroll, after it ends.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			snapToPage();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (velocityTracker != null) {
				velocityTracker.recycle();
			}
			// A new tracker per gesture; the down event itself is not added, so the velocity comes
			// only from move events.
			velocityTracker = VelocityTracker.obtain();
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.addMovement(ev);
			break;
		case MotionEvent.ACTION_UP:
			if (velocityTracker != null) {
				// Units of 1000 give pixels per second, the same units as the scaled minimum fling
				// velocity.
				velocityTracker.computeCurrentVelocity(1000);
				float yVelocity = velocityTracker.getYVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				// Returning true consumes the up event, so ListView never runs its own fling for
				// it.
				if (Math.abs(yVelocity) > minFlingVelocity) {
					flingToPage(yVelocity);
					return true;
				} else {
					if (downX != 0 || downY != 0) {
						// 计算按下时和抬起时的距离，判断是否大于TouchSlop
						double distance = Math.pow(downX - ev.getX(), 2)
								+ Math.pow(downY - ev.getY(), 2);
						// Cleared so that a later up with no recorded down skips this check.
						downX = downY = 0;
						int touchSlop = ViewConfiguration.get(getContext())
								.getScaledTouchSlop();
						// distance is the squared length, so the bound is the slop times the
						// square root of two. With a slop of 8 the bound is 128: a 10-pixel drag
						// (100) falls through to ListView, and a 12-pixel drag (144) snaps.
						if (distance > 2 * Math.pow(touchSlop, 2)) {
							snapToPage();
							return true;
						}
					}
					return super.onTouchEvent(ev);
				}
			} else {
				// An up that arrives with no tracker still snaps the list.
				snapToPage();
			}
			break;
		}

		return super.onTouchEvent(ev);
	}

	public OnePageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.OnePageListView, defStyle, 0);
		int n = a.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);
			switch (attr) {
			// Index 0 of the R.styleable.OnePageListView array.
			case 0:
				itemsPerPage = a.getInt(attr, 6);// 默认6个
				break;
			}
		}
		a.recycle();

		// Uses integer division. For example, 1920 screen pixels, a 60-pixel status bar, 6 items
		// and a 2-pixel divider give 1860 / 6 - 6 = 304.
		pageHeight = (dm.heightPixels-getStatusBarHeight(context)) / itemsPerPage
				- getDividerHeight() * 3;
		// Registering itself is what updates firstVisiblePosition and triggers the idle snap.
		setOnScrollListener(this);
		minFlingVelocity = ViewConfiguration.get(getContext())
				.getScaledMinimumFlingVelocity();
	}

	/**
	 * Field initializers run before the constructor body, so this default is already set when the
	 * styled attribute may replace it.
	 */
	public int itemsPerPage = 6;

}
