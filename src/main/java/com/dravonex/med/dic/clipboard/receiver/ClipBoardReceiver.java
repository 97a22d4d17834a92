package com.dravonex.med.dic.clipboard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.model2.UserSettings;

import com.dravonex.med.dic.clipboard.service.FloatWordInfoService;

/**
 * Receives the word ClipBoardService found for the copied text and hands it to the float window.
 */
public class ClipBoardReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		UserSettings dicWordInfo = (UserSettings) intent.getSerializableExtra("clipboardValueDicWordInfo");
		if (dicWordInfo == null)
			return;
		Intent i = new Intent(context, FloatWordInfoService.class);
		i.putExtra("clipboardValueDicWordInfo", dicWordInfo);
		context.startService(i);
	}
}
