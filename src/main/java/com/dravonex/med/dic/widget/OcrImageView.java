/*
 * An ImageView that shows a bitmap, runs Tesseract on part of it and shows the recognised text in
 * a popup. In auto-capture mode, loadImage first asks Tesseract for word boxes; a tap inside a box
 * crops that box, scales it by the zoom, recognises it and highlights it, while drags pan and a
 * pinch zooms. In manual mode, a drag draws a rectangle, and on release that screen rectangle is
 * mapped back to image pixels and recognised. translateX, translateY and zoomScale define the
 * mapping screen = translate + image × zoom, which touch handling, drawing and invalidation share.
 * tessApi is created only when the OCR data was already ready at construction.
 */
package com.dravonex.med.dic.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.googlecode.tesseract.android.TessBaseAPI;
import com.dravonex.med.dic.common.OcrConfig;
import com.dravonex.med.dic.common.OcrDataManager;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class OcrImageView extends ImageView {
    private Drawable imageDrawable;
    private ScaleGestureDetector scaleDetector;
    private float lastX, lastY;
    private float downX, downY;
    /**
     * Id of the pointer whose moves are followed; -1 when no gesture is active.
     */
    private int activePointer = -1;
    private OcrResultPopup resultPopup;
    private TessBaseAPI tessApi;
    /**
     * Kept between 0.5 and 5 by ScaleListener.
     */
    private float zoomScale = 1.0f;
    private float translateX;
    private float translateY;
    /**
     * Word boxes in image pixel coordinates, filled by loadImage.
     */
    ArrayList<Rect> textRects;
    /**
     * Index into textRects of the highlighted box, or -1 when nothing is selected.
     */
    int selectedRect = -1;
    boolean autoCapture = true;

    public boolean isAutoCapture() {
        return autoCapture;
    }

    public void setAutoCapture(boolean autoCapture) {
        this.autoCapture = autoCapture;
    }

    public OcrImageView(Context context) {
        this(context, null, 0);
    }

    public OcrImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OcrImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initRecognizer(context);
    }

    private void initRecognizer(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        resultPopup = new OcrResultPopup(context);


        // When the data is not ready, prepareData is called and tessApi stays null for this view,
        // so isOcrReady returns false.
        if (!OcrDataManager.isDataReady()) {
            OcrDataManager.prepareData();
        } else {
            tessApi = new TessBaseAPI();
            tessApi.init(OcrConfig.dataPath, "eng");
        }
    }

    public void loadImage(Bitmap bm) {

        tessApi.setImage(bm);
        // The boxes are taken before clear, so the list is already held when Tesseract's image is
        // released.
        textRects = tessApi.getWords().getBoxRects();
        tessApi.clear();
        setImageBitmap(bm);
        imageDrawable = (BitmapDrawable) getDrawable();
        // Bounds are set to the intrinsic size, so on a scaled canvas one image pixel spans
        // zoomScale screen pixels.
        imageDrawable.setBounds(0, 0, imageDrawable.getIntrinsicWidth(),
                imageDrawable.getIntrinsicHeight());
    }

    public void clearSelection() {
        if (autoCapture) {
            if (selectedRect >= 0) {
                Rect selected = textRects.get(selectedRect);
                selectedRect = -1;

                // Repaints the box in screen coordinates with a 2-pixel margin. For example, a box
                // left of 10 at zoom 2 with translateX -30 gives a left edge of -30 + 20 - 2 =
                // -12.
                invalidate((int) (translateX + selected.left * zoomScale - 2), (int) (translateY + selected.top
                        * zoomScale - 2), (int) (translateX + selected.right * zoomScale + 2), (int) (translateY +
                        selected.bottom * zoomScale + 2));
            }
        } else {
            // The old rectangle is erased and the corners reset only when the rectangle moved on
            // both axes.
            if (downX != lastX && downY != lastY) {
                invalidate((int) Math.min(downX, lastX) - 1, (int) Math.min(downY, lastY) - 1, (int) Math.max(downX,
                        lastX) + 1, (int) Math.max(downY, lastY) + 1);

                lastX = lastY = 0;
                downX = downY = 0;
            }
        }

        resultPopup.dismiss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // let the ScaleGestureDetector inspect all events.
        scaleDetector.onTouchEvent(ev);

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();

                clearSelection();
                resultPopup.dismiss();

                downX = lastX = x;
                downY = lastY = y;

                activePointer = ev.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Moves follow the active pointer, which ACTION_POINTER_UP can switch to another
                // finger.
                final int pointerIndex = ev.findPointerIndex(activePointer);
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);

                if (autoCapture) {
                    if (!scaleDetector.isInProgress()) {
                        // Translate this view in screen according to the distance
                        // finger moved
                        final float dx = x - lastX;
                        final float dy = y - lastY;

                        translateX += dx;
                        translateY += dy;

                        if (translateY > 0) {
                            translateY = 0;
                        }

                        // When the scaled image is narrower than the view it is pinned at 0;
                        // otherwise translateX stays between view width minus image width and 0.
                        // For example, an 800-pixel image at zoom 1.5 is 1200 wide, so in a
                        // 1000-wide view translateX stays within -200 to 0.
                        int desiredWidth = (int) (imageDrawable.getIntrinsicWidth() * zoomScale);
                        int desiredHeight = (int) (imageDrawable.getIntrinsicHeight() * zoomScale);

                        int curWidth = getWidth();
                        int curHeight = getHeight();

                        if (desiredWidth <= curWidth) {
                            translateX = 0;
                        } else {
                            if (translateX > 0) {
                                translateX = 0;
                            } else if (translateX < 0 && (translateX + desiredWidth) < curWidth) {
                                translateX = curWidth - desiredWidth;
                            }
                        }

                        if (desiredHeight <= curHeight) {
                            translateY = 0;
                        } else {
                            if (translateY > 0) {
                                translateY = 0;
                            } else if (translateY < 0 && (translateY + desiredHeight) < curHeight) {
                                translateY = curHeight - desiredHeight;
                            }
                        }


                        invalidate();
                    }

                    // The last position is updated even during a pinch, so panning resumes without
                    // a jump.
                    lastX = x;
                    lastY = y;
                } else {
                    if (!scaleDetector.isInProgress()) {
                        // Erase the selecting region
                        invalidate((int) Math.min(downX, lastX) - 1, (int) Math.min(downY, lastY) - 1, (int) Math
                                .max(downX, lastX) + 1, (int) Math.max(downY, lastY) + 1);

                        lastX = x;
                        lastY = y;

                        // Draw the current selecting region
                        invalidate((int) Math.min(downX, lastX) - 1, (int) Math.min(downY, lastY) - 1, (int) Math
                                .max(downX, lastX) + 1, (int) Math.max(downY, lastY) + 1);
                    }
                }

                break;
            }

            case MotionEvent.ACTION_UP: {
                final Bitmap bitmap;
                boolean bAutoSelected = false;

                if (autoCapture) {
                    activePointer = -1;

                    // Check if user click on one of the rects
                    if (textRects == null || Math.abs((int) ev.getX() - downX) >= 15 || Math.abs((int) ev.getY() - downY) >= 15) {
                        bitmap = null;
                    } else {
                        int i;

                        for (i = 0; i < textRects.size(); i++) {
                            Rect rect = textRects.get(i);

                            // Removes the translation from the press point and compares it with
                            // the box scaled by zoom. For example, downX 300 with translateX -100
                            // gives 400, which at zoom 2 falls in a box spanning 180 to 220 (360
                            // to 440 on screen).
                            if ((downX - translateX) >= rect.left * zoomScale
                                    && (downX - translateX) <= rect.right * zoomScale
                                    && (downY - translateY) >= rect.top * zoomScale
                                    && (downY - translateY) <= rect.bottom * zoomScale) {
                                break;
                            }
                        }

                        // The loop stops at the first box that contains the press, so with
                        // overlapping boxes the lowest index wins.
                        if (i < textRects.size()) {
                            Rect selected = textRects.get(i);

                            selectedRect = i;
                            invalidate((int) (translateX + selected.left * zoomScale - 2), (int) (translateY +
                                    selected.top
                                    * zoomScale - 2), (int) (translateX + selected.right * zoomScale + 2), (int) (translateY +
                                    selected.bottom * zoomScale + 2));

                            bAutoSelected = true;

                            Bitmap tmpBitmap = ((BitmapDrawable) imageDrawable).getBitmap();
                            final int imageWidth = tmpBitmap.getWidth();
                            final int imageHeight = tmpBitmap.getHeight();
                            // An RGB_565 image is copied pixel by pixel into a new ARGB_8888
                            // bitmap of the same size before cropping.
                            if (tmpBitmap.getConfig() == Bitmap.Config.RGB_565) {
                                // Convert an RGB565 bitmap to ARGB8888 before recognition.
                                Bitmap newBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);

                                int[] pixels = new int[imageWidth * imageHeight];
                                tmpBitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
                                newBitmap.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);

                                tmpBitmap = newBitmap;
                            }

                            // The box is grown by 1 pixel on each side and clamped to the image.
                            // For example, left 0, top 5, right 50 and bottom 20 give x 0, y 4, w
                            // 52 and h 17.
                            int x = Math.max(selected.left - 1, 0);
                            int y = Math.max(selected.top - 1, 0);
                            int w = Math.min(selected.right - selected.left + 2, imageWidth - x);
                            int h = Math.min(selected.bottom - selected.top + 2, imageHeight - y);
                            tmpBitmap = Bitmap.createBitmap(tmpBitmap, x, y, w, h);
                            // The crop is scaled by the zoom, so Tesseract receives it at the size
                            // it appears on screen.
                            w = (int) (w * zoomScale);
                            h = (int) (h * zoomScale);
                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(tmpBitmap, w, h, true);
                            bitmap = scaledBitmap;
                        } else {
                            bitmap = null;
                        }
                    }
                } else {
                    lastX = ev.getX();
                    lastY = ev.getY();

                    // A manual rectangle is recognised only if it spans more than 10 pixels in
                    // both directions.
                    if (Math.abs(lastX - downX) > 10 && Math.abs(lastY - downY) > 10) {
                        Bitmap imageBitmap = ((BitmapDrawable) imageDrawable).getBitmap();
                        final int imageWidth = imageBitmap.getWidth();
                        final int imageHeight = imageBitmap.getHeight();

                        // Maps screen to image coordinates as (screen - translate) / zoom. For
                        // example, downX 100, lastX 300, translateX 0 and zoom 2 give x 50 and,
                        // below, width 100.
                        final int x = (int) (Math.min(downX - translateX, lastX - translateX) / zoomScale);
                        final int y = (int) (Math.min(downY - translateY, lastY - translateY) / zoomScale);

                        // A rectangle starting beyond the image ends the release here, with no
                        // recognition and no popup.
                        if (x >= imageWidth || y >= imageHeight) {
                            break;
                        }

                        int width = (int) (Math.abs(lastX - downX) / zoomScale);
                        int height = (int) (Math.abs(lastY - downY) / zoomScale);

                        // Width and height are trimmed so the region stays inside the image.
                        if (x + width >= imageWidth) {
                            width = imageWidth - x;
                        }
                        if (y + height >= imageHeight) {
                            height = imageHeight - y;
                        }

                        // The buffer is filled with white and uses the full image width as its row
                        // stride. getPixels writes the region into it, and createBitmap reads it
                        // back with the same stride.
                        int[] pixels = new int[imageWidth * imageHeight];
                        for (int i = 0; i < imageWidth * imageHeight; i++) {
                            pixels[i] = Color.WHITE;
                        }

                        imageBitmap.getPixels(pixels, 0, imageWidth, x, y, width, height);

                        bitmap = Bitmap.createBitmap(pixels, 0, imageWidth, width, height, Bitmap.Config.ARGB_8888);
                    } else {
                        bitmap = null;
                    }
                }

                // Recognition runs only when a bitmap was produced. The popup opens 15 pixels up
                // and left of the press, and bAutoSelected tells it which mode made the selection.
                if (bitmap != null) {
                    tessApi.setImage(bitmap);
                    String word = tessApi.getUTF8Text();
                    tessApi.clear();


                    resultPopup.show(OcrImageView.this, word, bAutoSelected, (int) downX - 15, (int) downY - 15);
                }

                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                activePointer = -1;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // Extracts the index of the lifted pointer from the action bits.
                final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointer) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastX = ev.getX(newPointerIndex);
                    lastY = ev.getY(newPointerIndex);
                    activePointer = ev.getPointerId(newPointerIndex);
                }
                break;
            }
        }

        // Every touch event is consumed, so this view keeps the whole gesture.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (imageDrawable != null) {
            if (autoCapture) {
                // Canvas state is saved and restored, so the highlight below is drawn in plain
                // screen coordinates.
                canvas.save();

                Log.d("DEBUG", "X: " + translateX + " Y: " + translateY);
                canvas.translate(translateX, translateY);
                canvas.scale(zoomScale, zoomScale);
                imageDrawable.draw(canvas);
                canvas.restore();

                // Draw the selected rect
                if (selectedRect >= 0) {

                    Paint paint = new Paint();
                    paint.setColor(Color.argb(128, 128, 32, 32));
                    paint.setStyle(Paint.Style.FILL);
                    Rect rect = textRects.get(selectedRect);
                    // The highlight is a translucent red fill with a 1-pixel margin around the
                    // box.
                    canvas.drawRect((int) (translateX + rect.left * zoomScale - 1), (int) (translateY + rect.top
                            * zoomScale - 1), (int) (translateX + rect.right * zoomScale + 1), (int) (translateY +
                            rect.bottom * zoomScale + 1), paint);
                }
            } else {
                canvas.translate(translateX, translateY);
                canvas.scale(zoomScale, zoomScale);
                imageDrawable.draw(canvas);

                Paint paint = new Paint();
                paint.setColor(Color.argb(128, 128, 32, 32));
                paint.setStyle(Paint.Style.FILL);

                // The canvas is still translated and scaled here, so screen corners are converted
                // back with (screen - translate) / zoom. Applying the canvas transform to that
                // gives translate + ((screen - translate) / zoom) × zoom = screen, which lands
                // exactly on the finger positions.
                canvas.drawRect((Math.min(downX, lastX) - translateX) / zoomScale,
                        (Math.min(downY, lastY) - translateY) / zoomScale,
                        (Math.max(downX, lastX) - translateX) / zoomScale,
                        (Math.max(downY, lastY) - translateY) / zoomScale, paint);
            }

        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Ends the Tesseract instance and dismisses and drops the popup; tessApi itself is not set to
     * null.
     */
    public void release() {
        if (tessApi != null) {
            tessApi.end();
        }

        if (resultPopup != null) {
            resultPopup.dismiss();
            resultPopup = null;
        }
    }

    public boolean isOcrReady() {
        return tessApi != null;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Multiplies the current zoom by the pinch factor and then clamps it. For example, 4.0
            // × 1.5 = 6.0 becomes 5.0.
            zoomScale = zoomScale * detector.getScaleFactor();

            // Don't let the object get too small or too large.
            zoomScale = Math.max(0.5f, Math.min(zoomScale, 5.0f));

            invalidate();
            return true;
        }
    }
}
