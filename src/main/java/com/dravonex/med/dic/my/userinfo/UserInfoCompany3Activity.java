/*
 * Shows the third step of the region picker. It takes the Company carrying typeId and categoryId
 * and requests the list with company.categoryId as the keyword. Choosing a row stores its id in
 * company.subCategoryId and moves to UserInfoCompany4Activity, finishing this screen. A
 * DistrictListTask does the loading: onPreExecute decides connectivity, doInBackground fetches
 * only when connected, and onPostExecute either shows the no-network panel, shows a toast, or
 * loads the parsed rows into the adapter.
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
 * 单位信息 - 选择所在县区
 */
public class UserInfoCompany3Activity extends BaseActivity {
	public ListView listView;
	public DicInfoAdapter adapter;
	public DistrictListTask listTask;
	/**
	 * The latest parsed rows. Positions from onItemClick index into this list.
	 */
	public ArrayList<Company> regions;
	public View progressView;
	public LinearLayout noNetLayout;
	public Context context;

	/**
	 * Arrives with typeId and categoryId set by the earlier steps; this screen adds subCategoryId.
	 */
	public Company company;

	public final void bindListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// Recorded on the shared Company before it is serialized into the next intent, so
				// the next screen receives the choice.
				company.subCategoryId = regions.get(position).id;
				bundle.putSerializable("company", company);
				Intent intent = new Intent(context, UserInfoCompany4Activity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();

			}

		});
		noNetLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The previous task is cancelled and a new one built, since an AsyncTask instance
				// can run only once.
				if (listTask != null) {
					listTask.cancel(true);
				}
				listTask = new DistrictListTask(String.valueOf(company.categoryId));
				listTask.execute();

			}
		});
	}

	public final void initViews() {
		setHeaderTitle("选择县区");
		setHeaderBack();
		listView = (ListView) findViewById(R.id.us_list);
		adapter = new DicInfoAdapter(context, regions);
		listView.setAdapter(adapter);
		progressView = findViewById(R.id.progress);
		noNetLayout = (LinearLayout) findViewById(R.id.layout_no_net);
		// Queries by the category chosen on the previous screen, converted to text with
		// String.valueOf.
		listTask = new DistrictListTask(String.valueOf(company.categoryId));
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
		// A cancelled task skips onPostExecute, so the views of the destroyed screen are not
		// updated.
		if(listTask!=null){
			listTask.cancel(true);
			listTask = null;			
		}
	}

	public class DistrictListTask extends AsyncTask<Object, Integer, String> {
		public Exception error;
		public boolean connected = false;
		public String keyword;

		public DistrictListTask(String keyword) {
			this.keyword = keyword;
		}

		@Override
		public String doInBackground(Object... arg0) {
			String jsonString = null;
			try {
				// connected comes from onPreExecute; without it no request is sent and jsonString
				// stays null.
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
			// Must come before the error check, because offline runs never set error.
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

			// If parsing throws, a message is shown and the adapter keeps its current items.
			adapter.setItems(regions);
			adapter.notifyDataSetChanged();

		}

		@Override
		public void onPreExecute() {
			// Evaluated on the UI thread before the background fetch. Non-zero means online;
			// offline leaves the progress view hidden until onPostExecute shows the no-network
			// panel.
			connected = SystemUtil.getNetworkType(context) != 0;
			if (connected) {
				progressView.setVisibility(View.VISIBLE);
				noNetLayout.setVisibility(View.GONE);
			}
		}
	}
}
