/*
 * A ListView whose rows can be dragged by a handle and dropped at another position, with the start
 * and end positions reported to an OnDropListener. onInterceptTouchEvent records the pressed row.
 * When the press lies on or just left of the row's handle view, it copies the row's drawing cache
 * into a floating ImageView added through the WindowManager. While that image exists, onTouchEvent
 * takes the rest of the gesture: each move repositions the image, tracks the row under the finger
 * and scrolls near the edges. Up removes the image and reports the drop. dragPosition,
 * dropPosition and the offsets taken at the press are shared by all of these steps.
 */
package com.dravonex.med.dic.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.dravonex.med.dic.R;

public class DragListView extends ListView
{
    /**
     * 拖动条目时显示的图像
     */
    private ImageView dragImageView;

    /**
     * 控制拖动图像的参数
     */
    private WindowManager.LayoutParams windowParams;

    /**
     * 负责拖动图像的显示和移动
     */
    private WindowManager windowManager;

    /**
     * 按下位置相对于条目顶部的偏移量
     */
    private int touchOffsetY;
    
    /**
     * 拖动超出这两个位置时滚动列表
     */
    private int scrollUpBound;
    private int scrollDownBound;
    
    /**
     * 屏幕坐标与ListView坐标之间的偏移量
     */
    private int rawOffsetY;
    
    /**
     * 拖放下落位置的监听接口
     */
    private OnDropListener dropListener;
    private int dragPosition;
    private int dropPosition;
    
    private int touchSlop;

    public DragListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Touch slop widens the scroll bounds, so a drag never starts scrolling within that
        // distance of where it began.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 按在拖动图标上时开始拖动，其余事件交给ListView处理
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {

        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            //获取触发Touch事件的坐标，这是要相对于ListView而言的
            int x = (int) ev.getX();
            int y = (int) ev.getY();

            //获得按下位置对应的条目位置
            dragPosition = dropPosition = pointToPosition(x, y);
            //如果该位置超出有效范围，则不作处理
            if (dropPosition == INVALID_POSITION)
            {
                return super.onInterceptTouchEvent(ev);
            }
            
            //获得按下的可见条目视图
            ViewGroup item = (ViewGroup) getChildAt(dropPosition - getFirstVisiblePosition());
            
            //获取按下的偏移量
            touchOffsetY = y - item.getTop();
            // Converts list y to screen y, because the floating window is positioned in screen
            // coordinates. For example, a list top at screen y 200 and a touch at list y 50 give a
            // raw y of 250 and an offset of 200.
            rawOffsetY = (int) (ev.getRawY() - y);
            
            //获得条目中的拖动图标
            View dragger = item.findViewById(R.id.drag_list_item_image);
            
            //按在拖动图标上或其左侧20像素以内时开始拖动
            if (dragger != null && x > dragger.getLeft() - 20)
            {
                // Scrolling starts above the upper third or below the lower third of the list, but
                // never within touchSlop of the press. For example, with height 900, y 100 and
                // slop 16, the up bound is min(84, 300) = 84 and the down bound is max(116, 600) =
                // 600.
                scrollUpBound = Math.min(y - touchSlop, getHeight() / 3);
                scrollDownBound = Math.max(y + touchSlop, getHeight() * 2 / 3);
                
                item.setDrawingCacheEnabled(true);
                // 拷贝条目的绘图缓存作为拖动图像
                Bitmap bm = Bitmap.createBitmap(item.getDrawingCache());
                startDragging(bm, y);
            }
            // The press is never intercepted, so the row views still receive it; a drag is then
            // recognised in onTouchEvent by dragImageView being set.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 触摸事件处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // A drag is active only while the floating image exists and the press started on a valid
        // row; otherwise the ListView handles the event as usual.
        if (dragImageView != null && dropPosition != INVALID_POSITION)
        {
            int action = ev.getAction();
            switch (action)
            {
            case MotionEvent.ACTION_UP:
            	// 获取拖动到位置
            	int upY = (int) ev.getY();
                stopDragging();
                // 拖动
                dropItem(upY);
                break;

            case MotionEvent.ACTION_CANCEL:
                stopDragging();
                break;

            case MotionEvent.ACTION_MOVE:
                // 获取拖动到位置
                int moveY = (int) ev.getY();
                // 拖动
                dragItemTo(moveY);
                break;
            }
            // Every event during a drag is consumed, so the ListView's own scrolling and selection
            // do not act on it.
            return true;
        }
        return super.onTouchEvent(ev);
    }
    
