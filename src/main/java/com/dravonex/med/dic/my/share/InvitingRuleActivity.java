/*
 * Shows the static invite rules layout with the standard back button and a title; it keeps no
 * state and adds no handlers of its own.
 */
package com.dravonex.med.dic.my.share;

import android.os.Bundle;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

/**
 * 功能名称：邀请好友规则
 */
public class InvitingRuleActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inviting_rule_activity);
        setHeaderBack();
        setHeaderTitle("邀请好友规则");
    }
}
