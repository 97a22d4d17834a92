/*
 * Lets the user choose which branches are theirs and reorder them, through two tabs that share one
 * branches list. The add tab loads every branch into a checkbox list whose checked ids live in
 * checkedIds and are written to the data store on each toggle. The manage tab loads only the
 * user's branches into a drag list, where a drop rewrites the stored order and reloads. onCreate
 * must call initViews before bindListeners, because the listeners attach to views found there.
 * Toggles, drops and a result code of 1 set changed, which makes onDestroy send a broadcast.
 */
package com.dravonex.med.dic.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.news.content.PageState;
import app.db.DatabaseHolder;
import app.db.UserDataStore;
import app.comment.adapter.DragListAdapter;

import com.dravonex.med.dic.widget.DragListView;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.util.ArrayList;

public class UserBranchListActivity extends BaseActivity {

    public DragListView addListView;
    public ListView manageListView;
    public TextView addTab;
    public TextView manageTab;
    public View addTabUnderline;
    public View manageTabUnderline;

    public ImageView backButton;

    /**
     * manageAdapter backs manageListView, the checkbox list shown by the add tab; branchAdapter
     * backs addListView, the drag list shown by the manage tab.
     */
    public BranchAdapter manageAdapter;
    public DragListAdapter branchAdapter;
    
    public Context context;
    public UserDataStore branchDao;
    
    /**
     * Reassigned by each tab click, drop and returned result; BranchAdapter reads this field
     * directly, so it shows whichever list was loaded last.
     */
    public ArrayList<PageState> branches;
    
    //记录用户是否做过改变，以便再回到前一个Activity时，刷新本地数据
    //默认没改变是0，改变过是1，值是result的值
    public int changed = 0;
    
