/*
 * Settings screen for font sizes, result count, several search switches and logout. onCreate reads
 * the login state, initViews fills every control from PrefsHolder.appConfigPrefs, initListeners
 * attaches handlers, and initPopup builds one PopupWindow reused by all three choice settings. A
 * choice click stores that setting's arrays and pref key in optionKeys, optionLabels and
 * selectedPrefKey before showing the popup. The popup's item click reads those same fields to
 * write the pref and update the matching label. Switches write their boolean to appConfigPrefs as
 * soon as they change.
 */
package com.dravonex.med.dic.account.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.AdapterView;
import android.widget.ToggleButton;
import android.view.MotionEvent;
import android.app.AlertDialog;

import app.util.PrefsHolder;

import dict.clipboard.ClipBoardManager;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.MainTabsActivity;
import com.dravonex.med.dic.activity.base.BaseActivity;
import com.dravonex.med.dic.word.activity.MintBlueIndexActivity;

/** 设置选项*/
public class OptionSettingActivity extends BaseActivity 
{
	//变量===================================================================================
	TextView headerTitle;
	/**
	 * Set in onCreate; it serves as the popup adapter's context and as the source context for the
	 * logout intent.
	 */
	Context context;
	/*选择定符词典*/
	private TextView selectWordText;
	/*索引页字体大小*/
	private RelativeLayout indexFontLayout;
	private TextView indexFontValue;
	/*正文页字体大小*/
	private RelativeLayout explainFontLayout;
	private TextView explainFontValue;
	/*索引结果数量*/
	private RelativeLayout indexResultLayout;
	private TextView indexResultCount;
	/*注销按钮*/
	private TextView logoutView;
	/*剪贴板搜索*/
	private ToggleButton clipboardSearchToggle;
	/*索引区分大小写*/
	private ToggleButton casesMatterToggle;
	/*即时搜索*/
	private ToggleButton indexInstantToggle;
    //自动获取网络搜索结果
    private ToggleButton autoSearchToggle;
	//自动获取移动端搜索结果
    private ToggleButton autoSearchMobileToggle;
	/*选择菜单*/
	PopupWindow popupWindow;
	/*选择控件的值与显示文字*/
	String[] optionKeys;
	/**
	 * Parallel key and label arrays for the open popup, reloaded from resources on each choice
	 * click; one list position indexes both.
	 */
	String[] optionLabels;
	/**
	 * The appConfig key currently being edited in the popup. OptionSelectItemClickListener writes
	 * the chosen key under it and uses it to decide which value label to update.
	 */
	String selectedPrefKey;
	/*加载*/
	Dialog dialog;
	/*是否已登陆*/
	private boolean loggedIn = false;
	//函数===================================================================================
	/** 初始化*/
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.option_setting);
        context = this;
        /*是否已登陆*/
        if(!TextUtils.isEmpty(PrefsHolder.userConfigPrefs.getString("user_token", "")))
        	loggedIn = true;
        /*初始化*/
        initViews();
        // initViews runs after the token check because it reads loggedIn to decide whether to show
        // the logout button. It also sets every toggle's state before initListeners attaches
        // checkListener, so loading the saved values does not write them straight back to prefs.
        initListeners();
        // initPopup runs last; showSelectPopup relies on popupWindow being built before any choice
        // row can be clicked.
        initPopup();
    }

	/** 页面暂停*/
    @Override
    protected void onPause() 
    {
    	/*清理窗口*/
    	if(null != popupWindow && popupWindow.isShowing())
    		popupWindow.dismiss();
    	super.onPause();
    }
    
	/** 页面销毁*/
    @Override
    protected void onDestroy() 
    {
    	/*清理窗口*/
    	if(null != popupWindow && popupWindow.isShowing())
    		popupWindow.dismiss();
    	popupWindow = null;
    	super.onDestroy();
    }
    
    /** 初始化view*/
	private void initViews() 
	{
		/*header*/
		setHeaderTitle(R.string.tv_title_setting);
		setHeaderBack();
		/*选择定符词典*/
		selectWordText = (TextView)findViewById(R.id.os_select_word);
		/*索引页字体*/
		indexFontLayout = (RelativeLayout)findViewById(R.id.os_rl_index_font);
		indexFontValue = (TextView)findViewById(R.id.os_tv_index_font_value);
		/*注销按钮控制*/
		logoutView = (TextView) findViewById(R.id.logout);
		/*正文页字体大小*/
		explainFontLayout = (RelativeLayout)findViewById(R.id.os_rl_explain_font);
		explainFontValue = (TextView)findViewById(R.id.os_tv_explain_font_value);
		/*索引结果数量*/
		indexResultLayout = (RelativeLayout)findViewById(R.id.os_rl_index_result);
		indexResultCount = (TextView)findViewById(R.id.os_tv_index_result_count);
		/*剪贴板搜索*/
		clipboardSearchToggle = (ToggleButton)findViewById(R.id.os_tb_clipboard_search);
		/*索引区分大小写*/
		casesMatterToggle = (ToggleButton)findViewById(R.id.os_tb_cases_matter);
		/*即时搜索*/
		indexInstantToggle = (ToggleButton)findViewById(R.id.os_tb_index_instant);
        //自动获取网络搜索结果
        autoSearchToggle = (ToggleButton)findViewById(R.id.os_tb_auto_search);
		//自动获取移动端搜索结果
        autoSearchMobileToggle = (ToggleButton)findViewById(R.id.os_tb_auto_search_mobile);
		
		/*显示 索引页和正文页字号*/
		String keys[] = getResources().getStringArray(R.array.dic_fs_key);
		String vals[] = getResources().getStringArray(R.array.dic_fs_view);
		// Prefs store the key, not the display text. lookupValue maps it to the label from
		// dic_fs_view and falls back to key "3" when nothing is saved. It yields an empty label if
		// the saved key is not in dic_fs_key.
		indexFontValue.setText(lookupValue(keys, vals, PrefsHolder.appConfigPrefs.getString("indexFontKey", "3")));
		explainFontValue.setText(lookupValue(keys, vals, PrefsHolder.appConfigPrefs.getString("explainFontKey", "3")));
		/*显示索引结果数量*/
		keys = getResources().getStringArray(R.array.search_result_count);
		// Keys and labels come from the same array here, so the text shown is the stored key
		// itself. For example, "10" is shown when nothing has been saved, provided that array
		// contains "10".
		vals = getResources().getStringArray(R.array.search_result_count);
		indexResultCount.setText(lookupValue(keys, vals, PrefsHolder.appConfigPrefs.getString("maxResultCountKey", "10")));
		/*剪贴板搜索*/
		clipboardSearchToggle.setChecked(PrefsHolder.appConfigPrefs.getBoolean("clipboardSearchKey", true));
		/*索引区分大小写*/
		casesMatterToggle.setChecked(PrefsHolder.appConfigPrefs.getBoolean("ignoreCaseKey", true));
		/*即时搜索*/
		indexInstantToggle.setChecked(PrefsHolder.appConfigPrefs.getBoolean("instantSearchKey", true));
        //自动获取网络搜索结果
        autoSearchToggle.setChecked(PrefsHolder.appConfigPrefs.getBoolean("autoNetSearchKey", true));
		//自动获取移动端搜索结果
        autoSearchMobileToggle.setChecked(PrefsHolder.appConfigPrefs.getBoolean("autoMobileSearchKey", true));
		/*已经登陆则显示 注销按钮*/
		if(loggedIn)
			logoutView.setVisibility(TextView.VISIBLE);
	}
	
    /** 点击事件监听*/
	private void initListeners() 
	{
		/*注销按钮*/
		logoutView.setOnClickListener(new OptionLogoutClickListener(this));
		/*选择定符词典*/
		selectWordText.setOnClickListener(new OptionSelectWordClickListener(this));
		/*索引页字体大小*/
		indexFontLayout.setOnClickListener(new OptionIndexFontClickListener(this));
		/*正文页字体大小*/
		explainFontLayout.setOnClickListener(new OptionExplainFontClickListener(this));
		/*索引结果数量*/
		indexResultLayout.setOnClickListener(new OptionIndexResultClickListener(this));
		/*剪贴板搜索*/
		clipboardSearchToggle.setOnCheckedChangeListener(checkListener);
		/*索引区分大小写*/
		casesMatterToggle.setOnCheckedChangeListener(checkListener);
		/*即时搜索*/
		indexInstantToggle.setOnCheckedChangeListener(checkListener);
        //自动获取网络搜索结果
        autoSearchToggle.setOnCheckedChangeListener(checkListener);
		//自动获取移动端搜索结果
        autoSearchMobileToggle.setOnCheckedChangeListener(checkListener);
	}
	
	/** 按钮切换监听*/
	CompoundButton.OnCheckedChangeListener checkListener = new OptionCheckedChangeListener(this);
	
	/** 注销登录*/
	final void logout()
	{
		// commit writes synchronously, so the user store is already empty when the logout
		// broadcast goes out and the main screen starts.
		PrefsHolder.userConfigPrefs.edit().clear().commit();
		
		Intent intent = new Intent();
		intent.setAction(MintBlueIndexActivity.LOGOUT_ACTION);
		sendBroadcast(intent);
		/*返回UI*/
        Intent mainIntent = new Intent(context, MainTabsActivity.class);
		// This activity finishes after launching the main screen, so pressing back from there does
		// not return to settings.
		startActivity(mainIntent);
		finish();
	}
	
	/** 初始化弹框*/
	private void initPopup() 
	{
        // One popup is built here and reused; showSelectPopup only swaps its title and adapter
        // data before each show.
        View popupContent = LayoutInflater.from(getApplicationContext()).inflate(R.layout.os_popwin_select, null);
        popupWindow = new PopupWindow(popupContent);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        /*列表*/
        ListView listView = (ListView) popupWindow.getContentView().findViewById(R.id.os_select_lv_list);
        listView.setAdapter(new SelectAdapter(context));
        listView.setOnItemClickListener(new OptionSelectItemClickListener(this));
        /*取消*/
        TextView cancel = (TextView)popupWindow.getContentView().findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(new OptionSelectCancelClickListener(this));
        /*处理返回键*/
        ColorDrawable dw = new ColorDrawable(Color.BLACK);  
        popupWindow.setBackgroundDrawable(dw);  
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchInterceptor(new OptionPopupTouchInterceptor(this));
	}
	
	/** 重新设置弹窗的数据*/
	final void showSelectPopup(String title, String keys[], String labels[], String hint, String selectedKey) 
	{
		// A call while the popup is showing only dismisses it, so a second click on a setting row
		// closes the popup rather than refilling it.
		if(popupWindow.isShowing())
		{
			popupWindow.dismiss();
		}
		else
		{
			/*弹框标题*/
			TextView titleView = (TextView)popupWindow.getContentView().findViewById(R.id.os_select_tv_title);
			titleView.setText(title);
			/*元素列表*/
			ListView listView = (ListView) popupWindow.getContentView().findViewById(R.id.os_select_lv_list);
			// The cast holds because initPopup installed a SelectAdapter on this list.
			SelectAdapter adapter = (SelectAdapter)listView.getAdapter();
			adapter.setKeys(keys);
			adapter.setLabels(labels);
			adapter.setHint(hint);
			adapter.setSelectedKey(selectedKey);
			/*显示新弹窗*/
	        popupWindow.showAtLocation((View) findViewById(R.id.header), Gravity.CENTER, 0, 0);
		}
	}
	
	/** 数据适配器类*/
	public class SelectAdapter extends BaseAdapter 
	{
        private Context context;
        /*数据源*/
        private String keys[] = new String[0];
        private String labels[] = new String[0];
        /*
         * 为选中的做区分
         * 
         * 为了不影响listview的选择（为了区分是否是 没选择）
         * 因此如果没有选择项 需要为select赋一个默认值
         * 
         */
        private String selectedKey;
        private String hint;
        
        public SelectAdapter(Context context)
        {
        	super();
        	this.context = context;
        }
        
		@Override
		public int getCount() 
		{
			// The row count comes from labels, but getView also indexes keys by the same position,
			// so the two arrays must be the same length.
			return labels.length;
		}
		@Override
		public Object getItem(int position) 
		{
			return labels[position];
		}
		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			SelectViewHolder holder;
			// A recycled row reuses the TextView cached in its tag instead of searching the layout
			// again.
			if(null == convertView)//还没初始化view
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.os_popwin_select_item, null);
				holder = new SelectViewHolder();
				holder.titleView = (TextView)convertView.findViewById(R.id.os_select_item_tv_title);
				convertView.setTag(holder);
			}
			else//已经初始化view
			{
				holder = (SelectViewHolder)convertView.getTag();
			}
			holder.titleView.setText((String)getItem(position));
			
			/*确定是否选中该项 显示效果*/
			holder.titleView.setSelected(keys[position].equals(selectedKey));
			return convertView;
		}
		
		/*holder*/
		class SelectViewHolder
		{
			TextView titleView;
		}
		
		/*当前选择项*/
		public void setSelectedKey(String selectedKey) 
		{
			this.selectedKey = selectedKey;
		}
		
		/*选择没有任何数据时的文字提示*/
		public void setHint(String hint) 
		{this.hint = hint;}
		
		/*key列表*/
		public void setKeys(String[] keys) 
		{this.keys = keys;}
		
		/*label列表*/
		public void setLabels(String[] labels) 
		{this.labels = labels;}
	}
	
	/**
	 * 找到与string-array对应的label（显示在UI）
	 * @param nameList 用于保存储与xml中的key值相对应的数据
	 * @param valList 用于映射nameList
	 * @param key 配置文件获得 
	 */
	private String lookupValue(String[] nameList, String[] valList, String key)
	{
		// A linear search that returns the label at the first index whose key equals key. If there
		// is no match, including when key is null, it returns an empty string.
		String lable = "";
		for(int i = 0; i < nameList.length; i++)
		{
			if(nameList[i].equals(key))
			{
				lable = valList[i];
				break;
			}
		}	
		return lable;
	}

	/** 注销 */
	static class OptionLogoutClickListener implements View.OnClickListener {
		private final OptionSettingActivity host;

		OptionLogoutClickListener(OptionSettingActivity host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			host.logout();
		}
	}

	/** 跨软件查词的说明 */
	static class OptionSelectWordClickListener implements View.OnClickListener {
		private final OptionSettingActivity host;

		OptionSelectWordClickListener(OptionSettingActivity host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// The positive button has no listener, so tapping it only closes the dialog.
			new AlertDialog.Builder(host).setTitle("如何实现跨软件查词")
					.setMessage("在其他浏览器或阅读器中长按选择生词，点击“复制”即可显示解释结果")
					.setPositiveButton("我知道了", null).show();
		}
	}

	/** Opens the shared select popup for one setting: the pref key, its keys and their labels. */
	static abstract class OptionSelectClickListener implements View.OnClickListener {
		final OptionSettingActivity host;
		private final String title, prefKey, defaultKey;
		private final int keysId, labelsId;

		OptionSelectClickListener(OptionSettingActivity host, String title, String prefKey, String defaultKey, int keysId, int labelsId) {
			this.host = host;
			this.title = title;
			this.prefKey = prefKey;
			this.defaultKey = defaultKey;
			this.keysId = keysId;
			this.labelsId = labelsId;
		}

		@Override
		public void onClick(View v) {
			// The arrays are reloaded on every click and stored on the host, so the popup's item
			// listener can map the tapped position back to a key and a label.
			host.optionKeys = host.getResources().getStringArray(keysId);
			host.optionLabels = host.getResources().getStringArray(labelsId);
			host.selectedPrefKey = prefKey;
			// The highlighted row is decided by the saved value, or by this setting's default key
			// when the pref has never been written.
			host.showSelectPopup(title, host.optionKeys, host.optionLabels, "",
					PrefsHolder.appConfigPrefs.getString(prefKey, defaultKey));
		}
	}

	/** 索引页字体 */
	static class OptionIndexFontClickListener extends OptionSelectClickListener {
		OptionIndexFontClickListener(OptionSettingActivity host) {
			super(host, "索引字体大小", "indexFontKey", "3", R.array.dic_fs_key, R.array.dic_fs_view);
		}
	}

	/** 正文页字体 */
	static class OptionExplainFontClickListener extends OptionSelectClickListener {
		OptionExplainFontClickListener(OptionSettingActivity host) {
			super(host, "解释字体大小", "explainFontKey", "3", R.array.dic_fs_key, R.array.dic_fs_view);
		}
	}

	/** 索引结果数量 */
	static class OptionIndexResultClickListener extends OptionSelectClickListener {
		OptionIndexResultClickListener(OptionSettingActivity host) {
			// The same array supplies keys and labels, so the chosen count is stored and shown as
			// the same string.
			super(host, "最大检索结果数", "maxResultCountKey", "10", R.array.search_result_count, R.array.search_result_count);
		}
	}

	/** Stores the chosen key under the setting being edited and shows its label. */
	static class OptionSelectItemClickListener implements AdapterView.OnItemClickListener {
		private final OptionSettingActivity host;

		OptionSelectItemClickListener(OptionSettingActivity host) {
			this.host = host;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// apply writes to disk asynchronously, but the in-memory prefs already hold the new
			// value for later reads.
			PrefsHolder.appConfigPrefs.edit().putString(host.selectedPrefKey, host.optionKeys[position]).apply();
			// Any pref key other than the two font keys falls through to indexResultCount, which
			// covers the third choice setting, maxResultCountKey.
			TextView valueView = "indexFontKey".equals(host.selectedPrefKey) ? host.indexFontValue
					: "explainFontKey".equals(host.selectedPrefKey) ? host.explainFontValue : host.indexResultCount;
			valueView.setText(host.optionLabels[position]);
			host.popupWindow.dismiss();
		}
	}

	static class OptionSelectCancelClickListener implements View.OnClickListener {
		private final OptionSettingActivity host;

		OptionSelectCancelClickListener(OptionSettingActivity host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			host.popupWindow.dismiss();
		}
	}

	/** 点击外部消失 */
	static class OptionPopupTouchInterceptor implements View.OnTouchListener {
		private final OptionSettingActivity host;

		OptionPopupTouchInterceptor(OptionSettingActivity host) {
			this.host = host;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_OUTSIDE arrives because outside touches are enabled; it is consumed and the
			// popup is closed. Every other event returns false, so the list and the cancel button
			// still receive it.
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				host.popupWindow.dismiss();
				return true;
			}
			return false;
		}
	}

	/** Stores each switch under its appConfig key; the clipboard switch also starts or stops the look-up. */
	static class OptionCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		private final OptionSettingActivity host;

		OptionCheckedChangeListener(OptionSettingActivity host) {
			this.host = host;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			String key;
			// Maps the switch's view id to its appConfig key; an unknown id returns without
			// writing anything.
			switch (buttonView.getId()) {
			case R.id.os_tb_clipboard_search:
				key = "clipboardSearchKey";
				break;
			case R.id.os_tb_cases_matter:
				key = "ignoreCaseKey";
				break;
			case R.id.os_tb_index_instant:
				key = "instantSearchKey";
				break;
			case R.id.os_tb_auto_search:
				key = "autoNetSearchKey";
				break;
			case R.id.os_tb_auto_search_mobile:
				key = "autoMobileSearchKey";
				break;
			default:
				return;
			}
			PrefsHolder.appConfigPrefs.edit().putBoolean(key, isChecked).apply();
			if (buttonView.getId() == R.id.os_tb_clipboard_search) {
				// Runs after the write, so ClipBoardManager.applyPreference is called once the new
				// clipboardSearchKey value is already in prefs. It receives the application
				// context rather than the activity.
				ClipBoardManager.applyPreference(host.getApplicationContext(), true);
			}
		}
	}
}
