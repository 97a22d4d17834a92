/*
 * Opens the url extra in a JavaScript-enabled web view under the title extra, and keeps every link
 * navigation inside that view. Back steps through web history first and otherwise closes the
 * activity. Below KitKat, a custom view flagged in isCustomViewShown is hidden first, by the back
 * key and the header button alike. Teardown goes through releaseWebView after super.onDestroy.
 */
package com.dravonex.med.dic.search.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

public class MrSurveyChooseWebViewActivity extends BaseActivity {

	/**
	 * Every callback here is empty, so hiding the custom view through this client changes no
	 * state, including isCustomViewShown.
	 */
	public class CustomViewChromeClient extends WebChromeClient implements
			MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

		@Override
		public void onHideCustomView() {
			
		}
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			
		}
		
		/**
		 * Returning false means the error is unhandled, so MediaPlayer goes on to call the
		 * completion listener.
		 */
		public boolean onError(MediaPlayer mp, int what, int extra) {
			return false;
		}
	}
	private Handler mHandler = new Handler();
	public WebView webView;
	public CustomViewChromeClient customViewChromeClient;
	public boolean isCustomViewShown = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mr_survey_choose_web_view);

		loadPageFromIntent();
		
		initHeaderBack();
	}

	/**
	 * With a chrome client present, only onHideCustomView runs and the web view is not destroyed.
	 * The web view is hidden and destroyed only when customViewChromeClient is null.
	 */
	public final void releaseWebView() {
		if (customViewChromeClient != null) {
			customViewChromeClient.onHideCustomView();
		} else {
			if (webView != null) {
				webView.setVisibility(View.GONE);
				webView.destroy();
			}
		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseWebView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through WebView history. Any key other than back gets the default
		// handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		
		//是否有全屏的扩展页面
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			if (customViewChromeClient != null && isCustomViewShown)	{
				customViewChromeClient.onHideCustomView();
				// Returning false leaves the activity open with the key unconsumed; only the
				// custom view is hidden.
				return false;
			}
		}

		// With no history left, back closes the activity but still reports the key as unconsumed.
		finish();
		return false;
	}
	
	public final void initHeaderBack() {
		View headerLeft = findViewById(R.id.app_header_left);
		headerLeft.setVisibility(View.VISIBLE);
		headerLeft.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
					if (customViewChromeClient != null && isCustomViewShown)	{
						customViewChromeClient.onHideCustomView();
						return;
					}
				}
				
				finish();
			}
		});
	}
	
	public final void loadPageFromIntent() {
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");

		setHeaderTitle(title);
		LinearLayout header = (LinearLayout) findViewById(R.id.header);

		webView = (WebView) findViewById(R.id.wv_content);
		
		WebSettings webSettings  = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);  
		webSettings.setDefaultTextEncodingName("utf-8");
		
		webView.setWebViewClient(new UrlWebViewClient());
		webView.loadUrl(url);
	}
	
	public class UrlWebViewClient extends WebViewClient {

		public UrlWebViewClient(){}
		@Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
  		  //覆盖url都需要调用防止进入其他浏览器  
  		  view.loadUrl(url);   
  		  // Each link is reloaded into this same view and reported as handled, so no outside
  		  // browser is opened.
  		  return true;   
        } 
		@Override
		public void onPageFinished(WebView view, String url) {
		}
	}


	
	
}
