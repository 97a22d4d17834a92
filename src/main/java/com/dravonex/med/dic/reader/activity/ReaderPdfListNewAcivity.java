/*
 * Hosts two tabs in one fragment container: a reading-history list and a local PDF list, plus a
 * header popup that opens the full-text or HTML translation screens. Setup waits for the
 * storage-write permission. Once it is granted, the history manager is created, the views are
 * found, listeners are bound and the popup is built, in that order. The order matters because
 * initViews can save a record through the manager and bindListeners needs the views. On first run
 * a bundled instructions PDF is copied from assets into the temp directory and saved as a history
 * record before the history tab is shown.
 */
package com.dravonex.med.dic.reader.activity;

import androidx.fragment.app.FragmentTransaction;

import android.Manifest.permission;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.util.FileUtils;
import app.util.PermissionRequester;
import app.util.StatUtils;
import app.storage.StoragePaths;
import app.util.SystemUtil;
import app.history.dao.ReadHistoryManager;
import app.pdf.local.PdfListFragment;
import app.pdf.local.ReadHistoryFragment;
import app.history.model.ReadCacheItem;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * pdf文件管理
 */
public class ReaderPdfListNewAcivity extends BaseActivity {

	/**
	 * Tab codes for switchTab; any other value only hides both fragments and commits.
	 */
	public static final int TAB_HISTORY = 0;
	public static final int TAB_LOCAL = 1;
	public ReadHistoryManager pdfHistoryManager;
	public Context activityContext;
	public Button btnLocalFiles;
	public Button btnHistoryFiles;
	public ImageView headerRightImage;
	public PopupWindow morePopup;
	public View popupView;
	public ReadHistoryFragment historyFilesFragment;
	public PdfListFragment localFilesFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.re_pdf_list_new);
		activityContext = this;
		String[] permissions = new String[] {
				permission.WRITE_EXTERNAL_STORAGE, };
		// Request code 1000 tags this permission request; the onProgress callback closes the
		// activity, and on that path none of the view or popup fields are ever set.
		getPermissions(permissions, new PermissionRequester(mWr.get()) {
			@Override
			public void onSuccess(int reqCode) {
				// The manager must exist before initViews, which may save the instructions record
				// through it.
				pdfHistoryManager = new ReadHistoryManager((Context) mWr.get());
				initViews();
				bindListeners();
				initMorePopup();
			}

			@Override
			public void onProgress(int reqCode) {
				finish();
			}
		}, 1000);
	}

	@Override
	public void onResume() {
		super.onResume();
		// morePopup is still null here until permission is granted, which dismissPopup tolerates
		// by checking for null.
		dismissPopup();
	}

	// 绑定事件
	public final void bindListeners() {
		headerRightImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePopup();
				StatUtils.onEvent(activityContext, "read_more_click",
						"D-阅读-更多点击");
			}
		});

		// Both tab buttons share one listener that dispatches on the clicked view id.
		btnLocalFiles.setOnClickListener(tabClickListener);
		btnHistoryFiles.setOnClickListener(tabClickListener);
	}

	public final void initMorePopup() {
		popupView = LayoutInflater.from(this).inflate(
				R.layout.read_other_model_pop, null);
		morePopup = new PopupWindow(popupView);

		morePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		morePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		TextView fullTextTranslate = (TextView) morePopup.getContentView()
				.findViewById(R.id.btn_fulltext_translate);
		TextView htmlTranslate = (TextView) morePopup.getContentView()
				.findViewById(R.id.btn_html_translate);

		fullTextTranslate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ReaderPdfListNewAcivity.this,
						ReaderFullTextActivity.class);
				ReaderPdfListNewAcivity.this.startActivity(intent);
				dismissPopup();

				StatUtils
						.onEvent(activityContext, "read_more_full_text_click",
								"D-阅读-更多-全文翻译点击");
			}
		});
		htmlTranslate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ReaderPdfListNewAcivity.this,
						ReaderHtmlActivity.class);
				ReaderPdfListNewAcivity.this.startActivity(intent);
				dismissPopup();
			}
		});

		// A background drawable, together with outside-touchable and focusable, lets the popup see
		// touches outside it.
		ColorDrawable cd = new ColorDrawable(0x00000000);
		morePopup.setBackgroundDrawable(cd);

		morePopup.setOutsideTouchable(true);
		morePopup.setFocusable(true);
		morePopup.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Outside touches dismiss the popup and are consumed; returning false for other
				// events lets taps reach the two buttons.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismissPopup();
					return true;
				}
				return false;
			}
		});
	}

	public final void initViews() {
		setHeaderTitle(R.string.pdf_read_files);
		setHeaderBack();

		headerRightImage = (ImageView) findViewById(R.id.app_header_right);
		headerRightImage.setVisibility(View.GONE);

		btnLocalFiles = (Button) findViewById(R.id.btn_local_files);
		btnHistoryFiles = (Button) findViewById(R.id.btn_history_files);

		SharedPreferences pre = SystemUtil.getSharedPreferences(this);
		// A missing flag reads as false, so this step runs on each creation until a record has
		// been saved once; if the copy fails, the flag stays false and the copy is retried next
		// time.
		Boolean isFirst = pre.getBoolean("read_pdf_instructions_flag", false);
		if (!isFirst) {
			String desFileName = StoragePaths.getTempDir()
					+ "/文献阅读使用说明.pdf";
			File file = new File(desFileName);
			if (file.exists()) {
				// The record stores the file name in url, the full path in title, the modification
				// time in readDate and the current time in milliseconds in scrollPosition.
				ReadCacheItem f = new ReadCacheItem();
				f.url =  file.getName();
				f.title = file.getPath();
				f.readDate = file.lastModified();
				f.fileSize = file.length();
				f.scrollPosition = System.currentTimeMillis();
				pdfHistoryManager.saveRecord(f);
				Editor editor = SystemUtil.getPreferencesEditor(this);
				editor.putBoolean("read_pdf_instructions_flag", true);
				editor.commit();
			} else {
				// The copy reports no errors, so checking whether the file exists afterwards is
				// the only test that it succeeded.
				copyDescriptionPdf(StoragePaths.getTempDir());
				if (file.exists()) {
					ReadCacheItem f = new ReadCacheItem();
					f.url = file.getName();
					f.title = file.getPath();
					f.readDate = file.lastModified();
					f.fileSize = file.length();
					f.scrollPosition = System.currentTimeMillis();
					pdfHistoryManager.saveRecord(f);
					Editor editor = SystemUtil.getPreferencesEditor(this);
					editor.putBoolean("read_pdf_instructions_flag", true);
					editor.commit();
				}
			}
		}
		// History is always shown first, so historyFilesFragment is non-null by the time the local
		// tab is chosen.
		switchTab(TAB_HISTORY);
	}

	/**
	 * Deletes any existing file at the target, then streams the asset across in 1024-byte chunks;
	 * IO errors are printed and not rethrown.
	 */
	public final void copyDescriptionPdf(String desPath) {
		String desFileName = desPath + "/文献阅读使用说明.pdf";
		File file = new File(desFileName);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			file.createNewFile();
			fos = new FileOutputStream(file);
			is = getAssets().open("read_pdf_description.pdf");
			byte[] buffer = new byte[1024];
			int count = is.read(buffer);
			// For example, a 2500-byte asset is written as 1024, 1024 and then 452 bytes before
			// read reports the end.
			while (count > 0) {
				fos.write(buffer, 0, count);
				count = is.read(buffer);
			}
			fos.flush();
			is.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes both streams again in case an exception skipped the explicit closes above.
			FileUtils.closeQuietly(is);
			FileUtils.closeQuietly(fos);
		}
	}

	public View.OnClickListener tabClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_local_files:
				switchTab(TAB_LOCAL);
				StatUtils.onEvent(activityContext, "read_local_click",
						"D-阅读-本地文件点击");
				break;
			case R.id.btn_history_files:
				StatUtils.onEvent(ReaderPdfListNewAcivity.this, "read_history_click",
						"D-阅读-历史记录点击");
				switchTab(TAB_HISTORY);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The selected tab gets the re_pdf_tab_s background with header-colored text, the other gets
	 * re_pdf_tab_n with black text; an unknown id changes nothing.
	 */
	public final void updateTabStyles(int checkViewId) {
		int whiteColor = getResources().getColor(R.color.app_header_bg);
		int blackColor = getResources().getColor(R.color.black);
		Drawable selectedTabDrawable = getResources().getDrawable(
				R.drawable.re_pdf_tab_s);
		Drawable unselectedTabDrawable = getResources().getDrawable(
				R.drawable.re_pdf_tab_n);

		switch (checkViewId) {
		case R.id.btn_local_files:
			btnLocalFiles.setBackgroundDrawable(selectedTabDrawable);
			btnLocalFiles.setTextColor(whiteColor);

			btnHistoryFiles.setBackgroundDrawable(unselectedTabDrawable);
			btnHistoryFiles.setTextColor(blackColor);
			break;
		case R.id.btn_history_files:
			btnLocalFiles.setBackgroundDrawable(unselectedTabDrawable);
			btnLocalFiles.setTextColor(blackColor);

			btnHistoryFiles.setBackgroundDrawable(selectedTabDrawable);
			btnHistoryFiles.setTextColor(whiteColor);
			break;
		default:
			break;
		}
	}

	/**
	 * Hides rather than removes, so the local fragment keeps its state between switches.
	 */
	public final void detachFragments(FragmentTransaction transaction) {
		if (historyFilesFragment != null)
			transaction.hide(historyFilesFragment);
		if (localFilesFragment != null)
			transaction.hide(localFilesFragment);
	}

	public final void switchTab(int tabType) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		detachFragments(transaction);

		switch (tabType) {
		case TAB_HISTORY:
			// The history fragment is removed and recreated on every selection, so its list is
			// rebuilt each time, while the local fragment is created once and afterwards only
			// shown.
			if (historyFilesFragment != null)
				transaction.remove(historyFilesFragment);
			historyFilesFragment = null;
			historyFilesFragment = new ReadHistoryFragment();
			transaction.add(R.id.layout_fragment, historyFilesFragment);
			updateTabStyles(R.id.btn_history_files);
			break;
		case TAB_LOCAL:
			if (localFilesFragment == null) {
				localFilesFragment = new PdfListFragment();
				transaction.add(R.id.layout_fragment, localFilesFragment);
			} else {
				// Files deleted in the current history instance are removed from the local list
				// before it is shown again.
				if (historyFilesFragment.getDeletedItems().size() != 0)
					localFilesFragment.removeFiles(historyFilesFragment
							.getDeletedItems());
				transaction.show(localFilesFragment);
			}
			updateTabStyles(R.id.btn_local_files);
			break;
		default:
			break;
		}

		transaction.commit();
	}

	public final void dismissPopup() {
		if (morePopup != null)
			morePopup.dismiss();
	}

	public final void togglePopup() {
		if (morePopup.isShowing()) {
			morePopup.dismiss();
		} else {
			popupView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			int popupWidth = popupView.getMeasuredWidth();

			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width = metric.widthPixels; // 屏幕宽度（像素）
			// For example, a 1080-pixel-wide screen and a 300-pixel popup give an x offset of 780,
			// so the popup sits below the header at its right end when the header starts at the
			// screen's left edge.
			int xoff = width - popupWidth;

			morePopup.showAsDropDown(findViewById(R.id.app_header), xoff, 0);
		}
	}
}
