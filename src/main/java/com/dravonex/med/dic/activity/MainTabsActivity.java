/*
 * Hosts the app's four bottom tabs and the login, token and profile checks around them. A
 * RadioGroup drives switchTab, which hides every tab fragment created so far and then shows or
 * lazily adds the chosen one in a single commitNow. The word-book and account tabs depend on
 * loggedIn, which comes from the stored user token. When the user is logged out, checkLogin starts
 * a quick-login task. Its handler opens a login screen with the shared static requestCode, and
 * onActivityResult then opens the tab that asked for the login. Static AsyncTask subclasses reach
 * the activity only through a WeakReference, and a connectivity receiver and a 30-minute staleness
 * check start background refreshes.
 */
package com.dravonex.med.dic.activity;

import androidx.fragment.app.FragmentTransaction;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ObservableSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import com.dravonex.med.dic.AppApplication;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;
import com.dravonex.med.dic.login.UserLoginActivity;
import com.dravonex.med.dic.login.UserLoginQuickActivity;
import com.dravonex.med.dic.my.UserInfoActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

import app.util.DeviceIdProvider;
import app.util.SystemUtil;
import app.util.PrefsHolder;
import app.util.ToastUtil;
import app.dorvebex.api.AdApi;
import app.dorvebex.api.DictApi;
import app.dorvebex.api.UserApi;
import dict.clipboard.ClipBoardManager;
import app.common.Marker;
import app.db.UserDataStore;
import app.account.ui.AccountFragment;
import app.home.news.HomeNewsFragment;
import app.search.home.SearchHomeFragment;
import app.account.ActivateCodeTask;
import app.account.QuickLoginTask;
import app.account.UpdateCheckTask;
import app.wordbook.index.WordBookFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabsActivity extends BaseActivity
    implements RadioGroup.OnCheckedChangeListener, Marker {
  /**
   * Shared across instances. checkLogin stores the request code here and LoginHandler starts the
   * login screen with it, so a result of 1001 or 1002 reopens the tab that triggered the login.
   */
  private static Integer requestCode;
  private RadioGroup tabGroup;
  private Fragment wordFragment;
  private Fragment searchFragment;
  private Fragment myFragment;
  private Fragment readerFragment;
  private Activity activity;
  private SharedPreferences.Editor prefsEditor;
  private UpdateCheckTask loadTask;
  /**
   * Follows whether user_token in userConfigPrefs is non-empty. It is re-read in onCreate and
   * onResume, and set directly after a successful login result or a logout.
   */
  private boolean loggedIn = false;
  /**
   * Set once InitDataTask finishes, whatever it returned, so checkLogin stops starting that task
   * after its first completion.
   */
  private boolean synced = false;
  private String token;
  private WeakReference<MainTabsActivity> activityRef;
  private LoginHandler loginHandler;
  private String deviceId;
  private DictApi dataManager;
  /**
   * Set when refreshData starts an update check; while it is true the connectivity receiver skips
   * further refreshes.
   */
  private boolean syncing;
  /**
   * The tab to fall back to when a login-gated tab is refused; only the search and reader cases of
   * switchTab set it.
   */
  private int selectedTabId;
  /**
   * Set by CheckProfileTask after a server reply without err_msg, so checkLogin asks the server
   * about the profile only until one such answer arrives.
   */
  private boolean profileChecked;
  private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Each connectivity broadcast with a network (type not 0) starts an update check, unless one
      // has already been started.
      if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
        int netType = SystemUtil.getNetworkType(activity);
        if (netType != 0 && !syncing) {
          refreshData();
        }
      }
    }
  };

  //完善用户信息
  private static class CheckProfileTask extends AsyncTask<Void, Void, String> {
    /**
     * Only a weak reference, so a task that outlives the activity neither keeps it alive nor
     * touches it once it is gone.
     */
    private WeakReference<MainTabsActivity> activityRef;

    CheckProfileTask(WeakReference<MainTabsActivity> ref) {
      activityRef = ref;
    }

    @Override
    protected String doInBackground(Void... urls) {
      // Stays empty when the request throws. onPostExecute then does nothing and profileChecked
      // stays false, so the next checkLogin asks again.
      String result = "";
      try {
        result = UserApi.checkUserInfoComplete();
      } catch (Exception e) {
        e.printStackTrace();
      }
      return result;
    }

    @Override
    protected void onPostExecute(String result) {
      // Balances the showBusyProgress in checkUserInfo. It runs before parsing, so the spinner
      // goes away even when the reply is malformed.
      if (activityRef.get() != null) {
        activityRef.get().dismissBusyProgress();
      }
      super.onPostExecute(result);
      if (!TextUtils.isEmpty(result)) {
        try {
          JSONObject json = new JSONObject(result);
          // getString throws when err_msg is absent, and the catch below swallows that. A
          // non-empty err_msg likewise leaves everything untouched.
          String err_msg = json.getString("err_msg");
          if (TextUtils.isEmpty(err_msg)) {
            JSONObject job = json.getJSONObject("data");
            String isComplete = job.optString("is_complete", "");
            // "Y" records completion in userConfigPrefs. Anything else, including a missing
            // is_complete, opens the profile form with request code 100, which onActivityResult
            // handles.
            if ("Y".equals(isComplete)) {
              markUserInfoDone();
            } else {
              if (activityRef.get() == null) {
                return;
              }
              ToastUtil.show("请完善信息");
              Intent i2 = new Intent(activityRef.get(), UserInfoActivity.class);
              activityRef.get().startActivityForResult(i2, 100);
            }
            // Reached from both branches, so the server is not asked again during this activity's
            // life even while the form is still open.
            MainTabsActivity owner = activityRef.get();
            if (owner != null) {
              owner.profileChecked = true;
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  }

  // Check token validity
  private static class CheckTokenTask extends AsyncTask<Void, Void, Boolean> {
    private String token;
    private WeakReference<MainTabsActivity> activityRef;

    CheckTokenTask(WeakReference<MainTabsActivity> ref, String token) {
      this.token = token;
      this.activityRef = ref;
    }

    @Override
    protected Boolean doInBackground(Void... urls) {
      // Only a reply whose err_msg is missing or empty counts as valid. A failed request or an
      // unparsable reply falls through to return true, so network trouble never logs the user out.
      try {
        String jsonStr = UserApi.getUserToken(token);
        JSONObject json = new JSONObject(jsonStr);
        String err_msg = json.optString("err_msg", null);
        return TextUtils.isEmpty(err_msg);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);
      // Skips the logout when the activity is gone or finishing.
      if (!result && activityRef.get() != null && !activityRef.get()
          .isFinishing()) {
        activityRef.get().logout();
      }
    }
  }

  // Log in screen handling
  private static class LoginHandler extends Handler {
    private WeakReference<MainTabsActivity> activityRef;

    LoginHandler(WeakReference<MainTabsActivity> ref) {
      activityRef = ref;
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      MainTabsActivity activity = activityRef.get();
      if (activity == null) {
        return;
      }
      // Message 0 opens the full login screen. Message 1 opens the quick-login screen with the
      // message's data plus the current device id. Both use the shared requestCode.
      switch (msg.what) {
        case 0: {
          Intent i = new Intent(activity, UserLoginActivity.class);
          // The 1000 fallback applies only while checkLogin has not yet set requestCode.
          if (requestCode == null) {
            requestCode = 1000;
          }
          activity.startActivityForResult(i, requestCode);
          break;
        }
        case 1: {
          Intent i = new Intent(activity, UserLoginQuickActivity.class);
          Bundle bundle = new Bundle();
          bundle.putAll(msg.getData());
          bundle.putString("deviceId", activity.deviceId);
          i.putExtras(bundle);
          if (requestCode == null) {
            requestCode = 1000;
          }
          activity.startActivityForResult(i, requestCode);
          break;
        }

        default:
          break;
      }
    }
  }

  /**
   * Non-static, so it reads dataManager and sets synced on this activity directly. The string
   * returned by getUserAccess is ignored.
   */
  private class InitDataTask extends AsyncTask<Object, Integer, String> {
    @Override
    protected String doInBackground(Object... params) {
      return dataManager.getUserAccess();
    }

    @Override
    protected void onPostExecute(String result) {
      synced = true;
    }
  }

  /**
   * The key is per user, e.g. "user_info_status_42" when user_id is 42. Because it lives
   * in userConfigPrefs, logout's clear() removes it as well.
   */
  public static String getUserInfoStatusKey() {
    return String.format("user_info_status_%s",
        PrefsHolder.userConfigPrefs.getString("user_id", ""));
  }

  /**
   * 设置完善信息已保存。
   */
  public static void markUserInfoDone() {
    // 保存到用户配置
    SharedPreferences sharedPreferences = PrefsHolder.userConfigPrefs;
    SharedPreferences.Editor editor = sharedPreferences.edit();
    // Writing 1 under the per-user key is what checkUserInfo tests before it calls the server.
    editor.putInt(getUserInfoStatusKey(), 1);
    editor.apply();
  }


  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Every back-key press-down is consumed and passed to exitBy2Click instead of the default
    // handling. Other keys and events go to super.
    if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction()
        == KeyEvent.ACTION_DOWN) {
      exitBy2Click();
      return true;
    }
    return super.dispatchKeyEvent(event);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request 100 is the profile form. Only a result flag of "Y" marks the profile done.
    // Cancelling, or any other flag, shows the blocking dialog, which can reopen the form, so the
    // user loops until the form is done or they quit.
    if (requestCode == 100) {
      if (resultCode == Activity.RESULT_OK) {
        String flag = data.getStringExtra("result");
        if ("Y".equals(flag)) {
          markUserInfoDone();
        } else {
          showCompleteInfoDialog();
        }
      } else {
        showCompleteInfoDialog();
      }
    } else if (requestCode == 1001) {
      // 1001 and 1002 are the codes switchTab passes to checkLogin. After a login the token is
      // re-read and the requested tab is checked, which runs switchTab again now that loggedIn is
      // true.
      if (resultCode == Activity.RESULT_OK) {
        this.token = PrefsHolder.userConfigPrefs.getString("user_token", "");
        this.loggedIn = true;
        this.tabGroup.check(R.id.dic_word_rb);
      }
    } else if (requestCode == 1002) {
      if (resultCode == Activity.RESULT_OK) {
        this.token = PrefsHolder.userConfigPrefs.getString("user_token", "");
        this.loggedIn = true;
        this.tabGroup.check(R.id.dic_my_rb);
      }
    }
  }

  private void checkLogin(final Integer redr_code) {
    // Logged out: the device id and requestCode are set before the quick-login task runs, so
    // LoginHandler can attach them. A null code becomes -1, which onActivityResult ignores, so no
    // tab opens afterwards.
    if (!loggedIn) {
      deviceId = DeviceIdProvider.INSTANCE.getDeviceId();
      requestCode = redr_code == null ? -1 : redr_code;
      QuickLoginTask task = new QuickLoginTask(this, loginHandler, "",
          requestCode);
      task.execute(new String[] { deviceId });
    } else {
      // Logged in: the access sync and the profile check each keep running on later calls until
      // they have completed once (see synced and profileChecked).
      if (!this.synced) {
        new InitDataTask().execute();
      }
      if (!this.profileChecked) {
        checkUserInfo();
      }
    }
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    switchTab(checkedId);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main_tabs);

    // The handler and the static tasks created later all share this weak reference, so it must
    // exist before any of them.
    activityRef = new WeakReference<>(this);
    new RxPermissions(this);
    loginHandler = new LoginHandler(activityRef);

    activity = this;
    SharedPreferences prefs = PrefsHolder.wordFlagPrefs;
    prefsEditor = prefs.edit();

    // loggedIn must be known before the tab checks below, since switchTab gates the word-book and
    // account tabs on it.
    this.token = PrefsHolder.userConfigPrefs.getString("user_token", "");
    this.loggedIn = !TextUtils.isEmpty(this.token);
    this.dataManager = new DictApi(activity);

    tabGroup = (RadioGroup) findViewById(R.id.dic_tabs_rg);
    tabGroup.setOnCheckedChangeListener(this);
    // The search tab is checked first, so a fragment is shown even without a tab extra.
    // selectedTabId then records it as the fallback for refused tabs.
    tabGroup.check(R.id.dic_search_rb);
    selectedTabId = R.id.dic_search_rb;
    // "tab" counts the tabs from 1: 3 from the word book shortcut (LoadingActivity), 4 from a push.
    // A user who isn't logged in gets the login screen from checkLogin below.
    int tab = getIntent().getIntExtra("tab", 0);
    if (tab > 0 && loggedIn) {
      // Example: tab 2 checks child index 1 of the RadioGroup. Only logged-in users jump; for
      // everyone else the search tab stays.
      tabGroup.check(tabGroup.getChildAt(tab - 1).getId());
    }

    activateCode();
    refreshData();
    IntentFilter filter = new IntentFilter();
    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    registerReceiver(connectivityReceiver, filter);
    initClipboardSearch();
    refreshConfigIfStale();
    // Runs last, after the tab is settled, to start the quick login or the one-time sync and
    // profile check.
    checkLogin(null);
  }

  private void activateCode() {
    String code = PrefsHolder.userConfigPrefs.getString("user_activate_code",
        null);
    if (!TextUtils.isEmpty(code)) {
      // A stored activation code is resubmitted on every launch.
      new ActivateCodeTask(activity, code).execute(true);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with the registerReceiver call in onCreate.
    if (connectivityReceiver != null) {
      unregisterReceiver(connectivityReceiver);
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
      String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Forwards the result to every tab fragment created so far, since any of them may have made
    // the request.
    if (searchFragment != null) {
      searchFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    if (readerFragment != null) {
      readerFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    if (wordFragment != null) {
      wordFragment.onRequestPermissionsResult(requestCode, permissions,
          grantResults);
    }
    if (myFragment != null) {
      myFragment.onRequestPermissionsResult(requestCode, permissions,
          grantResults);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Re-reading the token on each resume picks up logins and logouts made in other screens. A
    // logged-in token is then re-validated with the server, which may log the user out.
    token = PrefsHolder.userConfigPrefs.getString("user_token", "");
    loggedIn = !TextUtils.isEmpty(token);
    refreshConfigIfStale();
    if (loggedIn) {
      checkToken(token);
    }
  }

  private void checkUserInfo() {
    SharedPreferences sharedPreferences = PrefsHolder.userConfigPrefs;
    int status = sharedPreferences.getInt(getUserInfoStatusKey(),
        0);
    // 1 means the profile is already complete for this user. Any other value, including the
    // default 0 for a new user id, asks the server and shows a busy spinner until it answers.
    if (status != 1) {
      showBusyProgress();
      new CheckProfileTask(activityRef).execute();
    }
  }

  private void checkToken(String token) {
    new CheckTokenTask(activityRef, token).execute();
  }

  private void refreshConfigIfStale() {
    final UserDataStore store;
    try {
      store = new UserDataStore(AppApplication.instance);
      long lastUpdateTime = store.getCoverAdTime();
      long current = System.currentTimeMillis();
      // Refetches when the stored time is more than 1,800,000 ms (30 minutes) old: stored at 0, a
      // current time of 1,900,000 fetches, while 1,700,000 does not. The request runs on the io
      // scheduler, delivers on the main thread and is disposed with the activity lifecycle.
      if (current - lastUpdateTime > 1000 * 60 * 30) {
        ((ObservableSubscribeProxy) AdApi.fetchCover()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))))
            .subscribe(new Consumer<String>() {
              @Override
              public void accept(String result) throws Exception {
                JSONObject json = new JSONObject(result);
                // An empty error stores the data string, and any other error clears the stored
                // cover. Request failures are dropped by the empty error consumer.
                String error = json.optString("error", "");
                if (TextUtils.isEmpty(error)) {
                  String data = json.getString("data");
                  store.saveCoverAd(data);
                } else {
                  store.clearCoverAd();
                }
              }
            }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable)
                  throws Exception {

              }
            });
      }
    } catch (Exception ignored) {
    }
  }

  private void hideFragments(FragmentTransaction transaction) {
    // Hides every tab fragment created so far, so that after switchTab shows one, only that one is
    // visible.
    if (searchFragment != null) {
      transaction.hide(searchFragment);
    }
    if (wordFragment != null) {
      transaction.hide(wordFragment);
    }
    if (myFragment != null) {
      transaction.hide(myFragment);
    }
    if (readerFragment != null) {
      transaction.hide(readerFragment);
    }
  }

  private void initClipboardSearch() {
    SharedPreferences prefs = PrefsHolder.appConfigPrefs;
    // The switch defaults to on. From Android M the overlay permission is checked at runtime.
    // Without it the switch is turned off and saved, so later launches skip this block until the
    // switch is turned on again.
    if (prefs.getBoolean("clipboardSearchKey", true)) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (Settings.canDrawOverlays(this)) {
          ClipBoardManager.applyPreference(getApplicationContext(),
              false);
        } else {
          prefs.edit().putBoolean("clipboardSearchKey", false)
              .apply();
        }
      } else {
        ClipBoardManager.applyPreference(getApplicationContext(),
            false);
      }
    }
  }

  public void logout() {
    // clear() wipes every entry of userConfigPrefs, including the token, user_id and the per-user
    // profile status.
    PrefsHolder.userConfigPrefs.edit().clear().apply();

    this.loggedIn = false;
    // With loggedIn now false, this starts the quick login with request code -1.
    checkLogin(null);
  }

  private void switchTab(int dicSearchRb) {
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

    hideFragments(transaction);

    switch (dicSearchRb) {
      case R.id.dic_word_rb:
        // Re-checking the previous tab re-enters this method through onCheckedChanged. This call
        // returns before transaction.commitNow().
        if (!loggedIn) {
          checkLogin(1001);
          tabGroup.check(selectedTabId);
          return;
        }
        // Looking up by tag first reuses a fragment the FragmentManager already holds, such as one
        // restored with the activity, instead of adding a duplicate under the same tag.
        wordFragment = getSupportFragmentManager().findFragmentByTag("tab_word");

        // Entering the word-book tab stores word_flag as false; commit() writes synchronously.
        prefsEditor.remove("word_flag");
        prefsEditor.putBoolean("word_flag", false);
        prefsEditor.commit();

        if (wordFragment == null) {
          wordFragment = new WordBookFragment();
          transaction.add(R.id.tabcontent, wordFragment,
              "tab_word");
        }
        transaction.show(wordFragment);
        break;
      case R.id.dic_reader_rb:
        readerFragment = getSupportFragmentManager().findFragmentByTag("tab_reader");
        if (readerFragment == null) {
          readerFragment = new HomeNewsFragment();
          transaction.add(R.id.tabcontent, readerFragment,
              "tab_reader");
        }
        transaction.show(readerFragment);
        selectedTabId = R.id.dic_reader_rb;
        break;
      case R.id.dic_search_rb:
        searchFragment = getSupportFragmentManager().findFragmentByTag("tab_search");
        if (searchFragment == null) {
          searchFragment = new SearchHomeFragment();
          transaction.add(R.id.tabcontent, searchFragment,
              "tab_search");
        }
        transaction.show(searchFragment);
        selectedTabId = R.id.dic_search_rb;
        break;
      case R.id.dic_my_rb:
        if (!loggedIn) {
          checkLogin(1002);
          tabGroup.check(selectedTabId);
          return;
        }
        // The account fragment's tag is "dic_my_rb", the same string as its radio button's
        // resource name.
        myFragment = getSupportFragmentManager().findFragmentByTag("dic_my_rb");
        if (myFragment == null) {
          myFragment = new AccountFragment();
          transaction.add(R.id.tabcontent, myFragment, "dic_my_rb");
        }
        transaction.show(myFragment);
        break;
      default:
        break;
    }

    // Committed at once: RadioGroup.check() reports a change more than once, and a pending commit
    // would let each report add another fragment under the same tag.
    transaction.commitNow();
  }

  private void showCompleteInfoDialog() {
    MaterialDialog.Builder builder = new MaterialDialog.Builder(
        MainTabsActivity.this);
    builder.title("提示");
    builder.content("请完善信息");
    // Not cancelable, so the user must either reopen the form (request 100 again) or quit, which
    // finishes every activity through AppApplication.
    builder.cancelable(false);
    builder.positiveText("完善信息");
    builder.negativeText("退出");
    builder.negativeColor(ContextCompat.getColor(this, R.color.gray_color));
    builder.positiveColor(ContextCompat.getColor(this, R.color.main_color));
    builder.onPositive(new MaterialDialog.SingleButtonCallback() {
      @Override
      public void onClick(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
        Intent i2 = new Intent(MainTabsActivity.this,
            UserInfoActivity.class);
        startActivityForResult(i2, 100);
      }
    });
    builder.onNegative(new MaterialDialog.SingleButtonCallback() {
      @Override
      public void onClick(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
        AppApplication.finishAllActivities();
      }
    });
    builder.show();
  }

  private void refreshData() {
    int netType = SystemUtil.getNetworkType(activity);
    // A network type of 0 skips the refresh. Otherwise any running check is cancelled first, so
    // only one UpdateCheckTask is active, and syncing stops the connectivity receiver from
    // starting another.
    if (netType != 0) {
      if (loadTask != null) {
        loadTask.cancel(true);
      }
      loadTask = new UpdateCheckTask(activity, true);
      loadTask.execute();
      this.syncing = true;
    }
  }
}
