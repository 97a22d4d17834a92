/*
 * Sends a like for a forum post in the background. On success it updates the shown count, the like
 * icon, the post's goodNumber and a stored per-post liked flag. The token is read on the UI thread
 * before the request, and result handling runs back on the UI thread.
 */
package app.forum.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import group.topic.TopicApi;
import app.forum.model.PostInfo;
import app.util.PrefsHolder;

import com.dravonex.med.dic.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 帖子点赞
 * 
 *
 */
public class SupportPostTask extends AsyncTask<Object, Integer, String> {

	public final static String TAG = SupportPostTask.class.getName();
	public Context context;
	public TextView countView;
    public int replyCount;
	public ImageView likeView;
	public PostInfo post;
	public Exception exception;
	public long postId;
	public String token;

	/**
	 * Snapshots goodNumber as replyCount, so the shown count is derived from the value at
	 * construction time.
	 */
	public SupportPostTask(Context context, TextView textView,ImageView likeView, PostInfo post) {
		this.context = context;
		countView = textView;
		this.post = post;
		postId = post.postId;
		replyCount = post.goodNumber;
        this.likeView = likeView;
	}

	@Override
	public void onPreExecute() {
		token = PrefsHolder.userConfigPrefs.getString("user_token", "");
	}


	@Override
	public String doInBackground(Object... arg0) {
		String retStr = null;
		try {
			retStr = TopicApi.likePost(token, postId);
		} catch (Exception e) {
			exception = e;
		}
		return retStr;
	}

	@Override
	public void onPostExecute(String result) {
		if(exception != null) {
			Log.e(TAG, exception.getMessage());
			return;
		}
		
		if (TextUtils.isEmpty(result)) {
			return;
		} else {
			try {
				JSONObject retObject = new JSONObject(result);
				String errMsg = retObject.optString("err_msg");
				if(!TextUtils.isEmpty(errMsg)) {
					Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
				Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// With goodNumber 4 at construction, the view shows 5 and the post's count becomes 5.
		countView.setText((replyCount + 1) + "");
        post.goodNumber +=1;

        // Without a separate like image, the supported icon is drawn to the left of the count
        // text.
        if(this.likeView==null){
            Drawable img = context.getResources().getDrawable(R.mipmap.ic_comments_supported);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            countView.setCompoundDrawables(img, null, null, null);
        }else{
            likeView.setSelected(true);
        }

		SharedPreferences.Editor editor = PrefsHolder.userConfigPrefs.edit();
		// Saves the key support_group_post_<postId> as true, then disables further taps on the
		// count.
		editor.putString("support_group_post" + "_" +postId, "true");
		editor.apply();
		countView.setClickable(false);
	}


}
