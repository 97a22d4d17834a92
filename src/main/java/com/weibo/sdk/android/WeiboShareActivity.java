/*
 * Lets the user edit text passed in the share_content extra and post it to Sina Weibo. onCreate
 * loads the saved token. When that token is missing or fails the session check, onCreate starts
 * WeiboAuthActivity with request code 1, and onActivityResult then reloads the token from
 * TokenStorage. The post button goes through WeiboShareOkListener to post2SinaWeibo, and
 * WeiboShareCallback reports the request result. Every outcome reaches the user as an integer code
 * sent to ShareHandler, which maps it to a toast and, for 9, closes the screen.
 */
package com.weibo.sdk.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.external.weibo.api.client.WeiboApi;
import com.dravonex.common.model.TokenInfo;
import com.dravonex.common.util.TokenStorage;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;
import com.weibo.sdk.android.api.StatusesAPI;

import java.lang.ref.WeakReference;

public class WeiboShareActivity extends BaseActivity {
	private static final String TAG = WeiboShareActivity.class.getName();
	private Button btn_header_back;
	private Button btn_header_post;

	private String share_content;
	EditText et_content;
	String share_img = null;
	Oauth2AccessToken accessToken;
	WeiboApi weiboAPI;
	InputMethodManager mInputManager;
	ShareHandler mHandler;

	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sina_weibo_share);
		// Without extras share_content stays null and the edit field starts empty.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			share_content = bundle.getString("share_content");
		}
		this.mContext = this;
		mInputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Created on the thread running onCreate, so messages sent from the listeners and the
		// network callback are handled on that thread's looper.
		mHandler = new ShareHandler(this);
		initViews();
		initListeners();
		TokenInfo info = TokenStorage.get();
		if (info != null) {
			accessToken = new Oauth2AccessToken(info.getToken(),
					String.valueOf(info.getExpiresTime()));
		}

		// The sign-in screen opens over this one; the share form stays underneath and is usable
		// once it returns.
		if (accessToken == null || !accessToken.isSessionValid()) {
			Intent intent = new Intent(mContext, WeiboAuthActivity.class);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is ignored because WeiboAuthActivity returns 0 both on success and on back,
		// so the stored token decides. If nothing was saved, accessToken keeps its previous value.
		if (requestCode == 1) {
			TokenInfo info = TokenStorage.get();
			if (info != null) {
				accessToken = new Oauth2AccessToken(info.getToken(),
						String.valueOf(info.getExpiresTime()));
			}
		}
	}

	/**
	 * 界面控件初始化
	 */
	private void initViews() {
		setHeaderTitle("分享到新浪微博");
		btn_header_back = ((Button) findViewById(R.id.app_header_left));
		btn_header_back.setVisibility(View.VISIBLE);
		btn_header_post = ((Button) findViewById(R.id.app_header_right));
		btn_header_post.setTextColor(Color.WHITE);
		btn_header_post.setVisibility(View.VISIBLE);

		et_content = ((EditText) findViewById(R.id.et_content));
		et_content.setText(share_content);
	}

	/**
	 * 控件事件监听器
	 */
	private void initListeners() {
		btn_header_back.setOnClickListener(new WeiboShareBackListener(this));
		btn_header_post.setOnClickListener(new WeiboShareOkListener(this));
	}

	/**
	 * Builds a StatusesAPI from the current token and sends the text as a status update with the
	 * other arguments null; WeiboShareCallback turns the reply into a handler message.
	 */
	final void post2SinaWeibo(String content, String img) {
		StatusesAPI api = new StatusesAPI(accessToken);

		if (TextUtils.isEmpty(img)) {
			api.update(content, null, null, new WeiboShareCallback(this));
		} 
	}

	/**
	 * Holds the activity only weakly, so queued messages do not keep a closed screen in memory.
	 */
	static class ShareHandler extends Handler {
		WeakReference<WeiboShareActivity> mActivity;

		ShareHandler(WeiboShareActivity activity) {
			mActivity = new WeakReference<WeiboShareActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			WeiboShareActivity activity = mActivity.get();
			// the activity may already have been collected
			if (activity == null) {
				return;
			}
			// Codes come from WeiboShareOkListener (4, 5 and checker results), WeiboShareCallback
			// (9, 10, 11) and AuthDialogListener (4); codes without a case are ignored.
			switch (msg.what) {
			case 0:

				Toast.makeText(activity,
						activity.getString(R.string.OAUTH_ERROR),
						Toast.LENGTH_SHORT).show();
				break;
			case 2:

				Toast.makeText(activity,
						activity.getString(R.string.OAUTH_RequestToken_ERROR),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:

				Toast.makeText(activity,
						activity.getString(R.string.OAUTH_RequestToken_ACCESS),
						Toast.LENGTH_SHORT).show();
				break;
			case 4:

				Toast.makeText(activity,
						activity.getString(R.string.OAUTH_AccessToken_ERROR),
						Toast.LENGTH_SHORT).show();
				break;
			case 5:

				Toast.makeText(activity,
						activity.getString(R.string.OAUTH_AccessToken_SXPIRED),
						Toast.LENGTH_SHORT).show();
				break;
			case 3:

				Toast.makeText(activity,
						activity.getString(R.string.OAUTH_AccessToken_ACCESS),
						Toast.LENGTH_SHORT).show();
				break;
			case 7:

				Toast.makeText(activity,
						activity.getString(R.string.Weibo_Message_NULL),
						Toast.LENGTH_SHORT).show();
				break;
			case 8:

				Toast.makeText(activity,
						activity.getString(R.string.Weibo_Message_LONG),
						Toast.LENGTH_SHORT).show();
				break;
			case 9:

				Toast.makeText(activity,
						activity.getString(R.string.Weibo_Share_Success),
						Toast.LENGTH_SHORT).show();
				// Only a successful post closes the screen; every failure leaves the text in place
				// for another try.
				activity.finish();
				break;
			case 10:

				Toast.makeText(activity,
						activity.getString(R.string.Weibo_Share_Error),
						Toast.LENGTH_SHORT).show();
				break;
			case 11:

				Toast.makeText(activity,
						activity.getString(R.string.Weibo_Share_Repeat),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Handles a dialog outcome for this screen: it stores the token from the returned bundle, and
	 * both error paths report code 4 through mHandler.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			accessToken = new Oauth2AccessToken(token, expires_in);

			try {
				// expires_in must parse as a long. If it does not, or saving fails, the error is
				// logged and nothing is stored, even though accessToken has already been replaced.
				long expire = Long.parseLong(expires_in);
				TokenStorage.save(token, expire);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}

		}

		@Override
		public void onError(WeiboDialogError e) {
			Message message = new Message();
			message.what = 4;
			mHandler.sendMessage(message);
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Message message = new Message();
			message.what = 4;
			mHandler.sendMessage(message);
		}

	}

}
