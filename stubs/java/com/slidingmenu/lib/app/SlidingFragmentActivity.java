// Stand-in for the SlidingMenu library (not served by Maven Central): a FragmentActivity whose
// content view sits inside a SlidingMenu, through a SlidingActivityHelper.
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingActivityHelper helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new SlidingActivityHelper(this);
        helper.onCreate(savedInstanceState);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        helper.onPostCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        helper.onSaveInstanceState(outState);
    }

    @Override
    public void setContentView(int layoutResId) {
        setContentView(getLayoutInflater().inflate(layoutResId, null));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        helper.registerAboveContentView(view, params);
    }

    public SlidingMenu getSlidingMenu() {
        return helper.getSlidingMenu();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return helper.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }
}