    //记录已选中的分科
    public SparseBooleanArray checkedIds = new SparseBooleanArray();

    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// A result code of 1 from the started activity reloads the drag list from the store and
    	// passes the change on to this activity's caller.
    	if (resultCode == 1) {
    		//重新加载列表数据
        	branches = loadUserBranches();
        	branchAdapter.setItems(branches);
    		branchAdapter.notifyDataSetChanged();
    		changed = 1;
    		setResult(changed);
    	}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.news_user_branch_list);
        
        context = this;
        initViews();
        bindListeners();
        
        // 数据库操作类
        try {
			branchDao = DatabaseHolder.getInstance(this.getApplicationContext());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			showToast(e.getMessage());
			// On failure the lists are never loaded or bound, and the tabs do nothing.
			addTab.setOnClickListener(null);
			manageTab.setOnClickListener(null);
			return;
		}
        
        //加载我的分科
        branches = loadUserBranches();
        branchAdapter = new DragListAdapter(context);
        branchAdapter.setItems(branches);
        addListView.setAdapter(branchAdapter);
        
        //默认选中“添加分科”
    	addTab.performClick();
    	// performClick above already ran tabClickListener for the add tab, which loaded all
    	// branches, filled checkedIds and showed the checkbox list; this call applies the same tab
    	// styling again.
    	switchTab(R.id.btn_add);
    }

    @Override
    public void onDestroy() {
      super.onDestroy();
      // Sends only when a toggle, drop or returned result set changed during this activity's life.
      if(changed == 1){
        this.sendBroadcast(new Intent("cn.dorvebex.med.dic.broadcast.USER_BRANCH_CNANGED"));
      }
    }
    
    
    
    /**
     * 取所有分科列表
     * 不包括“所有”按钮
     */
	public final ArrayList<PageState> loadAllBranches() {
		// Four nulls fetch every branch; loadUserBranches differs only by passing 1 as the last
		// argument.
		ArrayList<PageState> list = this.branchDao.listBranches(null, null, null, null);
		// Removes only the first entry whose id is 9999, and breaks at once so the for-each
		// iterator is not advanced over the changed list, which would throw
		// ConcurrentModificationException.
		for(PageState item :list){
    		if(item.getCurrentPage()== 9999){
    			list.remove(item);
    			break;
    		}
    	}
		return list;
	}
    
    /**
     * 取我的分科列表
     * 不包括“所有”按钮
     */
    public final ArrayList<PageState> loadUserBranches() {
    	ArrayList<PageState> list = this.branchDao.listBranches(null, null, null, 1);
    	for(PageState item :list){
    		if(item.getCurrentPage()== 9999){
    			list.remove(item);
    			break;
    		}
    	}
    	return list;
    }
    
    /**
     * 绑定事件监听器
     */
    public final void bindListeners(){
    	//返回监听
    	backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Returning 1 here asks the caller to refresh whether or not anything changed.
				setResult(1);
				finish();
			}
		});
    	
    	addTab.setOnClickListener(tabClickListener);
    	manageTab.setOnClickListener(tabClickListener);
    	
    	//我的分科拖动排序监听
        addListView.setDropListener(new DragListView.OnDropListener() {
			
			public void onDrop(int from, int to) {
				
				// to must lie inside the list and differ from from, otherwise the drop is ignored.
				if (to >= 0 && to < branchAdapter.getCount() && from != to)  {
					//记录拖动前后的排序值
		        	PageState item = branches.get(from);
		        	// The sort values are read before the move, because afterwards
		        	// branches.get(to) would be the moved item; dragging from 0 to 2 over orders
		        	// 1, 2, 3 sends fromOrder 1 and toOrder 3.
		        	int fromOrder = item.getTotalCount();
		        	int toOrder = branches.get(to).getTotalCount();
		        	//调整列表
		        	branches.remove(from);
					branches.add(to, item);
					branchAdapter.notifyDataSetChanged();
					addListView.setAdapter(branchAdapter);
					
					//更新数据库
					branchDao.moveBranchOrder(item.getCurrentPage(), fromOrder, toOrder);
					
					//重新加载列表数据
		        	branches = loadUserBranches();
		        	// Reloading after the store update replaces the locally moved list with the
		        	// order as stored.
		        	branchAdapter.setItems(branches);
		    		branchAdapter.notifyDataSetChanged();
		    		changed = 1;
				}
			}
		});
    }

    /**
     * 标签切换
     */
    public final void switchTab(int tab) {
    	// Ids other than the two tabs leave the styling unchanged.
    	switch (tab) {
		case R.id.btn_add:
			addTab.setTextColor(getResources().getColor(R.color.black));
			addTabUnderline.setBackgroundResource(R.color.text_green_color);
			manageTab.setTextColor(getResources().getColor(R.color.header_tab_bottom_color_n));
			manageTabUnderline.setBackgroundResource(R.color.light_gray);
			break;
		case R.id.btn_manage:
			addTab.setTextColor(getResources().getColor(R.color.header_tab_bottom_color_n));
			addTabUnderline.setBackgroundResource(R.color.light_gray);
			manageTab.setTextColor(getResources().getColor(R.color.black));
			manageTabUnderline.setBackgroundResource(R.color.text_green_color);
			break;
		default:
			break;
		}
    }
    
    /**
     * 标签切换监听器
     */
    public View.OnClickListener tabClickListener = new View.OnClickListener() {	
		public void onClick(View v) {
			//切换标签样式
			int tabId = v.getId();
			switchTab(tabId);
			switch (tabId) {
			case R.id.btn_add:
				//加载所有分科，并记录其中我的分科
				branches = loadAllBranches();
				if (branches != null) {
					for (PageState b : branches) {
						// Each branch whose page count is 1 is one of the user's and is marked
						// checked before the adapter draws any rows.
						if (b.getPageCount() == 1) {
							checkedIds.put(b.getCurrentPage(), true);
						}
					}
				}
				
				//科室管理列表适配器
				manageAdapter = new BranchAdapter(context);
				// A new adapter is built on every click, so rows are drawn from the freshly loaded
				// list and checkedIds.
				manageListView.setAdapter(manageAdapter);
				manageListView.setItemsCanFocus(true);
				
				addListView.setVisibility(View.GONE);
				manageListView.setVisibility(View.VISIBLE);
				break;
			case R.id.btn_manage:
				//加载我的分科
				branches = loadUserBranches();
				// Reloading makes the drag list reflect checkbox toggles made on the other tab.
				branchAdapter.setItems(branches);
				branchAdapter.notifyDataSetChanged();
				
				addListView.setVisibility(View.VISIBLE);
				manageListView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

    
    /**
     * 初始化视图控件
     */
	public final void initViews(){
		
		//显示左边返回按钮，隐藏右边
		setHeaderTitle(R.string.branch_edit);
		backButton = (ImageView)findViewById(R.id.app_header_left);
		backButton.setVisibility(View.VISIBLE);
		findViewById(R.id.app_header_right).setVisibility(View.INVISIBLE);
		
		addTab = (TextView) findViewById(R.id.btn_add);
		manageTab = (TextView) findViewById(R.id.btn_manage);
		addListView = (DragListView)findViewById(R.id.lv_data_list_add);
		manageListView = (ListView)findViewById(R.id.lv_data_list_manage);
		
		addTabUnderline = (View) findViewById(R.id.header_tab_bottom1);
		manageTabUnderline = (View) findViewById(R.id.header_tab_bottom2);
	}
	

    /**
     * 视图控件容器 
     */
    public static class ViewHolder {
        public TextView title;
        public CheckBox checkBox;
    }        
    
    /**
     * 科室列表适配器
     */
    public class BranchAdapter extends BaseAdapter{
    	
    	/**
    	 * Used only to get a LayoutInflater in getView.
    	 */
    	public Context context;
    	
		public BranchAdapter(Context context) {
			this.context = context;
		}
		
		/**
		 * Counts and items come from the activity's branches field, not from a list held by the
		 * adapter.
		 */
		public int getCount() {
			return branches.size();
		}
		
		public Object getItem(int position) {
			return branches.get(position);
		}
		
		/**
		 * Ids are plain positions.
		 */
		public long getItemId(int position) {
			return position;
		}
	
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

	    	// Rows are recycled: a new row is inflated and its children cached in a ViewHolder
	    	// only when convertView is null.
	    	if (convertView == null) {
		    	LayoutInflater inflater = LayoutInflater.from(context);
	            convertView = inflater.inflate(R.layout.news_user_branch_list_item, null);
	
	            holder = new ViewHolder();
	            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
	            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_is_mine);
	            
	            convertView.setTag(holder);
	    	} else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        
			//设置页状态对象
			PageState pageState = branches.get(position);
			
			//视图赋值
			holder.title.setText(pageState.getTitle());
			//复选框
			holder.checkBox.setOnCheckedChangeListener(null);
			// The listener was detached first so that setting the checked state of a recycled row
			// does not fire checkChangeListener with the previous branch id still in the tag.
			if(checkedIds.get(pageState.getCurrentPage())){
				holder.checkBox.setChecked(true);
			}else{
				holder.checkBox.setChecked(false);
			}
			// The branch id in the tag is how checkChangeListener knows which branch a box belongs
			// to.
			holder.checkBox.setTag(pageState.getCurrentPage());
			holder.checkBox.setOnCheckedChangeListener(checkChangeListener);

			//分科中包含“所有”按钮，此按钮的复选框不可用
			if (pageState.getCurrentPage() == 9999) {
				holder.checkBox.setEnabled(false);
			} else {
				holder.checkBox.setEnabled(true);
			}
	        return convertView;
		}
	}
	
    /**
     * 科室复选框状态改变监听
     */
    public CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int branchId = (Integer) buttonView.getTag();
			//记录状态的库是否包含这个科室，有的话返回true；如果没有，则为false
			Boolean isContains = checkedIds.get(branchId);
			if(isContains == null){
				isContains = false;
			}
			//取消选中后少于5个分科时，不允许取消
			if(isContains && !isChecked){
				// checkedIds holds only checked ids, so its size is the number checked; with 5
				// checked, unchecking would leave 4, which is below 5, so the box is checked again
				// and the method returns.
				if(checkedIds.size() -1 < 5){
					showToast("不能少于5个分科");
					// Re-checking calls this listener again with isChecked true, which matches
					// isContains and changes nothing.
					buttonView.setChecked(true);
					return;
				}
			}
			// Only a state that differs from checkedIds is written, so repeated events for the
			// same state do nothing.
			if(isContains !=isChecked){
				//更新数据库内容
				branchDao.toggleBranchMine(branchId);
				
				if (isChecked) {
					checkedIds.put(branchId, true);
				}else{
					checkedIds.delete(branchId);
				}			
				// Marks the change both for the broadcast in onDestroy and for the caller's
				// result.
				changed = 1;
				setResult(changed);
			}
		}
	};
	
}
