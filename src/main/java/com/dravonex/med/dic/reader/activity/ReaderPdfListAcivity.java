/*
 * Lists the PDF files on device storage grouped by folder in an expandable list, with the reading
 * history in a second tab. Scans run on worker threads: ScanMobileThread walks the whole storage
 * root, and ScanDirsThread walks folders picked in another screen. Both use collectPdfFiles, which
 * posts each folder holding PDFs to PdfListHandler on the main thread, and the handler appends it
 * to dirList. Each new scan increments scanToken. A worker stops once its token is stale, and the
 * handler drops stale messages, so results from two scans never mix in dirList. A header button
 * toggles a popup offering the two scan modes.
 */
package com.dravonex.med.dic.reader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;
import com.dravonex.med.dic.reader.adapter.PdfDirAdapter;
import com.dravonex.med.dic.reader.model.PdfDirInfo;
import com.dravonex.med.dic.reader.model.PdfFileInfo;
import com.dravonex.med.dic.reader.scanner.PdfScanner;

import app.history.dao.ReadHistoryManager;
import app.history.model.ReadCacheItem;
import app.readhistory.adapter.PdfFileAdapter;
import app.storage.StoragePaths;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

public class ReaderPdfListAcivity extends BaseActivity {
	private Button localFilesButton, historyFilesButton;
	TextView existNoteText;
	ExpandableListView dirListView;
	ListView historyListView;
	ImageView headerRightImage;
	Context context;
	/**
	 * 0 while the local-files tab is selected and 1 for the history tab, as written by updateTabs.
	 */
	int tabIndex = 0;
	PdfScanner scanner;
	List<PdfFileInfo> fileList = new ArrayList<PdfFileInfo>();
	/**
	 * One entry per folder that contains PDFs, appended only by the handler on the main thread. It
	 * is cleared before each new scan, and the adapter is handed this same list.
	 */
	List<PdfDirInfo> dirList = new ArrayList<PdfDirInfo>();
	PdfFileAdapter historyAdapter;
	PdfDirAdapter dirAdapter;
	boolean pendingRefresh = false;

	/**
	 * Folders chosen by the user; read later by ScanDirsThread on its own thread.
	 */
	private String[] scanDirs;
	private Thread scanThread;
	
	private PopupWindow popupWindow;
	private View popupView;

	
	/**
	 * Scan generation number. The main thread increments it to start a scan, and workers read it
	 * while they run, hence volatile. Every message and check compares against it, so starting a
	 * scan silently cancels the previous one.
	 */
	volatile int scanToken = 0;
	/**
	 * Holds "mobile_none" or "dir_none" when the latest finished scan found nothing, and "" when
	 * it found PDFs.
	 */
	String scanResultTag = "";
	/**
	 * Set in onCreate so that onResume starts the whole-storage scan only once per activity
	 * instance, not on every return from the reader.
	 */
	private boolean firstResume = false;
	
