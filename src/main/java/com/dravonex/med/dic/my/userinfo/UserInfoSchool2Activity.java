/*
 * Second step of school selection: lists the schools for the category chosen on the first screen,
 * adds an "other" entry with id -1, and saves the pick or hands it off to manual entry. onCreate
 * needs a stored user token; without one it calls baseLogin and finishes before any view is set
 * up. initViews starts SubSchoolListTask with school.typeId. A row click stores the row id in
 * school.levelId. A real id runs SchoolSaveTask, which sends the token, typeId and levelId through
 * UserApi.editUser and finishes with RESULT_OK on success. Id -1 opens UserInfoEditActivity with
 * type 5. onDestroy cancels both tasks.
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
import app.util.PrefsHolder;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 学校类别二级选择
 */
public class UserInfoSchool2Activity extends BaseActivity {

	/**
	 * Carries the typeId set on the first screen; levelId is filled in here before the School is
	 * saved or forwarded.
	 */
	public School school;
	public ArrayList<School> schools;
	public ListView listView;
	public DrugDetailAdapter adapter;
	public View progressView;
	public SubSchoolListTask loadTask;

	public Context context;

	public LinearLayout noNetLayout;
	/**
	 * Read once in onCreate and sent as the "token" parameter by SchoolSaveTask.
	 */
	public String userToken;
	public SchoolSaveTask saveTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_user_info_list);

		context = this;

		userToken = PrefsHolder.userConfigPrefs
				.getString("user_token", "");
		// Returning here keeps initViews from running, so no list request is made without a token.
		if (TextUtils.isEmpty(userToken)) {
			baseLogin("", -1);
			finish();
			return;
		}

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
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
		if (saveTask != null) {
			saveTask.cancel(true);
			saveTask = null;
		}
	}

	public final void bindListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// levelId is set before the branch, so both the save request and the manual-entry
				// screen receive it; the appended "other" row makes it -1.
				school.levelId = schools.get(position).id;
				
				// 保存
				if (school.levelId.longValue() != -1) {
					saveTask = new SchoolSaveTask();
					saveTask.execute();
				} else {
					// 手动填写
					Bundle bundle = new Bundle();
					// UserInfoEditActivity receives the type value 5 together with the School
					// carrying typeId and levelId = -1.
					bundle.putInt("type", 5);
					bundle.putSerializable("school", school);
					
					// 单项编辑页面
					Intent intent = new Intent(context, UserInfoEditActivity.class);
					intent.putExtras(bundle);
					UserInfoSchool2Activity.this.startActivity(intent);
					
					UserInfoSchool2Activity.this.finish();
				}
			}
		});

		// 网络不可用,点击屏幕重新加载
		noNetLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loadTask != null) {
					loadTask.cancel(true);
				}
				// A retry repeats the request for the same category id that initViews used.
				loadTask = new SubSchoolListTask(String.valueOf(school.typeId));
				loadTask.execute();
			}
		});

	}

	/**
	 * 初始化视图
	 */
	public final void initViews() {
		setHeaderTitle("学校");
		setHeaderBack();

		this.listView = (ListView) findViewById(R.id.us_list);
		this.adapter = new DrugDetailAdapter(context, schools);
		this.listView.setAdapter(adapter);

		this.progressView = this.findViewById(R.id.progress);
		this.noNetLayout = (LinearLayout) findViewById(R.id.layout_no_net);

		// 执行任务
		this.loadTask = new SubSchoolListTask(String.valueOf(school.typeId));
		this.loadTask.execute();
	}

	public class SubSchoolListTask extends AsyncTask<Object, Integer, String> {

		public SubSchoolListTask(String str) {
			requestParam = str;
		}

		public Exception exception;
		public String requestParam;
		public boolean hasNetwork = false;

		@Override
		public void onPreExecute() {
			hasNetwork = (SystemUtil.getNetworkType(context) != 0);
			if (hasNetwork) {
				progressView.setVisibility(View.VISIBLE);
				noNetLayout.setVisibility(View.GONE);
			}
		}

		@Override
		public String doInBackground(Object... arg0) {
			String content = null;
			try {
				if (hasNetwork) {
					content = UserApi.getSchool(requestParam);
				}
			} catch (Exception e) {
				this.exception = e;
			}
			// There is no empty-reply check here; an empty result makes onPostExecute return
			// early, before the "other" row is added, so the list stays as it was.
			return content;
		}

		@Override
		public void onPostExecute(String result) {
			progressView.setVisibility(View.GONE);

			if (!hasNetwork) {
				noNetLayout.setVisibility(View.VISIBLE);
				return;
			}

			// 异常提示
			if (exception != null) {
				String message = exception.getMessage();
				UserInfoSchool2Activity.this.showToast(message);
				return;
			}

			if (TextUtils.isEmpty(result))
				return;

			// 解析数据
			try{
				schools = ListParser.parseAccountRecords(result);
			}catch (Exception e){
				e.printStackTrace();
				// A parse failure is treated like an empty list, so the user still gets the
				// manual-entry row below.
				schools = null;
				UserInfoSchool2Activity.this.showToast("服务器繁忙，请稍后再试");
			}
				
			//如果list为空，则实例化一个新的
			if(schools == null) {
				schools = new ArrayList<School>();
			}
				
			// 添加"其他"手动填写(id=-1)
			School other = new School();
			other.id = -1l;
			other.name = "其他（手动填写）";
			schools.add(other);
			adapter.setItems(schools);
			adapter.notifyDataSetChanged();
		}
	}

	public class SchoolSaveTask extends AsyncTask<String, Integer, String> {

		public Exception exception;
		public boolean hasNetwork = false;

		@Override
		public void onPreExecute() {
			// No progress view is shown while saving; the result is reported only by a toast.
			int networkType = SystemUtil.getNetworkType(context);
			hasNetwork = (networkType != 0);
		}

		@Override
		public String doInBackground(String... arg0) {
			String content = null;
			try {
				if (hasNetwork) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("token", userToken);
					params.put("school", school.typeId);
					params.put("school2", school.levelId);
					content = UserApi.editUser(params, null);
				}
			} catch (Exception e) {
				this.exception = e;
			}
			// An empty reply without an exception becomes a "server busy" error, so the JSON
			// parsing below only sees non-empty text.
			if (hasNetwork && exception == null && TextUtils.isEmpty(content)) {
				exception = new Exception("服务器繁忙，请稍后再试");
			}
			return content;
		}

		@Override
		public void onPostExecute(String result) {
			if (!hasNetwork) {
				// When offline, the save task only shows a toast and the screen stays open, so the
				// user can tap the row again.
				UserInfoSchool2Activity.this.showToast("网络连接不可用，请稍后再试");
				return;
			}

			// 异常提示
			if (exception != null) {
				UserInfoSchool2Activity.this.showToast(exception.getMessage());
				return;
			}

			try {
				// The reply must be a JSON object; malformed text throws and its message is shown
				// by the catch below.
				JSONObject json = new JSONObject(result);
				String errorMessage = json.optString("err_msg");
				// A non-empty err_msg means the server rejected the change; its text is shown and
				// the screen stays open.
				if (!TextUtils.isEmpty(errorMessage)) {
					UserInfoSchool2Activity.this.showToast(json.getString("err_msg"));
					return;
				}
				
				UserInfoSchool2Activity.this.showToast("修改成功");
				// The result is set before finish so that it goes with this screen when it closes.
				setResult(RESULT_OK);
				finish();
				
			} catch (Exception e) {
				UserInfoSchool2Activity.this.showToast(e.getMessage());
			}
		}
	}
}
