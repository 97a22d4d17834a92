/*
 * Loads a message page for one msgid, with the saved user token in the URL, and tells the caller
 * whether the page reported success. The page reports success by navigating to an appcmd URL,
 * which the web view client intercepts to set successFlag. The header back button and the system
 * back key both read that flag and set result code 102 before closing.
 */
package com.dravonex.med.dic.search.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import app.util.PrefsHolder;
import app.dorvebex.api.MessageApi;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

public class LotteryDrawActivity extends BaseActivity {
	public ImageView leftButton;
	public Context context;
	public WebView webView;
	public int successFlag = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mr_lottery_draw);
		
		Bundle extras = getIntent().getExtras();
		// Without extras there is no msgid, so the activity closes before the web view is set up.
		if (extras == null) {
			this.finish();
			return;
		}
		
		// Must be set before initWebView, since the alert dialog in the chrome client is built on
		// it.
		context = this;
		
		String token = PrefsHolder.userConfigPrefs.getString("user_token", "");
		
		// initWebView assigns leftButton, so it must run before bindBackButton.
		initWebView();
		
		bindBackButton();
		
		long msgid = extras.getLong("msgid");
		String url = MessageApi.packageUrl + token;
		// getLong yields 0 if msgid is absent. Example: token abc and msgid 42 load packageUrl
		// followed by abc?device_type=android&skipauth=1&msgid=42.
		url += "?device_type=android&skipauth=1&msgid=" + msgid;
		webView.loadUrl(url);
	}
	
	public final void initWebView() {
		setHeaderTitle("e信使");
		leftButton = (ImageView)findViewById(R.id.app_header_left);
		leftButton.setVisibility(View.VISIBLE);
		
		
		
		webView = (WebView) findViewById(R.id.wv_content);
		WebSettings webSettings  = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient(){   
            public boolean shouldOverrideUrlLoading(WebView view, String url) { 
      		  //覆盖url都需要调用防止进入其他浏览器  
            	  
            	  if (!TextUtils.isEmpty(url)) {
            		  String[] urlnames=url.split("::");
            		  // Example: appcmd::ACTIVITY_PACKAGE::success::9 has four parts and matches,
            		  // because the first three compare case-insensitively and the fourth is
            		  // ignored. Returning true keeps the command URL from loading.
            		  if (urlnames.length == 4 && urlnames[0].equalsIgnoreCase("appcmd")
            				  && urlnames[1].equalsIgnoreCase("activity_package")
            				  && urlnames[2].equalsIgnoreCase("success")) {
		  				try {
		  					successFlag = 1;
		  					
		  				}catch (Exception e) {
		  				}
		  				return true;
            		  }
            	  }
                  // Any other URL is left to load inside this web view.
                  return false;  
            }   
      		        });  
         webView.setWebChromeClient(new WebChromeClient() {
     		 @Override
     		 public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
     		 {
     			 // result.confirm runs only on OK and the dialog can't be cancelled, so the page's
     			 // alert stays pending until the user taps OK.
     			 new AlertDialog.Builder(context)
     			 .setTitle("javaScript dialog")
     			 .setMessage(message)
     			 .setPositiveButton(android.R.string.ok,
				 new AlertDialog.OnClickListener()
     			 {
     				 public void onClick(DialogInterface dialog, int which){
     					 result.confirm();
     				 }
     			 })
     			 .setCancelable(false)
     			 .create()
     			.show();
     			 return true;
     		 };
      });
	}

	
	public final void bindBackButton() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (successFlag == 1){
					LotteryDrawActivity.this.setResult(102);
				}
				LotteryDrawActivity.this.finish();
			}
		});
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
   @Override
   public void onBackPressed(){
	   if (successFlag == 1){
			LotteryDrawActivity.this.setResult(102);
		}
	   super.onBackPressed();
   }

}
