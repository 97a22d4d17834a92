/*
 * Displays a web page in an embedded WebView under a titled header with a back button, taking the
 * title and URL from the extras that createIntent writes. initViews turns on JavaScript, sets
 * UTF-8 as the default text encoding and disables zoom, keeps link navigation inside the view, and
 * drives the progress bar from load progress.
 */
package com.dravonex.med.dic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

public class WebViewActivity extends BaseActivity {
	public ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		initViews();
	}

	public final void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.progress);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");

		setHeaderTitle(title);
		setHeaderBack();
    	
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setSupportZoom(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this same view and returning true keeps navigation inside
				// this activity, rather than handing the URL to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);

				progressBar.setProgress(progress);
				// The bar hides only at 100. Any lower value, such as a new page starting to load,
				// shows it again.
				if (progress == 100) {
					progressBar.setVisibility(View.INVISIBLE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});
		webView.loadUrl(url);
	}

	/**
	 * The "title" and "url" keys must match the ones initViews reads. Pass the result to
	 * startActivity.
	 */
	public static Intent createIntent(Context context, String title, String url) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		return intent;
	}
}
