/*
 * Base activity for screens with a sliding menu. It keeps the SlidingMenu once the parent has
 * created it, and makes Back close an open menu instead of leaving.
 */
package com.dravonex.med.dic.activity.base;

import android.os.Bundle;

import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseSlidingFragmentActivity extends SlidingFragmentActivity {
	protected String className = getClass().getName();
	protected SlidingMenu slidingMenu;
	private boolean initialized = false;
	
     @Override
     public void onCreate(Bundle savedInstanceState) {
             super.onCreate(savedInstanceState);
             slidingMenu = getSlidingMenu();
     }
     
	@Override
	public void onBackPressed() {
		// With no menu, Back behaves as usual.
		if (slidingMenu == null) {
			super.onBackPressed();
			return;
		}
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
		} else {
			super.onBackPressed();
		}
	}
}
