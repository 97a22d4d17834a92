/*
 * Back button for WeiboShareActivity: records the click with NBSEventTrace and closes the screen
 * without setting a result.
 */
package com.weibo.sdk.android;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

class WeiboShareBackListener implements View.OnClickListener {
    final WeiboShareActivity activity;

    WeiboShareBackListener(WeiboShareActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		activity.finish();
	}
};
