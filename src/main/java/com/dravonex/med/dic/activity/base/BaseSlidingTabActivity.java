package com.dravonex.med.dic.activity.base;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.slidingmenu.lib.app.SlidingActivityHelper;

/**
 * Tab activity that forwards creation, state saving, content views and key events to a
 * SlidingActivityHelper, always after the superclass call.
 */
public class BaseSlidingTabActivity extends TabActivity {

	private SlidingActivityHelper slidingHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingHelper = new SlidingActivityHelper(this);
		slidingHelper.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		slidingHelper.onPostCreate(savedInstanceState);
	}

	@Override
	public View findViewById(int id) {
		// The helper is searched only when the activity's own lookup returns null.
		View v = super.findViewById(id);
		if (v != null)
			return v;
		return slidingHelper.findViewById(id);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		slidingHelper.onSaveInstanceState(outState);
	}

	/**
	 * Sets the above view given the layout resource ID.
	 * 
	 * @param id
	 *            the layout resource ID
	 */
	public void setContentView(int id) {
		// Inflated without a parent. The overload below then gives it match-parent params.
		setContentView(getLayoutInflater().inflate(id, null));
	}

	/**
	 * Sets the above view as the given view.
	 * 
	 * @param v
	 *            the above view
	 */
	public void setContentView(View v) {
		setContentView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Sets the above view as the given view, given the LayoutParams.
	 * 
	 * @param v
	 *            the above view
	 * @param params
	 *            the LayoutParams for the above view
	 */
	public void setContentView(View v, LayoutParams params) {
		// The platform receives the view first, then the helper receives it with the same params.
		super.setContentView(v, params);
		slidingHelper.registerAboveContentView(v, params);
	}

	/**
	 * Sets the behind view as the given view, given the LayoutParams.
	 * 
	 * @param v
	 *            the behind view
	 * @param params
	 *            the LayoutParams for the behind view
	 */
	public void attachBehindView(View v, LayoutParams params) {
		slidingHelper.setBehindContentView(v, params);
	}

	/**
	 * Sets the behind view as the given view.
	 * 
	 * @param v
	 *            the behind view
	 */
	public void setBehindContentView(View v) {
		// The behind view always fills its parent.
		attachBehindView(v, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The helper sees the key first. Default handling runs only when the helper returns false.
		boolean b = slidingHelper.onKeyUp(keyCode, event);
		if (b == false)
			return super.onKeyUp(keyCode, event);
		return b;
	}
}
