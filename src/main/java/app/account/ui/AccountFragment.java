/*
 * Drives an account menu screen: it inflates the main_menu layout, connects the menu entries and
 * the header to click listeners, and switches the header between logged-in and logged-out layouts.
 * onCreateView inflates the layout and binds the views, onActivityCreated reads the login token
 * and binds them again, and onResume reloads the stored certify label and token, starts a
 * CertifyTask, then refreshes the header. The nickname, avatar URL, token and certify label all
 * come from PrefsHolder.userConfigPrefs, and CertifyTask writes the label back after a successful
 * user-info request. Entries that need a login call startLogin instead of opening their screen.
 */
package app.account.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dorvebex.api.UserApi;
import app.base.PermissionFragment;
import app.model.CertifyStatus;
import app.model.UserProfile;
import app.util.NetworkUtil;
import app.util.SystemUtil;
import app.util.PrefsHolder;
import app.util.StatUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.account.activity.DicManagerActivity;
import com.dravonex.med.dic.account.activity.FeedbackActivity;
import com.dravonex.med.dic.account.activity.NewsCollectActivity;
import com.dravonex.med.dic.account.activity.SettingActivity;
import com.dravonex.med.dic.my.CheckinActivity;
import com.dravonex.med.dic.my.UserInfoActivity;
import com.dravonex.med.dic.my.certify.UserCertifyActivity;
import com.dravonex.med.dic.my.share.InvitingFriendActivity;

import dict.app.common.DialogUtil;

import org.json.JSONObject;

/**
 * Account menu screen. Login state is a non-empty user_token in PrefsHolder.userConfigPrefs and is
 * read again in onActivityCreated and onResume, so it can change between visits.
 */
public class AccountFragment extends PermissionFragment {
    /**
     * Set from getContext() in onCreateView; every listener and CertifyTask use it to build
     * intents and log events.
     */
    public Context context;
    public View rootView;
    public DisplayImageOptions imageOptions;
    /**
     * The click listeners read this at click time to choose between opening a screen and calling
     * startLogin.
     */
    public boolean loggedIn = false;
    public ImageView avatarView;
    public TextView nickView;
    public TextView verifyFlagView;
    public TextView checkinView;
    public TextView collectView;
    public TextView professionView;
    public TextView scoreView;
    public TextView feedbackView;
    public LinearLayout shareLayout;
    public TextView settingView;
    public LinearLayout loggedInLayout;
    public LinearLayout noLoginLayout;
    public LinearLayout headerLayout;
    /**
     * Set from ImageLoader.getInstance() in onActivityCreated; refreshUserInfo uses it to load the
     * avatar.
     */
    public ImageLoader imageLoader;
    /**
     * Label last read from is_certify in onResume; an empty string when nothing is stored.
     */
    public String certifyStatus;
    /**
     * handles clicks on the menu entries
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        // Dispatches on the clicked view's id, and each case logs a StatUtils event. Checkin,
        // profession and share act only when loggedIn is true, and otherwise call startLogin with
        // an empty string and -1. The checkin case logs its event only on the logged-in path,
        // while profession and share log before the login check.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mm_tv_setting:
                    StatUtils.onEvent(context, "account_home_set_up_click", "D-我的-设置点击");
                    Intent settingIntent = new Intent(context, SettingActivity.class);
                    // Only request code 99 makes onActivityResult refresh the user info, so returning from
                    // settings with 88 refreshes nothing there.
                    startActivityForResult(settingIntent, 88);
                    break;
                case R.id.mm_tv_checkin:
                    if (loggedIn) {
                        StatUtils.onEvent(context, "account_home_checkins_click", "D-我的-签到管理点击");
                        Intent checkinIntent = new Intent(context, CheckinActivity.class);
                        startActivity(checkinIntent);
                    } else {
                        startLogin("", -1);
                    }
                    break;
                case R.id.mm_tv_collect:
                    StatUtils.onEvent(context, "account_home_collects_click", "D-我的-资讯收藏点击");
                    Intent collectIntent = new Intent(context, NewsCollectActivity.class);
                    startActivity(collectIntent);
                    break;
                case R.id.mm_tv_profession:
                    StatUtils.onEvent(context, "account_home_pay_click", "D-我的-专业版点击");
                    if (loggedIn) {
                        // The upgrade event is logged and the popup shown only when
                        // DialogUtil.requireProfession returns true.
                        if (DialogUtil.requireProfession(context)) {
                            StatUtils.onEvent(context, "Activation-success", "用户成功升级专业版的统计");// 升级专业版统计
                            DialogUtil.showProfessionPopup(context);
                        }
                    } else {
                        startLogin("", -1);
                    }
                    break;
                case R.id.mm_tv_score:
                    StatUtils.onEvent(context, "account_home_grade_click", "D-我的-软件评价点击");
                    // The store page is chosen by this app's own package name.
                    String packageName = context.getPackageName();
                    NetworkUtil.openAppStore(context, packageName);
                    break;
                case R.id.mm_tv_feedback:
                    StatUtils.onEvent(context, "account_home_ feedback_click", "D-我的-意见反馈点击");
                    Intent feedbackIntent = new Intent(context, FeedbackActivity.class);
                    startActivity(feedbackIntent);
                    break;
                case R.id.mm_tv_share:
                    StatUtils.onEvent(context, "account_home_invite_click", "D-我的-好友邀请点击");
                    if (loggedIn) {
                        Intent shareIntent = new Intent(context,
                                InvitingFriendActivity.class);
                        startActivity(shareIntent);
                    } else {
                        startLogin("", -1);
                    }
                    break;
                case R.id.ll_dic_mgr:
                    StatUtils.onEvent(context, "account_home_words_click", "D-我的-词库管理点击");
                    Intent dicMgrIntent = new Intent(context,
                            DicManagerActivity.class);
                    startActivity(dicMgrIntent);
                    break;
            }
        }

        ;
    };
    /**
     * Last user_token read from prefs. An empty string means logged out, and onResume passes this
     * value to CertifyTask.
     */
    public String token;

