/*
 * Opens a PDF from a view intent, shows it page by page with a sliding top bar and page slider,
 * and remembers the last page read for each file name. onCreate gets a MuPDFCore either from the
 * instance kept across a configuration change or by opening the intent's file path or content
 * stream, asks for a password when the document needs one, and then calls showDocument to build
 * the reader view and controls. The current page is written to private preferences under "page"
 * plus the file name at pause, save and configuration change, and read back in showDocument.
 * onStart and onStop start and stop the core's alerts together with a background alert task. The
 * many small static classes are the listeners that link widgets, dialogs and animations back to
 * the activity.
 */
package com.dravonex.med.dic.reader.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.animation.Animation.AnimationListener;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.artifex.mupdfdemo.AsyncTask;
import com.artifex.mupdfdemo.FilePicker;
import com.artifex.mupdfdemo.MuPDFAlert;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.artifex.mupdfdemo.OutlineActivityData;
import com.artifex.mupdfdemo.SearchTask;
import com.baidu.mobstat.StatService;
import app.util.FileUtils;
import app.util.PopupUtil;
import app.util.SystemUtil;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.reader.model.PdfFileInfo;
import com.dravonex.med.dic.reader.scanner.PdfScanner;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Executor;

public class ReaderPdfReadAcivity extends Activity implements FilePicker.FilePickerSupport {
    
	/**
	 * Only Main and Accept are ever assigned in this class, by the select button's listener.
	 */
	enum Mode {Main, Screen, Search, Annot, Delete, More, Accept};
	/**
	 * Starts at Main; showDocument clicks the select button once, so each call of it flips this
	 * value.
	 */
	Mode mode = Mode.Main;
	private final int defaultFlag = 0x0001;
	
	MuPDFCore core;
	MuPDFReaderView readerView;	

	private View buttonsView;
	/**
	 * True while the top bar and slider are shown or sliding in; showControls and hideControls
	 * check it so a repeated call does nothing.
	 */
	boolean buttonsShown;
	EditText passwordInput;	
	private TextView docNameView;//基本信息
	private ImageButton backButton;
	SeekBar pageSlider;
	/**
	 * Slider steps per page, set in showDocument from the page count; every slider position is
	 * divided by it to get a page index.
	 */
	int pageSliderScale;
	TextView pageNumberView;//页数
	ImageButton selectButton;
	private SearchTask searchTask;
	ViewAnimator switcher;
	AlertDialog.Builder dialogBuilder;
	/**
	 * Set by startAlertTask and cleared by stopAlertTask.
	 */
	boolean alertsRunning = false;
	private AsyncTask<Void,Void,MuPDFAlert> alertTask;
	AlertDialog alertDialog;
    private String fileName;
    
    private AlphaAnimation fadeAnimation;
	/**
	 * The one-time tip popup; kept so onPause and the fade listener can dismiss it.
	 */
	private PopupWindow tipPopup;

	/**
	 * Any running task and open dialog are cancelled first, so at most one alert task is alive at
	 * a time.
	 */
	public void startAlertTask() {
		alertsRunning = true;
		if (alertTask != null) {
			alertTask.cancel(true);
			alertTask = null;
		}
		if (alertDialog != null) {
			alertDialog.cancel();
			alertDialog = null;
		}
		alertTask = new AlertTask(this);
		alertTask.executeOnExecutor(new AlertExecutor());
	}

	public void stopAlertTask() {
		alertsRunning = false;
		if (alertDialog != null) {
			alertDialog.cancel();
			alertDialog = null;
		}
		if (alertTask != null) {
			alertTask.cancel(true);
			alertTask = null;
		}
	}

	private MuPDFCore openFile(String path) {
		if (TextUtils.isEmpty(path))
			return null;
		int lastSlashPos;
		// Takes the name after the last slash, e.g. "/sdcard/docs/a.pdf" gives "a.pdf"; a path
		// without a slash is used whole. The name is set even if opening fails, and it keys the
		// saved page.
		lastSlashPos = path.lastIndexOf('/');
		fileName = new String(lastSlashPos == -1
					? path
					: path.substring(lastSlashPos + 1));
		System.out.println("Trying to open " + path);
		try
		{
			core = new MuPDFCore(this, path);
			// New file: drop the old outline data
			OutlineActivityData.set(null);
		}
		catch (Exception e)
		{
			System.out.println(e);
			// A null core makes onCreate show the open-failed dialog.
			return null;
		}
		return core;
	}

