/*
 * Lets the user choose doctor or student certification, and shows a "certified" line when the
 * profile's status is CERTIFIED. The profile comes from the "dorvebex_user" extra or is loaded by
 * UserInfoLoadTask. Taps on either choice are ignored while it is null, and otherwise the profile
 * is forwarded to the chosen form with request code 1. A 101 result from that form sets the
 * certifying flag and is passed up to this screen's caller.
 */
package com.dravonex.med.dic.my.certify;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.dorvebex.api.UserApi;
import app.model.CertifyStatus;
import app.model.UserProfile;
import app.util.PrefsHolder;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import org.json.JSONObject;

public class UserCertifyActivity extends BaseActivity {
    private ImageView doctorImage;
    private ImageView studentImage;
    private TextView certifyInfo;
    private String token;
    /**
     * Stays null until the extra is read or the load task completes, and both choice taps check
     * it.
     */
    private UserProfile user;
    /**
     * Kept so that onDestroy can cancel a fetch that is still running.
     */
    private UserInfoLoadTask userInfoTask;

    /**
     * Loads the profile in the background. On success it stores the profile and refreshes the
     * certified line. An empty reply changes nothing.
     */
    public class UserInfoLoadTask extends AsyncTask<Object, Integer, String> {
        private Exception error;

        public UserInfoLoadTask() {
        }

        @Override
        public String doInBackground(Object... params) {
            String responseJson = null;
            try {
                return UserApi.getUserInfo(UserCertifyActivity.this.token, null);
            } catch (Exception e) {
                this.error = e;
                return responseJson;
            }
        }

        @Override
        public void onPostExecute(String jsonResponse) {
            if (this.error != null) {
                UserCertifyActivity.this.showToast(this.error.getMessage());
            } else if (!TextUtils.isEmpty(jsonResponse)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    UserCertifyActivity.this.user = new UserProfile(jsonObject.optJSONObject("data"));
                    // The label is refreshed only after user has been replaced, because
                    // showCertifiedInfo reads it.
                    UserCertifyActivity.this.showCertifiedInfo();
                } catch (Exception e) {
                    // Any exception from parsing, building the profile or updating the label ends
                    // in this one toast.
                    UserCertifyActivity.this.showToast("网络错误");
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_user_certify);
        this.mContext = this;
        this.token = PrefsHolder.userConfigPrefs.getString("user_token", "");
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            this.user = (UserProfile) extra.getSerializable("dorvebex_user");
        }
        initViews();
        bindClickListeners();
        // Views are bound before either branch runs, because showCertifiedInfo needs certifyInfo.
        if (this.user == null) {
            this.userInfoTask = new UserInfoLoadTask();
            this.userInfoTask.execute();
        } else {
            showCertifiedInfo();
        }
    }

    private void initViews() {
        setHeaderTitle("选择身份");
        setHeaderBack();
        this.doctorImage = (ImageView) findViewById(R.id.image_certified_doctor);
        this.studentImage = (ImageView) findViewById(R.id.image_certified_student);
        this.certifyInfo = (TextView) findViewById(R.id.tv_certify_info);
    }

    private void bindClickListeners() {
        this.doctorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a profile is available, so the next screen always
                // receives "dorvebex_user".
                if (UserCertifyActivity.this.user == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("dorvebex_user", UserCertifyActivity.this.user);
                Intent intent = new Intent(UserCertifyActivity.this.mContext, (Class<?>) DoctorCertifyUserInfoEditActivity.class);
                intent.putExtras(bundle);
                UserCertifyActivity.this.startActivityForResult(intent, 1);
            }
        });
        this.studentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same guard as the doctor choice, so the student form also always gets a
                // non-null profile.
                if (UserCertifyActivity.this.user == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("dorvebex_user", UserCertifyActivity.this.user);
                Intent intent = new Intent(UserCertifyActivity.this.mContext, (Class<?>) StudentCertifyUserInfoEditActivity.class);
                intent.putExtras(bundle);
                UserCertifyActivity.this.startActivityForResult(intent, 1);
            }
        });
    }

    private void showCertifiedInfo() {
        // The line is set and made visible (0 is View.VISIBLE) only for CERTIFIED. Other statuses
        // leave the view as the layout defines it.
        CertifyStatus status = this.user.resolveCertifyStatus();
        if (status == CertifyStatus.CERTIFIED) {
            this.certifyInfo.setText("已通过认证：" + this.user.certifyFlag);
            this.certifyInfo.setVisibility(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 101 marks the user as certifying and is passed back to the caller
        if (resultCode == 101) {
            // This check is needed because a 101 result can arrive before the profile has loaded.
            if (this.user != null) {
                this.user.certifying = "Y";
            }
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.userInfoTask != null) {
            // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so a late
            // reply does not update the destroyed screen.
            this.userInfoTask.cancel(true);
            this.userInfoTask = null;
        }
    }
}
