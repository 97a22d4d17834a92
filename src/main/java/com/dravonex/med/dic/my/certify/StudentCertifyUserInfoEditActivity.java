package com.dravonex.med.dic.my.certify;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dravonex.med.dic.R;

/**
 * 学生认证 - 填写个人信息. Shows the profile fields a student certification needs (name, email, mobile,
 * school, profession). Name, email and mobile open UserCertifyEditActivity for a result; school and
 * profession open the SelectActivity chain, which starts this screen again with the changed
 * profile. "下一步" leads on to StudentLicenceEditActivity.
 */
public class StudentCertifyUserInfoEditActivity extends CertifyUserInfoEditActivity {
    private TextView schoolView;
    private View schoolLayout;

    @Override
    protected int getLayoutResId() {
        return R.layout.account_certify_student_one;
    }

    @Override
    protected String getCertifyTitle() {
        return "认证学生";
    }

    @Override
    protected void initChoiceViews() {
        this.schoolView = (TextView) findViewById(R.id.us_school);
        this.schoolLayout = findViewById(R.id.us_school_layout);
    }

    @Override
    protected void bindChoiceListeners() {
        this.schoolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    // A new pick replaces a school typed in by hand before.
                    user.school.schoolName = null;
                    openSelect(7);
                }
            }
        });
    }

    @Override
    protected int getProfessionSelectType() {
        return 8;
    }

    @Override
    protected void showChoices() {
        this.schoolView.setText(schoolText());
    }

    private String schoolText() {
        if (!TextUtils.isEmpty(this.user.school.schoolName)) {
            return this.user.school.schoolName;
        }
        return this.user.school.name;
    }

    @Override
    protected String getMissingChoiceMessage() {
        if (TextUtils.isEmpty(schoolText())) {
            return "请选择学校";
        } else if (TextUtils.isEmpty(this.user.profession.name)) {
            return "请选择专业";
        }
        return null;
    }

    @Override
    protected Class<?> getLicenceActivityClass() {
        return StudentLicenceEditActivity.class;
    }

    @Override
    protected String getFromName() {
        return "StudentCertifyUserInfoEditActivity";
    }
}
