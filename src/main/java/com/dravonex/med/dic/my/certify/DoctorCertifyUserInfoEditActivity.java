package com.dravonex.med.dic.my.certify;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dravonex.med.dic.R;

/**
 * 医生认证 - 填写个人信息. Shows the profile fields a doctor certification needs (name, email, mobile,
 * company, profession, job title). Name, email and mobile open UserCertifyEditActivity for a result;
 * company, profession and job title open the SelectActivity chain, which starts this screen again
 * with the changed profile. "下一步" leads on to DoctorOccupationLicenceEditActivity.
 */
public class DoctorCertifyUserInfoEditActivity extends CertifyUserInfoEditActivity {
    private TextView companyView;
    private TextView carclassView;
    private View companyLayout;
    private View carclassLayout;

    @Override
    protected int getLayoutResId() {
        return R.layout.account_certify_doctor_one;
    }

    @Override
    protected String getCertifyTitle() {
        return "认证医师";
    }

    @Override
    protected void initChoiceViews() {
        this.companyView = (TextView) findViewById(R.id.us_company);
        this.companyLayout = findViewById(R.id.us_company_layout);
        this.carclassView = (TextView) findViewById(R.id.us_carclass);
        this.carclassLayout = findViewById(R.id.us_carclass_layout);
    }

    @Override
    protected void bindChoiceListeners() {
        this.companyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    // A new pick replaces a company typed in by hand before.
                    user.company.companyName = null;
                    openSelect(2);
                }
            }
        });
        this.carclassLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    openSelect(4);
                }
            }
        });
    }

    @Override
    protected int getProfessionSelectType() {
        return 3;
    }

    @Override
    protected void showChoices() {
        this.companyView.setText(companyText());
        this.carclassView.setText(carclassText());
    }

    private String companyText() {
        if (!TextUtils.isEmpty(this.user.company.companyName)) {
            return this.user.company.companyName;
        }
        return this.user.company.name;
    }

    private String carclassText() {
        if (!TextUtils.isEmpty(this.user.carClass.carClass2)) {
            return this.user.carClass.carClass2;
        }
        return this.user.carClass.carClass;
    }

    @Override
    protected String getMissingChoiceMessage() {
        if (TextUtils.isEmpty(companyText())) {
            return "请选择单位";
        } else if (TextUtils.isEmpty(this.user.profession.name)) {
            return "请选择专业";
        } else if (TextUtils.isEmpty(carclassText())) {
            return "请选择职称";
        }
        return null;
    }

    @Override
    protected Class<?> getLicenceActivityClass() {
        return DoctorOccupationLicenceEditActivity.class;
    }

    @Override
    protected String getFromName() {
        return "DoctorCertifyUserInfoEditActivity";
    }
}
