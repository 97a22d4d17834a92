/*
 * Shows the first level of a two-step picker and forwards the choice to UserInfoCarclass2Activity.
 * onCreate takes the CarClass passed under the "carclass" extra, builds the list and starts
 * LoadCarclassTask. That task checks connectivity in onPreExecute, fetches through
 * UserApi.getCarClass with a null parameter in the background, then parses the reply into
 * carclasses and refreshes the adapter in onPostExecute. Tapping a row copies that row's code and
 * name into the passed CarClass, sends it on and closes this screen. Tapping the no-network panel
 * reruns the load.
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

import app.model.CarClass;
import app.util.SystemUtil;
import app.dorvebex.api.UserApi;
import app.json.parser.ListParser;
import app.dic.adapter.UserInfoAdapter;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.util.ArrayList;

public class UserInfoCarclass1Activity extends BaseActivity {

	public ListView listView;
	public UserInfoAdapter adapter;
	public View progressView;
	public LoadCarclassTask loadTask;
	public LinearLayout noNetLayout;
	
	public CarClass selectedCarclass;//包含二级职称
	public ArrayList<CarClass> carclasses;
	public Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_user_info_list);
		context = this;
		
		Intent data = getIntent();
        if(data!=null) {
        	Bundle extras = data.getExtras();
	    	this.selectedCarclass = (CarClass) extras.getSerializable("carclass");
        }
        
		// initViews must run before bindListeners, because the listeners attach to listView and
		// noNetLayout, which initViews looks up.
		initViews();
		bindListeners();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (this.loadTask != null) {
			// Once cancelled, AsyncTask runs onCancelled instead of onPostExecute, so the task
			// does not touch the views of a destroyed activity.
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
	}
	
	public final void bindListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 // The object from the caller is updated in place and then forwarded, so any
				 // fields it already carried travel on to the next screen with the new code and
				 // name.
				 selectedCarclass.code = carclasses.get(position).code;
				 selectedCarclass.carClass = carclasses.get(position).name;
				 Bundle bundle = new Bundle();
				 bundle.putSerializable("carclass", selectedCarclass);
				 Intent intent = new Intent(context, UserInfoCarclass2Activity.class);
				 intent.putExtras(bundle);
				 startActivity(intent);
				 // Finishing here keeps this screen out of the back stack once the second level
				 // opens.
				 finish();
			}
		});
		
		noNetLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(loadTask!=null) {
					loadTask.cancel(true);
				}
				// A new task is built for each retry because an AsyncTask instance can run only
				// once.
				loadTask = new LoadCarclassTask(null);
		    	loadTask.execute();
			}
		});
	}
	
	public final void initViews() {
		setHeaderTitle("职称");
		setHeaderBack();
		
		this.listView = (ListView) findViewById(R.id.us_list);
		// carclasses is still unset here; the list fills only when onPostExecute hands parsed
		// items to setItems.
		this.adapter = new UserInfoAdapter(context, carclasses);
		this.listView.setAdapter(this.adapter);
		this.progressView = findViewById(R.id.progress);
		this.noNetLayout = (LinearLayout)findViewById(R.id.layout_no_net);
		this.loadTask = new LoadCarclassTask(null);
		this.loadTask.execute();
    }
	
	/***************************************************
     * 加载区域
     ***************************************************/
    
    public class LoadCarclassTask extends AsyncTask<Object, Integer, String> {

    	public boolean connected = false;
    	public Exception error;
    	public String queryParam;
    	
    	public LoadCarclassTask(String param) {
    		this.queryParam = param;
    	}
    	
		@Override
		public String doInBackground(Object... params) {
			String result = null;
			try {
				// connected was fixed in onPreExecute on the UI thread. When offline, no request
				// is made and null is returned.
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
			// The checks run in order: offline shows the retry panel, a caught exception shows its
			// message, an empty reply changes nothing, and otherwise the reply is parsed.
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
				// If parsing throws, carclasses keeps its previous value, and the adapter below is
				// refreshed with that value.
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
			// A network type of 0 is treated as offline. The progress and retry views are switched
			// only when online.
			connected = 0 != SystemUtil.getNetworkType(context);
			if(connected) {
				progressView.setVisibility(View.VISIBLE);
				noNetLayout.setVisibility(View.GONE);
			}
		}
    }
}
