// Stand-in for the SlidingMenu library (not served by Maven Central): a layout holding a content
// view above a menu view behind it. The menu shows in place of the content until showContent.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    private View content;
    private View menu;
    private boolean menuShowing;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setContent(View view, ViewGroup.LayoutParams params) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(view, params);
        updateVisibility();
    }

    public void setMenu(View view, ViewGroup.LayoutParams params) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        addView(view, 0, params);
        updateVisibility();
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        menuShowing = menu != null;
        updateVisibility();
    }

    public void showContent() {
        menuShowing = false;
        updateVisibility();
    }

    private void updateVisibility() {
        if (menu != null) {
            menu.setVisibility(menuShowing ? VISIBLE : GONE);
        }
        if (content != null) {
            content.setVisibility(menuShowing ? GONE : VISIBLE);
        }
    }
}
