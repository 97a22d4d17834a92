/*
 * Builds a row of fixed-width tabs from a list of titles inside this scroll view's first child,
 * which must be a LinearLayout, and links the tabs to a ViewPager. Tapping a tab asks the pager to
 * change page. The pager's page-selected callback then updates selectedIndex, recolors the tabs
 * and scrolls the chosen tab toward the screen's center. Tab and view widths are measured once
 * after layout, and onScrollChanged tracks the visible window's edges; the centering math reads
 * both. The context must be an Activity, and setViewPager must run before any tab is tapped.
 */
package com.dravonex.common.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dravonex.med.dic.R;

import java.util.ArrayList;
import java.util.List;

public class HorizontalScrollTabView extends HorizontalScrollView {
	public Activity	activity;
	public int			screenWidth;
	public List<String> titles = new ArrayList<String>();
	public int			itemWidth;
	public int			viewWidth;
	public int			selectedIndex;
	public int			scrollX;												// 向左滑动像素
	public int			scrollEnd;												// 向右滑动像素
	public LinearLayout	tabLayout;
	public ViewPager	viewPager;

	/**
	 * Reads the screen width at once. itemWidth and viewWidth stay 0 until the first layout pass
	 * that finds at least one tab; the listener then removes itself, so they are measured only
	 * once.
	 */
	public final void initScreen(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						if (tabLayout == null) {
							tabLayout = (LinearLayout) getChildAt(0);
						}
						if (tabLayout.getChildCount() > 0) {
							itemWidth = tabLayout.getChildAt(0)
									.getWidth();
							viewWidth = getWidth();
							getViewTreeObserver().removeGlobalOnLayoutListener(
									this);
						}
					}
				});
	}

	public HorizontalScrollTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = (Activity) context;
		initScreen(this.activity);
	}

	public HorizontalScrollTabView(Context context) {
		super(context);
		this.activity = (Activity) context;
		initScreen(this.activity);
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		this.scrollX = l;
		// scrollEnd is the right edge of the visible window in content pixels; for example, scroll
		// 100 in a 600-wide view gives 700.
		this.scrollEnd = l + viewWidth;
	}

	public void setAllTitle(List<String> titles) {
		setAllTitle(titles, 0);
	}

	public void setViewPager(ViewPager pager) {
		this.viewPager = pager;
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// This is the tab's center relative to the visible left edge. With itemWidth 80,
				// index 5 and scrollX 100 it is 400 + 40 - 100 = 340. On a 720-pixel screen the
				// center is 360, so scrollBy(-20) shifts the tab 20 pixels right to the middle.
				int leftCenterX = index * itemWidth + itemWidth / 2 - scrollX;
				// This value is only logged and is not used.
				Log.e("tag", "rightCenterX = " + (scrollEnd - (index * itemWidth + itemWidth / 2)));
				int center = screenWidth / 2;
				Log.e("tag", "center = " + center);

				selectedIndex = index;
				refreshTabs();
				scrollBy(leftCenterX - center, 0);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public void setAnim(boolean flag) {
	}

	public void setAllTitle(List<String> titles, int selectedIndex) {
		this.titles.clear();
		this.titles.addAll(titles);
		if (tabLayout == null) {
			tabLayout = (LinearLayout) getChildAt(0);
		}
		tabLayout.removeAllViews();
		// Each tab is screenWidth / 4.5 wide, for example 240 pixels on a 1080-pixel screen, so
		// about four and a half tabs fit across.
		int width = (int) (screenWidth / 4.5);

		for (int i = 0; i < this.titles.size(); i++) {
			View item = activity.getLayoutInflater().inflate(
					R.layout.header_tab_item, null);
			((TextView) item.findViewById(R.id.header_tab_title)).setText(this.titles
					.get(i));
			// The tag carries the tab's position for the click handler below.
			item.setTag(i);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					int index = (Integer) view.getTag();
					// Only the pager changes here; highlighting and scrolling follow from its
					// page-selected callback.
					viewPager.setCurrentItem(index, true);
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, LinearLayout.LayoutParams.WRAP_CONTENT);
			item.setLayoutParams(params);
			tabLayout.addView(item);
		}

		// Negative indexes fall back to the first tab.
		if (selectedIndex > 0) {
			this.selectedIndex = selectedIndex;
		} else {
			this.selectedIndex = 0;
		}

		refreshTabs();
	}

	/**
	 * Paints every tab except the selected one in the normal colors, then the selected one in its
	 * own colors. It relies on tabLayout holding one child per title, in title order.
	 */
	public final void refreshTabs() {
		int normalIndexTextColor = activity.getResources().getColor(
				R.color.black);
		int normalIndexBottomColor = activity.getResources().getColor(
				R.color.horizon_tab_text_bg);
		int selectedIndexTextColor = activity.getResources().getColor(
				R.color.white);
		int selectedIndexBottomColor = activity.getResources().getColor(
				R.color.header_tab_bottom_color_s);
		for (int i = 0; i < this.titles.size(); i++) {
			if (i != this.selectedIndex) {
				View item = tabLayout.getChildAt(i);
				((TextView) item.findViewById(R.id.header_tab_title))
						.setBackgroundResource(R.color.horizon_tab_text_bg);
				((TextView) item.findViewById(R.id.header_tab_title))
						.setTextColor(normalIndexTextColor);
				item.findViewById(R.id.header_tab_bottom).setBackgroundColor(
						normalIndexBottomColor);
			}
		}

		// Stops before looking up the selected child when there are no tabs.
		if (this.titles.isEmpty()) {
			return;
		}
		View item = (View) tabLayout.getChildAt(this.selectedIndex);
		((TextView) item.findViewById(R.id.header_tab_title))
				.setTextColor(selectedIndexTextColor);
		item.findViewById(R.id.header_tab_bottom).setBackgroundColor(
				selectedIndexBottomColor);
		((TextView) item.findViewById(R.id.header_tab_title))
				.setBackgroundResource(R.color.horizon_tab_text_bg);
	}
}
