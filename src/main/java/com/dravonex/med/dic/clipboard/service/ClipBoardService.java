/*
 * Listens for primary-clipboard changes for as long as the service lives and looks up short copied
 * text in the dictionary. The top hit, or the raw text when nothing is found, goes out as a
 * broadcast. onCreate registers the listener, keeping it in clipListener so that onDestroy can
 * unregister that same instance.
 */
package com.dravonex.med.dic.clipboard.service;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.model2.UserSettings;
import app.util.DicSearch;
import app.util.PrefsHolder;

import java.util.ArrayList;

/**
 * 剪贴板监听服务
 * */
public class ClipBoardService extends Service{
	public Context context;
	public ClipBoardBinder binder = new ClipBoardBinder();
	private ClipboardManager.OnPrimaryClipChangedListener clipListener;
	public class ClipBoardBinder extends Binder {}
	
	
	public void listenClipboard(Context context){
		final ClipboardManager cbm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		cbm.addPrimaryClipChangedListener(clipListener = new ClipboardManager.OnPrimaryClipChangedListener(){
					@Override
					public void onPrimaryClipChanged() {
						// The feature defaults to on, so a missing preference still runs the
						// search.
						if(!PrefsHolder.appConfigPrefs.getBoolean("clipboardSearchKey", true))return;
						
						int maxCount = Integer.parseInt(PrefsHolder.appConfigPrefs.getString("maxResultCountKey", "10"));
						boolean ignoreCase = PrefsHolder.appConfigPrefs.getBoolean("ignoreCaseKey", true);
						// The case-insensitivity preference only picks which of two flag values
						// goes to the search.
						int searchFlag = ignoreCase ? 1059 : 1058;
						
						ClipData cbd =  cbm.getPrimaryClip();
						if(cbd!=null && cbd.getItemCount() > 0){
							ClipData.Item item = cbd.getItemAt(0);
							if(item!=null && item.getText()!=null){
								String clipboardText = item.getText().toString().trim();
								 
								// The length is checked after trimming: 51 characters returns with
								// no broadcast, while 50 goes through.
								if(clipboardText.length() > 50)return;//超出50字符(简单判断，不严格)
								ArrayList<UserSettings> values = new ArrayList<UserSettings>();
								
								// A failing or null search leaves values empty, so the code below
								// falls back to the clipboard text instead of aborting.
								try {
                                    ArrayList<UserSettings> list1 = DicSearch.searchWordsWithFallback(clipboardText, 3, 0, maxCount, searchFlag);
                                    if(list1!=null)values.addAll(list1);

								} catch (Exception e) {
									e.printStackTrace();
								}

								UserSettings dicWordInfo = values.isEmpty()?new UserSettings():values.get(0);
								// The fallback fills both title and content with the raw text, so
								// the receiver always gets something to display.
								if(values.isEmpty()){//无查词结果，用剪切板内容显示
									dicWordInfo.dicName  = clipboardText;
									dicWordInfo.dicUrl = clipboardText;
								}
								
								//发送广播，传递找到的解释. to ClipBoardReceiver
								Intent intent = new Intent();
								intent.setAction("com.dravonex.med.dic.clipboard.receiver.ClipBoardReceiver");
								// Setting the package limits delivery to receivers inside this
								// app.
								intent.setPackage(getPackageName());
								intent.putExtra("clipboardValueDicWordInfo", dicWordInfo);
			    				sendBroadcast(intent);
							}
						}
					}
		});
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}
 
	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		//listen
		listenClipboard(context);
	}
	
	@Override
	public void onDestroy() {
		// The check guards against onDestroy running when listenClipboard never registered a
		// listener.
		if(clipListener != null){
			ClipboardManager cbm = (ClipboardManager)getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
			cbm.removePrimaryClipChangedListener(clipListener);
			clipListener = null;
		}
		super.onDestroy();
	}
	
	
}
