/*
 * Runs a check-in screen whose interface is a local HTML page in a WebView, with Java fetching and
 * submitting check-in data and pushing results into the page through javascript: URLs. onCreate
 * seeds the counts and today's flag from per-user preferences, loads the page and starts the
 * history and info tasks. The finished page load and each task's result each post a message to the
 * handler, which calls page functions once the page and the info have both arrived. The page calls
 * doCheckin through the bridge, which starts the submit task; its result updates the shared
 * counters, the preference cache and the page.
 */
package com.dravonex.med.dic.my;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.util.DateUtils;
import app.util.SystemUtil;
import app.util.PrefsHolder;
import app.util.StatUtils;
import app.dorvebex.api.UserApi;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到管理页
 */
public class CheckinActivity extends BaseActivity {

	public static final String TAG = CheckinActivity.class.getName();

	/**
	 * Exposed to the page as html_listener; its constructor also overwrites the activity's
	 * mContext with the given context.
	 */
	public class CheckinJsBridge {
		public CheckinJsBridge(Context context) {
			CheckinActivity.this.mContext = context;
		}

		/**
		 * 签到
		 */
		@JavascriptInterface
		public void doCheckin() {
			// A pending submit, or the flag set from today's cached date or a successful submit,
			// stops a second tap from sending another request.
			if (checkedInToday == 1) {
				showToast("您今日已经签到过");
				return;
			}

			// A finished submit task may be replaced, but one still pending or running makes the
			// tap a silent no-op.
			if (submitTask != null
					&& submitTask.getStatus() != AsyncTask.Status.FINISHED) {
				return;
			}

			StatUtils.onEvent(mContext, "home_checkin_click", "D-首页-签到点击");

			// A new task is built for each submit, since one AsyncTask instance can execute only
			// once.
			submitTask = new CheckinSubmitTask();
			submitTask.execute();
		}
	}

	/**
	 * Fetches the check-in dates for one year and month and joins them into a comma-separated
	 * string for the page's history call, then posts message 1.
	 */
	public class CheckinHistoryTask extends AsyncTask<Object, Integer, String> {
		public Exception lastError;
		public int year;
		public int month;
		
		public CheckinHistoryTask(int year, int month) {
			this.year = year;
			this.month = month;
		}

		@Override
		public void onPreExecute() {

		}

		@Override
		public String doInBackground(Object... params) {
			String jsonString = null;
			try {
				jsonString = UserApi.getCheckinHistory(userId, year, month);
			} catch (Exception e) {
				lastError = e;
			}
			return jsonString;
		}

