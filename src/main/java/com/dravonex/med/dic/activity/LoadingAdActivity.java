/*
 * Shows a full-screen cover ad for three seconds with a counting skip label, then opens the main
 * tabs. The image and link URLs arrive as extras. Without an image URL the screen closes at once,
 * and a link that fails UrlChecker is dropped, so the image is not clickable. Tapping the ad opens
 * the link in WebViewActivity instead of the main tabs.
 */
package com.dravonex.med.dic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.LogHelper;
import app.web.UrlChecker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.util.Locale;

public class LoadingAdActivity extends BaseActivity {

    public TextView skipText;

    public String coverTitle;
    public String adImageUrl;
    public String adLinkUrl;

    /**
     * Ticks every 500 ms over 3000 ms. The shown seconds add 1 to the whole seconds left, so 2600
     * ms shows 3, 1400 ms shows 2 and 400 ms shows 1.
     */
    public CountDownTimer countDownTimer = new CountDownTimer(3000, 500) {
        @Override
        public void onTick(long millisUntilFinished) {
            int seconds = (int) (millisUntilFinished / 1000 + 1);
            skipText.setText(String.format(Locale.CHINA, "%s %d", getString(
                    R.string.text_skip), seconds));
        }

        @Override
        public void onFinish() {
            goToMainTabs();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if(null!=bundle) {
            bundle.getInt("cover_id");
            coverTitle = bundle.getString("cover_title");
            adImageUrl = bundle.getString("url_loading_ad_img");
            adLinkUrl = bundle.getString("url_loading_ad_link");
            LogHelper.log(TAG, adImageUrl);
            if (!UrlChecker.isValidUrl(adLinkUrl)) {
                adLinkUrl = null;
            }
        }
        // Without an image URL nothing is laid out and the timer never starts.
        if(TextUtils.isEmpty(adImageUrl)) {
            finish();
            return;
        }

        // 去掉Activity上面的状态条
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.loading_ad);

        mContext = this;

        // 封面广告
        setupAdView();

        // 跳过按钮
        setupSkipButton();

        countDownTimer.start();

        LogHelper.log(TAG, "loadingad");

    }

    public final void setupSkipButton() {
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countDownTimer.cancel();
                goToMainTabs();
            }
        });
    }

    public final void setupAdView() {
        // skipText is assigned here, so this must run before setupSkipButton and before the
        // timer's first tick.
        skipText = (TextView) findViewById(R.id.textSkip);

        ImageView ivAd = (ImageView) findViewById(R.id.iv_ad);
        if (!TextUtils.isEmpty(adLinkUrl)) {
            ivAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling first stops onFinish from also opening the main tabs after the
                    // web page.
                    countDownTimer.cancel();
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("url", adLinkUrl);
                    intent.putExtra("title", coverTitle);
                    startActivity(intent);
                    finish();
                }
            });
        }

        DisplayImageOptions headerOption;
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        options.cacheInMemory(true);
        options.cacheOnDisc(true);
        headerOption = options.build();
        ImageLoader.getInstance().displayImage(adImageUrl, ivAd, headerOption);


    }

    public final void goToMainTabs() {
        Intent intent = new Intent(this, MainTabsActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a pending onFinish from launching the main tabs after this screen is
        // gone.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
