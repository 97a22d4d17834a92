/*
 * A bitmap drawable that paints nothing until its public delegate is set, then draws that delegate
 * in its place.
 */
package app.adapter;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class PlaceholderDrawable extends BitmapDrawable {
    public Drawable drawable;

    /**
     * Draws only the delegate; while it is null the placeholder keeps its bounds but shows
     * nothing.
     */
    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }
}
