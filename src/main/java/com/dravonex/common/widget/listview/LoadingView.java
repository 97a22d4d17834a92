/*
 * Inflates page_listview_loading_view into itself when constructed, giving the paging lists in
 * this package a ready loading row that they add and remove as their footer.
 */
package com.dravonex.common.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dravonex.med.dic.R;

public class LoadingView extends LinearLayout
{
    public LoadingView(Context context)
    {
        super(context);
        inflateLayout();
    }
    
    public LoadingView(Context context, AttributeSet attrs)
    {
        super(context, attrs); 
        inflateLayout();
    }
    
    public final void inflateLayout()
    {
        inflate(getContext(), R.layout.page_listview_loading_view, this);
    }
}
