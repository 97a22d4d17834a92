/*
 * Receives the outcome of the status update started in post2SinaWeibo and forwards it as a message
 * to the activity's ShareHandler. It sends 9 on success and 11 when the error status code is
 * 20019. Any other error, I/O included, sends 10, and binary responses are ignored.
 */
package com.weibo.sdk.android;

import android.os.Message;

import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class WeiboShareCallback implements RequestListener {
    final WeiboShareActivity activity;

    WeiboShareCallback(WeiboShareActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onComplete(String result) {

		Message message = new Message();
		message.what = 9;
		activity.mHandler.sendMessage(message);
	}

	public void onIOException(IOException e) {
		Message message = new Message();
		message.what = 10;
		activity.mHandler.sendMessage(message);
	}

	@Override
	public void onError(WeiboException e) {
		Message message = new Message();
		if (e.getStatusCode() == 20019) {
			message.what = 11;
		} else {
			message.what = 10;
		}
		activity.mHandler.sendMessage(message);
	}

	public void onComplete4binary(ByteArrayOutputStream responseOS) {
	}
};
