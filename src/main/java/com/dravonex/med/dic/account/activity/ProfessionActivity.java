/*
 * Offers two routes to the professional version, user certification and app activation, each
 * launched as a separate screen. When the stored certification status is the in-progress label,
 * the certification entry shows a pending text and cannot be tapped. Both screens are started with
 * request code 99.
 */
package com.dravonex.med.dic.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.model.CertifyStatus;
import app.util.PrefsHolder;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;
import com.dravonex.med.dic.my.certify.UserCertifyActivity;

/**
 * 升级专业版页面
 */
public class ProfessionActivity extends BaseActivity {
	
	public TextView certifyView, activateView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profession_activity);
		initViews();
		bindListeners();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from either screen, both under code 99, go only to the base class, so this
		// screen does not refresh its state after they return.
		super.onActivityResult(requestCode, resultCode, data);
	}

	public final void bindListeners() {
		certifyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfessionActivity.this, UserCertifyActivity.class);
				startActivityForResult(intent, 99);
			}
		});
		
		activateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfessionActivity.this, AppActivationActivity.class);
				startActivityForResult(intent, 99);
			}
		});
	}
	
	public final void initViews() {
		setHeaderBack();
		setHeaderTitle("升级专业版");
		
		certifyView = (TextView) this.findViewById(R.id.certify_tv);
		activateView = (TextView) this.findViewById(R.id.activate_tv);
		
		// Defaults to an empty string, so a user with no saved status keeps the certification
		// entry enabled.
		String is_certify = PrefsHolder.userConfigPrefs.getString("is_certify", "");
		if (!TextUtils.isEmpty(is_certify) && is_certify.equals(CertifyStatus.CERTIFYING.getLabel())) {
			certifyView.setText(getResources().getString(R.string.certyfying));
			certifyView.setEnabled(false);
		}
		
	}
	
}