	private MuPDFCore openBuffer(byte buffer[], String magic)
	{
		System.out.println("Trying to open byte buffer");
		try
		{
			// magic is the intent's MIME type, passed on so the core can tell the format without a
			// file name.
			core = new MuPDFCore(this, buffer, magic);
			// New file: drop the old outline data
			OutlineActivityData.set(null);
		}
		catch (Exception e)
		{
			System.out.println(e);
			return null;
		}
		return core;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		dialogBuilder = new AlertDialog.Builder(this);

		if (core == null) {
			// After a configuration change the core handed over by
			// onRetainNonConfigurationInstance is reused instead of opening the file again; the
			// file name comes from the saved bundle.
			core = (MuPDFCore)getLastNonConfigurationInstance();

			if (savedInstanceState != null && savedInstanceState.containsKey("FileName")) {
				fileName = savedInstanceState.getString("FileName");
			}
		}
		if (core == null) {
			Intent intent = getIntent();
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				Uri uri = intent.getData();
				//bai du tong ji
				if(intent.getStringExtra("from")!=null&&intent.getStringExtra("from").equals("HistoryFragment")){
					// An extra event is recorded when the URI contains that file name.
					if(uri.toString().contains("文献阅读使用说明.pdf")){
						StatService.onEvent(this, "ReaderPdfListNewAcivity_guide", "pass", 1);
					}
					StatService.onEvent(this, "ReadPdfFile", "pass", 1);
				}else if(intent.getStringExtra("from")!= null &&intent.getStringExtra("from").equals("AllPdfFileFragment")) {
					StatService.onEvent(this, "ReadPdfFile", "pass", 1);
				}else{
					//获取pdf信息
					PdfScanner mPDFScanner = new PdfScanner(this);
					File pdfFile = new File(Uri.decode(uri.getEncodedPath())); //中文文件不进行转码，会打不开
					PdfFileInfo pdf = new PdfFileInfo();
					pdf.name = pdfFile.getName();
					pdf.path = pdfFile.getPath();
					pdf.modified = pdfFile.lastModified();
					pdf.size = pdfFile.length();
					pdf.added = System.currentTimeMillis();
					mPDFScanner.addPdfFile(pdf);
					//bai du tong ji
					StatService.onEvent(this, "OutReadPdfFile", "pass", 1);
				}
				
				byte buffer[] = null;
				// Content URIs: use the file path if the provider has one,
				// otherwise read the whole stream into memory
				if (uri.toString().startsWith("content://"))
				{
					// Asks the provider for the "_data" column, the file's path, if it has one.
					Cursor cursor = getContentResolver().query(uri, new String[]{ "_data" }, null, null, null);
					// If the provider gives a "_data" path, the file is opened by that path.
					// Without one, the whole stream is read into memory.
					if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
						String path = cursor.getString(0);
						if (path == null) {
							String reason;
							InputStream is = null;
							try {
								is = getContentResolver().openInputStream(uri);
								java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
								// Copies the stream in 8192-byte chunks until read returns -1, so
								// the full document ends up in memory.
								byte[] chunk = new byte[8192];
								int len;
								while ((len = is.read(chunk)) != -1)
									bos.write(chunk, 0, len);
								buffer = bos.toByteArray();
								reason = null;
							}
							catch (java.lang.OutOfMemoryError e)
							{
								System.out.println("Out of memory during buffer reading");
								reason = e.toString();
							}
							catch (Exception e) {
								reason = e.toString();
							}
							finally {
								FileUtils.closeQuietly(is);
							}

							// The dialog title is built from the content-failure format, the
							// open-failed text and the reason; the method returns before any view
							// is set, and the close button finishes the activity.
							if (reason != null) {
				                Resources res = getResources();
								AlertDialog alert = dialogBuilder.create();
								alert.setTitle(String.format(res.getString(R.string.mupdf_content_failure), res.getString(R.string.mupdf_open_failed),reason));
								alert.setButton(AlertDialog.BUTTON_POSITIVE, "关闭", new CloseErrorListener(this));
								alert.show();
								cursor.close();
								return;
							}
						} else {
							// The provider's path replaces the content URI, so openFile below
							// opens it by path.
							uri = Uri.parse(path);
						}
					}
					if (cursor != null)
						cursor.close();
				}
				if (buffer != null) {
					// A buffer exists only when a content URI gave no path and the stream was read
					// in full.
					core = openBuffer(buffer, intent.getType());
				} else {
					core = openFile(Uri.decode(uri.getEncodedPath()));
				}
			}
            // A locked document waits for the password dialog; its OK listener calls showDocument
            // once the password is accepted.
            if (core != null && core.needsPassword())  {
                showPasswordDialog(savedInstanceState);
                return;
            }
		}
		if (core == null)
		{
			AlertDialog alert = dialogBuilder.create();
			alert.setTitle(R.string.mupdf_open_failed);
			alert.setButton(AlertDialog.BUTTON_POSITIVE, "关闭", new CloseOpenFailedListener(this));
			alert.show();
			return;
		}
		
		showDocument(savedInstanceState);
	}
    
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The tip is shown on the first focus only; the flag is saved at once, so later focus
		// changes and launches skip it.
		if(hasFocus && !SystemUtil.getSharedPreferences(this).getBoolean("dic_reader_pdf_tip_flag",false)){
			tipPopup = PopupUtil.showPopup(this, findViewById(R.id.mupdf_rl_top_bar0), R.drawable.dic_reader_pdf_tip);
			SharedPreferences.Editor editor = SystemUtil.getPreferencesEditor(this);
			editor.putBoolean("dic_reader_pdf_tip_flag", true);
			editor.commit();
		}
	}
	
	public void showPasswordDialog(final Bundle savedInstanceState) {
		// A new input field is made on every call, so the OK listener always reads the field of
		// the dialog it belongs to.
		passwordInput = new EditText(this);
		passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInput.setTransformationMethod(new PasswordTransformationMethod());
		
		AlertDialog lPasswordDialog = dialogBuilder.create();
		lPasswordDialog.setTitle(R.string.mupdf_enter_password);
		lPasswordDialog.setView(passwordInput);
		lPasswordDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new PasswordOkListener(this,savedInstanceState));
		lPasswordDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new PasswordCancelListener(this));
		lPasswordDialog.show();
	}

	public void showDocument(Bundle savedInstanceState) 
	{
		// Guards against a call after the core failed to open or was handed over.
		if (core == null)
			return;
		readerView = new DocumentView(this, this);
		readerView.setAdapter(new MuPDFPageAdapter(this, this, core));
		searchTask = new ReaderSearchTask(this, this, core);

		// Make the buttons overlay
		inflateButtons();
		// Page count minus one, kept at least 1 so the division below never divides by zero.
		int max = Math.max(core.countPages()-1,1);
		// Slider steps per page
		pageSliderScale = ((max+10-1)/max)*2;
		docNameView.setText(fileName);
		pageSlider.setOnSeekBarChangeListener(new PageSliderListener(this));
		selectButton.setOnClickListener(new SelectClickListener(this));
		backButton.setOnClickListener(new BackClickListener(this));

		// The click runs SelectClickListener, which flips mode and the button's selected state.
		selectButton.performClick();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		
		// Reopens at the page last saved for this file name, or at the first page when none is
		// stored.
		readerView.setDisplayedViewIndex(prefs.getInt("page"+fileName, 0));
		// Controls are shown unless the saved state recorded them as hidden; a null bundle, as
		// after a configuration change, always shows them.
		if (savedInstanceState == null || !savedInstanceState.getBoolean("ButtonsHidden", false))
			showControls();

		RelativeLayout layout = new RelativeLayout(this);
		layout.addView(readerView);
		layout.addView(buttonsView);
		layout.setBackgroundResource(R.drawable.mupdf_tiled_bg);
		setContentView(layout);
		
		fadeAnimation = new AlphaAnimation(1f, 0f);
		fadeAnimation.setDuration(1500);
		fadeAnimation.setAnimationListener(new TipFadeListener(this));
		
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A non-negative result code is taken as the page index to show.
        if (resultCode >= 0)
			readerView.setDisplayedViewIndex(resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Handing the core over and clearing the field keeps onDestroy from destroying the core
		// the next instance will reuse.
		MuPDFCore mycore = core;
		core = null;
		return mycore;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The page goes to preferences so it survives the app being closed; only the file name and
		// button state go in the bundle.
		if (fileName != null && readerView != null) {
			outState.putString("FileName", fileName);
			// Store current page in the prefs against the file name,
			// so that we can pick it up each time the file is loaded
			// Other info is needed only for screen-orientation change,
			// so it can go in the bundle
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("page"+fileName, readerView.getDisplayedViewIndex());
			edit.commit();
		}

		if (!buttonsShown)
			outState.putBoolean("ButtonsHidden", true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if (tipPopup != null && tipPopup.isShowing()) {
			tipPopup.dismiss();
		}

		// Stops any search still running so it does not outlive the visible activity.
		if (searchTask != null)
			searchTask.stop();

		if (fileName != null && readerView != null) {
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("page"+fileName, readerView.getDisplayedViewIndex());
			edit.commit();
		}
	}

    @Override
    public void onDestroy()
    {
        // Core and view are released here, and the fields cleared so nothing uses them after
        // destroy.
        if (core != null)
            core.onDestroy();
        core = null;
        if (readerView != null)
            readerView.onDestroy();
        readerView = null;
        super.onDestroy();
    }

	void showControls() 
	{
		if (core == null || buttonsShown)
			return;
		buttonsShown = true;
		// Update page number text and slider
		int index = readerView.getDisplayedViewIndex();
		updatePageNumber(index);
		pageSlider.setMax((core.countPages()-1)*pageSliderScale);
		pageSlider.setProgress(index*pageSliderScale);
		
		// The top bar slides down from one bar height above its place and the slider up from one
		// height below; the listeners make them visible as the slide starts.
		Animation anim = new TranslateAnimation(0, 0, -switcher.getHeight(), 0);
		anim.setDuration(200);
		anim.setAnimationListener(new ShowTopBarListener(this));
		switcher.startAnimation(anim);
		
		anim = new TranslateAnimation(0, 0, pageSlider.getHeight(), 0);
		anim.setDuration(200);
		anim.setAnimationListener(new ShowSliderListener(this));
		pageSlider.startAnimation(anim);
	}

	void inflateButtons() 
	{
	    buttonsView = getLayoutInflater().inflate(R.layout.mupdf_buttons,null); 
	    docNameView = (TextView) buttonsView.findViewById(R.id.mupdf_tv_doc_name);
		pageSlider = (SeekBar)buttonsView.findViewById(R.id.mupdf_sb_page_slider);
		pageNumberView = (TextView)buttonsView.findViewById(R.id.mupdf_tv_page_number);
	    selectButton = (ImageButton)buttonsView.findViewById(R.id.mupdf_ib_select);
	    backButton = (ImageButton) buttonsView.findViewById(R.id.mupdf_ib_back_1);
	    switcher = (ViewAnimator)buttonsView.findViewById(R.id.mupdf_va_switcher);
	    // The bars start invisible; the show listeners make them visible when their slide-in
	    // begins.
	    switcher.setVisibility(View.INVISIBLE);
        pageNumberView.setVisibility(View.INVISIBLE);
        pageSlider.setVisibility(View.INVISIBLE);
	}

	void hideControls() 
	{
		if (buttonsShown) {
			buttonsShown = false;
			// Bars slide out of view and are only made invisible when the slide ends, so they stay
			// drawn while moving.
			Animation anim = new TranslateAnimation(0, 0, 0, -switcher.getHeight());
			anim.setDuration(200);
			anim.setAnimationListener(new HideTopBarListener(this));
			switcher.startAnimation(anim);
			
			anim = new TranslateAnimation(0, 0, 0, pageSlider.getHeight());
			anim.setDuration(200);
			anim.setAnimationListener(new HideSliderListener(this));
			pageSlider.startAnimation(anim);
		}
	}

	void updatePageNumber(int index) 
	{
		if (core != null)
			pageNumberView.setText(String.format("%d / %d", index+1, core.countPages()));
	}

	@Override
	protected void onStart() {
		// Alerts are started on the core before the task that waits on them; onStop stops them in
		// the reverse order.
		if (core != null) {
			core.startAlerts();
			startAlertTask();
		}

		super.onStart();
	}

	@Override
	protected void onStop() {
		if (core != null) {
			stopAlertTask();
			core.stopAlerts();
		}

		super.onStop();
	}
    
    @Override 
    public void onBackPressed() {
		// Without a core or without changes, back behaves as usual.
		if (core!=null&&core.hasChanges()) {
			SaveChangesListener saveChangeListener = new SaveChangesListener(this);
			AlertDialog alert = dialogBuilder.create();
			alert.setTitle("MuPDF");
		    alert.setMessage("Document has changes. Save them?");
		    alert.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", saveChangeListener);
		    alert.setButton(AlertDialog.BUTTON_NEGATIVE, "No", saveChangeListener);
			alert.show();
		} else {
			super.onBackPressed();
		}
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Configuration config = getResources().getConfiguration();
		// The page is saved first because the reader view is destroyed and rebuilt below.
		if (fileName != null && readerView != null)
		{
			// Store current page in the prefs against the file name,
			// so that we can pick it up each time the file is loaded
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("page"+fileName, readerView.getDisplayedViewIndex());
			edit.commit();
		}
		
		if (readerView != null) {
			readerView.onDestroy();
			readerView = null;
		}
		if (searchTask != null)
			searchTask.stop();
		
		// Rebuilds view, controls and layout for the new configuration; a null bundle means the
		// controls are shown again.
		showDocument(null);
		if (readerView == null)
			return;
		
		// Refresh the view for the new orientation
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			readerView.refresh(1,false);
		}
		else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			readerView.refresh(0,false);
		} else if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO){
		}
		else if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES){
		}
	}
	
    @Override
    public void performPickFor(FilePicker picker)
    {

	}

	/** The document's pages, one shown at a time. */
	static class DocumentView extends MuPDFReaderView {
		DocumentView(Activity context, ReaderPdfReadAcivity host) {
			super(context);
		}
	}

	static class ReaderSearchTask extends SearchTask {
		ReaderSearchTask(Activity context, ReaderPdfReadAcivity host, MuPDFCore core) {
			super(context, core);
		}
	}

	/** Waits for the document's alerts; the stand-in core raises none, so there is nothing to show. */
	static class AlertTask extends AsyncTask<Void, Void, MuPDFAlert> {
		AlertTask(ReaderPdfReadAcivity host) {
		}

		@Override
		protected MuPDFAlert doInBackground(Void... params) {
			return null;
		}
	}

	/** Runs the alert task on a thread of its own, since it waits as long as the document is open. */
	static class AlertExecutor implements Executor {
		@Override
		public void execute(Runnable command) {
			// Each task gets a new thread rather than a shared pool.
			new Thread(command).start();
		}
	}

	static class BackClickListener implements View.OnClickListener {
		private final ReaderPdfReadAcivity host;

		BackClickListener(ReaderPdfReadAcivity host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			host.finish();
		}
	}

	/** Switches the select button between on and off. */
	static class SelectClickListener implements View.OnClickListener {
		private final ReaderPdfReadAcivity host;

		SelectClickListener(ReaderPdfReadAcivity host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// From Main the mode goes to Accept, from any other mode back to Main; the button
			// looks selected whenever the mode is not Main.
			host.mode = host.mode == Mode.Main ? Mode.Accept : Mode.Main;
			v.setSelected(host.mode != Mode.Main);
		}
	}

	/** The slider moves through the pages, pageSliderScale steps a page. */
	static class PageSliderListener implements SeekBar.OnSeekBarChangeListener {
		private final ReaderPdfReadAcivity host;

		PageSliderListener(ReaderPdfReadAcivity host) {
			this.host = host;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// The label follows the drag, rounding to the nearest page: scale 6 and progress 10
			// give (10+3)/6 = 2, shown as page 3.
			host.updatePageNumber((progress + host.pageSliderScale / 2) / host.pageSliderScale);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The page itself changes only when the finger is lifted, with the same rounding as
			// the label.
			host.readerView.setDisplayedViewIndex((seekBar.getProgress() + host.pageSliderScale / 2) / host.pageSliderScale);
		}
	}

	/** Shows or hides a bar as its animation starts or ends. */
	static class BarAnimationListener implements AnimationListener {
		private final View[] views;
		private final boolean show;

		/**
		 * show decides whether the views are made visible at the start or invisible at the end;
		 * the other end does nothing.
		 */
		BarAnimationListener(boolean show, View... views) {
			this.show = show;
			this.views = views;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			if (show) {
				for (View view : views) {
					view.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (!show) {
				for (View view : views) {
					view.setVisibility(View.INVISIBLE);
				}
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	static class ShowTopBarListener extends BarAnimationListener {
		ShowTopBarListener(ReaderPdfReadAcivity host) {
			super(true, host.switcher);
		}
	}

	static class HideTopBarListener extends BarAnimationListener {
		HideTopBarListener(ReaderPdfReadAcivity host) {
			super(false, host.switcher);
		}
	}

	static class ShowSliderListener extends BarAnimationListener {
		ShowSliderListener(ReaderPdfReadAcivity host) {
			super(true, host.pageSlider, host.pageNumberView);
		}
	}

	static class HideSliderListener extends BarAnimationListener {
		HideSliderListener(ReaderPdfReadAcivity host) {
			super(false, host.pageSlider, host.pageNumberView);
		}
	}

	/** The faded tip goes away. */
	static class TipFadeListener extends BarAnimationListener {
		private final ReaderPdfReadAcivity host;

		TipFadeListener(ReaderPdfReadAcivity host) {
			// No views are passed, and the overridden end below replaces the base one, so the fade
			// dismisses the popup instead of hiding views.
			super(false);
			this.host = host;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (host.tipPopup != null && host.tipPopup.isShowing()) {
				host.tipPopup.dismiss();
			}
		}
	}

	/** The password given opens the document, or is asked for again. */
	static class PasswordOkListener implements DialogInterface.OnClickListener {
		private final ReaderPdfReadAcivity host;
		private final Bundle savedInstanceState;

		PasswordOkListener(ReaderPdfReadAcivity host, Bundle savedInstanceState) {
			this.host = host;
			this.savedInstanceState = savedInstanceState;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// A wrong password opens a fresh dialog with the same bundle, so the user is asked
			// until the password is accepted or the dialog is cancelled.
			if (host.core.authenticatePassword(host.passwordInput.getText().toString())) {
				host.showDocument(savedInstanceState);
			} else {
				host.showPasswordDialog(savedInstanceState);
			}
		}
	}

	/** Closes the reader (cancelled password, a document that can't be read, the answer to saving). */
	static class CloseListener implements DialogInterface.OnClickListener {
		private final ReaderPdfReadAcivity host;

		CloseListener(ReaderPdfReadAcivity host) {
			this.host = host;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Every subclass below shares this: any button simply finishes the activity.
			host.finish();
		}
	}

	static class PasswordCancelListener extends CloseListener {
		PasswordCancelListener(ReaderPdfReadAcivity host) {
			super(host);
		}
	}

	static class CloseErrorListener extends CloseListener {
		CloseErrorListener(ReaderPdfReadAcivity host) {
			super(host);
		}
	}

	static class CloseOpenFailedListener extends CloseListener {
		CloseOpenFailedListener(ReaderPdfReadAcivity host) {
			super(host);
		}
	}

	/** The stand-in core has no changes to save, so either answer closes the reader. */
	static class SaveChangesListener extends CloseListener {
		/**
		 * Both the Yes and No buttons of the save prompt use this one listener.
		 */
		SaveChangesListener(ReaderPdfReadAcivity host) {
			super(host);
		}
	}
}
