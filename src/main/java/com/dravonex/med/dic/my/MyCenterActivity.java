/*
 * The user's personal menu screen. Login state comes from the stored user_token, which both
 * onCreate and onResume read again. onResume shows the cached certification label, starts
 * CertifyTask to refresh it from the server when logged in, and calls refreshUserInfo to switch
 * between the logged-in and logged-out layouts. The nested listeners read loggedIn and
 * certifyState from the activity. Screens they open with request code 99 lead back to
 * refreshUserInfo through onActivityResult.
 */
package com.dravonex.med.dic.my;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.dorvebex.api.UserApi;
import app.model.CertifyStatus;
import app.model.UserProfile;
import app.util.NetworkUtil;
import app.util.PrefsHolder;
import app.util.SystemUtil;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;
import com.dravonex.med.dic.account.activity.AppRecommendActivity;
import com.dravonex.med.dic.account.activity.DicManagerActivity;
import com.dravonex.med.dic.account.activity.FeedbackActivity;
import com.dravonex.med.dic.account.activity.NewsCollectActivity;
import com.dravonex.med.dic.account.activity.OptionSettingActivity;
import com.dravonex.med.dic.my.certify.UserCertifyActivity;
import com.dravonex.med.dic.my.share.InvitingFriendActivity;

import dict.app.common.DialogUtil;

import org.json.JSONObject;

public class MyCenterActivity extends BaseActivity {

	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private ImageView avatarView;
	private LinearLayout noLoginLayout;
	private LinearLayout loggedInLayout;
	private LinearLayout accountHeaderLayout;
	private TextView nickView;
	private TextView verifyFlagView;
	private TextView settingView;
	private TextView dicManagerView;
	private TextView scoreView;
	private TextView feedbackView;
	private LinearLayout shareLayout;
	private TextView recommendView;
	private TextView collectView;
	private TextView professionView;
	private TextView checkinView;

	/**
	 * Both null and "" count as no token, because TextUtils.isEmpty covers both.
	 */
	private String userToken;
	/**
	 * This is package-private so the static nested listeners can read it through their host
	 * reference.
	 */
	boolean loggedIn = false;
	/**
	 * Holds the label of the last known certification status, taken from the prefs or from
	 * CertifyTask. VerifyFlagClickListener compares it with the CertifyStatus labels.
	 */
	String certifyState;
	Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
		activity = this;
		imageLoader = ImageLoader.getInstance();

		userToken = PrefsHolder.userConfigPrefs.getString("user_token", "");
		if (TextUtils.isEmpty(userToken)) {
			loggedIn = false;
		} else {
			loggedIn = true;
		}

		// initViews looks views up by id, so it must run after setContentView.
		initViews();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down event is consumed, so one press of Back calls exitBy2Click once; other
		// events go to the normal dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exitBy2Click();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cached label is shown at once so the flag isn't blank while CertifyTask runs. An
		// empty cache leaves the current text unchanged.
		certifyState = PrefsHolder.userConfigPrefs.getString("is_certify", "");
		if (!TextUtils.isEmpty(certifyState)) {
			verifyFlagView.setText(certifyState);
		}
		// Read again on every resume because a login or logout in another screen changes the token
		// while this one is paused.
		userToken = PrefsHolder.userConfigPrefs.getString("user_token", "");
		if (TextUtils.isEmpty(userToken)) {
			loggedIn = false;
		} else {
			loggedIn = true;
		}
		if (loggedIn) {
			// 执行获取认证状态的任务
			new CertifyTask(userToken).execute();
		}

