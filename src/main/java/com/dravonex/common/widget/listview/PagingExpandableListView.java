/*
 * An ExpandableListView that asks a LoadMoreListener for the next page when its last row scrolls
 * into view, and shows a LoadingView footer while more pages exist. init registers an internal
 * scroll listener on the superclass, and that listener forwards every event to whatever
 * setOnScrollListener stored. A load fires only when isLoading is false, hasMoreItems is true and
 * a listener is set. isLoading is raised before the call, so the caller must clear it with
 * setIsLoading(false) once the page arrives.
 */
package com.dravonex.common.widget.listview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListView;


public class PagingExpandableListView extends ExpandableListView
{
    public interface LoadMoreListener 
    {
        public void onLoadMore();    
    }
    
    /**
     * Added in init, so the footer shows before setHasMoreItems is ever called.
     */
    public LoadingView loadingView;
    /**
     * Starts false, so nothing loads until setHasMoreItems(true) is called.
     */
    public boolean hasMoreItems;
    public boolean isLoading;
    public OnScrollListener scrollListener;
    public LoadMoreListener loadMoreListener;
    
    public PagingExpandableListView(Context context) 
    {
        super(context);
        init();
    }
    
    public PagingExpandableListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
    
    public PagingExpandableListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public final void init()
    {
        isLoading = false;
        loadingView = new LoadingView(getContext());
        this.addFooterView(loadingView);
        
        // Registered on super because the override below only stores its argument; this wrapper is
        // the listener the list actually calls.
        super.setOnScrollListener(new OnScrollListener(){

            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount)
            {
                if (scrollListener != null)
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                
                // For example 10 + 5 == 15 means the last row is on screen, and that row is the
                // footer while it is attached.
                if (!isLoading && hasMoreItems &&(firstVisibleItem + visibleItemCount == totalItemCount))
                {
                    if (loadMoreListener != null)
                    {
                        setIsLoading(true);
                        loadMoreListener.onLoadMore();
                    }
                }
            }

            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                if (scrollListener != null)
                    scrollListener.onScrollStateChanged(view, scrollState);                
            }
        });           
    }
    
    public void setHasMoreItems(boolean hasMoreItems)
    {
        this.hasMoreItems = hasMoreItems;
        
        if (!hasMoreItems)
        {
            if (this.getFooterViewsCount() > 0)
                this.removeFooterView(loadingView);
        }
        else
        {
            // The registered footer count is checked, so repeated true calls never add a second footer.
            if (this.getFooterViewsCount() == 0)
            {
                this.addFooterView(loadingView);
                // Below KITKAT the adapter is set again so the list picks up a footer added after
                // setAdapter.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    this.setAdapter(this.getExpandableListAdapter());
            }
        }
    }
    
    public void setPagingableListener(LoadMoreListener listener)
    {
        loadMoreListener = listener;
    }
    
    @Override
    public void setOnScrollListener(OnScrollListener l)
    { 
        this.scrollListener = l;
    }
    
    public void setIsLoading(boolean isLoading)
    {
        this.isLoading = isLoading;
    }
}
