package com.dravonex.med.dic.my.certify;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.dorvebex.api.UserApi;
import app.model.UserProfile;
import app.util.PrefsHolder;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import org.json.JSONObject;

/**
 * Base for the certification screens that fill in the profile (填写个人信息). Shows name, email,
 * mobile and profession plus the picker rows a subclass adds. Name, email and mobile open
 * UserCertifyEditActivity for a result; the picker rows open the SelectActivity chain, which starts
 * the screen again with the changed profile. "下一步" leads on to the subclass's licence screen.
 */
public abstract class CertifyUserInfoEditActivity extends BaseActivity {
    private TextView nameView;
    private TextView emailView;
    private TextView mobileView;
    private TextView professionView;
    private View nameLayout;
    private View emailLayout;
    private View mobileLayout;
    private View professionLayout;
    private Button nextButton;
    private TextView certifyTab1;
    private TextView certifyTab3;
    private String token;
    protected UserProfile user;
    private UserInfoLoadTask userInfoTask;

    /** The screen's layout. */
    protected abstract int getLayoutResId();

    /** The header title. */
    protected abstract String getCertifyTitle();

    /** Finds the subclass's own picker rows in the layout. */
    protected abstract void initChoiceViews();

    /**
     * Makes the subclass's own picker rows open the SelectActivity chain; they ignore taps until the
     * profile is there.
     */
    protected abstract void bindChoiceListeners();

    /** The SelectActivity type the profession row opens. */
    protected abstract int getProfessionSelectType();

    /** Shows the profile in the subclass's own picker rows. */
    protected abstract void showChoices();

    /**
     * The toast for the first choice still missing (profession included), or null when all are made.
     */
    protected abstract String getMissingChoiceMessage();

    /** The licence screen "下一步" leads on to. */
    protected abstract Class<?> getLicenceActivityClass();

    /** The name SelectActivity gets as "from" to find its way back to this screen. */
    protected abstract String getFromName();

    /**
     * Loads the profile when none was passed in; until it arrives the rows ignore taps.
     */
    public class UserInfoLoadTask extends AsyncTask<Object, Integer, String> {
        private Exception error;

        @Override
        public String doInBackground(Object... params) {
            try {
                return UserApi.getUserInfo(token, null);
            } catch (Exception e) {
                this.error = e;
                return null;
            }
        }

        @Override
        public void onPostExecute(String jsonResponse) {
            if (this.error != null) {
                showToast(this.error.getMessage());
            } else if (!TextUtils.isEmpty(jsonResponse)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    user = new UserProfile(jsonObject.optJSONObject("data"));
                    showUserInfo();
                } catch (Exception e) {
                    showToast("网络错误");
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        this.mContext = this;
        this.token = PrefsHolder.userConfigPrefs.getString("user_token", "");
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            this.user = (UserProfile) extra.getSerializable("dorvebex_user");
        }
        initViews();
        bindClickListeners();
        if (this.user == null) {
            this.userInfoTask = new UserInfoLoadTask();
            this.userInfoTask.execute();
        } else {
            showUserInfo();
        }
    }

    private void initViews() {
        setHeaderTitle(getCertifyTitle());
        setHeaderBack();
        this.nameView = (TextView) findViewById(R.id.us_name);
        this.nameLayout = findViewById(R.id.us_name_layout);
        this.emailView = (TextView) findViewById(R.id.us_email);
        this.emailLayout = findViewById(R.id.us_email_layout);
        this.mobileView = (TextView) findViewById(R.id.us_mobile);
        this.mobileLayout = findViewById(R.id.us_mobile_layout);
        this.professionView = (TextView) findViewById(R.id.us_profession);
        this.professionLayout = findViewById(R.id.us_profession_layout);
        initChoiceViews();
        this.nextButton = (Button) findViewById(R.id.btn_commit);
        this.certifyTab1 = (TextView) findViewById(R.id.user_info_certify_1);
        this.certifyTab3 = (TextView) findViewById(R.id.user_info_certify_3);
    }

    private void bindClickListeners() {
        this.nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    openEdit(0, user.name);
                }
            }
        });
        this.emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user == null) {
                    return;
                }
                if (user.emailBound == 1) {
                    showToast("邮箱已绑定，无法修改");
                } else {
                    openEdit(1, user.email);
                }
            }
        });
        this.mobileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user == null) {
                    return;
                }
                if (user.mobileBound == 1) {
                    showToast("手机已绑定，无法修改");
                } else {
                    openEdit(6, user.mobile);
                }
            }
        });
        this.professionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    openSelect(getProfessionSelectType());
                }
            }
        });
        bindChoiceListeners();
        View.OnClickListener next = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLicence();
            }
        };
        this.nextButton.setOnClickListener(next);
        this.certifyTab3.setOnClickListener(next);
        this.certifyTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, UserCertifyActivity.class));
                finish();
            }
        });
    }

    private void showUserInfo() {
        this.nameView.setText(this.user.name);
        this.emailView.setText(this.user.email);
        this.mobileView.setText(this.user.mobile);
        this.professionView.setText(this.user.profession.name);
        showChoices();
    }

    /**
     * Opens the one-field editor; it returns the text as "edit" under a result code equal to type.
     */
    private void openEdit(int type, String value) {
        Intent intent = new Intent(mContext, UserCertifyEditActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("edit", value);
        startActivityForResult(intent, type);
    }

    /**
     * Opens the picker chain at its first level. The chain starts this screen again when it ends, so
     * this one is closed.
     */
    protected void openSelect(int type) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("dorvebex_user", this.user);
        Intent intent = new Intent(mContext, SelectActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("from", getFromName());
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    private void openLicence() {
        if (this.user == null) {
            return;
        }
        if (TextUtils.isEmpty(this.user.name)) {
            showToast("请输入姓名");
            return;
        }
        String missingChoice = getMissingChoiceMessage();
        if (missingChoice != null) {
            showToast(missingChoice);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("dorvebex_user", this.user);
        Intent intent = new Intent(mContext, getLicenceActivityClass());
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 101 marks the user as certifying and is passed back to the caller
        if (resultCode == 101) {
            if (this.user != null) {
                this.user.certifying = "Y";
            }
            setResult(resultCode);
            finish();
            return;
        }
        // The editor answers with the type as result code; Back (99) and cancels bring no "edit".
        if (this.user == null || data == null || resultCode != requestCode) {
            return;
        }
        String value = data.getStringExtra("edit");
        switch (resultCode) {
            case 0:
                this.user.name = value;
                break;
            case 1:
                this.user.email = value;
                break;
            case 6:
                this.user.mobile = value;
                break;
            default:
                return;
        }
        showUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.userInfoTask != null) {
            this.userInfoTask.cancel(true);
            this.userInfoTask = null;
        }
    }
}
