/*
 * Adds a separator line between the items of a RecyclerView laid out in one direction.
 * getItemOffsets reserves room after each item, and onDraw paints the drawable into that room;
 * both choose by the orientation field. setOrientation limits that field to one of the two
 * LinearLayoutManager values. The drawable's intrinsic size sets both the gap and the line
 * thickness, so the two stay matched.
 */
package app.dict.popup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerDecoration extends RecyclerView.ItemDecoration
{
	public int orientation;
	public Drawable divider;

	/**
	 * A drawable id of 0 falls back to the platform's bright horizontal divider. An orientation
	 * other than horizontal or vertical throws here, through setOrientation.
	 */
	public DividerDecoration(final Context context, final int orientation, final int drawable)
	{
		if (drawable != 0)
		{
			divider = ContextCompat.getDrawable(context, drawable);
		}
		else
		{
			divider = ContextCompat.getDrawable(context, android.R.drawable.divider_horizontal_bright);
		}

		setOrientation(orientation);
	}

	@Override
	public void getItemOffsets(final Rect outRect, int itemPosition, final RecyclerView parent)
	{
		// Vertical lists reserve the divider's height below each item; horizontal lists reserve
		// its width to the right.
		if (orientation == LinearLayoutManager.VERTICAL)
			outRect.set(0, 0, 0, divider.getIntrinsicHeight());
		else
			outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
	}

	@Override
	public void onDraw(final Canvas c, final RecyclerView parent)
	{
		// A vertical list stacks its items, so its separators are horizontal lines; that is why
		// the orientation and method names cross.
		if (orientation == LinearLayoutManager.VERTICAL)
			drawHorizontal(c, parent);
		else
			drawVertical(c, parent);
	}

	public void drawVertical(Canvas c, RecyclerView parent)
	{
		int top = parent.getPaddingTop();
		int bottom = parent.getHeight() - parent.getPaddingBottom();

		final int childCount = parent.getChildCount();
		// Every child gets a line, spanning the parent's padded height.
		for (int i = 0; i < childCount; i++)
		{
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// The line starts just past the child's right margin: right edge 200, margin 8 and
			// divider width 2 give bounds from 208 to 210.
			final int left = child.getRight() + params.rightMargin;
			final int right = left + divider.getIntrinsicWidth();
			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}

	public void drawHorizontal(Canvas c, RecyclerView parent)
	{
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();

		final int childCount = parent.getChildCount();
		// Every child gets a line, matching the space reserved below it.
		for (int i = 0; i < childCount; i++)
		{
			final View child = parent.getChildAt(i);
			new RecyclerView(parent.getContext());
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			final int top = child.getBottom() + params.bottomMargin;
			final int bottom = top + divider.getIntrinsicHeight();
			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}

	public void setOrientation(final int orientation)
	{
		if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL)
		{
			throw new IllegalArgumentException("invalid orientation");
		}
		this.orientation = orientation;
	}
}
