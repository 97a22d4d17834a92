/*
 * Displays the bundled HTML page on activation differences in a WebView with zoom and JavaScript
 * enabled. Links open inside the same WebView rather than in another app, and JavaScript alerts
 * are shown as toasts.
 */
package com.dravonex.med.dic.account.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

public class ActivationDiffereceActivity extends BaseActivity {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activation_difference);
        setHeaderTitle(R.string.activation_difference);
        webView= (WebView) findViewById(R.id.wv_activation);
        initWebView();
        setHeaderBack();
    }

    public final void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/dic_activation_difference.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every navigation inside this view.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                showToast(message);
                // confirm() lets the page's script, which waits on the alert, continue. Returning
                // true suppresses the default dialog.
                result.confirm();
                return true;
            }
        });
    }
}
