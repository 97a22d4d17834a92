/*
 * Makes the view's height follow the drawable's aspect ratio at the width the parent offers, so
 * the view's box matches the image's shape.
 */
package com.dravonex.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScalingImageView extends ImageView {

	public ScalingImageView(Context context) {
		super(context);
	}

	public ScalingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScalingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasure, int heightMeasure) {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			float imageWidth = (float) drawable.getIntrinsicWidth();
			float imageHeight = (float) drawable.getIntrinsicHeight();
			int imageMeasureWidth = MeasureSpec.getSize(widthMeasure);
			float imageRatio = imageWidth / imageHeight;
			float calculatedHeight = imageMeasureWidth / imageRatio;
			// The height spec is forced to EXACTLY whatever the parent asked: a 400x200 drawable
			// at width 1080 gives ratio 2 and height 540. With no drawable, both specs pass
			// through unchanged.
			heightMeasure = MeasureSpec.makeMeasureSpec((int) calculatedHeight, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasure, heightMeasure);
	}
}
