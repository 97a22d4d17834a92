/*
 * Shows an editor for one field of certification profile data, chosen by the integer "type" extra,
 * and returns the entered value to the caller as an activity result. onCreate reads the starting
 * text and the type from the launching intent. setupInputView then fills in the title, hint,
 * prefilled text and empty-input message for that type. The header's right button trims the input
 * and rejects empty text. For types 1 and 6 it also checks email or phone format, and on success
 * it finishes with the type as the result code. The left header button finishes with result code
 * 99.
 */
package com.dravonex.med.dic.my.certify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.util.StringUtils;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

/**
 * 功能名称：认证 - 个人信息编辑
 */
public class UserCertifyEditActivity extends BaseActivity {

    public EditText inputView;
    /**
     * hintText is the toast shown when the submitted text is empty; it is set only for types 0, 1
     * and 6 in setupInputView.
     */
    public String hintText, initialText;
    /**
     * Defaults to Integer.MAX_VALUE when the launching intent has no "type" extra, a value that no
     * case in either switch matches.
     */
    public int type;
    public TextView headerRightView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_user_info_edit);
        // Kept so that getContext can supply it when the click listener builds the result Intent.
        mContext = this;

        Intent intent = this.getIntent();
        if (intent != null) {
            initialText = intent.getStringExtra("edit");
            type = intent.getIntExtra("type", Integer.MAX_VALUE);
        }
        // Must run after initialText and type are read, because the switch and the prefilled text
        // depend on both.
        setupInputView();
    }

    /***
     * initialize UI
     */
    public final void setupInputView() {

        // Runs before the switch, so both header buttons are wired even when type matches no case.
        setHeaderBack();

        inputView = (EditText) findViewById(R.id.us_edit_text);

        // 0: 姓名, 1: 邮箱, 6: 手机
        switch (type) {
            case 0:
                setHeaderTitle("姓名");
                inputView.setHint("请输入您的真实姓名，以便能尽快通过审核");
                inputView.setText(initialText);
                hintText = "请输入姓名";
                break;

            case 1:
                setHeaderTitle("邮箱");
                inputView.setHint("请输入您的真实邮箱，以便能尽快通过审核");
                inputView.setText(initialText);
                hintText = "请输入邮箱";
                break;

            case 6:
                setHeaderTitle("手机");
                inputView.setHint("请输入您的手机号");
                inputView.setText(initialText);
                hintText = "请输入手机号";
                break;
        }

    }

    @Override
    public void setHeaderBack() {
        TextView backView = (TextView) findViewById(R.id.account_user_info_edit_header_left);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Result code 99 tells the caller the edit was abandoned; no data Intent is
                    // attached.
                    setResult(99);
                    finish();
                }
            });
        }
        headerRightView = (TextView) findViewById(R.id.account_user_info_edit_header_right);
        if (headerRightView != null) {
            headerRightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Because of the trim, input made only of spaces counts as empty and goes to
                    // the empty-input toast.
                    String editedText = getInputView().getText().toString().trim();

                    if (!TextUtils.isEmpty(editedText)) {
                        Intent intent = new Intent(getContext(),
                                DoctorCertifyUserInfoEditActivity.class);
                        // The caller reads the trimmed text from the "edit" extra; the result
                        // code, not the extra, says which field the text belongs to.
                        intent.putExtra("edit", editedText);
                        // For example, with type 1, input that StringUtils.isEmail rejects keeps
                        // the screen open and only shows a toast, while accepted input finishes
                        // with result code 1.
                        switch (getType()) {
                            case 0:
                                setResult(0, intent);
                                finish();
                                break;
                            case 1:
                                if (StringUtils.isEmail(inputView.getText().toString().trim())) {
                                    setResult(1, intent);
                                    finish();
                                } else {
                                    showEmailFormatError("邮箱格式错误");
                                }
                                break;
                            case 6:
                                if (StringUtils.isPhoneNumber(inputView.getText().toString().trim())) {
                                    setResult(6, intent);
                                    finish();
                                    break;
                                } else {
                                    showPhoneFormatError("手机号格式错误");
                                }
                                break;
                        }
                    } else {
                        // The empty-input message is the hintText that setupInputView chose for
                        // the current type.
                        showEmptyError(getHintText());
                    }
                }
            });
        }
    }

    /**
     * Writes into this layout's own header title view, and does nothing if that view is absent.
     */
    @Override
    public void setHeaderTitle(String title) {
        TextView titleView = (TextView) findViewById(R.id.account_user_info_edit_header_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * These error helpers and the getters below only forward to showToast or return a field; they
     * add no logic of their own.
     */
    private void showPhoneFormatError(String mobileIsIllegal) {
        showToast(mobileIsIllegal);
    }

    private void showEmailFormatError(String emailIsIllegal) {
        showToast(emailIsIllegal);
    }

    private Context getContext() {
        return mContext;
    }

    private void showEmptyError(String text) {
        showToast(text);
    }

    private String getHintText() {
        return hintText;
    }

    private EditText getInputView() {
        return inputView;
    }

    private int getType() {
        return type;
    }

}
