/*
 * Clips the ImageView's drawing to the largest circle centred in its padded content area:
 * onSizeChanged rebuilds clipPath for each new size and onDraw applies it around the normal image
 * drawing.
 */
package com.dravonex.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image clipped to the largest circle inside its padding (avatars).
 */
public class CircleImageView extends ImageView {
	public Path clipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float left = getPaddingLeft(), top = getPaddingTop();
		float width = w - left - getPaddingRight(), height = h - top - getPaddingBottom();
		clipPath.reset();
		// A 100×80 view with padding 10 gives an 80×60 area centred at (50, 40) with radius 30;
		// padding wider than the view gives a negative size, so the radius is clamped to 0.
		clipPath.addCircle(left + width / 2f, top + height / 2f, Math.max(0f, Math.min(width, height) / 2f), Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Restoring to the saved count keeps the clip off anything drawn after onDraw.
		int saved = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saved);
	}
}
