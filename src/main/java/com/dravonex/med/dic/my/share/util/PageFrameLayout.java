/*
 * Builds a swipeable set of invite pages with a row of dot indicators along the bottom. setUpViews
 * must be called once after inflation. It creates one InviteFragment and one dot per layout id,
 * puts the fragments into a ViewPager backed by InvitePagerAdapter, and registers this view as the
 * pager's page listener. From then on, onPageSelected passes each new position to setSelectVp,
 * which repaints the dots so that only the dot at that position shows the selected image.
 */
package com.dravonex.med.dic.my.share.util;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.invite.ui.InviteFragment;
import app.invite.ui.InvitePagerAdapter;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.my.share.InvitingFriendActivity;

import java.util.ArrayList;
import java.util.List;

public class PageFrameLayout extends FrameLayout implements ViewPager.OnPageChangeListener {

	/**
	 * Pages in display order. setUpViews appends one entry per layout id and hands this list to
	 * the pager adapter.
	 */
	public List<InviteFragment> fragments = new ArrayList<InviteFragment>();
	/**
	 * Dot views, one per page and index-aligned with fragments. This stays null until setUpViews
	 * runs, so setSelectVp must not be called before then.
	 */
	public ImageView[] indicators = null;
	public int unselectedIndicatorRes;
	public LinearLayout vGroup;
	public int selectedIndicatorRes;
	
	public PageFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}


	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// Keeps the dot row fully opaque on every scroll callback.
		vGroup.setAlpha(1f);
	}


	@Override
	public void onPageSelected(int position) {
		setSelectVp(position);
	}
	/**
	 * dp转px
	 */
	public int dpToPx(Context context, float dpValue) {
		// Rounds to the nearest pixel. At density 2.0, 18 dp gives 18 * 2.0 + 0.5 = 36.5, which
		// truncates to 36 px. At density 1.5 it gives 27.5, which truncates to 27.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 更新小圆点的选中状态
	 */
	public void setSelectVp(int position) {
		// A position outside 0..length-1 leaves every dot on the unselected image.
		for (int i = 0; i < indicators.length; i++) {
			if (i == position) {
				indicators[i].setImageResource(selectedIndicatorRes);
			} else {
				indicators[i].setImageResource(unselectedIndicatorRes);
			}
		}
	}

	/**
	 * 添加Views
	 * 
	 * @param layoutsId 页面布局ID
	 * @param selectedIndicatorRes 被选中时的小圆点背景
	 * @param unselectedIndicatorRes 被取消选中时的小圆点背景
	 */
	public void setUpViews(int[] layoutsId, int selectedIndicatorRes, int unselectedIndicatorRes) {
		this.selectedIndicatorRes = selectedIndicatorRes;
		this.unselectedIndicatorRes = unselectedIndicatorRes;
		// Sized from the layout count so that dot i matches page i.
		indicators = new ImageView[layoutsId.length];

		vGroup = new LinearLayout(getContext());
		
		// The dot row spans the full width, is 18 dp tall, and is pinned to the bottom of this
		// frame with its dots centered.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(getContext(), 18));
		vGroup.setGravity(Gravity.CENTER);
		layoutParams.gravity = Gravity.BOTTOM;
		layoutParams.bottomMargin = dpToPx(getContext(), 0);
		vGroup.setLayoutParams(layoutParams);
	    vGroup.setOrientation(LinearLayout.HORIZONTAL);
	    
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    lp.setMargins(16, 0, 16, 0);
	
		for (int i = 0; i < layoutsId.length; i++) {
			InviteFragment fragment = new InviteFragment();
			Bundle bundle = new Bundle();
			// Each fragment receives its own position, the total page count and its layout id as
			// arguments.
			bundle.putInt("index", i);
			bundle.putInt("count", layoutsId.length);
			bundle.putInt("layoutId", layoutsId[i]);
			fragment.setArguments(bundle);
			fragments.add(fragment);
			
			ImageView pointView = new ImageView(getContext());
			// Every dot starts with the selected image; the setSelectVp(0) call after the loop
			// switches all but the first to unselected.
			pointView.setImageResource(selectedIndicatorRes);
			pointView.setLayoutParams(lp);
			indicators[i] = pointView;
			vGroup.addView(indicators[i]);
		}
		setSelectVp(0);
		
		// The cast requires this view to be hosted by InvitingFriendActivity, and any other host
		// throws ClassCastException here. That activity's support fragment manager is what the
		// page fragments are attached through.
		InvitingFriendActivity context = (InvitingFriendActivity) getContext();
		ViewPager vPager = new ViewPager(getContext());
		vPager.setId(R.id.id_page);
		InvitePagerAdapter pagerAdapter = new InvitePagerAdapter(context.getSupportFragmentManager(), fragments);
		vPager.setAdapter(pagerAdapter);
		vPager.setOnPageChangeListener(this);
		
		// The pager is added before the dot row, so the dots draw on top of the pages in this
		// FrameLayout.
		addView(vPager);
		addView(vGroup);
	}
}
