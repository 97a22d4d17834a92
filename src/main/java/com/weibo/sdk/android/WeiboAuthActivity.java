/*
 * Runs the Weibo OAuth sign-in screen. On creation it rebuilds any token kept in TokenStorage, and
 * opens the authorization dialog through Weibo.anthorize only when there is no token or the
 * session check fails. AuthDialogListener receives the dialog outcome. A valid token is saved back
 * to TokenStorage and the activity finishes with result 0, after which WeiboShareActivity rereads
 * storage. Errors and cancellation only show a toast and leave the screen open.
 */
package com.weibo.sdk.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.dravonex.common.model.TokenInfo;
import com.dravonex.common.util.TokenStorage;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;
import com.dravonex.med.dic.config.OcrConfig;

public class WeiboAuthActivity extends BaseActivity {

	private static final String encoding = "utf-8";
	private static final String TAG = WeiboAuthActivity.class.getName();

	private WebView wv_content;

	private Context mContext;
	private Weibo mWeibo;
	private Oauth2AccessToken accessToken;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sina_weibo_auth);
		this.mContext = this;
		setHeaderTitle("新浪微博授权");
		mWeibo = Weibo.getInstance(OcrConfig.APP_KEY, OcrConfig.REDIRECT_URL,
				null);

		// The stored expiry is a long, so it is turned into a string to fit the Oauth2AccessToken
		// constructor, which also takes the expires_in text from the dialog.
		TokenInfo info = TokenStorage.get();
		if (info != null) {
			accessToken = new Oauth2AccessToken(info.getToken(),
					String.valueOf(info.getExpiresTime()));
		}

		// When a valid token is already stored, nothing is started and the screen simply shows;
		// the user leaves it with the back button.
		if (accessToken == null || !accessToken.isSessionValid()) {
			mWeibo.anthorize(mContext, new AuthDialogListener());
		}
		initListeners();
	}

	/**
	 * 初始化控件监听器
	 */
	private void initListeners() {
		((Button) findViewById(R.id.app_header_left))
				.setOnClickListener(new WeiboAuthBackListener(this));
		((Button) findViewById(R.id.app_header_left)).setVisibility(View.VISIBLE);
	}

	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String code = values.getString("code");
			// Only the token-bearing result is handled; a bundle that carries a code falls through
			// and the screen stays open.
			if (code == null) {
				String token = values.getString("access_token");
				String expires_in = values.getString("expires_in");
				accessToken = new Oauth2AccessToken(token, expires_in);
				if (accessToken.isSessionValid()) {
					String date = new java.text.SimpleDateFormat(
							"yyyy/MM/dd HH:mm:ss")
							.format(new java.util.Date(accessToken
									.getExpiresTime()));
					try {
						long expire = accessToken.getExpiresTime();
						TokenStorage.save(accessToken.getToken(), expire);
					} catch (Exception e) {
						Log.e(TAG, e.getMessage());
					}
					// The back button also returns 0, so the caller cannot tell success from
					// leaving and rereads TokenStorage either way.
					setResult(0);
					finish();
				}
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}
}
