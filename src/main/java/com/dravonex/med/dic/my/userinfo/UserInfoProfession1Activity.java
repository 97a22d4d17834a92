/*
 * Shows the first level of profession choices, fetched from the server as JSON. When the user taps
 * an entry, its code is written into the Profession object received from the caller, and that
 * object is passed on to UserInfoProfession2Activity. ProfessionListTask does the loading in three
 * steps: it checks connectivity on the UI thread, fetches in the background, then shows the
 * no-network panel, a toast, or fills the adapter. Tapping the no-network panel restarts the load,
 * and onDestroy cancels any load still running.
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

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.util.ArrayList;

public class UserInfoProfession1Activity extends BaseActivity{

	Context context;
	private ListView listView;
	private DrugInfoAdapter adapter;

	/**
	 * Profession object received under the "profession" key; this screen fills in level1Id and
	 * forwards the same object under the same key.
	 */
	private Profession selectedProfession;

	/**
	 * Stays null until a load succeeds; tap positions index into it, matching the rows given to
	 * the adapter.
	 */
	private ArrayList<Profession> professions;

	private ProfessionListTask loadTask;

	private View progressView;
	private LinearLayout noNetLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_user_info_list);
		
		context = this;
		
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
	}

	private void setListeners() {
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The code of the tapped first-level entry becomes the parent whose children the
				// next screen loads.
				selectedProfession.level1Id = professions.get(position).code;
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("profession", selectedProfession);
				Intent intent = new Intent(context, UserInfoProfession2Activity.class);
				intent.putExtras(bundle);
				
				startActivity(intent);
				// Finishing here takes this list off the back stack, so the next screen does not
				// return to it.
				finish();
			}
		});

		noNetLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling before replacing keeps a single load task updating the views, and
				// leaves the field pointing at the task onDestroy must cancel.
				if (loadTask != null)
					loadTask.cancel(true);
				loadTask = new ProfessionListTask(null);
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
		
		// The load starts only after the views and adapter exist, because the task callbacks touch
		// progressView, noNetLayout and adapter.
		loadTask = new ProfessionListTask(null);
		loadTask.execute();
	}


	private class ProfessionListTask extends AsyncTask<Object, Integer, String> {

		private String parentId;
		/**
		 * Set on the UI thread in onPreExecute, then read by doInBackground and onPostExecute to
		 * pick the same path.
		 */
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
				// When offline the spinner is not shown, and onPostExecute later reveals the
				// no-network panel instead.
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
			// A connected call that returns no text is turned into an error, so the user gets a
			// message instead of an unchanged list.
			if (networkAvailable && error == null) {
				if (TextUtils.isEmpty(json))
					error = new Exception("服务器繁忙，请稍后再试");
			}

			return json;
		}

		@Override
		protected void onPostExecute(String result) {

			// The progress view is hidden on every path, including the offline one where it was
			// never shown.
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

				// If parsing throws, professions keeps its earlier value, and the adapter is
				// refreshed with that.
				adapter.setItems(professions);
				adapter.notifyDataSetChanged();
			}
		}

	}
	

}
