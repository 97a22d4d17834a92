/*
 * Lists saved reading entries for HTML pages from one of two database tables, t_read_html_bookmark
 * or t_read_html_history, chosen by viewType and switched with two tabs. reloadList rebuilds the
 * whole list and adapter from a fresh query each time the tab changes or entries are deleted. In
 * query mode (mode 0) a tap returns the chosen entry to the caller through setResult and finishes;
 * in any other mode it toggles a delete marker on the row. A long press deletes one entry, and the
 * header button clears the whole current table, both after a confirmation dialog.
 */
package com.dravonex.med.dic.reader.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import app.db.UserDataStore;
import app.readhistory.adapter.ReadHistoryAdapter;
import app.util.StatUtils;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;
import com.dravonex.med.dic.dao.bean.ReadHistoryBean;

import java.util.ArrayList;

/**
 * Reader-HTML书签，历史记录
 */
public class ReaderHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {
	private ReadHistoryAdapter adapter = null;
	private ListView historyListView;// 历史列表
	private ArrayList<ReadHistoryBean> historyList = null;
	private ImageView clearButton;
  /**
   * Shared helper for all reads and deletes on both tables.
   */
  private UserDataStore dbHelper;
  private Context context;
  /**
   * Passed to the adapter as its selection mode; nothing in this class changes it from 0.
   */
  private int mode = 0;// 0为查询模式
  /**
   * Starts at 1 so the bookmark table is shown first, matching the selectTab call in onCreate.
   */
  private int viewType = 1;// 0为历史记录，1为书签
  private Button historyTab, bookmarkTab;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reader_history);
		context=ReaderHistoryActivity.this;
		dbHelper = new UserDataStore(this);
		setHeaderTitle(R.string.title_reader_history);
    setHeaderBack();
    bindHeaderActions();
		  // The tabs are looked up in bindHeaderActions, which must run before this call because
		  // selectTab recolours both of them.
		  selectTab(R.id.dic_tv_bookmark);
		reloadList(mode);
	}
	private Context getHostContext() {
		return context;
	}
	private UserDataStore getDbHelper() {
		return dbHelper;
	}
	  private void bindHeaderActions() {
		    // 标题栏右侧功能按钮
		    clearButton = (ImageView) findViewById(R.id.app_header_right);
		    clearButton.setBackgroundResource(R.drawable.word_clear_all);
		    clearButton.setVisibility(View.VISIBLE);
		    clearButton.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		    	  StatUtils.onEvent(getHostContext(), "read_history_del_click", "D-阅读-阅读历史-删除点击");
		    	  new AlertDialog.Builder(getHostContext()).setTitle(R.string.clear_history)
		    	            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		    	              @Override
		    	              public void onClick(DialogInterface dialog, int whichButton) {
		    	            	  // Clearing applies to whichever table the current tab shows; the
		    	            	  // delete runs inside a transaction, and the database is closed
		    	            	  // before the list is reloaded.
		    	            	  SQLiteDatabase db = getDbHelper().getWritableDb();
		    	            	  db.beginTransaction();
		    	            	  if(viewType == 0){
		    	            		  db.delete("t_read_html_history", null, null);
		    	            	  }else{
		    	            		  db.delete("t_read_html_bookmark", null, null);
		    	            	  }
		    	            	  db.setTransactionSuccessful();
		    	            	  db.endTransaction();
		    	            	  db.close();
		    	            	  // Reloading after a clear yields an empty list, which hides the
		    	            	  // clear button.
		    	            	  reloadList(mode);
		    	                dialog.cancel();
		    	              }
		    	            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		    	              public void onClick(DialogInterface dialog, int whichButton) {
		    	                dialog.cancel();
		    	              }
		    	            }).show();
			    }
		    });
        bookmarkTab =  (Button) findViewById(R.id.dic_tv_bookmark);
		        
        bookmarkTab.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		            viewType = 1;
		            reloadList(mode);
		            selectTab(R.id.dic_tv_bookmark);
		            StatUtils.onEvent(getHostContext(), "read_history_mark_click", "D-阅读-阅读历史-书签点击");
		       }
		    });
		      // 历史记录标签
		      historyTab = (Button) findViewById(R.id.dic_tv_history);
		      historyTab.setOnClickListener(new View.OnClickListener() {
		      @Override
		       public void onClick(View v) {
		             viewType = 0;
		             reloadList(mode);
		             selectTab(R.id.dic_tv_history);
		             StatUtils.onEvent(getHostContext(), "read_history_history_click", "D-阅读-阅读历史-历史点击");
		    }
		  });
	  }
	  /**
	   * Resets both tabs to the grey unpressed style, then marks only the tab with viewId as black
	   * and pressed, so exactly one tab looks selected.
	   */
	  private void selectTab(int viewId) {
		    bookmarkTab.setTextColor(Color.parseColor("#FF7F7F7F"));
		    bookmarkTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.repeat_search_bg_new));
		    historyTab.setTextColor(Color.parseColor("#FF7F7F7F"));
		    historyTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.repeat_search_bg_new));
		    Button selectedTab = (Button) findViewById(viewId);
		    selectedTab.setTextColor(Color.parseColor("#FF000000"));
		    selectedTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.repeat_search_bg_new_push));
	  }
	/**
	 * The mode argument only sets the adapter's selection mode; the table is picked by viewType.
	 * Rows come newest first by date, capped at 10000, and columns are read by position: 0 id, 1
	 * word, 2 date, 3 explanation.
	 */
	public void reloadList(int mode) {
		Cursor c = null;
		String sql = "select * from ";
		if (viewType == 0) {
			sql += "t_read_html_history";
		} else {
			sql += "t_read_html_bookmark";
		}
		sql += " order by date DESC limit 10000;";
      SQLiteDatabase db = dbHelper.getReadableDb();
      c = db.rawQuery(sql, null);
      // With zero rows the count-driven loop body never runs, so the cursor position does not
      // matter then.
      c.moveToFirst();
		historyList = new ArrayList<ReadHistoryBean>();
		for (int i = 0; i < c.getCount(); i++) {
			ReadHistoryBean bean = new ReadHistoryBean();
			bean.wordId = c.getInt(0);
			bean.word = c.getString(1);
			bean.date = c.getString(2);
			bean.explanation = c.getString(3);
			bean.state = 3;
			// A null explanation is replaced by an empty string so later code never receives null
			// for it.
			if(bean.explanation == null)bean.explanation = "";
			//过滤掉帮助页面
			if(!c.getString(1).equals("file:///android_asset/dic_read_help.html")){
				historyList.add(bean);
			}else{
				if(viewType == 0){
					dbHelper.deleteHtmlHistory(c.getInt(0));//删除帮助页面历史记录
				}else{
					dbHelper.deleteHtmlBookmark(c.getInt(0));//删除帮助页面书签
				}
			}
			c.moveToNext();
		}
      // The clear button is shown only when there is something to clear.
      if (historyList.size() > 0)
          clearButton.setVisibility(View.VISIBLE);
      else {
          clearButton.setVisibility(View.INVISIBLE);
      }
		// The cursor is closed before the adapter is built, so the adapter works only on the
		// copied beans.
		c.close();
		// A new adapter and new listeners are set on every reload rather than updating the old
		// adapter.
		adapter = new ReadHistoryAdapter(this, historyList);
      adapter.setSelectionMode(mode);
      historyListView = ((ListView) findViewById(R.id.dic_reader_history_lv));
      historyListView.setAdapter(adapter);
      historyListView.setOnItemClickListener(this);
      historyListView.setOnItemLongClickListener(this);
	}
	@Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
      // position indexes historyList directly, which holds only the listed rows left after the
      // help page filter.
      ReadHistoryBean his = historyList.get(position);
      //查询模式
      if (mode == 0) {
          Intent data = new Intent();
          // The bean goes back to the caller under readHistoryInfo with result code 1.
          data.putExtra("readHistoryInfo", his);
          setResult(1, data);
          finish();
      }else {//编辑模式切换删除按钮
          // The selection state lives on the bean, while the icon is swapped on the row view that
          // was tapped.
          boolean selected = his.selected;
          his.selected = !selected;
          ImageView delView = (ImageView) v.findViewById(R.id.dic_delete);
          if (his.selected) {
      			delView.setBackgroundDrawable(getResources().getDrawable(R.drawable.re_edit_del));
          } else {
      			delView.setBackgroundDrawable(getResources().getDrawable(R.drawable.dic_edit_none));
          }
	    }

    }
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View v, int position, long id) {
        // The row id comes from the tag on the row view; with no tag the long press is not
        // consumed and no dialog opens.
        final Integer wordId = (Integer) v.getTag();
        if (wordId == null) {
            return false;
        } else {
            new AlertDialog.Builder(this.context).setTitle(R.string.dialog_title_del)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	// Deletes from the table of the tab shown at the moment the user
                        	// confirms.
                        	if(viewType == 0){
                        		getDbHelper().deleteHtmlHistory(wordId);
                        	}else{
                        		getDbHelper().deleteHtmlBookmark(wordId);	
                        	}
                            reloadList(mode);
                            dialog.cancel();
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    }).show();
            return true;
        }
    }  
}
