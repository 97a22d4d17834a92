/*
 * Handles the post button: hides the keyboard, reads the edited text and checks it before posting.
 * A null token sends code 4, and an expiry time earlier than now sends 5; otherwise
 * ShareContentChecker decides.
 */
package com.weibo.sdk.android;

import android.os.Message;
import android.view.View;

import com.dravonex.common.util.ShareContentChecker;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

class WeiboShareOkListener implements View.OnClickListener {
    final WeiboShareActivity activity;

    WeiboShareOkListener(WeiboShareActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		activity.hideSoftInput(activity.mInputManager, activity.et_content);
		String str_post = activity.et_content.getText().toString();
		Message message = new Message();
		message.what = 10;
		if (activity.accessToken == null) {
			message.what = 4;
			activity.mHandler.sendMessage(message);
		} else if (activity.accessToken.getExpiresTime() < System
				.currentTimeMillis()) {
			message.what = 5;
			activity.mHandler.sendMessage(message);
		} else {
			int checkResult = ShareContentChecker
					.check(str_post);
			// 6 is the checker's go-ahead; any other result is sent as the message code, so 7
			// shows Weibo_Message_NULL and 8 shows Weibo_Message_LONG.
			if (checkResult != 6) {
				message.what = checkResult;
				activity.mHandler.sendMessage(message);
			} else {
				// 发送微博消息
				activity.post2SinaWeibo(str_post,
						(activity.share_img == null) ? null
								: activity.share_img);
			}
		}
	}
};
