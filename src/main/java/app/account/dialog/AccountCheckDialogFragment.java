/*
 * Shows a dialog holding a WebView that loads a verification page. The page address is built from
 * the fragment arguments, with the phone number, time, check value and optional fields appended as
 * query parameters. The page talks back through a JavaScript bridge named jsbridge: closing or
 * succeeding dismisses the dialog and then tells the hosting login, password-reset or registration
 * activity to update its code countdown or code state. JavaScript alerts from the page appear as
 * native dialogs.
 */
package app.account.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import app.dorvebex.api.BaseApi;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.login.UserAuthCodeActivity;
import com.dravonex.med.dic.login.UserForgetPwdActivity;
import com.dravonex.med.dic.login.UserRegisterActivity;

public class AccountCheckDialogFragment extends DialogFragment {

	/**
	 * These are filled from the arguments in onCreateDialog, and url is then extended with the
	 * query string.
	 */
	public String url, mobile, mid, check,type,mainType;
	public long time;
	/**
	 * Captured in onCreateDialog and read back through activityOf by the bridge and the alert
	 * handler.
	 */
	public Activity activity;
	public long userId;



    @Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Stores mid but neither type nor userid, so those parameters are left out of the URL.
	 */
	public static AccountCheckDialogFragment newInstance(String url, String mobile, String mid, long time, String check) {
		AccountCheckDialogFragment frag = new AccountCheckDialogFragment();
		Bundle args = new Bundle();
		args.putString("url_check", url);
		args.putString("mobile", mobile);
		args.putString("mid", mid);
		args.putString("check", check);
		args.putLong("time", time);
		frag.setArguments(args);

		return frag;
	}

	/**
	 * Stores type and, only when userid is non-null, the user id. This factory does not store mid.
	 */
	public static AccountCheckDialogFragment newInstanceWithUser(String url, String type, String mobile,Long userid, long time,
			String check) {
		AccountCheckDialogFragment frag = new AccountCheckDialogFragment();
		Bundle args = new Bundle();
		args.putString("url_check", url);
		args.putString("type", type);
		args.putString("mobile", mobile);
		if(userid !=null){
			args.putLong("userid", userid);
		}
		args.putString("check", check);
		args.putLong("time", time);
		frag.setArguments(args);

		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		activity = getActivity();
		url = getArguments().getString("url_check");
		mobile = getArguments().getString("mobile");
		mid = getArguments().getString("mid");
		time = getArguments().getLong("time");
		check = getArguments().getString("check");
		type = getArguments().getString("type");
		// getLong yields 0 when no userid was stored, and the userId > 0 test below treats that as
		// absent.
		userId = getArguments().getLong("userid");
		mainType = getArguments().getString("mainType");

		// Neither factory stores mainType, so dialogs they create always get the parameters
		// appended. Example: base /verify, mobile 138, time 5, check c and no optional fields
		// gives /verify?mobile=138&time=5&check=c&resource=app&app_name= followed by
		// BaseApi.appName. A base that already holds ? gets & instead.
		if(TextUtils.isEmpty(mainType)){
			if (url.contains("?")) {
				url = url + "&";
			} else {
				url = url + "?";
			}
			url = url + "mobile=" + mobile;
			if (!TextUtils.isEmpty(mid))
				url = url + "&mid=" + mid;
			url = url + "&time=" + time;
			url = url + "&check=" + check;

			if (!TextUtils.isEmpty(type))
				url = url + "&type=" + type;
			if (userId > 0)
				url = url + "&userid=" + userId;
			url = url + "&resource=app";
			url = url + "&app_name=" + BaseApi.appName;

		}


		Dialog dialog = new Dialog(activity,R.style.dialog_translucent);

		// Touches outside do not close the dialog, which closes through the page's bridge calls.
		dialog.setCanceledOnTouchOutside(false);
		View view = activity.getLayoutInflater().inflate(
				R.layout.account_action_check_dialog, null);
		dialog.setContentView(view);
		
		WebView wvContent = (WebView) view.findViewById(R.id.wv_content);
		wvContent.getSettings().setSavePassword(false);
		wvContent.getSettings().setAllowFileAccessFromFileURLs(false);
		wvContent.getSettings().setAllowFileAccess(false);
		wvContent.getSettings().setJavaScriptEnabled(true);
		// Exposes JsBridge to page scripts under the name jsbridge, which relies on JavaScript
		// being enabled just above.
		wvContent.addJavascriptInterface(new JsBridge(), "jsbridge");

		// Remote debugging of the page is switched on only for debuggable builds on Lollipop or
		// later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
				&& (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager cookieManager = CookieManager.getInstance();
			// Lets the verification page set and send cookies for other domains inside this
			// WebView.
			cookieManager.setAcceptThirdPartyCookies(wvContent, true);
		}

		wvContent.loadUrl(url);

		wvContent.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
				new AlertDialog.Builder(activityOf(AccountCheckDialogFragment.this))
						.setTitle("提示：")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										result.confirm();
									}
								})
						.setCancelable(false)
						.create()
						.show();

				return true;
			}
		});
		return dialog;
	}

	/**
	 * Returns the activity captured in onCreateDialog, so it is null until that method has run.
	 */
	public static  Activity activityOf(AccountCheckDialogFragment frag){
		return  frag.activity;
	}

	/**
	 * Page JavaScript calls these methods. Each one dismisses the dialog first and then dispatches
	 * on the host activity type; hosts of any other type only see the dialog close.
	 */
	public class JsBridge {

		@JavascriptInterface
		public void closeDialog() {
			getDialog().dismiss();
			if (activityOf(AccountCheckDialogFragment.this) instanceof UserAuthCodeActivity) {
				UserAuthCodeActivity authCodeActivity = (UserAuthCodeActivity) activityOf(AccountCheckDialogFragment.this);
				authCodeActivity.updateCountdownState(false);
			} else if (activityOf(AccountCheckDialogFragment.this) instanceof UserForgetPwdActivity) {
				UserForgetPwdActivity forgetPwdActivity = (UserForgetPwdActivity) activityOf(AccountCheckDialogFragment.this);
				forgetPwdActivity.toggleCountdown(true);
			} else if (activityOf(AccountCheckDialogFragment.this)  instanceof UserRegisterActivity) {
				UserRegisterActivity registerActivity = (UserRegisterActivity) activityOf(AccountCheckDialogFragment.this);
				registerActivity.updateCodeState(true);
			}
		}

		@JavascriptInterface
		public void onPostMessage(String data) {
			getDialog().dismiss();
		}

		@JavascriptInterface
		public void onVerifySuccess() {

			getDialog().dismiss();

			if (activityOf(AccountCheckDialogFragment.this) instanceof UserAuthCodeActivity) {
				UserAuthCodeActivity authCodeActivity = (UserAuthCodeActivity) activityOf(AccountCheckDialogFragment.this);
				authCodeActivity.updateCountdownState(true);
			} else if (activityOf(AccountCheckDialogFragment.this) instanceof UserForgetPwdActivity) {
				UserForgetPwdActivity forgetPwdActivity = (UserForgetPwdActivity) activityOf(AccountCheckDialogFragment.this);
				forgetPwdActivity.toggleCountdown(true);
			} else if (activityOf(AccountCheckDialogFragment.this)  instanceof UserRegisterActivity) {
				UserRegisterActivity registerActivity = (UserRegisterActivity) activityOf(AccountCheckDialogFragment.this);
				registerActivity.updateCodeState(true);
			}
		}
	}



}
