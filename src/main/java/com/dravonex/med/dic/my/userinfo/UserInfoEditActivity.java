/*
 * Edits one profile field, chosen by the "type" extra: 1 nickname, 2 real name, 3 email, 4 mobile,
 * 5 school text, 6 company text. onCreate reads the type and the extra that goes with it.
 * initViews sets the title and hint. The header save button checks the input and starts
 * SaveUserInfoTask. That task maps the type to request parameters for UserApi.editUser. The back
 * button returns result 99 and a successful save returns RESULT_OK, so the caller can tell them
 * apart.
 */
package com.dravonex.med.dic.my.userinfo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.model.Company;
import app.model.School;
import app.util.SystemUtil;
import app.util.PrefsHolder;
import app.util.StringUtils;
import app.dorvebex.api.UserApi;

import com.dravonex.common.widget.DrawEditText;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class UserInfoEditActivity extends BaseActivity {

	public int editType;

	public Company company;
	public School school;

	public String editValue;
	public String userToken;

	public DrawEditText editText;
	public TextView saveButton;

	public SaveUserInfoTask saveTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_user_info_edit);
		mContext = this;
		
		userToken = PrefsHolder.userConfigPrefs.getString("user_token", "");
		if (TextUtils.isEmpty(userToken)) {
			baseLogin("", -1);
			finish();
			return;
		}

		Intent intent = getIntent();
		if (intent != null) {
			// A missing type defaults to Integer.MAX_VALUE, which matches no case: no title is set
			// and save does nothing.
			editType = intent.getIntExtra("type", Integer.MAX_VALUE);
			// Types 5 and 6 carry a School or Company object whose ids go with the typed text;
			// other types carry the current value as "edit" to prefill the field.
			if (editType == 5) {
				school = (School) intent.getSerializableExtra("school");
			} else if (editType == 6) {
				company = (Company) intent.getSerializableExtra("company");
			} else {
				editValue = intent.getStringExtra("edit");
			}
		}

		initViews();
		loadData();
	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(saveTask != null) {
			saveTask.cancel(true);
			saveTask = null;
		}
	}
	
	/**
	 * The edit layout has its own header views, so both header buttons are found and wired here
	 * rather than through the base header.
	 */
	@Override
	public void setHeaderBack() {
		TextView leftBtn = (TextView) findViewById(R.id.account_user_info_edit_header_left);
		if (leftBtn != null) {
			leftBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Result code 99 marks a cancel, distinct from the RESULT_OK sent after a
					// successful save.
					setResult(99);
					finish();
				}
			});
		}
		saveButton = (TextView) findViewById(R.id.account_user_info_edit_header_right);
		if (saveButton != null) {
			saveButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Trimmed input must be non-empty; types 3 and 4 also pass an email or phone
					// format check before a request starts.
					String content = editText.getText().toString().trim();
					if (!TextUtils.isEmpty(content)) {
						
						switch (editType) {
						case 1:
							saveTask = new SaveUserInfoTask();
							saveTask.execute(content);
							break;
						case 2:
							saveTask = new SaveUserInfoTask();
							saveTask.execute(content);
							break;
						case 3:
							if (StringUtils.isEmail(editText.getText().toString()
									.trim())) {
								saveTask = new SaveUserInfoTask();
								saveTask.execute(content);
							} else {
								showToast("邮箱格式错误");
							}
							break;
						case 4:
							if (StringUtils.isPhoneNumber(editText.getText()
									.toString().trim())) {
								saveTask = new SaveUserInfoTask();
								saveTask.execute(content);
							} else {
								showToast("手机格式错误");
							}
							break;
						case 5:
							saveTask = new SaveUserInfoTask();
							saveTask.execute(content);
							break;
						case 6:
							saveTask = new SaveUserInfoTask();
							saveTask.execute(content);
							break;
						default:
							break;
						}
					} else {
						showToast("请输入修改值");
					}

				}
			});
		}
	}

	@Override
	public void setHeaderTitle(String title) {
		TextView titleText = (TextView) findViewById(R.id.account_user_info_edit_header_title);
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	public final void initViews() {
		// setHeaderBack runs first so saveButton is assigned before any save task touches it.
		setHeaderBack();
		editText = (DrawEditText) findViewById(R.id.us_edit_text);
		switch (editType) {
		case 1:
			setHeaderTitle("用户名");
			editText.setHint("请输入您的用户名");
			editText.setText(editValue);
			break;
		case 2:
			setHeaderTitle("姓名");
			editText.setHint("请输入您的真实姓名");
			editText.setText(editValue);
			break;
		case 3:
			setHeaderTitle("邮箱");
			editText.setHint("请输入您的真实邮箱");
			editText.setText(editValue);
			break;
		case 4:
			setHeaderTitle("手机");
			editText.setHint("请输入您的手机号");
			editText.setText(editValue);
			break;
		// The school and company types start with an empty field showing only a hint, since their
		// intent extra is an object rather than an "edit" string.
		case 5:
			setHeaderTitle("学校");
			editText.setHint("请输入您的学校");
			break;
		case 6:
			setHeaderTitle("医院");
			editText.setHint("请输入您的医院");
			break;
		default:
			break;
		}
	}

	public final void loadData() {
	}

	public class SaveUserInfoTask extends AsyncTask<String, Integer, String> {
		public Exception error;
		public boolean networkAvailable = false;

		@Override
		public String doInBackground(String... params) {
			String data = null;
			try {
				if (networkAvailable) {
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					
					parameters.put("token", userToken);
					
					// flag stays true only for a known type; for any other type no request is
					// sent, and the empty result becomes the generic error below.
					boolean flag = true;
					
					switch (editType) {
					case 1:
						parameters.put("nick", params[0]);
						break;
					case 2:
						parameters.put("name", params[0]);
						break;
					case 3:
						parameters.put("email", params[0]);
						break;
					case 4:
						parameters.put("mobile", params[0]);
						break;
					case 5:
						// Only school.typeId is sent with the free text as school_other.
						parameters.put("school", school.typeId);
						parameters.put("school_other", params[0]);
						break;
					case 6:
						// The company's first three levels are sent with the free text as
						// company_other, where the list screen sends a fourth level as company4.
						parameters.put("company1", company.typeId);
						parameters.put("company2", company.categoryId);
						parameters.put("company3", company.subCategoryId);
						parameters.put("company_other", params[0]);
						break;
					default:
						flag = false;
						break;
					}
					
					if (flag) {
						data = UserApi.editUser(parameters, null);
					}
					
				}
			} catch (Exception e) {
				error = e;
			}
			if (networkAvailable && error == null && TextUtils.isEmpty(data)) {
				error = new Exception("服务器繁忙，请稍后再试");
			}
			return data;
		}

		@Override
		public void onPostExecute(String result) {
			if (!networkAvailable) {
				showToast("网络连接不可用，请稍后再试");
				return;
			} else {
				if (error != null) {
					// Each failure path re-enables the save button and restores its label, undoing
					// onPreExecute, so the user can retry. The offline path skips this because the
					// button was never disabled there.
					saveButton.setEnabled(true);
					saveButton.setText("保存");
					showToast(error.getMessage());
					return;
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (!TextUtils.isEmpty(jsonObject.optString("err_msg"))) {
							saveButton.setEnabled(true);
							saveButton.setText("保存");
							showToast(jsonObject.getString("err_msg"));
							return;
						} else {
							showToast("修改成功");
							setResult(RESULT_OK);
							finish();
						}
					} catch (Exception e) {
						saveButton.setEnabled(true);
						saveButton.setText("保存");
						showToast(e.getMessage());
					}
				}
			}
		}

		@Override
		public void onPreExecute() {
			if (SystemUtil.getNetworkType(mContext) == 0) {
				networkAvailable = false;
			} else {
				networkAvailable = true;
				// Disabling the button while the request runs stops a second tap from starting a
				// duplicate save.
				saveButton.setText("保存中...");
				saveButton.setEnabled(false);
			}
		}

	}

}
