/*
 * Shows the first step of a region picker. On creation it reads a Company from the launching
 * intent and fetches a list from UserApi.getHospital with a null keyword on a background task.
 * onPostExecute then parses the reply into the list. Tapping a row copies that row's id into
 * company.typeId, forwards the same Company to UserInfoCompany2Activity and closes this screen.
 * onPreExecute decides connectivity on the UI thread, and doInBackground calls the API only when
 * that flag is set.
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
import app.json.parser.ListParser;
import app.dic.adapter.DicInfoAdapter;
import app.dorvebex.api.UserApi;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.util.ArrayList;

/**
 * 单位信息 - 选择所在省市
 */
public class UserInfoCompany1Activity extends BaseActivity {
	public ListView listView;
	public DicInfoAdapter adapter;
	public ProvinceListTask listTask;
	/**
	 * Rows from the last successful parse. Item clicks index into it by position, so it has to
	 * stay the list the adapter was last given.
	 */
	public ArrayList<Company> regions;
	public View progressView;
	public LinearLayout noNetLayout;
	public Context context;

	/**
	 * Carried through the picker steps; this step sets only typeId before passing it on.
	 */
	public Company company;

	public final void bindListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				company.typeId = regions.get(position).id;
				Bundle bundle = new Bundle();
				bundle.putSerializable("company", company);
				Intent intent = new Intent(context, UserInfoCompany2Activity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				// Finishing here means the next step replaces this one in the back stack, so going
				// back skips this screen.
				finish();

			}

		});
		noNetLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An AsyncTask instance can execute only once, so a retry cancels any previous
				// task and builds a fresh one.
				if (listTask != null) {
					listTask.cancel(true);
				}
				listTask = new ProvinceListTask(null);
				listTask.execute();

			}
		});
	}

	public final void initViews() {
		setHeaderTitle("选择省市");
		setHeaderBack();
		listView = (ListView) findViewById(R.id.us_list);
		adapter = new DicInfoAdapter(context, regions);
		listView.setAdapter(adapter);
		progressView = findViewById(R.id.progress);
		noNetLayout = (LinearLayout) findViewById(R.id.layout_no_net);
		// The first step always queries with a null keyword, while the later steps pass the id
		// chosen one step earlier.
		listTask = new ProvinceListTask(null);
		listTask.execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_user_info_list);
		context = this;
		Intent intent = this.getIntent();
		if (intent != null) {
			company = (Company) intent.getExtras().getSerializable("company");
		}
		initViews();
		bindListeners();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no result reaches
		// the views of a destroyed screen.
		if(listTask!=null){
			listTask.cancel(true);
			listTask = null;			
		}
	}

	public class ProvinceListTask extends AsyncTask<Object, Integer, String> {
		public Exception error;
		public boolean connected = false;
		public String keyword;

		public ProvinceListTask(String keyword) {
			this.keyword = keyword;
		}

		@Override
		public String doInBackground(Object... arg0) {
			String jsonString = null;
			try {
				// connected is set in onPreExecute on the UI thread before this runs. When it is
				// false, no request is made and null is returned.
				if (connected) {
					jsonString = UserApi.getHospital(keyword);
				}
			} catch (Exception e) {
				error = e;
			}
			// 当判断网络状态正常 && 没返回错误码 && 接口返回为空时，报服务器繁忙
			if (connected && error == null && TextUtils.isEmpty(jsonString)) {
				error = new Exception("服务器繁忙，请稍后再试");
			}
			return jsonString;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onPostExecute(String result) {
			progressView.setVisibility(View.GONE);
			// Offline is tested first because error stays null when no request was made.
			if (!connected) {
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
			try {
				regions = ListParser.parseAccountInfos(result);

			} catch (Exception e) {
				e.printStackTrace();
				showToast("服务器繁忙，请稍后再试");
				return;
			}

			// If parsing throws, a message is shown and the adapter keeps its previous items.
			adapter.setItems(regions);
			adapter.notifyDataSetChanged();

		}

		@Override
		public void onPreExecute() {
			// Any non-zero network type counts as online. When offline, the progress view is not
			// shown and onPostExecute reveals the no-network panel.
			connected = SystemUtil.getNetworkType(context) != 0;
			if (connected) {
				progressView.setVisibility(View.VISIBLE);
				noNetLayout.setVisibility(View.GONE);
			}
		}
	}
}
