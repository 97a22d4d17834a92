/*
 * Shows the certification screen with three entries and routes each tap to the matching editing
 * screen, closing itself afterwards. onCreate reads the "type" string extra, then calls initViews
 * and then bindClickListeners. That order matters because the listeners are attached to the item
 * views that initViews looks up. The second and third items open a student or a doctor screen,
 * depending on whether type equals "student" or "doctor". Leaving by the header back button or the
 * hardware back key finishes with result code 101.
 */
package com.dravonex.med.dic.my.certify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

/**
 * 功能名称：认证
 */
public class UserCertifySuccessActivity extends BaseActivity {

    public Context context;
    public String type;
    public TextView certifyItem1View, certifyItem2View, certifyItem3View;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_certify_success);
        context = this;

        Intent intent = this.getIntent();
        if (intent != null) {
            // If the extra is missing, type stays null, so TextUtils.equals matches neither
            // "student" nor "doctor" and items 2 and 3 do nothing when tapped.
            type = intent.getExtras().getString("type");
        }

        initViews();
        bindClickListeners();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is handled, so holding the key does not call
        // finish repeatedly; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Same result code as the header back button, so the caller sees one outcome for both
            // ways of leaving.
            setResult(101);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void initViews() {
        setHeaderBack();
        setHeaderTitle("认证");

        certifyItem1View = (TextView) this.findViewById(R.id.user_info_certify_1);
        certifyItem2View = (TextView) this.findViewById(R.id.user_info_certify_2);
        certifyItem3View = (TextView) this.findViewById(R.id.user_info_certify_3);

    }

    @Override
    public void setHeaderBack() {
        // This layout uses the shared app header with an image back button, which is made visible
        // and given its drawable here.
        ImageView headerLeft = (ImageView) findViewById(R.id.app_header_left);
        if (headerLeft != null) {
            headerLeft.setVisibility(View.VISIBLE);
            headerLeft.setImageResource(R.drawable.app_header_back_sel);
            headerLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setResult(101);
                    finish();
                }
            });
        }
    }

    public final void bindClickListeners() {
        certifyItem1View.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Item 1 opens UserCertifyActivity whatever the type is.
                Intent intent = new Intent(getContext(), UserCertifyActivity.class);
                startActivity(intent);
                // Each entry calls finish right after startActivity, so this screen is removed
                // from the back stack and going back from the new screen skips it.
                finish();
            }
        });
        certifyItem2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.equals(getType(), "student")) {
                    Intent intent = new Intent(getContext(), StudentCertifyUserInfoEditActivity.class);
                    startActivity(intent);
                    finish();
                } else if (TextUtils.equals(getType(), "doctor")) {
                    Intent intent = new Intent(getContext(), DoctorCertifyUserInfoEditActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        certifyItem3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.equals(getType(), "student")) {
                    Intent intent = new Intent(getContext(), StudentLicenceEditActivity.class);
                    startActivity(intent);
                    finish();
                } else if (TextUtils.equals(getType(), "doctor")) {
                    Intent intent = new Intent(getContext(), DoctorOccupationLicenceEditActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    private Context getContext() {
        return context;
    }

    private String getType() {
        return type;
    }
}
