// Stand-in for the SlidingMenu library (not served by Maven Central): lets an activity keep its
// content view inside a SlidingMenu. The registered content view is moved into the menu layout
// in onPostCreate; Back while the menu shows returns to the content.
package com.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingActivityHelper {

    private static final String MENU_SHOWING_KEY = "SlidingActivityHelper.menuShowing";

    private final Activity activity;
    private SlidingMenu slidingMenu;
    private View aboveView;
    private ViewGroup.LayoutParams aboveParams;
    private boolean menuShowing;

    public SlidingActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        slidingMenu = new SlidingMenu(activity);
        menuShowing = savedInstanceState != null
                && savedInstanceState.getBoolean(MENU_SHOWING_KEY, false);
    }

    public void onPostCreate(Bundle savedInstanceState) {
        // The library throws IllegalStateException here when the content or behind view was never
        // set. This stub has no such check and only moves a registered content view into the menu
        // layout.
        if (aboveView != null && slidingMenu.getParent() == null) {
            ViewGroup parent = (ViewGroup) aboveView.getParent();
            if (parent != null) {
                int index = parent.indexOfChild(aboveView);
                parent.removeView(aboveView);
                parent.addView(slidingMenu, index, aboveParams);
            }
            slidingMenu.setContent(aboveView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (menuShowing) {
            slidingMenu.showMenu();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(MENU_SHOWING_KEY, slidingMenu.isMenuShowing());
    }

    public void registerAboveContentView(View view, ViewGroup.LayoutParams params) {
        aboveView = view;
        aboveParams = params;
    }

    public void setBehindContentView(View view, ViewGroup.LayoutParams params) {
        slidingMenu.setMenu(view, params);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public View findViewById(int id) {
        return slidingMenu == null ? null : slidingMenu.findViewById(id);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu != null
                && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
            return true;
        }
        return false;
    }
}
