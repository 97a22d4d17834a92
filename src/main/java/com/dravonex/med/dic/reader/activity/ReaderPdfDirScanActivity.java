/*
 * Lets the user browse subfolders beneath StoragePaths.baseDir, tick some of them, and return
 * their paths to the caller. currentDir tracks the folder on screen, and loadDirectory rebuilds
 * dirItems and a new SubDirAdapter for it on every move. Tapping a row descends into it, the back
 * button climbs until rootDir is reached, and the select-all box sets every row's favorite flag,
 * which serves as the tick. The scan button collects the full paths of ticked rows into a String
 * array under selected_dirs_result with result code 19.
 */
package com.dravonex.med.dic.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import app.history.model.ReadCacheItem;
import app.readhistory.adapter.SubDirAdapter;
import app.storage.StoragePaths;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地PDF目录扫描页
 */
public class ReaderPdfDirScanActivity extends BaseActivity {

  private Button backButton;
  private ListView subDirList;
  private Button scanButton;
  private CheckBox selectAllBox;
  private ImageView closeIcon;
  private ImageView headerRightView;
  private File rootDir;
  private File currentDir;
  /**
   * Rows for the subfolders of currentDir; ReadCacheItem fields are reused, with title holding the
   * full path, url the folder name and favorite the tick.
   */
  private List<ReadCacheItem> dirItems;
  private SubDirAdapter dirAdapter;
  private ArrayList<String> selectedDirs;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.re_pdf_dir_scan);
    initViews();
    bindListeners();
  }

  /** 绑定监听事件 */
  private void bindListeners() {
    closeIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // rootDir is the upper bound: when already at the root nothing changes, so the user cannot
        // browse above it.
        if (!getCurrentDir().equals(getRootDir())) {
          setCurrentDir(getCurrentDir().getParentFile());
          openDirectory(getCurrentDir());
          // Unchecking select-all fires its listener when it was checked, which clears the flags
          // of the newly loaded rows.
          getSelectAllBox().setChecked(false);
        }
        refreshBackButton();
      }
    });
    scanButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only rows of the folder shown now are collected; ticks made in other folders are lost
        // once loadDirectory has replaced the list.
        setSelectedDirs(new ArrayList<String>());
        for (ReadCacheItem item : getDirItems()) {
          if (item.favorite)
            getSelectedDirs().add(item.title);
        }
        String[] ss = new String[getSelectedDirs().size()];
        for (int i = 0; i < getSelectedDirs().size(); i++)
          ss[i] = getSelectedDirs().get(i);
        Intent data = new Intent();
        data.putExtra("selected_dirs_result", ss);
        setResult(19, data);
        finish();
      }
    });
    selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Applies to the rows of the current folder only; the adapter is then told to redraw them.
        for (ReadCacheItem ts : getDirItems()) {
          ts.favorite = isChecked;
        }
        getDirAdapter().notifyDataSetChanged();
      }
    });
    subDirList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // title holds the full path, so the tapped row can be opened directly as a File.
        setCurrentDir(new File(getDirItems().get(position).title));
        openDirectory(getCurrentDir());
        getSelectAllBox().setChecked(false);
        refreshBackButton();
      }
    });
  }

  private void loadDirectory(File dir) {
    dirItems = new ArrayList<ReadCacheItem>();
    // The filter acts as a visitor: each subfolder is added to dirItems as a side effect and false
    // is returned, so the array listFiles returns is always empty and only dirItems matters. Plain
    // files are skipped.
    dir.listFiles(new FileFilter() {
      @Override
      public boolean accept(File pathname) {
        if (pathname.isDirectory()) {
          ReadCacheItem item = new ReadCacheItem();
          item.url = pathname.getName();
          item.title = pathname.getPath();
          item.fileSize = pathname.length();
          item.favorite = false;
          // The folder's last-modified time is stored in scrollPosition.
          item.scrollPosition = pathname.lastModified();
          getDirItems().add(item);
        }
        return false;
      }
    });
    dirAdapter = new SubDirAdapter(getApplication(), dirItems);
    subDirList.setAdapter(dirAdapter);
    // The header shows the path of currentDir, so currentDir must be set before each load.
    setHeaderTitle(currentDir.getPath());
  }

  private void initViews() {
    backButton = (Button) findViewById(R.id.btn_go_back);
    subDirList = (ListView) findViewById(R.id.lv_sub_dirs);
    scanButton = (Button) findViewById(R.id.btn_scan);
    selectAllBox = (CheckBox) findViewById(R.id.cb_select_all);
    closeIcon = (ImageView) findViewById(R.id.app_header_left);
    headerRightView = (ImageView) findViewById(R.id.app_header_right);
    // Browsing starts at the root, with the back button hidden until the user descends.
    rootDir = new File(StoragePaths.baseDir);
    currentDir = rootDir;
    loadDirectory(rootDir);
    closeIcon.setVisibility(View.VISIBLE);
    headerRightView.setVisibility(View.INVISIBLE);
    refreshBackButton();
  }

  /** 根据当前路径，更新返回按钮状态 */
  private void refreshBackButton() {
    if (currentDir.equals(rootDir)) {
      backButton.setVisibility(View.INVISIBLE);
    } else {
      backButton.setVisibility(View.VISIBLE);
    }
  }

  private File getCurrentDir() {
    return currentDir;
  }

  private File getRootDir() {
    return rootDir;
  }

  private File setCurrentDir(File f) {
    return this.currentDir = f;
  }

  private CheckBox getSelectAllBox() {
    return selectAllBox;
  }

  private ArrayList<String> getSelectedDirs(){
    return selectedDirs;
  }
  private ArrayList<String> setSelectedDirs(ArrayList<String> list){
    return this.selectedDirs = list;
  }
  private List<ReadCacheItem> getDirItems(){
    return dirItems;
  }
  /** 重新加载扫描页列表 */
  private void openDirectory(File dir) {
    loadDirectory(dir);
  }

  private SubDirAdapter getDirAdapter() {
    return dirAdapter;
  }

}
