/*
 * Shows the second level of the picker and saves both levels to the user's profile. onCreate first
 * requires a stored user token; without one it starts login and closes. It then reads the CarClass
 * forwarded from the first level and loads the sub-list through LoadSubclassTask, keyed by that
 * object's code. Tapping a row stores its name as carClass2 and runs SubmitCarclassTask, which
 * sends the token with carClass and carClass2 through UserApi.editUser. A reply with an empty
 * err_msg counts as success: the screen reports it, sets RESULT_OK and closes, and otherwise the
 * error text is shown and the screen stays open.
 */
package com.dravonex.med.dic.my.userinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.model.CarClass;
import app.util.SystemUtil;
import app.util.PrefsHolder;
import app.dorvebex.api.UserApi;
import app.json.parser.ListParser;
import app.dic.adapter.UserInfoAdapter;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class UserInfoCarclass2Activity extends BaseActivity {

	public ListView listView;
	public UserInfoAdapter adapter;
	public View progressView;
	public LoadSubclassTask loadTask;
	public LinearLayout noNetLayout;
	
	public CarClass selectedCarclass;
	public ArrayList<CarClass> carclasses;
	public Context context;
	
	public String token;
	public SubmitCarclassTask submitTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_user_info_list);
		context = this;
		
		SharedPreferences sp = PrefsHolder.userConfigPrefs;
		token = sp.getString("user_token", "");
		// Without a token no profile edit can be sent, so the screen hands off to login and
		// returns before any view is set up.
		if (TextUtils.isEmpty(token)) {
			baseLogin("", -1);
			finish();
			return;
		}
		
		Intent data = getIntent();
        if(data!=null) {
        	Bundle extras = data.getExtras();
	    	this.selectedCarclass = (CarClass) extras.getSerializable("carclass");
        }
        
		initViews();
		bindListeners();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
	}
	
	public final void bindListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 // Only the tapped row's name is kept; the first-level code and title set by
				 // UserInfoCarclass1Activity stay as they were.
				 selectedCarclass.carClass2 = carclasses.get(position).name;
				 submitTask = new SubmitCarclassTask();
				 submitTask.execute();
			}
		});
		
		noNetLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(loadTask!=null) {
					loadTask.cancel(true);
				}
				// The retry uses the first-level code as the query, so code 12 becomes "12".
				loadTask = new LoadSubclassTask(String.valueOf(selectedCarclass.code));
		    	loadTask.execute();
			}
		});
	}
	
	public final void initViews() {
		setHeaderTitle("职称");
		setHeaderBack();
		
		this.listView = (ListView) findViewById(R.id.us_list);
		this.adapter = new UserInfoAdapter(context, carclasses);
		this.listView.setAdapter(this.adapter);
		this.progressView = findViewById(R.id.progress);
		this.noNetLayout = (LinearLayout)findViewById(R.id.layout_no_net);
		// selectedCarclass must have arrived in the "carclass" extra, because its code is read
		// here straight away.
		this.loadTask = new LoadSubclassTask(String.valueOf(selectedCarclass.code));
		this.loadTask.execute();
    }
	
	/***************************************************
     * 请求区域
     ***************************************************/
    
    public class LoadSubclassTask extends AsyncTask<Object, Integer, String> {

    	public boolean connected = false;
    	public Exception error;
    	public String queryParam;
    	
    	public LoadSubclassTask(String param) {
    		this.queryParam = param;
    	}
    	
		@Override
		public String doInBackground(Object... params) {
			String result = null;
			try {
				// connected comes from onPreExecute. When offline, the request is skipped and null
				// is returned.
				if(connected) {
					result = UserApi.getCarClass(queryParam);
				}
			} catch (Exception e) {
				error = e;
			}
			return result;
		}

		@Override
		public void onPostExecute(String result) {
			progressView.setVisibility(View.GONE);
			// Offline shows the retry panel, a caught exception shows its message, an empty reply
			// leaves the list unchanged, and otherwise the parsed reply replaces carclasses.
			if(!connected) {
				noNetLayout.setVisibility(View.VISIBLE);
				return;
			}
			if(error!=null) {
				showToast(error.getMessage());
				return;
			}
			if(TextUtils.isEmpty(result)) {
				return;
			}
			try {
				// On a parse failure carclasses keeps its prior contents, and those are handed to
				// the adapter again.
				carclasses = ListParser.parseAccountSummaries(result);
			} catch (Exception e) {
				e.printStackTrace();
				showToast("服务器繁忙，请稍后再试");
			}
			adapter.setItems(carclasses);
			adapter.notifyDataSetChanged();
		}
		
		@Override
		public void onPreExecute() {
			connected = 0 != SystemUtil.getNetworkType(context);
			if(connected) {
				progressView.setVisibility(View.VISIBLE);
				noNetLayout.setVisibility(View.GONE);
			}
		}
    }
	
	public class SubmitCarclassTask extends AsyncTask<String, Integer, String> {

		public boolean connected = false;
		public Exception error;
		
		@Override
		public String doInBackground(String... params) {
			String result = null;
	        try {
	        	if(connected) {
	        		HashMap<String, Object> map = new HashMap<String, Object>();
	        		map.put("token", token);
	        		// "title" carries the first-level name picked on the previous screen, and
	        		// "title2" carries the name just tapped here.
	        		map.put("title", selectedCarclass.carClass);
	        		map.put("title2", selectedCarclass.carClass2);
	        		result = UserApi.editUser(map, null);
	        	}
	        } catch(Exception e){
	        	error = e;
	        }
	        // An empty reply from an online call becomes an error here. As a result, whenever it
	        // is online, onPostExecute receives either an error or a non-empty string.
	        if(connected && this.error == null && TextUtils.isEmpty(result))
	        	error = new Exception("服务器繁忙，请稍后再试");
	        return result;
		}

		@Override
		public void onPostExecute(String result) {
			if(!connected) {
				showToast("网络连接不可用，请稍后再试");
				return;
			}
	    	// Past this point result is non-empty. A body that is not valid JSON lands in the
	    	// catch below, which shows the exception's message.
	    	if(error!=null) {
	    		showToast(error.getMessage());
	    		return;
	    	}
	    	try {
				JSONObject json = new JSONObject(result);
				// optString gives an empty string when err_msg is absent, so a reply without that
				// key counts as success.
				String errMsg = json.optString("err_msg");
				if(!TextUtils.isEmpty(errMsg)) {
					showToast(json.getString("err_msg"));
					return;
				}
				showToast("修改成功");
				// The OK result goes to whichever activity started this one for a result, and then
				// the screen closes.
				setResult(Activity.RESULT_OK);
	 			finish();
			}catch (Exception e) {
				showToast(e.getMessage());
			}
		}
		
		@Override
		public void onPreExecute() {
			// A network type of 0 means offline. The submit task then skips the request, and
			// onPostExecute shows an offline toast instead.
			if(SystemUtil.getNetworkType(context) == 0) {
				connected = false;
			}else
				connected = true;
		}
	}
}
