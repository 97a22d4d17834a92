/*
 * Draws a vertical column of index letters and reports which letter the finger is over. draw
 * computes cellHeight and lays the letters out centred in the view. dispatchTouchEvent reuses that
 * cellHeight to map the touch y back to an index, so touches line up with what was drawn. When the
 * index changes, the listener and the optional popup TextView receive the letter. Lifting or
 * cancelling clears the selection, background and popup.
 */
package com.dravonex.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dravonex.med.dic.R;

import java.util.Arrays;

public class SlideBar extends View {
	
	// 触摸事件  
	public OnTouchingLetterChangedListener onTouchingLetterChangedListener;  
	// 26个字母及#
	public static String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z","#" };
	/**
	 * -1 means nothing is selected; draw highlights the letter at this index.
	 */
	public int selectedIndex = -1;
	public Paint paint = new Paint();
	public TextView textDialog;  
	/**
	 * 0 means not yet sized; draw then calls adjustTextSize for the first letter only, and every
	 * letter uses the resulting size.
	 */
	public int textSize = 0;
	/**
	 * Set in draw and read by dispatchTouchEvent.
	 */
	public int cellHeight;

	public SlideBar(Context context) {
		super(context);
	}

	public SlideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Raises textSize by one step per recursion while the letter still fits in a third of the
	 * width. It stops at the first size where the letter is wider than that, or at 40.
	 */
	public final void adjustTextSize(String letter) {
		// 设置字母字号
		paint.setTextSize(textSize);
		float fontWidth = paint.measureText(letter);
		boolean incresable = getWidth() / 3.0f >= fontWidth;	//判断字符宽度是否不超过控件宽度的三分之一
		if (incresable && textSize < 40) {
			textSize++;
			adjustTextSize(letter);
		}
	}
	
	public void setTextDialog(TextView textDialog) {
		this.textDialog = textDialog;
	}
	
	public void setOnTouchingLetterChangedListener(  
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {  
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;  
    }  

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float y = event.getY();
		// 上次选中的字母索引
		int lastIndex = selectedIndex;
		OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
		int height = getHeight();
		// Subtracts the same top offset that draw uses to centre the column. With height 810, 27
		// letters and cellHeight 30 the offset is 0, so y = 95 gives index 3, "D".
		final int i = (int) (y - (height-cellHeight*SlideBar.LETTERS.length)/2) / cellHeight;
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			this.setBackgroundResource(R.color.transparent);
			selectedIndex = -1;
			invalidate();
			if (textDialog != null) {
				textDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			this.setBackgroundResource(R.color.haf_transparent);
			// The listener fires only when the index changes and only for indices inside the
			// array. selectedIndex records out-of-range values too, so moving back into range
			// fires again.
			if (lastIndex != i) {
				if (i >= 0 && i < LETTERS.length) {
					if (listener != null) {
						listener.onTouchingLetterChanged(LETTERS[i]);
					}
					if (textDialog != null) {
						textDialog.setText(LETTERS[i]);
						textDialog.setVisibility(View.VISIBLE);
					}
				}
				selectedIndex = i;
				invalidate();
			}
			break;
		}
		// Always true, so the view keeps receiving the rest of the gesture.
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		int height = getHeight();
		int width = getWidth();
		// 按至少27格计算每个字母的高度
		cellHeight = height / Math.max(27, LETTERS.length);
		// With fewer than 27 letters, cells keep the 27-cell height and the column is centred:
		// height 540 with 10 letters gives cellHeight 20 and a top offset of 170.
		for (int i = 0; i < LETTERS.length; i++) {
			//设置字母颜色
			paint.setColor(Color.parseColor("#2ECC71"));
			// 设置字牸样式
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);

			// 调整字号适应控件宽度,防止汉字过大
			if (textSize == 0) {
				adjustTextSize(LETTERS[i]);
			}
			paint.setTextSize(textSize);

			// 选中的状态
			if (i == selectedIndex) {
				paint.setColor(Color.parseColor("#2EFC71"));
				paint.setFakeBoldText(true);
			}
			// x坐标
			float posX = width / 2.0f  - paint.measureText(LETTERS[i]) / 2;
				// y坐标
			float posY = cellHeight * (i + 1)+(height-cellHeight*LETTERS.length)/2;
			canvas.drawText(LETTERS[i], posX, posY, paint);
			// reset clears colour, typeface, size and fake bold, which is why they are set again
			// on every pass.
			paint.reset();
		}
	}
		
	/** 
     * 向外公开的方法 ,设置索引字母并排序
     */  
    public void setLetters(String[] letters) {  
        // Replaces the static array, so every SlideBar shows the new letters, and sorts the
        // caller's array in place in natural String order; null is ignored.
        if(letters!=null){
        	LETTERS = letters;
        	Arrays.sort(LETTERS);
            invalidate();  
        }
    } 
    
    public interface OnTouchingLetterChangedListener {  
        void onTouchingLetterChanged(String s);  
    }
}
