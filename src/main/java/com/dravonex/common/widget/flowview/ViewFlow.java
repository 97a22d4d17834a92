package com.dravonex.common.widget.flowview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A horizontally swiped row of views from an Adapter, one view a page; tells a listener which page
 * is shown after each switch.
 */
public class ViewFlow extends ViewPager {

	/** Told of the view now shown and its position after each switch. */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	/** A listener that follows the flow (an indicator). */
	public interface FlowListener extends ViewSwitchListener {
	}

	private ViewSwitchListener switchListener;
	private final android.util.SparseArray<View> pages = new android.util.SparseArray<View>();

	public ViewFlow(Context context) {
		super(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(final Adapter adapter, int initialPosition) {
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = adapter.getView(position, null, container);
				container.addView(view);
				pages.put(position, view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
				pages.remove(position);
			}
		});
		setCurrentItem(initialPosition, false);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		switchListener = listener;
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (switchListener != null) {
					switchListener.onSwitched(pages.get(position), position);
				}
			}
		});
	}
}
