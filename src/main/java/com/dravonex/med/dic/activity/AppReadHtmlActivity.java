/*
 * Shows the help page bundled in the app assets in a see-through WebView, under a header that has
 * a back control and a title taken from the launching intent.
 */
package com.dravonex.med.dic.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

public class AppReadHtmlActivity extends BaseActivity {

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_read_html);

        setupWebView();
    }

    //配置webview,并加载帮助页面
    public final void setupWebView() {
        // The title arrives as a string resource id in "extra_title_id", and 0 is passed on when
        // the extra is missing.
        setHeaderTitle(getIntent().getIntExtra("extra_title_id", 0));
        setHeaderBack();
        webView = (WebView) findViewById(R.id.wv_content);
        // A transparent colour and background alpha 0 together let the layout behind show through the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getBackground().setAlpha(0);
        webView.loadUrl("file:///android_asset/helper/helper.html");

    }

}
