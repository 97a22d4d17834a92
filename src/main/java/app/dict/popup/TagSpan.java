/*
 * Renders a single label as a replacement span. TagSpan.Builder collects colors, sizes and texts,
 * and build() hands the builder itself to the constructor, which turns color resource ids into
 * Paint objects and keeps only the first text. Android then calls getSize to measure the span and
 * later draw to paint it. draw relies on textRight and textHeight, which getSize stores, so
 * measuring must happen first. The span ignores the characters it covers and always draws its own
 * text.
 */
package app.dict.popup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

// Draws its text inside a rounded box (filled or outlined), with an optional underline.
public final class TagSpan extends ReplacementSpan {
  public final Paint bgPaint;
  public final Paint textPaint;
  public final float radius;
  public int padding;
  public String text;
  public final Builder config;
  public int totalWidth;
  public int horizontalPadding;
  public int textRight;
  public Paint underlinePaint;
  public int textHeight;

  @Override
  public int getSize(
    Paint paint, CharSequence text, int start, int end,
    Paint.FontMetricsInt fm
  ) {
    Rect bounds = new Rect();
    textPaint.getTextBounds(this.text, 0, this.text.length(), bounds);
    textRight = bounds.right;
    // Width is the text bounds plus padding and horizontal padding on both sides, e.g. 100 + (10 +
    // 5) * 2 = 130. An outlined tag adds twice the stroke width, cast to int before multiplying,
    // so a stroke of 1.5 adds 2.
    totalWidth =
      bounds.width() + (padding + horizontalPadding) * 2;
    if (!config.isFilled()) {
      totalWidth += (int) config.getStrokeWidth() * 2;
    }
    textHeight = Math.abs(bounds.top - bounds.bottom);
    return totalWidth;
  }

  @Override
  public void draw(
    Canvas canvas, CharSequence text, int start, int end,
    float x, int top, int y, int bottom, Paint paint
  ) {
    float cY = y;
    float cX = x + horizontalPadding;
    // The box sits on the baseline y with half the padding below it: with y 100, text height 30
    // and padding 10, integer division gives top 65 and bottom 105.
    float rectTop = cY - textHeight - padding / 2;
    RectF rect = new RectF(
      cX, rectTop,
      cX + textRight + padding * 2, rectTop + textHeight + padding
    );
    canvas.drawRoundRect(rect, radius, radius, bgPaint);
    // With center alignment the x is the box's midpoint, and the baseline is raised by half the
    // padding to sit inside the box.
    canvas.drawText(this.text, 0, this.text.length(), (rect.right + cX) / 2, cY - padding / 2f, textPaint);
    if (null != underlinePaint) {
      canvas.drawLine(cX, rect.bottom, rect.right, rect.bottom, underlinePaint);
    }
  }

  @Override
  public String toString() {
    return text;
  }

  public TagSpan(Context context, Builder config) {
    this.config = config;
    bgPaint = new Paint();
    // Colors are resource ids resolved through the context; a zero background id leaves the
    // paint's default color.
    if (config.getBackgroundColor() != 0) {
      bgPaint.setColor(ContextCompat.getColor(context, config.getBackgroundColor()));
    }
    if (config.isFilled()) {
      bgPaint.setStyle(Paint.Style.FILL);
    } else {
      bgPaint.setStyle(Paint.Style.STROKE);
      bgPaint.setStrokeWidth(config.getStrokeWidth());
    }
    textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setColor(ContextCompat.getColor(context, config.getTextColor()));
    textPaint.setTextSize(config.getTextSize());
    textPaint.setTextAlign(Paint.Align.CENTER);
    padding = config.getPadding();
    // Only the first collected text is shown; a builder with no non-empty text makes this get(0)
    // throw IndexOutOfBoundsException.
    text = config.getTexts().get(0);
    horizontalPadding = config.getHorizontalPadding();
    radius = config.getRadius();
    // The underline exists only when an underline color id was set, and draw then paints it as a
    // 5-pixel line along the box bottom.
    if (config.getUnderlineColor() != 0) {
      underlinePaint = new Paint();
      underlinePaint.setColor(ContextCompat.getColor(context, config.getUnderlineColor()));
      underlinePaint.setStyle(Paint.Style.FILL);
      underlinePaint.setStrokeWidth(5f);
    }
  }

  public static final class Builder {
    public final Context context;
    public int backgroundColor;
    public float strokeWidth;
    public int horizontalPadding;
    public int padding;
    public float radius;
    public boolean isFilled;
    public int textColor;
    public float textSize;
    public List<String> texts;
    public int underlineColor;

    public final Builder setBackgroundColor(int color) {
      backgroundColor = color;
      return this;
    }

    public final Builder setStrokeWidth(float width) {
      strokeWidth = width;
      return this;
    }

    public final Builder setHorizontalPadding(int hp) {
      horizontalPadding = hp;
      return this;
    }

    public final Builder setPadding(int padding) {
      this.padding = padding;
      return this;
    }

    public final Builder setRadius(float radius) {
      this.radius = radius;
      return this;
    }

    public final Builder useStroke() {
      isFilled = false;
      return this;
    }

    public final Builder setTextColor(int color) {
      textColor = color;
      return this;
    }

    public final Builder setTextSize(float textSize) {
      this.textSize = textSize;
      return this;
    }

    public final Builder addText(String text) {
      // Empty strings are skipped, so they never become the shown text.
      if (!text.isEmpty()) {
        texts.add(text);
      }
      return this;
    }

    public final TagSpan build() {
      return new TagSpan(context, this);
    }

    public final int getBackgroundColor() {
      return backgroundColor;
    }

    public final float getStrokeWidth() {
      return strokeWidth;
    }

    public final int getHorizontalPadding() {
      return horizontalPadding;
    }

    public final int getPadding() {
      return padding;
    }

    public final float getRadius() {
      return radius;
    }

    public final boolean isFilled() {
      return isFilled;
    }

    public final int getTextColor() {
      return textColor;
    }

    public final float getTextSize() {
      return textSize;
    }

    public final List<String> getTexts() {
      return texts;
    }

    public final int getUnderlineColor() {
      return underlineColor;
    }

    /**
     * Defaults are black text at size 50 and a filled box. The stroke width of 1 applies once
     * useStroke is called, and the text list starts empty.
     */
    public Builder(Context context) {
      this.context = context;
      textColor = android.R.color.black;
      textSize = 50f;
      texts = new ArrayList<>();
      isFilled = true;
      strokeWidth = 1f;
    }
  }
}
