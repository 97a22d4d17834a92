/*
 * Shows the companies under the subcategory of the company passed in the intent, and saves the
 * user's pick to their profile. onCreate checks the login token and reads the "company" extra.
 * initViews then starts LoadCompanyListTask, which fills the adapter and always adds a final
 * manual-entry row. bindListeners wires the list and retry clicks. A tap writes into the shared
 * selectedCompany, then either runs SaveCompanyTask or forwards selectedCompany to
 * UserInfoEditActivity with type 6. Each task checks the network in onPreExecute and passes
 * networkAvailable and error from the background step to onPostExecute.
 */
package com.dravonex.med.dic.my.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.model.Company;
import app.util.SystemUtil;
import app.util.PrefsHolder;
import app.json.parser.ListParser;
import app.dic.adapter.DicInfoAdapter;
import app.dorvebex.api.UserApi;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class UserInfoCompany4Activity extends BaseActivity {

	public String userToken;

	public Company selectedCompany;
	
	public LoadCompanyListTask loadTask;
	public SaveCompanyTask saveTask;


	public DicInfoAdapter adapter;
	public ArrayList<Company> companies;
	public ListView listView;
	public Context pageContext;
	public View progressView;
	public LinearLayout noNetLayout;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_user_info_list);
		pageContext = this;

		// With no stored token the user is sent to login and the screen closes; the return keeps
		// initViews from running without a token.
		userToken = PrefsHolder.userConfigPrefs.getString("user_token", "");
		if (TextUtils.isEmpty(userToken)) {
			baseLogin("", -1);
			finish();
			return;
		}

		Intent intent = getIntent();
		if (intent != null) {
			selectedCompany = (Company) intent.getExtras().getSerializable("company");
		}

		// initViews must run before bindListeners, because it assigns listView and noNetLayout,
		// which bindListeners attaches listeners to.
		initViews();
		bindListeners();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if(saveTask != null) {
			saveTask.cancel(true);
			saveTask = null;
		}
	}

	public final void bindListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's id becomes the fourth level of the shared selectedCompany;
				// SaveCompanyTask reads it as company4, or it is passed to the edit screen.
				selectedCompany.industryId = companies.get(position).id;
				// An id of -1 is the manual-entry item, which opens the free-text editor
				if (selectedCompany.industryId != -1) {
					saveTask = new SaveCompanyTask();
					saveTask.execute();
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("type", 6);
					bundle.putSerializable("company", selectedCompany);
					Intent intent = new Intent(pageContext, UserInfoEditActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			}

		});
		
		
		noNetLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap on the no-network layout retries the load, cancelling any load still in
				// flight so only one task updates the list.
				if(loadTask != null) {
					loadTask.cancel(true);
				}
				loadTask = new LoadCompanyListTask(String.valueOf(selectedCompany.subCategoryId));
				loadTask.execute();
				
			}
		});

	}

	public final void initViews() {
		setHeaderTitle("选择医院");
		setHeaderBack();

		listView = (ListView) findViewById(R.id.us_list);
		// The list gets its rows only later, through setItems in
		// LoadCompanyListTask.onPostExecute.
		adapter = new DicInfoAdapter(pageContext, companies);
		listView.setAdapter(adapter);
		progressView = findViewById(R.id.progress);
		noNetLayout = (LinearLayout) findViewById(R.id.layout_no_net);

		loadTask = new LoadCompanyListTask(String.valueOf(selectedCompany.subCategoryId));
		loadTask.execute();

	}

	public class LoadCompanyListTask extends AsyncTask<Object, Integer, String> {
		public String companyCode;
		public boolean networkAvailable = false;
		public Exception error;

		public LoadCompanyListTask(String code) {
			companyCode = code;
		}

		@Override
		public String doInBackground(Object... params) {
			String str = null;
			try {
				// When offline the API is not called and null is returned; onPostExecute then
				// shows the no-network layout instead of an error.
				if (networkAvailable) {
					str = UserApi.getHospital(companyCode);
				}
			} catch (Exception e) {
				error = e;
			}
			// An online call that threw nothing but returned an empty body is turned into a
			// generic busy error, so the user always sees a message.
			if (networkAvailable && error == null && TextUtils.isEmpty(str)) {
				error = new Exception("服务器繁忙，请稍后再试");
			}
			return str;
		}

		@Override
		public void onPostExecute(String result) {
			// The spinner is hidden on every outcome, including offline, where onPreExecute never
			// showed it.
			progressView.setVisibility(View.GONE);
			if (!networkAvailable) {
				noNetLayout.setVisibility(View.VISIBLE);
				return;
			}
			if (error != null) {
				showToast(error.getMessage());
				return;
			}

			if (TextUtils.isEmpty(result)) {
				return;
			}
			// A parse failure shows a toast but still falls through, so the list at least offers
			// the manual-entry row.
			try {
				companies = ListParser.parseAccountInfos(result);
			} catch (Exception e) {
				e.printStackTrace();
				companies = null;
				showToast("服务器繁忙，请稍后再试");
			}
			if (companies == null) {
				companies = new ArrayList<Company>();
			}
			// The manual-entry item is appended last with id -1, even when the parser fails or
			// returns null or an empty list.
			Company c = new Company();
			c.id = -1L;
			c.name = "其他（手动填写）";
			companies.add(c);
			adapter.setItems(companies);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onPreExecute() {
			// A network type of 0 is treated as offline; only the online branch shows the spinner
			// and hides the retry layout.
			if (SystemUtil.getNetworkType(pageContext) == 0) {
				networkAvailable = false;
			} else {
				networkAvailable = true;
				progressView.setVisibility(View.VISIBLE);
				noNetLayout.setVisibility(View.GONE);
			}
		}

	}
	
	public class SaveCompanyTask extends AsyncTask<String, Integer, String>{
		public boolean networkAvailable = false;
		public Exception error;
		
		@Override
		public String doInBackground(String... params) {
			String data = null;
			try {
				if (networkAvailable) {
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("token", userToken);
					// The four company levels are sent as company1 to company4, with industryId
					// set by the list tap just before this task started.
					parameters.put("company1", selectedCompany.typeId);
					parameters.put("company2", selectedCompany.categoryId);
					parameters.put("company3", selectedCompany.subCategoryId);
					parameters.put("company4", selectedCompany.industryId);
					
					data = UserApi.editUser(parameters, null);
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
					showToast(error.getMessage());
					return;
				} else {
					try {
						// A non-empty err_msg in the JSON reply means the server rejected the
						// change; only its absence counts as success and returns RESULT_OK.
						JSONObject jsonObject = new JSONObject(result);
						if (!TextUtils.isEmpty(jsonObject.optString("err_msg"))) {
							showToast(jsonObject.getString("err_msg"));
							return;
						} else {
							showToast("修改成功");
							setResult(RESULT_OK);
							finish();

						}
					} catch (Exception e) {
						showToast(e.getMessage());
					}
				}
			}
		}

		@Override
		public void onPreExecute() {
			if (SystemUtil.getNetworkType(pageContext) == 0) {
				networkAvailable = false;
			} else {
				networkAvailable = true;
			}
		}
		
	}
	

}
