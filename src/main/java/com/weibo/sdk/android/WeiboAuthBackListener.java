/*
 * Back button for WeiboAuthActivity: records the click with NBSEventTrace, then closes the screen
 * with result 0, the same code used after sign-in.
 */
package com.weibo.sdk.android;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

class WeiboAuthBackListener implements View.OnClickListener {
    final WeiboAuthActivity activity;

    WeiboAuthBackListener(WeiboAuthActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		activity.setResult(0);
		activity.finish();
	}
};
