/*
 * A horizontal scrolling strip of tabs built from a list of titles, with one tab highlighted.
 * setAllTitle inflates one header_tab_item per title into the LinearLayout that is this view's
 * first child. It sizes each tab at screen width divided by 4.5, then calls updateTabColors to
 * give the selected tab white text and its bottom-bar colour and the others black text. The
 * context passed to either constructor must be an Activity, which supplies the screen width, the
 * inflater and the colours. onScrollChanged keeps scrollX and adjustedScrollX up to date as the
 * strip scrolls.
 */
package com.dravonex.med.dic.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravonex.med.dic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚动的tab
 */
public class HorizontalScrollTabView extends HorizontalScrollView {
    private Activity activity;
    private List<String> titles = new ArrayList<String>();
    LinearLayout tabContainer;

    ViewPager viewPager;


    int selectedTab;

    int scrollOffset;
    int tabGap;
    int screenWidth;

    int scrollX;
    int adjustedScrollX;
    private boolean animEnabled;
	
	public HorizontalScrollTabView(Context context) {
		super(context);
        // The cast requires an Activity; any other Context fails here.
        activity = (Activity) context;
        initScreenWidth(activity);
	}

	public HorizontalScrollTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
        activity = (Activity) context;
        initScreenWidth(activity);
	}

    private void initScreenWidth(Activity activity) {
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        // Each construction registers one global layout listener bound to this view.
        getViewTreeObserver().addOnGlobalLayoutListener(new ScrollLayoutListener(this));
    }
    /**
     * 设置viewPager
     *
     * @param mViewPager
     */
    public void setViewPager(ViewPager mViewPager) {
        viewPager = mViewPager;
        viewPager.setOnPageChangeListener(new PageChangeListener(this));
    }
    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrollX = l;
        // The scroll position is shifted by scrollOffset; for example, scrollX 120 with
        // scrollOffset 30 gives 150.
        adjustedScrollX = scrollX + scrollOffset;
    }

    public void setAnim(boolean animated) {
        animEnabled = animated;
    }

    /**
     * 设置所有标题
     *
     * @param ttls 标题文字
     */
    public void setAllTitle(List<String> ttls) {
        setAllTitle(ttls, 0);
    }

    /**
     * 设置所有标题
     *
     * @param ttls        标题文字
     * @param defaultItem 默认选中项
     */
    public void setAllTitle(List<String> ttls, int defaultItem) {
        titles.clear();
        titles.addAll(ttls);

        if (tabContainer == null) {
        	// The container is looked up on the first call and reused afterwards, so the layout
        	// must place a LinearLayout as the first child.
        	tabContainer = (LinearLayout) getChildAt(0);
        }

        tabContainer.removeAllViews();

        // About four and a half tabs fit across the screen; for example, a 1080-pixel-wide screen
        // gives tabs 240 pixels wide.
        int tabWidth = (int) (screenWidth / 4.5);
        for (int i = 0; i < titles.size(); i++) {

            final int k = i;

            View v = activity.getLayoutInflater().inflate(R.layout.header_tab_item, null);

            TextView tv = (TextView) v.findViewById(R.id.header_tab_title);
            tv.setText(titles.get(i));
            // Each tab stores its index as its tag and gets its own TabClickListener bound to this
            // view.
            v.setTag(k);

            v.setOnClickListener(new TabClickListener(this));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(params);
            tabContainer.addView(v);
        }

        // A zero or negative default selects the first tab.
        if (defaultItem > 0) {
            selectedTab = defaultItem;
        } else {
        	selectedTab = 0;
        }
        updateTabColors();

    }

    final void updateTabColors() {
        int color = activity.getResources().getColor(R.color.black);
        int colorUnss = activity.getResources().getColor(R.color.horizon_tab_text_bg);
        int color_s = activity.getResources().getColor(R.color.white);
        int colorBS = activity.getResources().getColor(R.color.header_tab_bottom_color_s);
        // Selected tab is skipped here and styled after the loop, so it is painted exactly once
        // with the selected colours.
        for (int i = 0; i < titles.size(); i++) {
            if (i == selectedTab) {
                continue;
            }
            View v = tabContainer.getChildAt(i);
            ((TextView) v.findViewById(R.id.header_tab_title)).setBackgroundResource(R.color.horizon_tab_text_bg);
            ((TextView) v.findViewById(R.id.header_tab_title)).setTextColor(color);
            v.findViewById(R.id.header_tab_bottom).setBackgroundColor(colorUnss);
        }

        // selectedTab must be a valid child index of the container at this point.
        View v = tabContainer.getChildAt(selectedTab);
        ((TextView) v.findViewById(R.id.header_tab_title)).setTextColor(color_s);
        v.findViewById(R.id.header_tab_bottom).setBackgroundColor(colorBS);
        ((TextView) v.findViewById(R.id.header_tab_title)).setBackgroundResource(R.color.horizon_tab_text_bg);
    }
}
