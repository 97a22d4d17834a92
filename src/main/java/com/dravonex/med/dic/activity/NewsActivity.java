/*
 * Shows HomeNewsFragment as the whole screen, placed in layout_fragment.
 */
package com.dravonex.med.dic.activity;

import android.os.Bundle;

import app.home.news.HomeNewsFragment;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

/**
 * 资讯：首页资讯卡片打开的资讯列表页，内容由 HomeNewsFragment 显示。
 */
public class NewsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_activity);
		// After recreation the fragment manager restores the old fragment, so adding again would
		// stack a second one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.layout_fragment, new HomeNewsFragment())
					.commit();
		}
	}
}