		@Override
		public void onPostExecute(String result) {
			// A thrown error is toasted and no message is posted, so the handler never hears of
			// this result.
			if (lastError != null) {
				showToast(lastError.getMessage());
				return;
			}

			if (TextUtils.isEmpty(result)) {
				return;
			}

			JSONObject obj;
			try {
				obj = new JSONObject(result);
				// optString gives an empty string when err_msg is absent, so only a non-empty
				// server message counts as failure.
				String errString = obj.optString("err_msg");
				if (!TextUtils.isEmpty(errString)) {
					showToast(errString);
					return;
				}

				JSONArray historyArray = obj.optJSONArray("info");
				if (historyArray != null && historyArray.length() > 0) {
					StringBuilder sBuilder = new StringBuilder();
					for (int i = 0; i < historyArray.length(); i++) {
						String dateStr = historyArray.optString(i);
						Date date = DateUtils.parse(dateStr, "yyyy-MM-dd");
						String year = DateUtils.format(date, "yyyy");
						String month = DateUtils.format(date, "MM");
						// Leading zeros are dropped: month "03" becomes "3" and day "07" becomes
						// "7", giving a yyyy-3-7 style entry.
						if (month.startsWith("0")) {
							month = month.substring(1, month.length());
						}
						String day = DateUtils.format(date, "dd");
						if (day.startsWith("0")) {
							day = day.substring(1, day.length());
						}
						sBuilder.append(year + "-" + month + "-" + day);

						// The comma goes only between entries, never after the last one.
						if (i < historyArray.length() - 1) {
							sBuilder.append(",");
						}
					}
					checkinHistory = sBuilder.toString();
					if (checkinHistory.endsWith(",")) {
						checkinHistory = checkinHistory.substring(0,
								checkinHistory.length() - 1);
					}
				}

				// Posted even when info is missing or empty, so the handler still runs with any
				// history stored earlier.
				Message msg = Message.obtain();
				msg.what = 1;
				handler.sendMessage(msg);
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * 获取签到信息任务
	 */
	public class CheckinInfoTask extends AsyncTask<Object, Integer, String> {
		public Exception lastError;
		/**
		 * Its own copy of the user id, read from preferences in onPreExecute on the UI thread; a
		 * missing id parses from the default "0".
		 */
		public long userId;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			userId = Long.parseLong(PrefsHolder.userConfigPrefs.getString(
					"user_id", "0"));
		}

		@Override
		public String doInBackground(Object... params) {
			String jsonString = null;
			try {
				jsonString = UserApi.getCheckinInfo(userId);
			} catch (Exception e) {
				lastError = e;
			}
			return jsonString;
		}

		@Override
		public void onPostExecute(String result) {
			if (lastError != null) {
				showToast(lastError.getMessage());
				return;
			}

			if (TextUtils.isEmpty(result)) {
				return;
			}

			JSONObject obj;
			try {
				obj = new JSONObject(result);
				String errString = obj.optString("err_msg");
				if (!TextUtils.isEmpty(errString)) {
					showToast(errString);
					return;
				}

				JSONObject infoObj = obj.optJSONObject("info");
				if (infoObj != null) {
					// Only an exact match with today's yyyy-MM-dd sets the flag; a mismatch leaves
					// a flag set earlier from the cache or a submit in place.
					String activeDate = infoObj.optString("active_date");
					if (!TextUtils.isEmpty(activeDate)) {
						String today = DateUtils
								.format(new Date(), "yyyy-MM-dd");
						if (today.equals(activeDate)) {
							checkedInToday = 1;
						}
					}
					continuousCount = infoObj.optInt("continued_cnt");
					totalCount = infoObj.optInt("checkin_cnt");
					// The int from optInt is boxed into score, so after this point score is
					// non-null and the handler stops sending the "0" fallback.
					score = infoObj.optInt("score");
					// Counts are cached per user only for a positive streak, so a zero reply
					// leaves the stored counts untouched.
					if (continuousCount > 0) {
						SharedPreferences.Editor prefsEditor = PrefsHolder.userSettingPrefs
								.edit();
						prefsEditor.putInt("user_check_in_continue_cnt_"
								+ userId, continuousCount);
						prefsEditor.putInt(
								"user_check_in_total_cnt_" + userId, totalCount);
						prefsEditor.apply();
					}
				}

				Message msg = Message.obtain();
				msg.what = 2;
				handler.sendMessage(msg);
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * 提交签到任务
	 */
	public class CheckinSubmitTask extends AsyncTask<Object, Integer, String> {
		public Exception lastError;
		/**
		 * Decided in onPreExecute on the UI thread; a network type of 0 counts as offline, and
		 * doInBackground then returns null without a request.
		 */
		public boolean connectionAvailable = false;

		@Override
		public void onPreExecute() {
			connectionAvailable = SystemUtil.getNetworkType(mContext) != 0;
		}

		@Override
		public String doInBackground(Object... params) {
			String jsonString = null;

			try {
				if (connectionAvailable) {
					jsonString = UserApi.getCheckin(userId);
				}
			} catch (Exception e) {
				lastError = e;
			}
			return jsonString;
		}

		@Override
		public void onPostExecute(String result) {
			// The offline case shows its own toast and returns before the page is told anything.
			if (!connectionAvailable) {
				showToast("网络连接不可用，请稍后再试");
				return;
			}

			String errMsg = null;

			if (lastError != null) {
				errMsg = lastError.getMessage();
			}

			// An empty body overrides any exception text, so the user sees "网络错误" rather than the
			// exception message.
			if (TextUtils.isEmpty(result)) {
				errMsg = "网络错误";
			}

			if (TextUtils.isEmpty(errMsg)) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					// A reply holding both data and err_msg calls afterCheckin(1, ...) below and
					// then afterCheckin(0, ...) at the end.
					errMsg = obj.optString("err_msg");
					JSONObject dataObj = obj.optJSONObject("data");
					if (dataObj != null) {
						continuousCount = dataObj.optInt("continued_cnt", 0);
						totalCount = dataObj.optInt("checkin_cnt");
						// Once set, later doCheckin calls toast instead of submitting.
						checkedInToday = 1;
						webView.loadUrl("javascript:afterCheckin(1,'"
								+ continuousCount + "')");
					}
					
					// Nothing is written without a "data" object or when the count is 0, so the
					// cached date and counts stay as they were.
					if (dataObj != null && continuousCount > 0) {
						SharedPreferences.Editor prefsEditor = PrefsHolder.userSettingPrefs
								.edit();
						prefsEditor.putString(
								"user_check_in_" + userId,
								DateUtils.format(new Date(), "yyyy-MM-dd"));
						prefsEditor.putInt(
								"user_check_in_continue_cnt_" + userId,
								continuousCount);
						prefsEditor.putInt("user_check_in_total_cnt_" + userId, totalCount);
						prefsEditor.apply();
					}
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage());
					// An unparsable body is reported the same way as an empty one.
					errMsg = "网络错误";
				} catch (Exception e) {
					showToast(e.getMessage());
				}
			}

			// On failure the page still gets the current streak, for example afterCheckin(0,'5')
			// when 5 was cached.
			if (!TextUtils.isEmpty(errMsg)) {
				showToast(errMsg);
				webView.loadUrl("javascript:afterCheckin(0,'"
						+ continuousCount + "')");
			}
		}
	}

	public WebView webView;

	public int continuousCount = 0;
	public int totalCount = 0;
	/**
	 * 1 means checked in today and 0 otherwise; it is passed to the page as text.
	 */
	public int checkedInToday = 0;
	public String checkinHistory;
	/**
	 * Stays null until the info task succeeds, and until then the handler sends "0".
	 */
	public Integer score;

	/**
	 * pageLoaded is set by message 0; dataLoaded and infoLoaded are both set by message 2.
	 */
	public boolean pageLoaded = false;
	public boolean dataLoaded = false;
	public boolean infoLoaded = false;

	public CheckinSubmitTask submitTask;
	public CheckinHistoryTask historyTask;
	public CheckinInfoTask infoTask;

	/**
	 * Runs each message on the main looper with what codes 0 for page finished, 1 for history
	 * ready and 2 for info ready. After the switch every message re-sends the score and
	 * avatar/nickname, and once the page and info flags are both true it also sends counts and any
	 * history.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pageLoaded = true;
				break;
			case 1:
				// History alone only refreshes the counts, and only once the page exists and a
				// streak is known.
				if (pageLoaded && continuousCount > 0) {
					webView.loadUrl("javascript:initCheckinInfo('"
							+ checkedInToday + "','" + continuousCount + "','"
							+ totalCount + "')");
				}
				break;
			case 2:
				// Case 2 falls into default, which just breaks.
				infoLoaded = true;
				dataLoaded = true;
			default:
				break;
			}

			// Since dataLoaded is set only together with infoLoaded, this fires on the later of
			// messages 0 and 2 and again on every message after that.
			if (dataLoaded && infoLoaded && pageLoaded) {
				webView.loadUrl("javascript:initCheckinInfo('" + checkedInToday
						+ "','" + continuousCount + "','" + totalCount + "')");
				if (!TextUtils.isEmpty(checkinHistory)) {
					webView.loadUrl("javascript:initCheckinHistory('"
							+ checkedInToday
							+ "','" + checkinHistory + "')");
				}
			}

			if (score == null) {
				webView.loadUrl("javascript:setUserScore('0')");
			} else {
				webView.loadUrl("javascript:setUserScore('" + score.toString()
						+ "')");
			}

			String photoUrl = PrefsHolder.userConfigPrefs.getString(
					"user_avatar", "");
			String name = PrefsHolder.userConfigPrefs.getString("user_nick", "");

			// Avatar URL and nickname come from stored user data and sit inside single-quoted JS
			// strings, so they are escaped; counts and history are ints or built from formatted
			// dates and go in as they are.
			webView.loadUrl("javascript:setUserPhoto('" + escapeJs(photoUrl) + "','"
					+ escapeJs(name) + "')");
		}
	};

	public long userId;

	/**
	 * Escapes a value for use inside a single-quoted JavaScript string literal.
	 */
	private static String escapeJs(String value) {
		// A null input stays null and is concatenated into the script as the text null.
		if (value == null) {
			return null;
		}
		// Backslashes are escaped first so the ones added for quotes and newlines are not doubled;
		// for example it's becomes it\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	public final void initWebView() {
		setHeaderTitle("签到管理");
		setHeaderBack();
		webView = (WebView) findViewById(R.id.wv_content);
		// JavaScript must be on both for the page itself and for the javascript: URLs the handler
		// and submit task push.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new CheckinJsBridge(mContext),
				"html_listener");

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// The alert text is toasted, and the default handler's result is still returned.
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				return super.onJsAlert(view, url, message, result);
			}
		});

		webView.loadUrl("file:///android_asset/account/checkin.html");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Message 0 sets pageLoaded and triggers the combined push when the info has
				// already arrived.
				Message msg = Message.obtain();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_checkin);

		// Set before initWebView and the tasks, which read mContext.
		mContext = this;

		// A missing user id becomes 0, so every per-user preference key then ends in 0.
		userId = Long.parseLong(PrefsHolder.userConfigPrefs.getString(
				"user_id", "0"));

		String checkinDateString = PrefsHolder.userSettingPrefs.getString(
				"user_check_in_" + userId, "");
		continuousCount = PrefsHolder.userSettingPrefs.getInt(
				"user_check_in_continue_cnt_" + userId, 0);
		totalCount = PrefsHolder.userSettingPrefs.getInt(
				"user_check_in_total_cnt_" + userId, 0);
		String today = DateUtils.format(new Date(), "yyyy-MM-dd");

		// The cached date from an earlier submit marks today as done before any network reply
		// arrives.
		if (checkinDateString.equals(today)) {
			checkedInToday = 1;
		}

		initWebView();

		Date date = new Date();
		// The history request covers the month containing the current date.
		int year = DateUtils.getYear(date);
		int month = DateUtils.getMonth(date);
		historyTask = new CheckinHistoryTask(year, month);
		historyTask.execute();

		infoTask = new CheckinInfoTask();
		infoTask.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// A cancelled AsyncTask skips onPostExecute, so no task touches the WebView or shows a
		// toast after the activity is gone.
		if (submitTask != null) {
			submitTask.cancel(true);
			submitTask = null;
		}

		if (historyTask != null) {
			historyTask.cancel(true);
			historyTask = null;
		}

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
	}
}
