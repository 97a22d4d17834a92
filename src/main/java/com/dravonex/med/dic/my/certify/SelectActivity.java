/*
 * A multi-level picker screen for certification data, where the "type" extra chooses one of five
 * list kinds (2, 3, 4, 7, 8) and each level runs as a fresh instance of this same activity.
 * onCreate reads the type, level and serialized UserProfile from the Intent and derives the parent
 * id to query. loadSelectionList then binds an adapter and item listener and starts DataLoadTask,
 * which fetches a string through UserApi and parses it into the list the adapter shows. Tapping an
 * item writes its code, id or name into medUser, then either launches the next level and finishes,
 * or at the last level forwards medUser to an edit activity. The back key and the header back
 * button both return to the doctor or student edit page with the current medUser.
 */
package com.dravonex.med.dic.my.certify;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.model.CarClass;
import app.model.Company;
import app.model.Profession;
import app.model.School;
import app.model.UserProfile;
import app.util.SystemUtil;
import app.account.adapter.CertifyInfoAdapter;
import app.account.adapter.CertifyItemAdapter;
import app.account.adapter.CertifyListAdapter;
import app.account.adapter.CertifyOptionAdapter;
import app.json.parser.ListParser;
import app.dorvebex.api.UserApi;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.util.ArrayList;

/**
 * 定义各级选择公共页面.
 */
public class SelectActivity extends BaseActivity {

	// 头部标题.
	private String title;

	// ID选定.
	private String selectedId;

	// 地区.
	private ArrayList<Company> regions;
	// 学校类型.
	private ArrayList<School> districts;
	// 专业.
	private ArrayList<Profession> specialties;
	// 职称.
	private ArrayList<CarClass> jobTitles;
	
	// 级别选择.
	private int level = 1;
	// 认证类型.
	private int certifyType;
	/**
	 * Only compared in onCreate; when it names one of the two edit activities, the chain restarts
	 * at level 1 with no selectedId.
	 */
	private String fromSource;
	/**
	 * Profile carried across every level as the "dorvebex_user" extra; item clicks write into its
	 * company, profession, carClass or school part before it is passed on.
	 */
	private UserProfile medUser;
	// 地区选项Adapter.
	private CertifyInfoAdapter regionAdapter;
	// 学校类型Adapter.
	private CertifyOptionAdapter districtAdapter;
	// 专业Adapter.
	private CertifyItemAdapter specialtyAdapter;
	// 职称Adapter.
	private CertifyListAdapter jobTitleAdapter;

	/**
	 * Latest load started by loadSelectionList; a no-network retry replaces it with a new task,
	 * and onDestroy cancels whichever one is current.
	 */
	private DataLoadTask loadTask;

	private ListView listView;
	private View progressView;
    private LinearLayout noNetLayout;

	/**
	 * 初始化View.
	 */
	private void initViews() {
    	// The views must be found before loadSelectionList runs, since it uses listView and the
    	// task's onPreExecute touches progressView and noNetLayout.
    	listView = (ListView) findViewById(R.id.listview1);
    	progressView = findViewById(R.id.progress);    
        noNetLayout = (LinearLayout) findViewById(R.id.layout_no_net);   
		// 加载列表.
        loadSelectionList();
		setHeaderBack();
		// title is assigned inside loadSelectionList, so the header title is set only after it;
		// for an unknown type title stays null.
		setHeaderTitle(title);
	}
	