		// This runs right away and does not wait for CertifyTask, which only updates the
		// certification label.
		refreshUserInfo();
	}

	private void initViews() {
		avatarView = (ImageView) findViewById(R.id.civ_user_avatar);
		noLoginLayout = (LinearLayout) findViewById(R.id.layout_nologin);
		loggedInLayout = (LinearLayout) findViewById(R.id.layout_logined);
		accountHeaderLayout = (LinearLayout) findViewById(R.id.layout_account_header);
		nickView = (TextView) findViewById(R.id.tv_user_nick);
		verifyFlagView = (TextView) findViewById(R.id.bt_verify_flag);

		settingView = (TextView) findViewById(R.id.mm_tv_setting);
		dicManagerView = (TextView) findViewById(R.id.mm_tv_dic_manager);
		scoreView = (TextView) findViewById(R.id.mm_tv_score);
		feedbackView = (TextView) findViewById(R.id.mm_tv_feedback);
		shareLayout = (LinearLayout) findViewById(R.id.mm_tv_share);
		recommendView = (TextView) findViewById(R.id.mm_tv_recommend);
		collectView = (TextView) findViewById(R.id.mm_tv_collect);
		professionView = (TextView) findViewById(R.id.mm_tv_profession);
		checkinView = (TextView) findViewById(R.id.mm_tv_checkin);

		settingView.setOnClickListener(clickListener);
		dicManagerView.setOnClickListener(clickListener);
		scoreView.setOnClickListener(clickListener);
		feedbackView.setOnClickListener(clickListener);
		shareLayout.setOnClickListener(clickListener);
		recommendView.setOnClickListener(clickListener);
		collectView.setOnClickListener(clickListener);
		professionView.setOnClickListener(clickListener);
		checkinView.setOnClickListener(clickListener);

		// The listeners are attached after the lookups because they need accountHeaderLayout and
		// verifyFlagView to be non-null.
		initListeners();
	}

	private void initListeners() {
		accountHeaderLayout.setOnClickListener(new AccountHeaderClickListener(this));
		verifyFlagView.setOnClickListener(new VerifyFlagClickListener(this));
	}

	/**
	 * Field initializers run at construction, before onCreate, so this is already set when
	 * initViews attaches it.
	 */
	View.OnClickListener clickListener = new MenuClickListener(this);

	// 刷新用户信息
	private void refreshUserInfo() {
		if (loggedIn) {
			noLoginLayout.setVisibility(View.GONE);
			loggedInLayout.setVisibility(View.VISIBLE);
			nickView = (TextView) findViewById(R.id.tv_user_nick);
			nickView.setText(PrefsHolder.userConfigPrefs.getString("user_nick", null));
			String avatar = PrefsHolder.userConfigPrefs.getString("user_avatar", "");
			// 通过URL显示头像
			if (!TextUtils.isEmpty(avatar)) {
				// Replaces everything after the last underscore with "big", so "img/123_middle"
				// becomes "img/123_big". With no underscore, lastIndexOf gives -1, substring(0, 0)
				// is empty, and the URL becomes just "big".
				String avatarBig = avatar.substring(0, avatar.lastIndexOf("_") + 1) + "big";
				imageLoader.displayImage(avatarBig, avatarView, displayOptions);
			} else {
				avatarView.setImageResource(R.drawable.default_user_avatar_middle);
			}
		} else {
			avatarView.setImageResource(R.drawable.default_user_avatar_middle);
			noLoginLayout.setVisibility(View.VISIBLE);
			loggedInLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 99 is shared by the header, certification and login flows. resultCode is ignored, so any
		// return refreshes. onResume follows and re-reads the token, which also updates loggedIn.
		case 99:
			refreshUserInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取是否认证信息
	 */
	class CertifyTask extends AsyncTask<Object, String, Object> {
		/**
		 * This is set on the background thread and read in onPostExecute on the main thread.
		 */
		private Exception error;
		private boolean hasNetwork = false;

		private String token;

		public CertifyTask(String token) {
			this.token = token;
		}

		@Override
		protected void onPreExecute() {
			// A network type of 0 counts as no network.
			hasNetwork = SystemUtil.getNetworkType(activity) != 0;
			if (!hasNetwork) {
				return;
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			return requestData(params);
		}

		protected String requestData(Object... params) {
			String json = null;
			try {
				json = UserApi.getUserInfo(token, null);
			} catch (Exception e) {
				error = e;
			}
			return json;
		}

		@Override
		protected void onPostExecute(Object result) {
			// onPostExecute runs on the main thread, so showCertify may touch verifyFlagView.
			showCertify((String) result);
		}

		protected void showCertify(String json) {
			// If the request threw, the label and prefs keep their previous values.
			if (error == null) {
				try {
					// The path is the "data" object, then UserProfile, then its certifyStatus
					// label. That label is saved as is_certify, shown, and kept in certifyState so
					// later clicks see it. A null or malformed response throws inside this try and
					// is ignored.
					JSONObject jsonObj = new JSONObject(json);
					UserProfile resp = new UserProfile(jsonObj.optJSONObject("data"));
					SharedPreferences.Editor edit = PrefsHolder.userConfigPrefs.edit();
					edit.putString("is_certify", resp.certifyStatus.getLabel());
					edit.apply();
					verifyFlagView.setText(resp.certifyStatus.getLabel());
					certifyState = resp.certifyStatus.getLabel();
				} catch (Exception e) {
				}
			}
		}
	}

	/** The header: the user's own info when logged in, else the login. */
	static class AccountHeaderClickListener implements View.OnClickListener {
		private final MyCenterActivity host;

		AccountHeaderClickListener(MyCenterActivity host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// Request code 99 makes onActivityResult refresh the header on return.
			if (host.loggedIn) {
				host.startActivityForResult(new Intent(host, UserInfoActivity.class), 99);
			} else {
				// The login uses the same request code 99, so the header switches to the logged-in
				// layout after a successful login.
				host.baseLogin("", 99);
			}
		}
	}

	/** The certification label: certified opens the user's info, certifying only tells so, else the certification. */
	static class VerifyFlagClickListener implements View.OnClickListener {
		private final MyCenterActivity host;

		VerifyFlagClickListener(MyCenterActivity host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// A null state becomes "" so equals can run. Any state that matches neither label
			// opens the certification screen, and that flow also returns with code 99.
			String state = host.certifyState == null ? "" : host.certifyState;
			if (state.equals(CertifyStatus.CERTIFIED.getLabel())) {
				host.startActivity(new Intent(host, UserInfoActivity.class));
			} else if (state.equals(CertifyStatus.CERTIFYING.getLabel())) {
				host.showToast(R.string.certyfying);
			} else {
				host.startActivityForResult(new Intent(host, UserCertifyActivity.class), 99);
			}
		}
	}

	/** The menu entries; check-in, Pro and invites need a login. */
	static class MenuClickListener implements View.OnClickListener {
		private final MyCenterActivity host;

		MenuClickListener(MyCenterActivity host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// target stays null for the score entry, which opens the store directly, and for the
			// profession entry. Neither then starts an activity below.
			Class<?> target = null;
			switch (v.getId()) {
			case R.id.mm_tv_setting:
				target = OptionSettingActivity.class;
				break;
			case R.id.mm_tv_dic_manager:
				target = DicManagerActivity.class;
				break;
			case R.id.mm_tv_score:
				NetworkUtil.openAppStore(host, host.getPackageName());
				break;
			case R.id.mm_tv_feedback:
				target = FeedbackActivity.class;
				break;
			case R.id.mm_tv_recommend:
				target = AppRecommendActivity.class;
				break;
			case R.id.mm_tv_collect:
				target = NewsCollectActivity.class;
				break;
			case R.id.mm_tv_checkin:
				target = CheckinActivity.class;
				break;
			case R.id.mm_tv_share:
				target = InvitingFriendActivity.class;
				break;
			case R.id.mm_tv_profession:
				// When logged in, the popup appears only if requireProfession returns true. The
				// return skips the login check below. When logged out, control falls through to
				// that check.
				if (host.loggedIn) {
					if (DialogUtil.requireProfession(host)) {
						DialogUtil.showProfessionPopup(host);
					}
					return;
				}
				break;
			}
			// The login check runs after the switch, so a set target can still be overridden.
			// Example: a logged-out tap on check-in sets CheckinActivity, but needsLogin is true,
			// so baseLogin("", 99) runs instead.
			boolean needsLogin = v.getId() == R.id.mm_tv_checkin || v.getId() == R.id.mm_tv_share
					|| v.getId() == R.id.mm_tv_profession;
			if (needsLogin && !host.loggedIn) {
				host.baseLogin("", 99);
			} else if (target != null) {
				host.startActivity(new Intent(host, target));
			}
		}
	}
}