    /**
     * init all listeners of account headers
     */
    public final void bindHeaderClicks() {
        // Needs headerLayout and verifyFlagView to be looked up already, which is why initViews
        // calls this as its last step. Tapping the header opens the profile when logged in and
        // starts login otherwise.
        headerLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                StatUtils.onEvent(context, "loDin_now_click", "D-我的-立即登录点击");
                if (loggedIn) {
                    Intent info = new Intent(context, UserInfoActivity.class);
                    // 99 makes onActivityResult refresh the header when this screen returns.
                    startActivityForResult(info, 99);
                    StatUtils.onEvent(context, "account_home_avatar_click", "D-我的-头像点击");
                } else {
                    startLogin("", -1);
                }

            }

        });

        // The action depends on certifyStatus. The certified label opens the profile, and the
        // certifying label shows a toast. Any other value, including an empty string, opens the
        // certify screen with code 99, so the header refreshes on return.
        verifyFlagView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (certifyStatus.equals(CertifyStatus.CERTIFIED.getLabel())) {
                    Intent info = new Intent(context, UserInfoActivity.class);
                    startActivity(info);
                } else if (certifyStatus.equals(CertifyStatus.CERTIFYING.getLabel())) {
                    showToast(getResources().getString(R.string.certyfying));
                } else {
                    Intent certifyIntent = new Intent(context, UserCertifyActivity.class);
                    startActivityForResult(certifyIntent, 99);
                }
            }
        });
    }

    /**
     * according to user login status to refresh all user info
     */
    public final void refreshUserInfo() {
        // Swaps which header layout is visible and fills the logged-in one from stored prefs only;
        // it makes no network request.
        if (loggedIn) {
            noLoginLayout.setVisibility(View.GONE);
            loggedInLayout.setVisibility(View.VISIBLE);

            // Looked up again from rootView, so this needs onCreateView to have run first.
            nickView = (TextView) rootView.findViewById(R.id.tv_user_nick);
            // A missing user_nick gives null, which setText shows as empty text.
            String nick = PrefsHolder.userConfigPrefs.getString("user_nick", null);
            nickView.setText(nick);
            String avatarUrl = PrefsHolder.userConfigPrefs.getString("user_avatar", "");
            if (!TextUtils.isEmpty(avatarUrl)) {
                String index = "big";
                // Keeps everything up to and including the last underscore and appends big, so
                // avatar_42_small becomes avatar_42_big. With no underscore, lastIndexOf gives -1,
                // so the start index is 0 and the result is just big.
                avatarUrl = avatarUrl.substring(0, avatarUrl.lastIndexOf("_") + 1) + index;
                imageLoader.displayImage(avatarUrl, avatarView, imageOptions);
            } else {
                avatarView.setImageResource(R.drawable.default_user_avatar_middle);
            }
        } else {
            /** not login display */
            avatarView.setImageResource(R.drawable.default_user_avatar_middle);
            noLoginLayout.setVisibility(View.VISIBLE);
            loggedInLayout.setVisibility(View.GONE);
        }
    }

    /**
     * initialize views of all fragment
     *
     * @param view the inflated layout
     */
    public final void initViews(View view) {
        // Looks up every view the listeners and refreshUserInfo use and attaches the shared
        // clickListener to the menu entries. It runs from both onCreateView and onActivityCreated,
        // and a second run replaces the same views and listeners.
        avatarView = (ImageView) view.findViewById(R.id.civ_user_avatar);
        noLoginLayout = (LinearLayout) view.findViewById(R.id.layout_nologin);
        loggedInLayout = (LinearLayout) view.findViewById(R.id.layout_logined);
        headerLayout = (LinearLayout) view.findViewById(R.id.layout_account_header);
        nickView = (TextView) view.findViewById(R.id.tv_user_nick);
        verifyFlagView = (TextView) view.findViewById(R.id.bt_verify_flag);

        settingView = (TextView) view.findViewById(R.id.mm_tv_setting);
        scoreView = (TextView) view.findViewById(R.id.mm_tv_score);
        feedbackView = (TextView) view.findViewById(R.id.mm_tv_feedback);
        shareLayout = (LinearLayout) view.findViewById(R.id.mm_tv_share);
        collectView = (TextView) view.findViewById(R.id.mm_tv_collect);
        professionView = (TextView) view.findViewById(R.id.mm_tv_profession);
        checkinView = (TextView) view.findViewById(R.id.mm_tv_checkin);

        settingView.setOnClickListener(clickListener);
        scoreView.setOnClickListener(clickListener);
        feedbackView.setOnClickListener(clickListener);
        shareLayout.setOnClickListener(clickListener);
        collectView.setOnClickListener(clickListener);
        professionView.setOnClickListener(clickListener);
        checkinView.setOnClickListener(clickListener);
        rootView.findViewById(R.id.ll_dic_mgr).setOnClickListener(clickListener);

        // The holder's height is set to the status bar height for the host activity by changing
        // its layout params object in place.
        View holder = view.findViewById(R.id.holder);
        int statusBarHeight = getStatusBarHeight(getActivity());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.getLayoutParams();
        params.height = statusBarHeight;
        bindHeaderClicks();
    }

    /**
     * initialize data of all fragment
     *
     * @param savedInstanceState nullable
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Reads the token before binding the views again, so clicks made before onResume already
        // see the stored login state.
        super.onActivityCreated(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
        token = PrefsHolder.userConfigPrefs.getString("user_token", "");
        loggedIn = !TextUtils.isEmpty(token);
        initViews(rootView);
    }

    /**
     * refreshes the user info after returning from the user info or certify screen
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only code 99, used by the profile and certify screens, triggers a refresh. resultCode
        // and the intent are not checked, so a cancelled return refreshes too.
        switch (requestCode) {
            case 99:
                refreshUserInfo();
                break;
        }
    }

    /**
     * initialize layout of fragment
     *
     * @param inflater  object to inflater from layout file
     * @param container fragment parent container
     * @param savedInstanceState nullable
     * @return View the object of view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.main_menu, container, false);
        context = getContext();
        initViews(rootView);
        return rootView;
    }

    /**
     * Fetches the user's profile off the main thread with the token given at construction. On
     * success it stores the returned certify label and shows it on the flag.
     */
    public class CertifyTask extends AsyncTask<Object, Integer, String> {
        public Exception error;
        public boolean connected = false;
        public String token;

        public CertifyTask(String t) {
            this.token = t;
        }

        @Override
        public String doInBackground(Object... prams) {
            String result = null;
            try {
                result = UserApi.getUserInfo(token, null);
            } catch (Exception e) {
                error = e;
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            // A failed request leaves the label that onResume loaded from prefs.
            if (error != null) {
                return;
            }
            try {
                // A null or malformed result, a missing data object or a failure in UserProfile
                // throws here and goes to the catch below, so the label and prefs stay as they
                // were.
                JSONObject jsonObject = new JSONObject(result);
                JSONObject json = jsonObject.optJSONObject("data");
                UserProfile user = new UserProfile(json);
                // Saved so the next onResume can show the label before a new request returns. The
                // certifyStatus field is updated too, so the flag click uses the new label.
                final SharedPreferences.Editor userConfig = PrefsHolder.userConfigPrefs.edit();
                userConfig.putString("is_certify", user.certifyStatus.getLabel());
                userConfig.apply();
                verifyFlagView.setText(user.certifyStatus.getLabel());
                certifyStatus = user.certifyStatus.getLabel();
            } catch (Exception e) {
            }
        }

        @Override
        public void onPreExecute() {
            connected = (0 != SystemUtil.getNetworkType(context));
        }
    }

    /**
     * reloads the certify status and login state, then refreshes the user info
     */
    @Override
    public void onResume() {
        // Shows the stored label at once, so the flag has text before CertifyTask answers. An
        // empty stored label leaves the flag's current text.
        super.onResume();
        certifyStatus = PrefsHolder.userConfigPrefs.getString("is_certify", "");
        if (!TextUtils.isEmpty(certifyStatus)) {
            verifyFlagView.setText(certifyStatus);
        }
        token = PrefsHolder.userConfigPrefs.getString("user_token", "");
        loggedIn = !TextUtils.isEmpty(token);
        if (loggedIn) {
            // A new task is started each time onResume runs while logged in.
            new CertifyTask(token).execute();
        }
        // Runs right after the task starts, so the header reflects prefs as they stand now, not
        // the task's later result.
        refreshUserInfo();
    }
}
