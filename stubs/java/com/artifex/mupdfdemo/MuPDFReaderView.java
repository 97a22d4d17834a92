// Stand-in for the MuPDF viewer library (not served by Maven Central): shows one page view at a
// time from its adapter and remembers which page is displayed.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class MuPDFReaderView extends FrameLayout {

    private Adapter adapter;
    private int displayedIndex;

    public MuPDFReaderView(Context context) {
        super(context);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        displayedIndex = 0;
        showDisplayedPage();
    }

    public int getDisplayedViewIndex() {
        return displayedIndex;
    }

    // An index outside the document leaves the displayed page as it is.
    public void setDisplayedViewIndex(int index) {
        if (adapter == null || index < 0 || index >= adapter.getCount()) {
            return;
        }
        displayedIndex = index;
        showDisplayedPage();
    }

    // The app passes 1 after turning to landscape and 0 after turning to portrait. Pages are laid
    // out the same way in both, so the displayed page is only built again.
    public void refresh(int orientation, boolean flag) {
        showDisplayedPage();
    }

    public void onDestroy() {
        removeAllViews();
        adapter = null;
    }

    private void showDisplayedPage() {
        removeAllViews();
        if (adapter != null && adapter.getCount() > 0) {
            addView(adapter.getView(displayedIndex, null, this),
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