    /**
     * 创建拖动的镜像
     * 
     * @param bitmap
     * @param touchY
     */
    public void startDragging(final Bitmap bitmap, final int touchY)
    {
        // Any earlier image is removed first, so only one floating view is attached at a time.
        stopDragging();
        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP;
        windowParams.x = 0;
        // Places the image top where the row top is on screen: the touch y minus the press offset
        // inside the row, plus the list's screen offset.
        windowParams.y = touchY - touchOffsetY + rawOffsetY;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // FLAG_NOT_TOUCHABLE lets touches pass through the floating window to the list underneath,
        // which keeps receiving the drag.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;

        ImageView v = new ImageView(getContext());
        v.setImageBitmap(bitmap);

        windowManager = (WindowManager) getContext().getSystemService("window");
        windowManager.addView(v, windowParams);
        dragImageView = v;
    }

    /**
     * 不在拖动，除去镜像
     */
    public void stopDragging()
    {
        if (dragImageView != null)
        {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    /**
     * 拖动Item移动的效果
     * 
     * @param y
     */
    public void dragItemTo(int y)
    {
        if (dragImageView != null)
        {
            // Translucency is applied on the first move, so the copy is opaque until the finger
            // moves.
            windowParams.alpha = 0.8f;
            windowParams.y = y - touchOffsetY + rawOffsetY;
            windowManager.updateViewLayout(dragImageView, windowParams);
        }
        // Sampling at x 0 picks the row under the finger's height. When y falls between rows or
        // outside the list, dropPosition keeps its last valid value.
        int tempPosition = pointToPosition(0, y);
        if (tempPosition != INVALID_POSITION)
        {
            dropPosition = tempPosition;
        }
        /* 拖动位置超出滚动边界时滚动列表 */
        int scrollHeight = 0;
        // Each move beyond a bound shifts by 8 pixels: a positive offset pushes the drop row down
        // to reveal rows above, and a negative one does the opposite.
        if (y < scrollUpBound)
        {
            scrollHeight = 8;
        }
        else if (y > scrollDownBound)
        {
            scrollHeight = -8;
        }
        if (scrollHeight != 0)
        {
            // For example, if the drop row's top is at 40 and the finger is above scrollUpBound,
            // the row is re-placed at 48.
            setSelectionFromTop(dropPosition, getChildAt(dropPosition - getFirstVisiblePosition()).getTop() + scrollHeight);
        }
    }
   
    /**
     * 拖动完结果通知
     * 
     * @param y
     */
    public void dropItem(int y)
    {
        int tempPosition = pointToPosition(0, y);
        if (tempPosition != INVALID_POSITION)
        {
            dropPosition = tempPosition;
        }
        // A release above the first visible child or below the last one clamps the drop to the
        // first or last adapter item.
        if (y < getChildAt(0).getTop())
        {
            dropPosition = 0;
        }
        else if (y > getChildAt(getChildCount() - 1).getBottom())
        {
            dropPosition = getAdapter().getCount() - 1;
        }
        /* 通知监听器拖动的起止位置 */
        dropListener.onDrop(dragPosition, dropPosition);
    }
    
    /**
     * 监听是否拖动完毕，通知完成拖动的事件
     * Drop position listener interface.
     */
    public interface OnDropListener
    {
        /**
         * Called when the drop position is confirmed.
         * 
         * @param from Drag item position.
         * @param to Drop position.
         */
        public void onDrop(int from, int to);
    }

    /**
     * 监听是否拖动完毕，添加监听
     * 
     * @param l
     */
    public void setDropListener(OnDropListener l)
    {
        dropListener = l;
    }
}