	/**
	 * 绑定无网页面重新刷新数据事件
	 */
	private void bindNoNetRetry() {
		// A retry calls loadSelectionList again, which builds a new adapter, listener and
		// DataLoadTask, because an AsyncTask instance can execute only once.
		noNetLayout.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				loadSelectionList();
			}
		});
		
	}
	
	/**
	 * 加载列表.
	 */
	private void loadSelectionList() {
		// Any type not listed, such as the Integer.MAX_VALUE default used when "type" is missing,
		// leaves the list without adapter, listener or load task.
		switch (certifyType) {
		case 2:
			// 地区.
			title = "选择地区";
			// regions is still null here on first load; the adapter gets its rows later through
			// setItems in onPostExecute.
			regionAdapter = new CertifyInfoAdapter(mContext, regions);
			listView.setAdapter(regionAdapter);
			loadTask = new DataLoadTask(selectedId);
		    loadTask.execute();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {					
					// company.id is overwritten at every level, and onCreate of the next instance
					// turns it into selectedId, so the tapped row becomes the parent of the next
					// query: tapping id 15 makes the next level call getHospital("15").
					medUser.company.id = regions.get(arg2).id;
					switch (level) {
					case 1:
						medUser.company.typeId = regions.get(arg2).code;
						break;
					case 2:
						medUser.company.categoryId= regions.get(arg2).code;
						break;
					case 3:
						medUser.company.subCategoryId = regions.get(arg2).code;
						break;
					case 4:
						medUser.company.industryId= regions.get(arg2).code;
						break;
					default:
						break;
					}
					// 判断级别
					if (level < 4) {
						// 未到最后一级,继续下一级.
						level++;
						// level was incremented only to pass it on; this instance finishes right
						// after, so its own counter is not reused.
						Bundle bundle = new Bundle();
						bundle.putSerializable("dorvebex_user", medUser);
						Intent intent = new Intent(mContext, SelectActivity.class);
						intent.putExtra("type", 2);
						intent.putExtra("level", level);	
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					} else {
						// 最后一级.
						if (medUser.company.industryId.longValue() != -1L) {
							// At level 4, industryId holds the tapped code; the manual-entry row
							// appended in onPostExecute has code -1 and is routed to the else
							// branch instead.
							Bundle bundle = new Bundle();
							medUser.company.name = regions.get(arg2).name;
							bundle.putSerializable("dorvebex_user", medUser);
							Intent intent = new Intent(mContext, DoctorCertifyUserInfoEditActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						} else {	
							// Reached by tapping the manual-entry row; medUser goes to
							// NoSelectEditActivity with the certification type passed as the
							// "type" extra.
							Bundle bundle = new Bundle();
							bundle.putSerializable("dorvebex_user", medUser);	
							Intent intent = new Intent(mContext,NoSelectEditActivity.class);
							intent.putExtras(bundle);
							intent.putExtra("type", certifyType);
							startActivity(intent);
							finish();
						}	
					}
				}
			});
			break;
		case 3:
			// 专业.
			title = "选择专业";
			specialtyAdapter = new CertifyItemAdapter(mContext,
					specialties);
			listView.setAdapter(specialtyAdapter);
			loadTask = new DataLoadTask(selectedId);
		    loadTask.execute();
			// 选择事件.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// profession.id is taken from code, not id, and becomes the next level's selectedId
					// the same way.
					medUser.profession.id = specialties.get(arg2).code.longValue();
					switch (level) {
					case 1:
						// Levels 1 and 2 also store the name, level 3 only its id; the final name
						// is written in the last-level branch before medUser is handed on.
						medUser.profession.level1Id = specialties.get(arg2).code;
						medUser.profession.name = specialties.get(arg2).name;
						break;
					case 2:
						medUser.profession.level2Id = specialties.get(arg2).code;
						medUser.profession.name = specialties.get(arg2).name;
						break;
					case 3:
						medUser.profession.level3Id= specialties.get(arg2).code;
						break;
					default:
						break;
					}
					// 判断级别
					if (level < 3) {
						// 未到最后一级,继续下一级.
						level++;
						Bundle bundle = new Bundle();
						bundle.putSerializable("dorvebex_user", medUser);
						Intent intent = new Intent(mContext, SelectActivity.class);
						intent.putExtra("type", 3);
						intent.putExtra("level", level);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					} else {
						// 最后一级.
						Bundle bundle = new Bundle();
						// The last chosen name overwrites whatever levels 1 or 2 stored.
						medUser.profession.name = specialties.get(arg2).name;
						bundle.putSerializable("dorvebex_user", medUser);
						Intent intent = new Intent(mContext, DoctorCertifyUserInfoEditActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				}
			});
			break;	
		case 4:
			// 岗位.
			title = "选择职称";
			jobTitleAdapter = new CertifyListAdapter(mContext, jobTitles);
			listView.setAdapter(jobTitleAdapter);
			loadTask = new DataLoadTask(selectedId);
		    loadTask.execute();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// classId is taken from code and becomes the next instance's selectedId:
					// tapping code 3 at level 1 makes level 2 call getCarClass("3").
					medUser.carClass.classId = jobTitles.get(arg2).code.longValue();							
					switch (level) {
					case 1:
						medUser.carClass.carClass = jobTitles.get(arg2).name;
						break;
					case 2:
						medUser.carClass.carClass2 = jobTitles.get(arg2).name;
						break;
					default:
						break;	
					}
					// 判断级别
					if (level < 2) {
						// 未到最后一级,继续下一级.
						level++;
						Bundle bundle = new Bundle();
						bundle.putSerializable("dorvebex_user", medUser);
						Intent intent = new Intent(mContext, SelectActivity.class);
						intent.putExtra("type", 4);
						intent.putExtra("level", level);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					} else {
						// 最后一级.
						Bundle bundle = new Bundle();
						medUser.carClass.name = jobTitles.get(arg2).name;
						bundle.putSerializable("dorvebex_user", medUser);
						Intent intent = new Intent(mContext, DoctorCertifyUserInfoEditActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				}
			});
			break;
		case 7:
			// 学校.
			title = "选择地区";
			districtAdapter = new CertifyOptionAdapter(mContext,
					districts);
			listView.setAdapter(districtAdapter);
			loadTask = new DataLoadTask(selectedId);
		    loadTask.execute();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// As with company, school.id takes the row id at each level and drives the
					// next query.
					medUser.school.id = districts.get(arg2).id;
					switch (level) {
					case 1:
						medUser.school.typeId = districts.get(arg2).code;
						break;
					case 2:
						medUser.school.levelId = districts.get(arg2).code;
						break;
					default:
						break;
					}
					// 判断级别
					if (level < 2) {
						// 未到最后一级,继续下一级.
						level++;
						Bundle bundle = new Bundle();
						bundle.putSerializable("dorvebex_user", medUser);
						Intent intent = new Intent(mContext, SelectActivity.class);
						intent.putExtra("type", 7);
						intent.putExtra("level", level);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					} else {
						// 最后一级.
						if (medUser.school.levelId != -1) {
							// Only level 2 can reach this branch; levelId is -1 when the
							// manual-entry row, appended from level 2 on, was tapped.
							Bundle bundle = new Bundle();
							medUser.school.name = districts.get(arg2).name;
							bundle.putSerializable("dorvebex_user", medUser);
							Intent intent = new Intent(mContext, StudentCertifyUserInfoEditActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						} else {
							Bundle bundle = new Bundle();
							bundle.putSerializable("dorvebex_user", medUser);
							Intent intent = new Intent(mContext, NoSelectEditActivity.class);
							intent.putExtras(bundle);
							intent.putExtra("type", certifyType);
							startActivity(intent);
							finish();
						}
					}
				}
			});
			break;	
			
		case 8:
			// 专业.
			title = "选择专业";
			specialtyAdapter = new CertifyItemAdapter(mContext, specialties);
			listView.setAdapter(specialtyAdapter);
			loadTask = new DataLoadTask(selectedId);
		    loadTask.execute();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// Same flow as type 3, with getProfession and the same parser; it differs only
					// in the type extra passed on and in ending at the student edit activity.
					medUser.profession.id = specialties.get(arg2).code.longValue();
					switch (level) {
					case 1:
						medUser.profession.level1Id = specialties.get(arg2).code;
						medUser.profession.name = specialties.get(arg2).name;
						break;
					case 2:
						medUser.profession.level2Id = specialties.get(arg2).code;
						medUser.profession.name = specialties.get(arg2).name;
						break;
					case 3:
						medUser.profession.level3Id= specialties.get(arg2).code;
						break;
					default:
						break;
					}
					// 判断级别
					if (level < 3) {
						// 未到最后一级,继续下一级.
						level++;
						Bundle bundle = new Bundle();
						bundle.putSerializable("dorvebex_user", medUser);
						Intent intent = new Intent(mContext, SelectActivity.class);
						intent.putExtra("type", 8);
						intent.putExtra("level", level);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					} else {
						// 最后一级.
						Bundle bundle = new Bundle();
						medUser.profession.name = specialties.get(arg2).name;
						bundle.putSerializable("dorvebex_user", medUser);
						Intent intent = new Intent(mContext, StudentCertifyUserInfoEditActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				}
			});
			break;
		}

	}
	
	/**
	 * 异步加载.
	 *
	 */
	class DataLoadTask extends
			AsyncTask<Object, Integer, String> {
		/**
		 * Set in onPreExecute on the UI thread before doInBackground reads it; when false, no
		 * request is made and the result is null.
		 */
		private boolean networkAvailable = false;
		/**
		 * The task's own copy shadows the activity field, but every task is built from the
		 * activity's current selectedId.
		 */
		private String selectedId;
		/**
		 * Written on the background thread and read in onPostExecute, where any value stops
		 * parsing and is shown as a toast.
		 */
		Exception error;

		public DataLoadTask(String selectedId) {
			this.selectedId = selectedId;
		}

		protected String doInBackground(Object... params) {
			String rt = null;
			try {
				if (networkAvailable) {
					switch (certifyType) {
					case 2:
						rt = UserApi.getHospital(selectedId);
						break;
					case 3:
						rt = UserApi.getProfession(selectedId);
						break;
					case 4:
						rt = UserApi.getCarClass(selectedId);
						break;
					case 7:
						rt = UserApi.getSchool(selectedId);
						break;
					case 8:
						rt = UserApi.getProfession(selectedId);
						break;
					}
				}
			} catch (Exception e) {
				error = e;
			}
			// A successful request with an empty body is turned into an error so the user sees the
			// busy message rather than an empty list with no feedback.
			if (networkAvailable && error == null && TextUtils.isEmpty(rt)) {
				error = new Exception("服务器繁忙，请稍后再试");
			}
			return rt;
		}

		@Override
		protected void onPreExecute() {
			// A network type of 0 counts as offline; the progress view is then not shown, and
			// onPostExecute reveals the no-net layout instead.
			networkAvailable = SystemUtil.getNetworkType(mContext) != 0;
			if (networkAvailable) {
				progressView.setVisibility(View.VISIBLE);
				noNetLayout.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPostExecute(String rt) {
			// The progress view is hidden first so that every outcome below leaves it gone.
			progressView.setVisibility(View.GONE);
			if (!networkAvailable) {
				noNetLayout.setVisibility(View.VISIBLE);
				return;
			}
			if (error != null) {
				showToast(error.getMessage());
				return;
			}

			// 无返回数据.
			if (TextUtils.isEmpty(rt)) {
				return;
			}
			// 解析数据.
			switch (certifyType) {
			case 2:
				try {
					// A parse failure is only logged, and regions keeps its previous value, which
					// is null on first load.
					regions = ListParser.parseAccountInfos(rt);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 第四级时增加手动填写项
				if (level == 4) {
					// The manual-entry row with id and code -1 is added only at level 4; a null
					// list is replaced by an empty one so the row still shows. Five parsed items
					// thus give six rows, and tapping the sixth sets industryId to -1.
					if (regions == null)
						regions = new ArrayList<Company>();
					Company temp = new Company();
					temp.id = -1L;
					temp.code = -1L;
					temp.name = "其他（手动填写）";
					regions.add(temp);
				}
				// The click listener indexes the activity's regions field, which is the same list
				// handed to the adapter here, so row positions and list indexes match.
				regionAdapter.setItems(regions);
				regionAdapter.notifyDataSetChanged();
				break;

			case 4:
				try {
					jobTitles = ListParser.parseAccountSummaries(rt);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If parsing failed, jobTitles may still be null when passed to the adapter.
				jobTitleAdapter.setItems(jobTitles);
				jobTitleAdapter.notifyDataSetChanged();
				break;
				
			case 3:
				try {
					// Unlike types 2, 4 and 7, a parse error here stops with a toast and leaves
					// the current list unchanged.
					specialties = ListParser.parseAccountDetails(rt);
				} catch (Exception e) {
					e.printStackTrace();
					showToast("服务器繁忙，请稍后再试");
					return;
				}
				// A null parse result skips the remaining levels and opens the doctor edit
				// activity with medUser as filled so far.
				if (specialties == null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("dorvebex_user", medUser);
					Intent intent = new Intent(mContext, DoctorCertifyUserInfoEditActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				} else {
				    specialtyAdapter.setItems(specialties);
				    specialtyAdapter.notifyDataSetChanged();			
				}
				break;
			case 7:
				try {
					districts = ListParser.parseAccountRecords(rt);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 第二级起增加手动填写项
				if (level > 1) {
					// The manual-entry row is added for every level above 1; a null list is first
					// replaced by an empty one.
					if (districts == null)
						districts = new ArrayList<School>();
					School temp = new School();
					temp.id = -1L;
					temp.code = -1L;
					temp.name = "其他（手动填写）";
					districts.add(temp);
				}
				districtAdapter.setItems(districts);
				districtAdapter.notifyDataSetChanged();
				break;
				
			case 8:
				try {
					specialties = ListParser.parseAccountDetails(rt);
				} catch (Exception e) {
					e.printStackTrace();
					showToast("服务器繁忙，请稍后再试");
					return;
				}
				// Mirrors type 3, but a null result opens the student edit activity.
				if (specialties == null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("dorvebex_user", medUser);
					Intent intent = new Intent(mContext, StudentCertifyUserInfoEditActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				} else {
					specialtyAdapter.setItems(specialties);
					specialtyAdapter.notifyDataSetChanged();	
				}
				break;
				
			}
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 判断认证结果
		if (resultCode != 101) {
			// Any result code other than 101 is forwarded unchanged; 101 also marks medUser as
			// certifying and closes this screen.
			this.setResult(resultCode);
		} else {
			// 认证成功.
			medUser.certifying = "Y";
			this.setResult(resultCode);
			finish();
		}
	}
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_certify_mul_select);
		// mContext must be set before initViews, since adapters, intents and the network check all
		// use it.
		mContext = this;
		// 从Intent中取出参数.
		Intent intent = getIntent();
		if (intent != null) {
			// A missing "type" gives Integer.MAX_VALUE, which matches no case here or in
			// loadSelectionList.
			certifyType = intent.getIntExtra("type", Integer.MAX_VALUE);
			medUser =  (UserProfile) getIntent().getExtras().getSerializable("dorvebex_user");
			fromSource =  intent.getStringExtra("from");
			if (medUser != null) {
				// Picks the id field that matches the type as the parent for this level's query; a
				// null id leaves selectedId null and it is passed on as null.
				switch (certifyType) {
				case 2:
					if (medUser.company.id != null)
						selectedId = medUser.company.id.toString();
					break;
				case 3:
					if (medUser.profession.id != null)
						selectedId = medUser.profession.id.toString();
					break;
				case 4:
					if (medUser.carClass.classId != null)
						selectedId = medUser.carClass.classId.toString();
					break;
				case 7:
					if (medUser.school.id != null)
						selectedId = medUser.school.id.toString();
					break;
				case 8:
					if (medUser.profession.id != null)
						selectedId = medUser.profession.id.toString();
					break;
				}
			} else {
				selectedId = null;
			}
			// 回调请求时,修改运行机制.
			if ("DoctorCertifyUserInfoEditActivity".equals(fromSource) 
					|| "StudentCertifyUserInfoEditActivity".equals(fromSource)) {
				// Entry from an edit activity restarts at the top level and queries with no
				// parent, ignoring the id stored in medUser.
				level = 1;
				selectedId = null;
			} else {
				// Without a "level" extra the picker starts at level 1.
				level = intent.getIntExtra("level", 1);
			}
		}
		// 加载数据绘制界面.
		initViews();
		// Bound after initViews because noNetLayout is only found there.
		bindNoNetRetry();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadTask != null) {
			// Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so the
			// finished activity's views and adapters are not updated.
			loadTask.cancel(true);
			loadTask = null;
		}
	}
	
    /**
     * 根据返回键监听设置返回.
     *
     * @param keyCode
     *            键
     * @param event
     *            事件
     * @return 事件结果
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the known types a back key press opens the matching edit page with the current
        // medUser and closes this screen. Other keys and types use the default key handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        switch (certifyType) {
        case 2:
        case 3:
        case 4:
    			Bundle bundle = new Bundle();
    			bundle.putSerializable("dorvebex_user", medUser);
    			Intent intent = new Intent(mContext,DoctorCertifyUserInfoEditActivity.class);
    			intent.putExtras(bundle);
    			startActivity(intent);
    			finish();
    			break;
        case 7:
        case 8:
                bundle = new Bundle();
            	bundle.putSerializable("dorvebex_user", medUser);
            	intent = new Intent(mContext,StudentCertifyUserInfoEditActivity.class);
            	intent.putExtras(bundle);
            	startActivity(intent);
            	finish();
            	break;
        default:
            return super.onKeyDown(keyCode, event);
        }
        // Returning true consumes the back press, so the default handling does not also run after
        // the edit page has been opened.
        return true;

		
    }

	/**
	 * 绑定头部返回按钮.
	 */
	@Override
	public void setHeaderBack() {
		// The header layout may lack this view; without it no back handler is bound.
		View backButton = findViewById(R.id.app_header_left);
		if (backButton != null) {
			backButton.setVisibility(View.VISIBLE);
			// 返回到认证信息编辑页面.
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike onKeyDown, unknown types have no default branch, so a tap then does
					// nothing.
					switch (certifyType) {
					case 2:
					case 3:
					case 4:
							Bundle bundle = new Bundle();
							bundle.putSerializable("dorvebex_user", medUser);
							Intent intent = new Intent(mContext,DoctorCertifyUserInfoEditActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
							break;
					case 7:
					case 8:
							bundle = new Bundle();
							bundle.putSerializable("dorvebex_user", medUser);
							intent = new Intent(mContext,StudentCertifyUserInfoEditActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
							break;
					}
				}
			});

		}
	}

}
