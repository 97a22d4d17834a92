/*
 * Deletes one comment in the background and reports the outcome on screen. onPreExecute runs first
 * on the UI thread: it checks the network, reads the stored user token and disables the view.
 * doInBackground then calls CommentApi.deleteComment only when the network check passed.
 * onPostExecute parses the JSON reply, shows a toast with any err_msg or success_msg, and calls
 * the callback. The fields carry state between these three steps, so networkAvailable and token
 * must be set before doInBackground reads them.
 */
package app.comment.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.comment.api.CommentApi;
import app.util.SystemUtil;
import app.util.PrefsHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除评论任务<br/>
 * 
 *
 */
public class DeleteCommentTask extends AsyncTask<Object, Integer, String> {

	public static final String TAG = DeleteCommentTask.class.getName();

	public Context context;
	public long commentId;
	public boolean networkAvailable = false;
	public String token;
	public View view;
	public CommentDeleteCallback callback;
	public Exception error;
	
	public DeleteCommentTask(Context context,View v,long commentId,CommentDeleteCallback callback){
		this.context = context;
		this.commentId = commentId;
		this.view = v;
		this.callback = callback;
	}
	
	@Override
	public String doInBackground(Object... params) {
		
		String content = null;
		try {
			// When there is no network, content stays null and onPostExecute returns before it
			// looks at the result.
			if (networkAvailable){				
				content = CommentApi.deleteComment(token, commentId);
			}
		}catch (Exception e) {
			this.error = e;
		}
		return content;
	}

	@Override
	public void onPostExecute(String result) {
		// The view is only disabled when the network was available, so this early return leaves
		// nothing to re-enable.
		if(!networkAvailable) {
			Toast.makeText(context, "网络连接不可用，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}

		if(view!=null)
			view.setEnabled(true);
		
		if(this.error!=null){			
			Log.e(TAG, String.valueOf(this.error.getMessage()), this.error);
			return;
		}
		
		// An empty reply gives no toast and does not call the callback.
		if(TextUtils.isEmpty(result)){
			return;
		}

		try {
			JSONObject json =  new JSONObject(result);
			String errMsg = json.optString("err_msg");
			// A non-empty err_msg counts as failure: the toast shows it and the callback is
			// skipped.
			if (!TextUtils.isEmpty(errMsg)) {
				Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
				return;
			}
			
			String successMsg = json.optString("success_msg");
			if(!TextUtils.isEmpty(successMsg)){
				Toast.makeText(context, successMsg, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
			Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			return;
		}

		// Reached when the reply parses and has no err_msg, even when it also has no success_msg.
		if (callback!=null){
			callback.onSuccess();
		}
	}

	@Override
	public void onPreExecute() {
		// getNetworkType returning 0 is taken to mean no connection.
		this.networkAvailable = (SystemUtil.getNetworkType(this.context) !=0);
		if (this.networkAvailable) {
			this.token = PrefsHolder.userConfigPrefs.getString("user_token", "");
			if(view!=null)
				view.setEnabled(false);
		}
		
	}

}
