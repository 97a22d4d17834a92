/*
 * Edits one text value of a profile received as the "dorvebex_user" extra: the company name for
 * type 2 or the school name for type 7. After editing, it sends the profile on to the doctor or
 * student info screen and finishes. The type comes from the "type" extra, which defaults to
 * Integer.MAX_VALUE. For any type other than 2 or 7 there is no title or hint, and both header
 * buttons do nothing. Back forwards the profile unchanged, while save writes the trimmed text
 * first.
 */
package com.dravonex.med.dic.my.certify;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.model.UserProfile;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

public class NoSelectEditActivity extends BaseActivity {

    public EditText editText;
    public TextView saveButton;

    // 编辑类型：2 为单位，7 为学校
    public int editType;
    // 输入提示信息
    public String hint;

    public UserProfile userInfo;

    /**
     * 初始化视图
     */
    public final void initViews() {
        editText = (EditText) findViewById(R.id.us_edit_text);
        // 头部
        setHeaderBack();

        // The chosen hint is shown as a toast when save is pressed with empty input.
        switch (editType) {
            case 2:
                setHeaderTitle("单位");
                hint = "请输入单位";
                break;
            case 7:
                setHeaderTitle("学校");
                hint = "请输入学校";
                break;
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_user_info_edit);
        mContext = this;

        Intent intent = getIntent();
        if (null != intent) {
            // Integer.MAX_VALUE as the default sends a missing "type" extra to the default
            // branches, which leave the screen inert.
            editType = intent.getIntExtra("type", Integer.MAX_VALUE);
            userInfo = (UserProfile) intent.getExtras().getSerializable("dorvebex_user");
        }
        // initViews calls the overridden setHeaderBack below, which wires both header buttons.
        initViews();
    }

    /**
     * Overrides the base header handling to bind the back and save buttons of this layout. The
     * null checks let a layout without either button pass.
     */
    @Override
    public void setHeaderBack() {
        TextView headerBack = (TextView) findViewById(R.id.account_user_info_edit_header_left);
        if (null != headerBack) {
            headerBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back returns the profile exactly as received, so nothing typed here is kept.
                    switch (editType) {
                        case 2:
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("dorvebex_user", userInfo);
                            Intent intent = new Intent(mContext, DoctorCertifyUserInfoEditActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                            break;
                        case 7:

                            bundle = new Bundle();
                            bundle.putSerializable("dorvebex_user", userInfo);
                            intent = new Intent(mContext, StudentCertifyUserInfoEditActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                            break;
                        default:
                    }
                }
            });
        }

        saveButton = (TextView) findViewById(R.id.account_user_info_edit_header_right);
        if (null != saveButton) {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Emptiness is checked after trimming, so input made only of spaces is
                    // rejected like empty input.
                    if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                        showToast(hint);
                        return;
                    }
                    // Type 2 writes the company name and type 7 the school name. The edited
                    // profile is then sent on as the "dorvebex_user" extra.
                    switch (editType) {
                        case 2:
                            Bundle bundle = new Bundle();
                            // Requires userInfo.company to be non-null, since the name is written
                            // into it directly.
                            userInfo.company.companyName = editText.getText().toString().trim();
                            bundle.putSerializable("dorvebex_user", userInfo);
                            Intent intent = new Intent(mContext, DoctorCertifyUserInfoEditActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                            break;
                        case 7:

                            bundle = new Bundle();
                            // Likewise requires userInfo.school to be non-null.
                            userInfo.school.schoolName = editText.getText().toString().trim();
                            bundle.putSerializable("dorvebex_user", userInfo);
                            intent = new Intent(mContext, StudentCertifyUserInfoEditActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                            break;
                    }
                }
            });
        }
    }

    /*
     * 设置标题
     */
    @Override
    public void setHeaderTitle(String title) {
        // Overrides the base title so the title is written to this layout's own header view.
        TextView headerTitle = (TextView) findViewById(R.id.account_user_info_edit_header_title);
        if (null != headerTitle) {
            headerTitle.setText(title);
        }
    }
}
