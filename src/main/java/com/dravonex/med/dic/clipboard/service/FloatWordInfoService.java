/*
 * Shows a looked-up word in a draggable overlay window that floats over other apps. onCreate
 * inflates the view and tries to attach it once. Each onStartCommand carrying a
 * "clipboardValueDicWordInfo" extra re-attaches the view if needed and fills it through showWord.
 * The close button detaches the view, and the more button opens SearchWordActivity and hides the
 * view. viewAttached keeps addView and removeView in step. The static helpers expose instance
 * fields to the anonymous listeners.
 */
package com.dravonex.med.dic.clipboard.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.model2.UserSettings;

import com.baidu.mobstat.StatService;
import com.dravonex.med.dic.AppApplication;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.search.activity.SearchWordActivity;

/**
 * 悬浮窗内容显示
 *
 */
public class FloatWordInfoService extends Service {
	public Context context;
	public WindowManager windowManager;
	public android.view.WindowManager.LayoutParams layoutParams;//全局变量
	public int statusBarHeight;
	public View floatView;
	public boolean	viewAttached = false;//标识窗口是否已加入WindowManager
	

	/**
	 * 创建浮动窗口
	 */
	public final void createFloatView(){
		//获取WindowManager
		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		//设置LayoutParams(全局变量）相关参数
		layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,  //8.0系统需要用TYPE_APPLICATION_OVERLAY
				0,PixelFormat.TRANSPARENT);
		layoutParams.format = PixelFormat.TRANSPARENT;

		
        
        //悬浮窗不获取焦点，窗口外区域的触摸事件交给下层窗口
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// With left/top gravity, x and y are offsets from the top-left corner, which the drag code
		// below relies on.
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;  //调整悬浮窗口左上角显示
		
		//设置窗口的位置
		layoutParams.x = 0; 
		layoutParams.y = 0;
	
		LayoutInflater inflater = LayoutInflater.from(context);
		floatView = inflater.inflate(R.layout.clipboar_float_win, null);	
		
		// Dragging moves the window so the touch point stays where the finger first landed inside
		// the view.
		floatView.setOnTouchListener(new View.OnTouchListener(){
			float[] downOffset = new float[]{0,0};
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// These are coordinates inside the view, kept as the grab offset for the whole
					// gesture.
					downOffset[0] = event.getX();
					downOffset[1] = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// The status bar height is measured once, on the first move, and cached in the
					// field.
					if(statusBarHeight == 0){//获取状态栏高度 
						View rootView = floatView.getRootView();
						Rect r = new Rect();
						rootView.getWindowVisibleDisplayFrame(r);
						statusBarHeight = r.top;
					}
					
					//获取相对屏幕的绝对坐标
					layoutParams.x = (int) (event.getRawX() - downOffset[0]);
					// Example: raw (300,500), grab offset (20,40) and a status bar height of 60
					// give x=280, y=400.
					layoutParams.y = (int) (event.getRawY() - downOffset[1]) - statusBarHeight;
					windowManager.updateViewLayout(floatView, layoutParams); 
					break;
				case MotionEvent.ACTION_UP:
					break;
				default:
					break;
				}
				// Returning true consumes every event, so ACTION_MOVE keeps arriving after
				// ACTION_DOWN.
				return true;
			}
		});
		
		try {
			windowManager.addView(floatView, layoutParams);
			// If addView throws, viewAttached stays false and onStartCommand retries the attach.
			viewAttached = true;
		} catch (Exception e) {
			return;
		}
	}
	
	public final void removeFloatView(){
		// Guarding on viewAttached keeps a repeated close or onDestroy from removing a view that
		// is not attached.
		if(viewAttached){
			windowManager.removeView(floatView);
			viewAttached = false;
		}
	}
	public void showWord(final UserSettings dicWordInfo){
		//监控集成情况
		StatService.onPageStart(AppApplication.instance, "FloatWordInfoService");
		
		//父控件
		floatView.setVisibility(View.VISIBLE);
		
		((TextView)floatView.findViewById(R.id.tv_title)).setText(dicWordInfo.dicName);
		TextView tvWordDesc = (TextView)floatView.findViewById(R.id.tv_content);
		// A null dicUrl falls back to plain dicName; otherwise dicUrl is rendered as HTML,
		// including the raw-text fallback from the clipboard service.
		tvWordDesc.setText(dicWordInfo.dicUrl==null?dicWordInfo.dicName:Html.fromHtml(dicWordInfo.dicUrl));
		tvWordDesc.setMovementMethod(ScrollingMovementMethod.getInstance()); //内容可滚动。
		// The same view is reused for every word, so the scroll position is reset to the top.
		tvWordDesc.scrollTo(0, 0);
		
		((ImageView)floatView.findViewById(R.id.iv_close)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismissFloatView(FloatWordInfoService.this);
				StatService.onPageEnd(AppApplication.instance, "FloatWordInfoService");
			}
		});
		
        floatView.findViewById(R.id.moreButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				//监控集成情况
				StatService.onPageEnd(AppApplication.instance, "FloatWordInfoService");

                //跳转到词条显示页面
                Intent intent = new Intent(getServiceContext(FloatWordInfoService.this), SearchWordActivity.class);
                
                intent.putExtra("word", dicWordInfo);
                intent.putExtra("detail", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
                FloatWordInfoService.this.startActivity(intent);
                // The view is hidden, not removed, so viewAttached stays true and the next
                // showWord just makes it visible again.
                getFloatView(FloatWordInfoService.this).setVisibility(View.GONE);
            }
        });
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is used only through start
		// intents.
		return null;
	}
 
	@Override
	public void onCreate() {
		super.onCreate();
		// context must be set before createFloatView, which uses it for the window manager and the
		// inflater.
		context = this;
		createFloatView();
	}

	@Override
	public void onDestroy() {
		removeFloatView();
		super.onDestroy();
	}
 
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int rv = super.onStartCommand(intent, flags, startId);
	
		if(intent!=null ){
			UserSettings dicWordInfo = (UserSettings)intent.getSerializableExtra("clipboardValueDicWordInfo");
			if(dicWordInfo != null){
				try {
					// The view may have been removed by the close button, so it is attached again
					// before it is shown.
					if (!viewAttached) {
						windowManager.addView(floatView, layoutParams);
						viewAttached = true;
					}
					showWord(dicWordInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return rv;
	}

	public static int getStatusBarHeight(FloatWordInfoService ins) {
		return ins.statusBarHeight;
	}

	/**
	 * Returns the value it just stored.
	 */
	public static int setStatusBarHeight(FloatWordInfoService ins, int statusBarHeight) {
		ins.statusBarHeight = statusBarHeight;
		return statusBarHeight;
	}

	public static View getFloatView(FloatWordInfoService ins) {
		return ins.floatView;
	}

	public static WindowManager.LayoutParams getLayoutParams(FloatWordInfoService ins) {
		return ins.layoutParams;
	}

	public static WindowManager getWindowManager(FloatWordInfoService ins) {
		return ins.windowManager;
	}
	
	public static void dismissFloatView(FloatWordInfoService ins) {
		ins.removeFloatView();
	}

	public static Context getServiceContext(FloatWordInfoService ins) {
		return ins.context;
	}
}
