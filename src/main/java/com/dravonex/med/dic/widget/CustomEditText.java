/*
 * An EditText that remembers the drawable placed on its right side and reports a press on it.
 * setCompoundDrawables records the right drawable whenever drawables are set. onTouchEvent then
 * checks each ACTION_DOWN against a strip at the view's right edge that is as wide as that
 * drawable's bounds. A hit calls the listener registered through setRightDrawablesDownEvent, so a
 * listener has to be registered before a press can land in that strip.
 */
package com.dravonex.med.dic.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class CustomEditText extends EditText
{

    /**
     * Holds the right-hand drawable last passed to setCompoundDrawables; while it is null, presses
     * are never hit-tested.
     */
    private Drawable rightDrawable;  
    private OnRightDrawableClickListener rightDrawableListener;  
    private Rect rightDrawableBounds;  
      
    public CustomEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
  
    public CustomEditText(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }
  
    public CustomEditText(Context context)
    {
        super(context);
    }
      
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right,Drawable bottom) 
    {
        // The right drawable is stored for hit testing; passing null clears it.
        if (null != right) 
        {
            rightDrawable = right;
        }
        else
        {
            rightDrawable = null;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }
    
    
    
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN && rightDrawable != null) 
        {
            // Only the drawable's width is used, and the whole padded height counts vertically.
            // For example, with a view width of 400, right padding 10 and a drawable 48 wide, a
            // press at x from 342 to 390 is a hit.
            rightDrawableBounds = rightDrawable.getBounds();
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            if (x >= (this.getWidth() - this.getPaddingRight() - rightDrawableBounds.width()) && x <= (this.getWidth() - this.getPaddingRight()) && y >= this.getPaddingTop()
                    && y <= (this.getHeight() - this.getPaddingBottom()))
            {
                rightDrawableListener.onRightDrawableClick();
                // The matched press is rewritten as a cancel before it goes to the base class, so
                // EditText sees a cancelled gesture instead of a normal press.
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }
      
    public interface OnRightDrawableClickListener
    {
        public abstract void onRightDrawableClick();
    }
    
    public void setRightDrawablesDownEvent(OnRightDrawableClickListener listener) 
    {
        this.rightDrawableListener = listener;
    }
  
    @Override
    protected void finalize() throws Throwable
    {
         rightDrawableBounds = null;
         rightDrawable = null;
        super.finalize();
    }
}
