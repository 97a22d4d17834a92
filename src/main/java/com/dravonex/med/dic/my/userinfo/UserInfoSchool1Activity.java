/*
 * Loads school categories from the server into a list and passes the chosen category on to the
 * second-level picker. onCreate reads the School from the "school" extra, then initViews starts a
 * SchoolListTask. The task checks connectivity in onPreExecute, calls UserApi.getSchool in
 * doInBackground, and in onPostExecute shows the no-network layout, toasts an error or refills the
 * adapter. Tapping a row writes its id into school.typeId, forwards the School to
 * UserInfoSchool2Activity and closes this screen.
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

import app.dic.adapter.DrugDetailAdapter;
import app.json.parser.ListParser;
import app.dorvebex.api.UserApi;
import app.model.School;
import app.util.SystemUtil;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.util.ArrayList;

/**
 * 学校类别选择
 */
public class UserInfoSchool1Activity extends BaseActivity {
	
	/**
	 * School received from the previous screen; the row click changes its typeId and then passes
	 * this same object on.
	 */
	public School school;
	/**
	 * Stays null until the first successful parse; the click handler indexes it by row position,
	 * so it must be the same list the adapter shows.
	 */
	public ArrayList<School> schools;
	public ListView listView;
	public DrugDetailAdapter adapter;
	public View progressView;
	public SchoolListTask loadTask;
	public Context context;
	public LinearLayout noNetLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_user_info_list);
		
		context = this;
		
		// 前一个页面传递的数据
		Intent intent = getIntent();
		if (intent != null) {
			school = (School) intent.getExtras().getSerializable("school");
		}
		
		// 视图和数据绑定
		initViews();
		
		// 绑定监听
		bindListeners();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadTask != null){
			// Cancelling means AsyncTask skips onPostExecute, so the task never touches the views
			// of a destroyed activity.
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	/**
	 * 初始化视图
	 */
	public final void initViews() {
		setHeaderTitle("学校");
		setHeaderBack();
		
		this.listView = (ListView)findViewById(R.id.us_list);
		this.adapter = new DrugDetailAdapter(context, schools);
		this.listView.setAdapter(adapter);
		
		this.progressView = this.findViewById(R.id.progress);
		this.noNetLayout = (LinearLayout)findViewById(R.id.layout_no_net);
		
		// 执行任务
		this.loadTask = new SchoolListTask(null);
		this.loadTask.execute();
	}

	/**
	 * 绑定监听
	 */
	public final void bindListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Bundle bundle = new Bundle();
				school.typeId = schools.get(position).id;
				bundle.putSerializable("school", school);
				
				// 学校类别选择(2级)
				Intent intent = new Intent(context, UserInfoSchool2Activity.class);
				intent.putExtras(bundle);
				UserInfoSchool1Activity.this.startActivity(intent);
				
				// Finishing removes this screen from the back stack, so going back from the second
				// level skips it.
				UserInfoSchool1Activity.this.finish();
			}
		});
		
		// 网络不可用,点击屏幕重新加载
		noNetLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (loadTask != null) {
					// An AsyncTask instance runs only once, so a retry cancels the old task and
					// builds a new one.
					loadTask.cancel(true);
				}
				loadTask = new SchoolListTask(null);
				loadTask.execute();
			}
		});
		
	}
	
	public class SchoolListTask extends AsyncTask<Object, Integer, String> {

		public SchoolListTask(String str) {
			requestParam = str;
		}
		
		public Exception exception;
		public String requestParam;
		public boolean hasNetwork = false;

		@Override
		public void onPreExecute() {
			// Runs on the UI thread before doInBackground; a network type of 0 counts as offline,
			// and the whole task then follows the no-network path.
			hasNetwork = (SystemUtil.getNetworkType(context) != 0);
			if (hasNetwork){
				progressView.setVisibility(View.VISIBLE);
				noNetLayout.setVisibility(View.GONE);
			}
		}
		
		@Override
		public String doInBackground(Object... arg0) {
			String content = null;
			try {
				if (hasNetwork){
					content = UserApi.getSchool(requestParam);
				}
			} catch (Exception e) {
				this.exception = e;
			}
			// A null or empty reply that raised no exception is turned into a "server busy" error,
			// so onPostExecute shows a toast instead of silently returning.
			if (hasNetwork && exception == null && TextUtils.isEmpty(content)) {
				exception = new Exception("服务器繁忙，请稍后再试");
			}
			return content;
		}

		@Override
		public void onPostExecute(String result) {
			progressView.setVisibility(View.GONE);
			
			if (!hasNetwork) {
				// The no-network layout also works as the retry button (see bindListeners).
				noNetLayout.setVisibility(View.VISIBLE);
				return;
			}

			// 异常提示
			if (exception != null) {
				String message = exception.getMessage();
				UserInfoSchool1Activity.this.showToast(message);
				return;
			}

			if (TextUtils.isEmpty(result))
				return;

			// 解析数据
			try {
				schools = ListParser.parseAccountRecords(result);
			} catch (Exception e) {
				e.printStackTrace();
				UserInfoSchool1Activity.this.showToast("服务器繁忙，请稍后再试");
				// After a parse failure the retry layout is shown; schools keeps its earlier value
				// because the assignment never happened.
				noNetLayout.setVisibility(View.VISIBLE);
				return;
			}
			
			adapter.setItems(schools);
			adapter.notifyDataSetChanged();
		}

	}
	
}
