/*
 * A ListView that requests the next page from a LoadMoreListener once its last row is visible, and
 * keeps a LoadingView footer while more data may follow. Scroll events reach an internal listener
 * set on the superclass in init. That listener first forwards them to the one given to
 * setOnScrollListener and then checks whether to load. isLoading is set just before onLoadMore, so
 * no further request goes out until setIsLoading(false). hasMoreItems starts false and must be set
 * true through setHasMoreItems before any load can fire.
 */
package com.dravonex.common.widget.listview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;


public class PagingListView extends ListView
{
    public interface LoadMoreListener 
    {
        public void onLoadMore();    
    }

    public LoadingView loadingView;
    public boolean hasMoreItems;
    /**
     * Cleared only through setIsLoading; if it is left true, the list never loads again.
     */
    public boolean isLoading;
    public OnScrollListener scrollListener;
    public LoadMoreListener loadMoreListener;

    public PagingListView(Context context)
    {
        super(context);
        init();
    }

    public PagingListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public PagingListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public final void init()
    {
        isLoading = false;
        loadingView = new LoadingView(getContext());
        this.addFooterView(loadingView);
        
        // Goes to ListView's method because the override below only keeps the listener for
        // forwarding.
        super.setOnScrollListener(new OnScrollListener(){

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount)
            {
                if (scrollListener != null)
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                
                // With 12 first, 6 visible and 18 total, 12 + 6 == 18, so the last position is
                // visible, and that position is the footer while it is attached.
                if (!isLoading && hasMoreItems &&  (firstVisibleItem + visibleItemCount == totalItemCount))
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
            // Checks whether the footer is registered, so enabling paging twice adds it once.
            if (this.getFooterViewsCount() == 0)
            {
                this.addFooterView(loadingView);
                // Below KITKAT, setting the same adapter again makes the list show a footer added
                // after the adapter was set.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    this.setAdapter(this.getAdapter());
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
