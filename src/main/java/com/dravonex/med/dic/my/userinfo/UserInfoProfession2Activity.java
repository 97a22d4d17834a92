/*
 * Shows the second level of profession choices, the children of the level1Id chosen on the first
 * screen. It needs a saved user token; without one it starts login and closes. Tapping an entry
 * stores its code as level2Id and runs NextLevelTask to fetch that entry's children. If there are
 * any, the Profession and the child list go to UserInfoProfession3Activity. If there are none,
 * SubmitTask saves both levels through UserApi.editUser and closes with RESULT_OK. All three tasks
 * share selectedProfession and userToken, and onDestroy cancels whichever are still held.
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

import app.dic.adapter.DrugInfoAdapter;
import app.json.parser.ListParser;
import app.dorvebex.api.UserApi;
import app.model.Profession;
import app.util.SystemUtil;
import app.util.PrefsHolder;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class UserInfoProfession2Activity extends BaseActivity {

	private Context context;
	private ListView listView;
	private DrugInfoAdapter adapter;
	private ArrayList<Profession> professions;
	private Profession selectedProfession;

	private View progressView;
	private LinearLayout noNetLayout;

	private ProfessionListTask loadTask;
	private NextLevelTask nextTask;
	private SubmitTask submitTask;

	/**
	 * Read once in onCreate and sent as the "token" parameter when the selection is saved.
	 */
	private String userToken;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_user_info_list);
		
		context = this;
		
		// The empty default means a missing token is treated the same as being logged out.
		userToken = PrefsHolder.userConfigPrefs.getString("user_token", "");
		if (TextUtils.isEmpty(userToken)) {
			// The return after finish keeps initViews from running, so no load starts without a
			// token.
			baseLogin("", -1);
			finish();
			return;
		}
		
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			selectedProfession = (Profession) bundle.getSerializable("profession");
		}

		initViews();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (nextTask != null) {
			nextTask.cancel(true);
			nextTask = null;
		}
		if (submitTask != null) {
			submitTask.cancel(true);
			submitTask = null;
		}
	}

	private void setListeners() {
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// level2Id is set before the lookup because NextLevelTask and SubmitTask later
				// read it from the shared selectedProfession.
				selectedProfession.level2Id = professions.get(position).code;
				// Each tap cancels any earlier lookup and starts a new one for the tapped entry's
				// children. The field keeps only the latest task, for onDestroy to cancel.
				if (nextTask != null) {
					nextTask.cancel(true);
				}
				nextTask = new NextLevelTask(String.valueOf(selectedProfession.level2Id));
				nextTask.execute();
				
			}
		});

		noNetLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loadTask != null) {				
					loadTask.cancel(true);
				}
				// Retries the same request as the first load, with the first-level code converted
				// to a string as the parent id.
				loadTask = new ProfessionListTask(String.valueOf(selectedProfession.level1Id));
				loadTask.execute();
			}
		});
	}

	private void initViews() {
		setHeaderTitle("专业背景");
		setHeaderBack();
		listView = (ListView) findViewById(R.id.us_list);
		adapter = new DrugInfoAdapter(context, professions);
		listView.setAdapter(adapter);
		progressView = findViewById(R.id.progress);
		noNetLayout = (LinearLayout) findViewById(R.id.layout_no_net);
		// Loads the children of the first-level entry chosen on the previous screen.
		loadTask = new ProfessionListTask(String.valueOf(selectedProfession.level1Id));
		loadTask.execute();
	}
	
	private class ProfessionListTask extends AsyncTask<Object, Integer, String> {

		private String parentId;
		boolean networkAvailable = false;
		private Exception error;

		public ProfessionListTask(String parentId) {
			super();
			this.parentId = parentId;
		}

		protected void onPreExecute() {
			// a network type of 0 means there is no connection
			networkAvailable = SystemUtil.getNetworkType(context) != 0;

			if (networkAvailable) {
				progressView.setVisibility(View.VISIBLE);
				noNetLayout.setVisibility(View.GONE);
			}
		}

		@Override
		protected String doInBackground(Object... arg0) {

			String json = null;
			try {
				if (networkAvailable)
					json = UserApi.getProfession(parentId);

			} catch (Exception e) {
				error = e;
			}

			// Unlike the first screen, this task never turns an empty body into an error, so an
			// empty answer leaves the list unchanged with no message.
			return json;
		}

		@Override
		protected void onPostExecute(String result) {

			progressView.setVisibility(View.GONE);

			if (!networkAvailable) {
				noNetLayout.setVisibility(View.VISIBLE);
				return;
			}

			if (error != null) {
				showToast(error.getMessage());
				return;
			}

			if (!TextUtils.isEmpty(result)) {

				try {
					professions = ListParser.parseAccountDetails(result);
				} catch (Exception e) {
					e.printStackTrace();
					showToast("服务器繁忙，请稍后再试");
				}

				adapter.setItems(professions);
				adapter.notifyDataSetChanged();
			}
		}

	}

	private class NextLevelTask extends AsyncTask<Object, Integer, String> {

		/**
		 * NextLevelTask does no connectivity check; when offline, the failure shows up as the
		 * exception's message in a toast.
		 */
		private String parentId;
		private Exception error;

		public NextLevelTask(String parentId) {
			super();
			this.parentId = parentId;
		}

		@Override
		protected String doInBackground(Object... arg0) {

			String json = null;
			try {
				json = UserApi.getProfession(parentId);
			} catch (Exception e) {
				error = e;
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {

			if (error != null) {
				showToast(error.getMessage());
				return;
			}

			// An empty answer with no exception ends here quietly, with neither navigation nor a
			// save.
			if (TextUtils.isEmpty(result))
				return;

			// This local list hides the field of the same name, so the list on screen is not
			// replaced by the children.
			ArrayList<Profession> professions = null;
			try {
				professions = ListParser.parseAccountDetails(result);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Any children lead to the third screen, which receives the Profession plus the
			// children under "pro3List". This screen finishes so it leaves the back stack.
			if (professions != null && professions.size() > 0) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("profession", selectedProfession);
				bundle.putSerializable("pro3List", professions);
				Intent intent = new Intent(context, UserInfoProfession3Activity.class);
				intent.putExtras(bundle);
				
				startActivity(intent);
				finish();
			}else {
				// no further level: save the current selection
				submitTask = new SubmitTask();
				submitTask.execute();
			}
		}

	}
	
	private class SubmitTask extends AsyncTask<String, Integer, String> {

		private Exception error;
		boolean networkAvailable = false;

		@Override
		protected void onPreExecute() {

			// A network type of 0 counts as no connection, as in the list task.
			if (SystemUtil.getNetworkType(context) == 0) {
				networkAvailable = false;
			} else {
				networkAvailable = true;
			}
		}

		@Override
		protected String doInBackground(String... arg0) {

			String json = null;

			try {
				if (networkAvailable) {
					// Sends the token and both chosen level codes; editUser's second argument is
					// passed as null.
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("token", userToken);
					params.put("profession", selectedProfession.level1Id);
					params.put("profession2", selectedProfession.level2Id);
					json = UserApi.editUser(params, null);
				}
			} catch (Exception e) {
				error = e;
			}

			// A connected call returning no text becomes an error, so onPostExecute never parses
			// an empty body on that path.
			if (networkAvailable && error == null) {
				if (TextUtils.isEmpty(json))
					error = new Exception("服务器繁忙，请稍后再试");
			}

			return json;
		}

		@Override
		protected void onPostExecute(String result) {

			// There is no retry panel for saving, so being offline is reported with a toast only.
			if (!networkAvailable) {
				showToast("网络连接不可用，请稍后再试");
				return;
			}

			if (error != null) {
				showToast(error.getMessage());
				return;
			}

			JSONObject obj;
			try {
				obj = new JSONObject(result);

				// optString returns an empty string for a missing key, so a reply with err_msg
				// absent or empty counts as success.
				String msg = obj.optString("err_msg");
				if (TextUtils.isEmpty(msg)) {
					showToast("修改成功");
					
					// The result is set before finishing so a caller waiting for a result sees
					// success.
					setResult(RESULT_OK);
					finish();
				} else {
					showToast(obj.getString("err_msg"));
				}

			} catch (Exception e) {
				// A body that is not a JSON object makes the constructor throw, and its message is
				// shown as a toast.
				showToast(e.getMessage());
			}
		}
	}

}
