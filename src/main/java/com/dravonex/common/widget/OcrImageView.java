/*
 * Shows a bitmap the user can pan and pinch-zoom, and runs Tesseract OCR on a part of it chosen by
 * touch, showing the recognized text in a WordPopup. In auto mode, loadBitmap detects word boxes
 * on a background thread, and a tap picks the box under the finger, highlights it and crops it. In
 * manual mode, a drag marks a rectangle that is cropped. Crops go into pendingBitmaps, where this
 * view's worker thread takes the newest, recognizes it under a lock on tessApi and posts the
 * cleaned text through ResultHandler. Without Tesseract data, no handler, engine or worker is
 * created.
 */
package com.dravonex.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import app.dict.popup.WordPopup;
import app.storage.StoragePaths;
import app.storage.LocalDataState;

import com.googlecode.leptonica.android.Pixa;
import com.googlecode.tesseract.android.TessBaseAPI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OcrImageView extends AppCompatImageView implements Runnable {
	
	/**
	 * Cached drawable of the loaded bitmap. Its bounds are its intrinsic size, so after the canvas
	 * transform each image pixel covers scale view pixels, shifted by the offset.
	 */
	public Drawable drawable;
	public int activePointerId = MotionEvent.INVALID_POINTER_ID;
	public float offsetX, offsetY;                    //图像偏移位置
	public float lastX, lastY;                      //记录手指ID=activePointerId的上次所在位置
	public float scale = 1;                   //缩放比例
	public float downX, downY;
	public TessBaseAPI tessApi;
	public Handler handler;
	public WordPopup wordPopup;

	/**
	 * Word boxes in image pixel coordinates. The detection thread in loadBitmap writes them, and
	 * they are null until it finishes.
	 */
	public ArrayList<Rect> rects;
	//当前选择要识别的区域
	public int selectedIndex = -1;
	// 工作模式 true:自动 false:手动
	public boolean autoCapture = true;
	/**
	 * True when the last crop came from a detected box and false for a manual drag; the value is
	 * passed to showWord.
	 */
	public boolean hasResult = false;
	//是否退出
	public boolean detached = false;
	private Thread worker;
	/**
	 * Hands crops from the UI thread to the worker, which keeps only the newest.
	 */
	public BlockingQueue<Bitmap> pendingBitmaps = new LinkedBlockingQueue<Bitmap>();

	public OcrImageView(Context context) {
		this(context, null, 0);
	}
	public OcrImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public OcrImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initOcr(context);
	}
	
	public final void initOcr(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		wordPopup = new WordPopup(context);
		// Without Tesseract data the method stops after resetting the stored version. handler,
		// tessApi and worker stay null, so isTessReady reports false.
		if (!LocalDataState.hasTessData()) {
			LocalDataState.resetDocumentsVersion();
			return;
		}
	    // Handler's no-argument constructor binds to the looper of the constructing thread. The
	    // weak reference lets the view be collected while messages wait.
	    handler = new ResultHandler(new WeakReference<OcrImageView>(this));
	    
		tessApi = new TessBaseAPI();
		tessApi.init(
				StoragePaths.getDocumentsDir(), "eng");
		tessApi.setPageSegMode(3);
		// The worker runs run() until onDetachedFromWindow sets detached and interrupts it.
		Thread t = new Thread(this);
		worker = t;
		t.start();
	}
	
	public boolean isAutoCapture() {
		return autoCapture;
	}
	
	/**
	 * In auto mode, clears the highlighted box and redraws its area, 2 pixels wider on each side
	 * in view coordinates. In manual mode, redraws the drag rectangle and zeroes its corners, but
	 * only when both axes moved.
	 */
	public void invalidateSelection() {
		if (autoCapture) {
			if (selectedIndex >= 0) {
			    Rect area = rects.get(selectedIndex);
			    selectedIndex = -1;
		    	float dx = offsetX;
		    	float dy = offsetY;
			    invalidate((int) (dx + area.left * scale - 2),
				           (int) (dy + area.top * scale - 2),
				           (int) (dx + area.right * scale + 2),
				           (int) (dy + area.bottom * scale + 2));
			}
		} else {
			if (downX != lastX && downY != lastY) {
				invalidate(
						(int) Math.min(downX, lastX) - 1,
						(int) Math.min(downY, lastY) - 1,
						(int) Math.max(downX, lastX) + 1,
						(int) Math.max(downY, lastY) + 1);
				downX = lastX = downY = lastY = 0;
			}
		}
		
		wordPopup.dismissPopup();
	}
	public boolean isTessReady() {
		return tessApi != null;
	}
	public void setAutoCapture(boolean autoCapture) {
		this.autoCapture = autoCapture;
	}
	public void loadBitmap(final Bitmap bitmap) {
		selectedIndex = -1;
		rects = null;
		// Word detection runs off the UI thread; until it stores rects, taps find no box.
		Thread thread = new Thread(new Runnable() {
	    	@Override
	    	public void run() {
	    		// Locking tessApi keeps detection from interleaving with the worker's recognition
	    		// on the same engine.
	    		synchronized (tessApi) {
	    			tessApi.setImage(bitmap);
	    			Pixa areas = tessApi.getWords();
	    			rects = areas.getBoxRects();
					tessApi.clear();
					areas.recycle();
	    		}
	    	}
	    });
	    thread.start();
		setImageBitmap(bitmap);
		drawable = getDrawable();
		// Bounds at intrinsic size let onDraw place the image through translate and scale alone.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	}
	
	public void release() {
		if (tessApi != null) {
			tessApi.end();
		}
		if (wordPopup != null) {
			wordPopup.dismissPopup();
			wordPopup = null;
		}
	}
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// detached is set before the interrupt, so the woken worker sees it and leaves its loop.
		detached = true;
		if (worker != null) {
			worker.interrupt();
		}
	}
	@Override
	public void onDraw(Canvas canvas) {
		if (drawable != null) {
			if (autoCapture) {
				// save and restore return the canvas to view coordinates for the highlight. A box
				// at left 100, with scale 2 and offsetX -50, is drawn from -50 + 200 - 1 = 149.
				canvas.save();
				canvas.translate(offsetX, offsetY);
				canvas.scale(scale, scale);
				drawable.draw(canvas);
				canvas.restore();
				if (selectedIndex >= 0) {
					Paint p = new Paint();
					p.setColor(Color.argb(128, 128, 32, 32));
					p.setStyle(Paint.Style.FILL);
					Rect area = rects.get(selectedIndex);
					float dx = offsetX;
					float dy = offsetY;
					canvas.drawRect((int) (dx + area.left * scale - 1),
							(int) (dy + area.top * scale - 1),
			                (int) (dx + area.right * scale + 1),
			                (int) (dy + area.bottom * scale + 1), p);
				}
			} else {
				// Without save and restore the drag rectangle is drawn in image space, so its view
				// coordinates are mapped back; for example, downX 300, offsetX -100 and scale 2
				// give 200.
				canvas.translate(offsetX, offsetY);
				canvas.scale(scale, scale);
				drawable.draw(canvas);
				//绘制选择框
				Paint p = new Paint();
				p.setColor(Color.argb(128, 128, 32, 32));
				p.setStyle(Paint.Style.FILL);
				canvas.drawRect((Math.min(downX, lastX) - offsetX) / scale,
	                            (Math.min(downY, lastY) - offsetY) / scale,
			                    (Math.max(downX, lastX) - offsetX) / scale,
			                    (Math.max(downY, lastY) - offsetY) / scale, p);
			}
		} else {
			super.onDraw(canvas);
		}
	}
	
	/**
	 * Static with a weak reference, so queued messages don't hold the view. what 1000 carries
	 * recognized text for the popup, and 2000 carries a bitmap to display.
	 */
	public static class ResultHandler extends Handler {

		public WeakReference<OcrImageView> viewRef;
		public ResultHandler(WeakReference<OcrImageView> viewRef) {
			this.viewRef = viewRef;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (viewRef.get() == null) return;
			switch (msg.what) {
			case 1000:
				if (viewRef.get().wordPopup != null) {
					viewRef.get().wordPopup.showWord(viewRef.get(), 
							(String) msg.obj, viewRef.get().hasResult, 0, 0);
				}
				break;
			case 2000:
				Bitmap bmp = (Bitmap) msg.obj;
				viewRef.get().setImageBitmap(bmp);
				break;
			}
		}
	}
	
	public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// 不断累积比例
			scale *= detector.getScaleFactor();
			// 不断在边界的时候锁定（0.5f 最小比例,5.0f 最大比例）
			scale = Math.max(0.5f, Math.min(scale, 5.0f));
			// For example, scale 4 times a factor of 1.5 gives 6, which is clamped to 5; the
			// redraw applies the new scale.
			invalidate();
			return true;
		}
	}
	public ScaleGestureDetector scaleDetector;
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The scale detector sees every event first, so isInProgress is current in the cases
		// below.
		scaleDetector.onTouchEvent(ev);
		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: //第一个手指按下
			final float x = ev.getX();
			final float y = ev.getY();
			invalidateSelection();
			wordPopup.dismissPopup();
			// 记住上次触点的位置.
			downX = lastX = x;
			downY = lastY = y;
			activePointerId = ev.getPointerId(0);
			break;
		case MotionEvent.ACTION_UP:
			Bitmap crop = null;
			if (autoCapture) {
				activePointerId = MotionEvent.INVALID_POINTER_ID;
				// 只有在点击手指的当前位置离落下位置的差值小于一定阈值的时候才触发事件
	            if (Math.abs((int) ev.getX() - downX) < 15 &&
	            	Math.abs((int) ev.getY() - downY) < 15) {
	            	
					int i = 0;
					// rects is null until detection finishes, which gives count 0 and no
					// selection.
					int count = rects == null ? 0 : rects.size();
					for (; i < count; i++) {
						Rect rect = rects.get(i);
						// The hit test runs in scaled image space. downX 250 with offsetX -50
						// gives 300, which falls inside a box spanning 140 to 180 at scale 2, that
						// is 280 to 360. The first matching box wins.
						if (downX - offsetX >= rect.left * scale && downX - offsetX <= rect.right * scale &&
							downY - offsetY >= rect.top * scale && downY - offsetY <= rect.bottom * scale) {
							break;
						}
					}
					// i equals count only when no box contained the touch.
					if (i < count) {
						Rect area = rects.get(i);
						selectedIndex = i;
						float dx = offsetX;
						float dy = offsetY;
						invalidate((int) (dx + area.left * scale - 2),
						           (int) (dy + area.top * scale - 2),
						           (int) (dx + area.right * scale + 2),
						           (int) (dy + area.bottom * scale + 2));
						Bitmap src = ((BitmapDrawable) drawable).getBitmap();
						int ow = src.getWidth();
						int oh = src.getHeight();
						// An RGB_565 source is copied into an ARGB_8888 bitmap before cropping.
						if (src.getConfig() == Bitmap.Config.RGB_565) {
							Bitmap format = Bitmap.createBitmap(ow, oh, Bitmap.Config.ARGB_8888);
							int[] pixels = new int[ow * oh];
							src.getPixels(pixels, 0, ow, 0, 0, ow, oh);
							format.setPixels(pixels, 0, ow, 0, 0, ow, oh);
							src = format;
						}
						// The box grows by one pixel per side, clamped to the image. A box from 0
						// to 40 starts at 0 and is 42 wide unless the image is narrower.
						int startx = Math.max(area.left - 1, 0);
						int starty = Math.max(area.top - 1, 0);
						int w = Math.min(area.right - area.left + 2, ow - startx);
						int h = Math.min(area.bottom - area.top + 2, oh - starty);
						Bitmap resize = Bitmap.createBitmap(src, startx, starty, w, h);
						// The crop is enlarged by the current zoom; for example, 42 pixels at
						// scale 2 become 84.
						crop = Bitmap.createScaledBitmap(resize, (int) (w * scale), (int) (h * scale), true);
						hasResult = true;
					}
	            }
			} else {
				lastX = ev.getX();
				lastY = ev.getY();
				// A manual drag must move more than 10 pixels on both axes.
				if (Math.abs(lastX - downX) > 10 && Math.abs(lastY - downY) > 10) {
					Bitmap src = ((BitmapDrawable) drawable).getBitmap();
					int ow = src.getWidth();
					int oh = src.getHeight();
					
					// The start is converted to image pixels the same way onDraw maps the
					// rectangle.
					int startx = (int) (Math.min(downX - offsetX, lastX - offsetX) / scale);
					int starty = (int) (Math.min(downY - offsetY, lastY - offsetY) / scale);
					if (startx < ow && starty < oh && starty >=0 && startx >= 0) {
						
						int w = (int) (Math.abs(lastX - downX) / scale);
						int h = (int) (Math.abs(lastY - downY) / scale);
						// Width and height are cut back so the region ends at the image edge.
						if (startx + w >= ow) {
							w = ow - startx;
						}
						if (starty + h >= oh) {
							h = oh - starty;
						}
						
						// getPixels writes each row at stride ow from index 0, and createBitmap
						// reads with the same stride, so the w by h region comes out intact.
						int[] pixels = new int[ow * oh];
						for (int j = 0; j < pixels.length; j++) {
							pixels[j] = Color.WHITE;
						}
						src.getPixels(pixels, 0, ow, startx, starty, w, h);
						crop = Bitmap.createBitmap(pixels, 0, ow, w, h, Bitmap.Config.ARGB_8888);
						hasResult = false;
					}
				}
			}
			if (crop != null) {
				// Both modes end here, and the worker picks up the crop.
				pendingBitmaps.add(crop);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Coordinates come from the active pointer, tracked through ACTION_DOWN and
			// ACTION_POINTER_UP.
			final int pointerIndex = ev.findPointerIndex(activePointerId);
			final float mx = ev.getX(pointerIndex); //活动触点的最新位置
			final float my = ev.getY(pointerIndex);
			if (autoCapture) {
				//缩放手势处理中绝对不触发平移手势
				if (!scaleDetector.isInProgress()) {
					final float dx = mx - lastX;
					final float dy = my - lastY;
					
					offsetX += dx;
					offsetY += dy;
					
					// Offsets end at or below 0, so the image never starts to the right of or
					// below the view's origin.
					if (offsetY > 0) {
						offsetY = 0;
					}
					
					int bitmapW = (int) (drawable.getIntrinsicWidth() * scale);
					int bitmapH = (int) (drawable.getIntrinsicHeight() * scale);
					
					int viewW = getWidth();
					int viewH = getHeight();
					
					// An image narrower than the view is pinned at the left. Otherwise offsetX
					// stays between viewW - bitmapW and 0, for example -500 to 0 for a 1500-pixel
					// image in a 1000-pixel view.
					if (bitmapW <= viewW) {
						offsetX = 0;
					} else {
						if (offsetX > 0) {
							offsetX = 0;
						} else if (offsetX < 0) {
							if (offsetX + bitmapW < viewW) {
								offsetX = viewW - bitmapW;
							}
						}
					}
					
					// The same rule applies vertically.
					if (bitmapH <= viewH) {
						offsetY = 0;
					} else {
						if (offsetY > 0) {
							offsetY = 0;
						} else if (offsetY < 0) {
							if (offsetY + bitmapH < viewH) {
								offsetY = viewH - bitmapH;
							}
						}
					}
					invalidate();
				}
	
				// 记住本次触点位置
				lastX = mx;
				lastY = my;
			} else {
				if (!scaleDetector.isInProgress()) {
					// The old rectangle's area is redrawn before the corner moves and the new
					// one's after, so both shrinking and growing update.
					invalidate((int) Math.min(downX, lastX) - 1,
							   (int) Math.min(downY, lastY) - 1,
							   (int) Math.max(downX, lastX) + 1,
							   (int) Math.max(downY, lastY) + 1);
					
					lastX = mx;
	                lastY = my;
	                
	                invalidate((int) Math.min(downX, lastX) - 1,
							   (int) Math.min(downY, lastY) - 1,
							   (int) Math.max(downX, lastX) + 1,
							   (int) Math.max(downY, lastY) + 1);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			activePointerId = MotionEvent.INVALID_POINTER_ID;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 如果松开的是激活触点，则寻找另一个新触点作为激活触点.
			final int pi = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
					>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pid = ev.getPointerId(pi);
			if (pid == activePointerId) {
				// The replacement is the other of the first two pointers. lastX and lastY jump to
				// it, so the next move doesn't pan by the gap between fingers.
				final int npi = pi == 0 ? 1 : 0;
				lastX = ev.getX(npi);
				lastY = ev.getY(npi);
				activePointerId = ev.getPointerId(npi);
			}
			break;
		}
		return true;
	}

	@Override
	public void run() {
		while (!detached) {
			try {
				// take blocks until a crop arrives. Clearing right after drops older queued crops,
				// so only the newest is recognized.
				Bitmap word = pendingBitmaps.take();
				pendingBitmaps.clear();
				// Crops of 512000 bytes or more are skipped without recognition.
				if (word.getByteCount() < 512000) {
					String result;
					// This is the same lock the detection thread in loadBitmap uses.
					synchronized (tessApi) {
						tessApi.setImage(word);
						result = tessApi.getUTF8Text();
						tessApi.clear();
					}
				    //去除特殊字符
				    String regEx = "[\\\\|/|:|'’;|`|~|!|@|#|$|%|^|&|(|)|+|=|*|?|\\\"|<|>|\\|]"; 
			        Pattern p = Pattern.compile(regEx);
			        Matcher m = p.matcher(result);
					
					// what 1000 with the cleaned text reaches ResultHandler on the looper of the
					// thread that built the view.
					Message message = handler.obtainMessage();
					message.what = 1000;
					message.obj = m.replaceAll("");
					message.sendToTarget();
				}
			} catch (InterruptedException e) {
				// The interrupt from onDetachedFromWindow lands here, and the loop then sees
				// detached and ends.
				e.printStackTrace();
			}
		}
	}
}
