/*
 * Offers a one-tap login for an account already given in the intent. The screen shows that user's
 * nickname and avatar and, once the agreement box is ticked, runs a TicketLoginTask with the
 * device id also passed in the intent. Switching accounts hands over to UserLoginActivity,
 * forwarding login_from, and closes this screen. onCreate reads the extras before initViews
 * because the nickname and avatar come from them. The checkbox is found in initProtocolText, after
 * the listeners that read it at click time are bound.
 */
package com.dravonex.med.dic.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.model.LoginUser;
import app.util.StatUtils;
import app.account.TicketLoginTask;

import com.dravonex.med.dic.activity.WebViewActivity;
import com.dravonex.common.widget.CircleImageView;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 一键登录
 *
 */
public class UserLoginQuickActivity extends BaseActivity {
	public CircleImageView avatarView;
	public TextView userInfoText;
	public TextView continueButton;
	public TextView switchAccountText;
	public CheckBox protocolCheckBox;
	public TextView protocolText;

	public Context context;
	public Bundle extras;
	public String loginFrom;
	public String deviceId;
	public LoginUser userInfo;


	/**
	 * 初始化协议
	 */
	public final void initProtocolText() {
		protocolCheckBox = findViewById(R.id.re_checkbox);
		protocolText = findViewById(R.id.re_text);
		String agreementText = getResources().getString(R.string.login_check_text);
		SpannableStringBuilder sp = new SpannableStringBuilder(agreementText);
		// As on the password screen, each link spans the six characters from 《 to 》, and both
		// titles must appear in login_check_text.
		sp.setSpan(new QuickAgreementLinkSpan(getString(R.string.url_user_protocol), "用户协议"), agreementText.indexOf("《用户协议》"),
				agreementText.indexOf("《用户协议》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new QuickAgreementLinkSpan(getString(R.string.url_privacy_policy), "隐私政策"), agreementText.indexOf("《隐私政策》"),
				agreementText.indexOf("《隐私政策》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置此textview的点击事件生效
		protocolText.setHighlightColor(getResources().getColor(android.R.color.transparent));// 设置点击后的颜色为透明，否则会一直出现高亮
		protocolText.setText(sp);
		protocolText.setMovementMethod(LinkMovementMethod.getInstance());

	}
	public final void bindClickListeners() {
		View backButton = findViewById(R.id.app_header_left);
		// The back button may be absent from this layout, in which case no listener is set.
		if (backButton != null) {
			backButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		continueButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 登录的处理
				if (!protocolCheckBox.isChecked()) {
					showToast(getString(R.string.regist_should_accept_protocol));
				}else {
					// With no device id from the intent, a tap on a ticked form does nothing: no
					// task starts and no toast is shown.
					if (!TextUtils.isEmpty(deviceId)) {
						// Each tap creates its own task, and no reference to it is kept on the
						// activity.
						TicketLoginTask ticketLoginTask = new TicketLoginTask(context, continueButton);
						ticketLoginTask.execute(new String[]{deviceId});
						StatUtils.onEvent(context, "loDin_next_click", "D-登录-继续按钮点击");
					}
				}
			}
		});

		switchAccountText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, UserLoginActivity.class);
				// login_from is forwarded only when this screen received one.
				if (loginFrom != null) {
					Bundle close = new Bundle();
					close.putString("login_from", loginFrom);
					i.putExtras(close);
				}
				// Request code 12 matches the check in onActivityResult, which passes RESULT_OK on
				// to this screen's caller.
				startActivityForResult(i, 12);
				finish();
			}
		});
	}



	/**
	 * 初始化 UI
	 */
	public final void initViews() {
		// 展示头像和文字，以及确认按钮和切换账号的文字
		userInfoText = findViewById(R.id.tv_login_user_info);
		continueButton = findViewById(R.id.tv_continue);
		switchAccountText = findViewById(R.id.switch_account_tv);
		avatarView = findViewById(R.id.civ_user_avatar);
		// Without userInfo the text and avatar keep their layout defaults.
		if (null != userInfo) {
			String nickName = userInfo.nickname;
			String userText = String.format(getResources().getString(R.string.login_user_info), nickName);
			SpannableStringBuilder builder = new SpannableStringBuilder(userText);
			ForegroundColorSpan blueSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary));
			// The highlight starts at the first match of the nickname in the formatted text. For
			// example, for the text "Hi Ann" and the nickname Ann it covers indices 3 to 6.
			builder.setSpan(blueSpan, userText.indexOf(nickName), userText.indexOf(nickName) + nickName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			userInfoText.setText(builder);
			// Emptying the memory cache makes the loader fetch the avatar again instead of reusing
			// a bitmap already held in memory for the same URL.
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().displayImage(userInfo.avatar, avatarView);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both operands are booleans, so & gives the same result as &&; only request 12 returning
		// RESULT_OK passes.
		boolean switchAccount = (requestCode == 12) & (resultCode == RESULT_OK);
		if (switchAccount) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_user_quick_login);
		// 透明状态栏
		setWin4TransparentStatusBar();
		context = this;
		extras = this.getIntent().getExtras();
		if (extras != null) {
			loginFrom = extras.getString("login_from");
			// The userInfo extra is cast to LoginUser, so a different serialized type would throw
			// ClassCastException.
			userInfo = (LoginUser) extras.getSerializable("userInfo");
			deviceId = extras.getString("deviceId");
		}
		initViews();
		bindClickListeners();
		initProtocolText();
	}
	/**
	 * Same link behaviour as the password screen's span: opens WebViewActivity with title and url,
	 * in main_color without an underline.
	 */
	public class QuickAgreementLinkSpan extends ClickableSpan {
		public String url, title;

		public QuickAgreementLinkSpan(String url, String title) {
			this.url = url;
			this.title = title;
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(context, WebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			bundle.putString("url", url);
			intent.putExtras(bundle);
			startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);// 去掉下划线
			ds.setColor(getResources().getColor(R.color.main_color));
		}
	}
}
