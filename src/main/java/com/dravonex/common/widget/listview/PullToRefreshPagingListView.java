/*
 * Adds bottom-scroll paging to PullToRefreshListView, using its own hasMoreItems, isLoading,
 * scrollListener and loadMoreListener fields that hide the parent's fields of those names. The
 * parent's constructor calls setOnScrollListener(this), which dispatches to the override here, so
 * scrollListener holds the list itself. init then registers a wrapper on ListView that forwards
 * each event there, which keeps the parent's onScroll running before the paging check. A page load
 * sets isLoading and calls the PagingListView.LoadMoreListener, and onDataLoaded resets it.
 */
package com.dravonex.common.widget.listview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.AbsListView;


import java.util.List;

public class PullToRefreshPagingListView extends PullToRefreshListView
{    
    public LoadingView loadingView;
    public boolean hasMoreItems;
    public boolean isLoading;
    public OnScrollListener scrollListener;
    public PagingListView.LoadMoreListener loadMoreListener;
    
    public PullToRefreshPagingListView(Context context) 
    {
        super(context);
        init();
    }
    
    public PullToRefreshPagingListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
    
    public PullToRefreshPagingListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public final void init()
    {
        isLoading = false;
        loadingView = new LoadingView(getContext());
        this.addFooterView(loadingView);
        
        super.setOnScrollListener(new OnScrollListener(){

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount)
            {
                if (scrollListener != null)
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                
                if (!isLoading && hasMoreItems && (firstVisibleItem + visibleItemCount == totalItemCount))
                {
                    if (loadMoreListener != null)
                    {
                        setIsLoading(true);
                        loadMoreListener.onLoadMore();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                if (scrollListener != null)
                    scrollListener.onScrollStateChanged(view, scrollState);                
            }
        });           
    }
    /**
     * Call when a page arrives: it updates the footer and clears this class's isLoading. The
     * parent's isLoading, used by the drag-up path, is only cleared by setLoading.
     */
    public void onDataLoaded(boolean hasMoreItems, List<? extends Object> data) {
    	this.setHasMoreItems(hasMoreItems);
    	this.setIsLoading(false);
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
            // Checks whether the footer is registered, so the footer is never added twice.
            if (this.getFooterViewsCount() == 0)
            {
                this.addFooterView(loadingView);
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    this.setAdapter(this.getAdapter());
            }
        }
    }
    
    public void setPagingableListener(PagingListView.LoadMoreListener listener)
    {
        loadMoreListener = listener;
    }
    
    @Override
    public void setOnScrollListener(OnScrollListener l)
    { 
        // Replacing the stored listener drops the list itself as the forward target, and with it
        // the parent's onScroll.
        this.scrollListener = l;
    }
    
    public void setIsLoading(boolean isLoading)
    {
        this.isLoading = isLoading;
    }
}