	/**
	 * Built while the activity is constructed on the main thread, so messages posted from the scan
	 * threads are handled on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new PdfListHandler(
			this);

	private View.OnClickListener tabClickListener = new TabClickListener(
			this);
	long startTime = System.currentTimeMillis();
	/**
	 * Set to true by ScanDirsThread and false by ScanMobileThread when each starts.
	 */
	boolean scanningDirs = false;
	boolean paused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.re_pdf_list);
		scanner = new PdfScanner(this);
		context = this;
		initViews();
		bindListeners();
		firstResume = true;
	}

	private void initViews() {
		setHeaderTitle(R.string.pdf_local_files);
		this.headerRightImage = (ImageView) findViewById(R.id.app_header_right);
		this.headerRightImage.setVisibility(View.VISIBLE);
		this.localFilesButton = (Button) findViewById(R.id.btn_local_files);
		this.historyFilesButton = (Button) findViewById(R.id.btn_history_files);
		existNoteText = (TextView) findViewById(R.id.tv_pdf_exist_note);
		existNoteText.setVisibility(View.GONE);
		dirListView = (ExpandableListView) findViewById(R.id.ex_lv_dir_pdf);
		// The adapter shares dirList, so the handler's appends only need notifyDataSetChanged to
		// appear.
		dirAdapter = new PdfDirAdapter(context, dirList);
		dirListView.setAdapter(dirAdapter);
		historyListView = (ListView) findViewById(R.id.ex_lv_history_pdf);		
		// Starts on the local-files tab, which also sets tabIndex to 0.
		updateTabs(R.id.btn_local_files);
		initPopup();
	}

	private void initHeader() {
		setHeaderBack();
	}

	private void bindListeners() {
		initHeader();
		this.localFilesButton.setOnClickListener(this.tabClickListener);
		this.historyFilesButton.setOnClickListener(this.tabClickListener);
		headerRightImage.setOnClickListener(new HeaderRightClickListener(
				this));
		dirListView.setOnChildClickListener(new DirChildClickListener(
				this));
		dirListView.setOnItemLongClickListener(new DirLongClickListener(
				this));
		historyListView.setOnItemClickListener(new HistoryItemClickListener(
				this));
		historyListView.setOnItemLongClickListener(new HistoryLongClickListener(
				this));
	}

	/**
	 * Runs on a worker thread and walks the tree depth-first with an explicit stack. It pops a
	 * folder, lists it through PdfFileFilter (which pushes subfolders and collects PDFs), and
	 * posts the folder if it held any. Example: root A holds c.pdf and folder B with x.pdf.
	 * Popping A pushes B and posts A with c.pdf; popping B posts B with x.pdf. Before every pop it
	 * compares the token with scanToken and stops, after a "repeat" message, once a newer scan has
	 * begun.
	 */
	@SuppressLint("DefaultLocale")
	public List<File> collectPdfFiles(File rootFile, int currentToken, String type) {
		Stack<File> stack = new Stack<File>();
		stack.push(rootFile);
		List<File> tmp = new ArrayList<File>();
		while (stack.size() > 0) {
			if (currentToken == scanToken) {
				File file = stack.pop();
				PdfDirInfo dir = new PdfDirInfo();
				dir.path = file.getAbsolutePath();
				dir.files = new ArrayList<PdfFileInfo>();
				List<File> tmpPDFFileList = new ArrayList<File>();
				// the filter pushes sub directories onto the stack and collects pdf files
				file.listFiles(new PdfFileFilter(this, stack,
						tmpPDFFileList, tmp));
				// Folders without PDFs post nothing, so only folders that contain PDFs become
				// groups.
				if (tmpPDFFileList.size() != 0) {
					dir.files = buildFileInfos(tmpPDFFileList);
					Bundle bundle = new Bundle();
					bundle.putSerializable("fileDir", dir);
					bundle.putBoolean("repeat", false);
					bundle.putInt("token", currentToken);
					Message message = new Message();
					message.setData(bundle);
					handler.sendMessage(message);
				}
			} else {
				// Tells the handler this scan was superseded. The message carries no token, so
				// getInt yields 0 and the handler drops it anyway.
				Bundle bundle = new Bundle();
				bundle.putBoolean("repeat", true);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			}
		}
		
		// For the whole-storage scan the "none" note is posted here, because its caller ignores
		// the result. Either branch returns null. A scan cut short by a newer token may also reach
		// this branch, but its message carries the old token and is dropped. The "dir_none" type
		// instead returns the list, so ScanDirsThread can tell whether any chosen folder had a
		// file.
		if (type.equals("mobile_none")) {
			if (tmp.size()==0) {
				scanResultTag = type;
				Bundle bundle = new Bundle();
				bundle.putSerializable("none", type);
				bundle.putBoolean("repeat", false);
				bundle.putInt("token", currentToken);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);
				tmp = null;
				return tmp;
			} else {
				scanResultTag = "";
				tmp = null;
				return tmp;
			}
		}
		return tmp;
	}

	/**
	 * 构建文件信息
	 */
	private List<PdfFileInfo> buildFileInfos(List<File> fileList) {
		List<PdfFileInfo> fileInfos = new ArrayList<PdfFileInfo>();

		if (!fileList.isEmpty()) {
			Collections.sort(fileList, new PdfFileComparator(this));

			for (int p = 0; p < fileList.size(); p++) {
				PdfFileInfo fileInfo = new PdfFileInfo();
				fileInfo.name = fileList.get(p).getName();
				fileInfo.path = fileList.get(p).getPath();
				fileInfo.lastModified = fileList.get(p).lastModified();
				fileInfo.size = fileList.get(p).length();
				fileInfos.add(fileInfo);
			}
		}

		return fileInfos;
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;			
		// Only the first resume starts a scan, with token 1 on a new activity. Later resumes, such
		// as returning from the reader, keep the current list.
		if (firstResume) {
			firstResume = false;
			scanThread = new ScanMobileThread(++scanToken);
			scanThread.start();
		} 
		// Closes the popup if it was left open when another screen came in front.
		dismissPopup();
	}

	/**
	 * Swaps the selected background and white text between the two tab buttons and records
	 * tabIndex. An id of neither button changes nothing.
	 */
	private void updateTabs(int tabId) {
		int white = getResources().getColor(R.color.white);
		int black = getResources().getColor(R.color.black);
		Drawable tabSelected = this.getResources().getDrawable(
				R.drawable.re_pdf_tab_s);
		Drawable tabNormal = this.getResources().getDrawable(
				R.drawable.re_pdf_tab_n);
		switch (tabId) {
		case R.id.btn_local_files:
			this.localFilesButton.setBackgroundDrawable(tabSelected);
			this.localFilesButton.setTextColor(white);
			this.historyFilesButton.setBackgroundDrawable(tabNormal);
			this.historyFilesButton.setTextColor(black);
			tabIndex = 0;
			break;
		case R.id.btn_history_files:
			this.localFilesButton.setBackgroundDrawable(tabNormal);
			this.localFilesButton.setTextColor(black);
			this.historyFilesButton.setBackgroundDrawable(tabSelected);
			this.historyFilesButton.setTextColor(white);
			tabIndex = 1;
			break;
		}
	}
	
	/**
	 * Called after each folder is appended, so new groups show expanded; the null indicator hides
	 * the group arrow.
	 */
	final void expandAllGroups() {
		dirListView.setGroupIndicator(null);
		if (dirList != null && dirList.size() > 0) {
			for (int i=0; i<dirList.size(); i++) {
				dirListView.expandGroup(i);	
			}	
		}
	}
	
	/**
	 * The popup is inflated once here and reused by togglePopup. The background, outside-touchable
	 * and focusable settings together let a tap outside or the back key close it.
	 */
	private void initPopup() {
		popupView = LayoutInflater.from(this).inflate(
				R.layout.re_scan_pdf_choose, null);
		popupWindow = new PopupWindow(popupView);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		final Button choiceAll = (Button) popupWindow.getContentView()
				.findViewById(R.id.scan_pdf_fm_choose_all);
		final Button choiceCustom = (Button) popupWindow.getContentView()
				.findViewById(R.id.scan_pdf_fm_choose_custom);
		
		choiceAll.setOnClickListener(new ChooseAllClickListener(this));
		choiceCustom.setOnClickListener(new ChooseCustomClickListener(this));
		
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setTouchInterceptor(new PopupTouchInterceptor(this)); 
	}

	final void togglePopup() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
	
			popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
	
			// Place the popup near the right edge of the screen
			int popupWidth = popupView.getMeasuredWidth();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Screen width minus the popup width minus 10 px, used as the x offset from the
			// header. Example: 1080 px screen and 300 px popup give 770, leaving the popup's right
			// edge 10 px from the screen edge when the header starts at x 0.
			int popupX = dm.widthPixels - popupWidth - 10;
	
			popupWindow.showAsDropDown(findViewById(R.id.app_header), popupX, 0);

		}

	} 
	
	final void dismissPopup() {
		popupWindow.dismiss();
	}
	
	/**
	 * Scans every chosen folder in turn under one token, gathering their files to decide whether
	 * the "dir_none" note is needed.
	 */
	class ScanDirsThread extends Thread  {  
		private int token;
		
	    public ScanDirsThread(int token) {
	    	this.token = token;
		}    
		    
	    @Override  
	    public void run() {  
	    	// The looper is quit before loop is called, so loop returns at once and the thread
	    	// ends after its work.
	    	Looper.prepare();
			scanningDirs = true;
			List<File> tmp = new ArrayList<File>(); 
	    	for (String dirName : scanDirs) {
				if (token == scanToken) {
					File dir = new File(dirName);
					// The "dir_none" type makes collectPdfFiles return its list rather than post a
					// note itself, so the list is non-null here.
					List<File> dirs = collectPdfFiles(dir, token, "dir_none");
					if (dirs != null) {
						tmp.addAll(dirs);
					} 
				} else {
					Bundle bundle = new Bundle();
					bundle.putBoolean("repeat", true);
					Message message = new Message();
					message.setData(bundle);
					handler.sendMessage(message);
					break;
				}
			}	
	    	
	    	// Only when no listed directory yielded a file, and the scan is still current, is the dir_none message posted.
	    	// scanResultTag is written from this worker thread.
	    	if (tmp.size()==0 && token == scanToken) {
				scanResultTag = "dir_none";
				Bundle bundle = new Bundle();
				bundle.putSerializable("none", "dir_none");
				bundle.putBoolean("repeat", false);
				bundle.putInt("token", token);
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);
			} else if (token == scanToken) {
				scanResultTag = "";
			}
			Looper.myLooper().quit();
			Looper.loop();
	    }  
	}
	
	/**
	 * A null array does nothing. Clearing before incrementing the token removes old groups at
	 * once, and the running scan stops at its next check.
	 */
	public void startScan(String[] scanDirs) {
		this.scanDirs = scanDirs;
		if (this.scanDirs != null) {
			dirList.clear();
			dirAdapter.setData(dirList);
			dirAdapter.notifyDataSetChanged();
			new ScanDirsThread(++scanToken).start();			
		}
	}	
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Request 9 pairs with ChooseCustomClickListener, and result 19 carries the chosen folder
		// paths. An empty or missing array leaves the current list as it is.
		if (requestCode == 9 && resultCode == 19) {
			String[] dirs = data.getStringArrayExtra("selected_dirs_result");
			if (dirs != null && dirs.length > 0) {
				startScan(dirs);
			}		
		}
		super.onActivityResult(requestCode, resultCode, data);
	} 
	
	@Override
	public void onPause() {
		paused = true;
		super.onPause();
	}
	
	/**
	 * 扫描手机文件夹的线程
	 *
	 */
	class ScanMobileThread extends Thread {
		private int token;

		public ScanMobileThread(int token) {
			this.token = token;
		}

		@Override
		public void run() {
			Looper.prepare();
			scanningDirs = false;
			File phoneFiles = new File(
					StoragePaths.baseDir);
			collectPdfFiles(phoneFiles, token, "mobile_none");
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/** Takes the scan threads' results on the main thread: a folder with PDFs, or that none were found. */
	static class PdfListHandler extends Handler {
		private final ReaderPdfListAcivity host;

		PdfListHandler(ReaderPdfListAcivity host) {
			this.host = host;
		}

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// Drops "repeat" messages and any whose token is not the current scanToken. A message
			// without a token reads as 0, while scanToken is at least 1 once a scan has started.
			if (data.getBoolean("repeat") || data.getInt("token") != host.scanToken) {
				return;
			}
			PdfDirInfo dir = (PdfDirInfo) data.getSerializable("fileDir");
			if (dir != null) {
				host.dirList.add(dir);
				host.dirAdapter.setData(host.dirList);
				host.dirAdapter.notifyDataSetChanged();
				host.expandAllGroups();
				host.existNoteText.setVisibility(View.GONE);
			} else if (data.getSerializable("none") != null && host.dirList.isEmpty()) {
				host.existNoteText.setText("dir_none".equals(data.getSerializable("none"))
						? "所选文件夹中没有PDF文件" : "手机中没有PDF文件");
				host.existNoteText.setVisibility(View.VISIBLE);
			}
		}
	}

	/** 本地文件 / 阅读记录 */
	static class TabClickListener implements View.OnClickListener {
		private final ReaderPdfListAcivity host;

		TabClickListener(ReaderPdfListAcivity host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			host.updateTabs(v.getId());
			// The history adapter is rebuilt from ReadHistoryManager on each switch to that tab,
			// so files opened since then appear.
			if (host.tabIndex == 1) {
				host.historyAdapter = new PdfFileAdapter(host, new ReadHistoryManager(host).getAllRecords());
				host.historyListView.setAdapter(host.historyAdapter);
			}
			host.dirListView.setVisibility(host.tabIndex == 0 ? View.VISIBLE : View.GONE);
			host.historyListView.setVisibility(host.tabIndex == 1 ? View.VISIBLE : View.GONE);
		}
	}

	/** The header's right button: the popup of scan choices. */
	static class HeaderRightClickListener implements View.OnClickListener {
		private final ReaderPdfListAcivity host;

		HeaderRightClickListener(ReaderPdfListAcivity host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			host.togglePopup();
		}
	}

	/** Opens a PDF in the reader. */
	static void openPdf(ReaderPdfListAcivity host, String path, String from) {
		Intent intent = new Intent(host, ReaderPdfReadAcivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.fromFile(new File(path)));
		if (from != null) {
			intent.putExtra("from", from);
		}
		host.startActivity(intent);
	}

	/** A file of a folder: opened (the reader keeps it in the reading history). */
	static class DirChildClickListener implements ExpandableListView.OnChildClickListener {
		private final ReaderPdfListAcivity host;

		DirChildClickListener(ReaderPdfListAcivity host) {
			this.host = host;
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// Positions index dirList and each folder's files directly, so this relies on the
			// adapter showing groups and children in the same order. Returning true consumes the
			// click.
			openPdf(host, host.dirList.get(groupPosition).files.get(childPosition).path, null);
			return true;
		}
	}

	static class DirLongClickListener implements AdapterView.OnItemLongClickListener {
		DirLongClickListener(ReaderPdfListAcivity host) {
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Returning false leaves the long press unhandled.
			return false;
		}
	}

	/** A file of the reading history: opened again. */
	static class HistoryItemClickListener implements AdapterView.OnItemClickListener {
		private final ReaderPdfListAcivity host;

		HistoryItemClickListener(ReaderPdfListAcivity host) {
			this.host = host;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ReadCacheItem item = (ReadCacheItem) host.historyAdapter.getItem(position);
			// The history item's title is used as the file path to open.
			openPdf(host, item.title, "HistoryFragment");
		}
	}

	static class HistoryLongClickListener implements AdapterView.OnItemLongClickListener {
		HistoryLongClickListener(ReaderPdfListAcivity host) {
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			return false;
		}
	}

	/** 扫描全部: the whole storage again. */
	static class ChooseAllClickListener implements View.OnClickListener {
		private final ReaderPdfListAcivity host;

		ChooseAllClickListener(ReaderPdfListAcivity host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			host.dismissPopup();
			host.dirList.clear();
			host.dirAdapter.setData(host.dirList);
			host.dirAdapter.notifyDataSetChanged();
			// Same reset as startScan, but it rescans the whole storage under a new token.
			host.new ScanMobileThread(++host.scanToken).start();
		}
	}

	/** 自定义扫描: the folders to scan are picked in ReaderPdfDirScanActivity (request 9, result 19). */
	static class ChooseCustomClickListener implements View.OnClickListener {
		private final ReaderPdfListAcivity host;

		ChooseCustomClickListener(ReaderPdfListAcivity host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			host.dismissPopup();
			// The result comes back through onActivityResult with request 9.
			host.startActivityForResult(new Intent(host, ReaderPdfDirScanActivity.class), 9);
		}
	}

	/** 点击外部消失 */
	static class PopupTouchInterceptor implements View.OnTouchListener {
		private final ReaderPdfListAcivity host;

		PopupTouchInterceptor(ReaderPdfListAcivity host) {
			this.host = host;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Consumes only touches outside the popup, closing it; other touches pass through.
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				host.dismissPopup();
				return true;
			}
			return false;
		}
	}

	/** Pushes sub folders onto the scan's stack and collects the PDF files; accepts nothing itself. */
	static class PdfFileFilter implements FileFilter {
		private final Stack<File> stack;
		private final List<File> pdfFiles, allPdfFiles;

		PdfFileFilter(ReaderPdfListAcivity host, Stack<File> stack, List<File> pdfFiles, List<File> allPdfFiles) {
			this.stack = stack;
			this.pdfFiles = pdfFiles;
			this.allPdfFiles = allPdfFiles;
		}

		@Override
		public boolean accept(File file) {
			if (file.isDirectory()) {
				stack.push(file);
			} else if (file.getName().toLowerCase().endsWith(".pdf")) {
				pdfFiles.add(file);
				allPdfFiles.add(file);
			}
			// Always rejects, so the array returned by listFiles is empty and all the work happens
			// through these side effects. The case-insensitive check also collects names such as
			// "Report.PDF".
			return false;
		}
	}

	/** The newest file first. */
	static class PdfFileComparator implements Comparator<File> {
		PdfFileComparator(ReaderPdfListAcivity host) {
		}

		@Override
		public int compare(File a, File b) {
			// Reversed operands give newest first: times 200 and 100 sort 200 before 100.
			// Collections.sort is stable, so equal times keep their listing order.
			return Long.compare(b.lastModified(), a.lastModified());
		}
	}
}
