/*
 * Shows a menu of three buttons and opens the reader screen that matches the tapped one. onCreate
 * inflates the layout, initViews looks the buttons up, and bindListeners then gives all three one
 * shared IndexClickListener. That listener tells the buttons apart by comparing the clicked view,
 * by reference, with the host's button fields.
 */
package com.dravonex.med.dic.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

public class ReaderIndexActivity extends BaseActivity {
	private Button htmlButton, pdfButton, fulltextButton;
	/**
	 * Created while the activity is constructed, before any button exists. This works because the
	 * listener reads the host's button fields only when a click arrives.
	 */
	private View.OnClickListener clickListener = new IndexClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.re_reader_home);
		initViews();
		// Must run after initViews, because it calls setOnClickListener on the buttons that
		// initViews fills in. In the other order those fields are still null.
		bindListeners();
	}

	private void initViews() {
		setHeaderTitle(R.string.read_index_title);
		this.htmlButton = (Button) findViewById(R.id.btn_html_translate);
		this.pdfButton = (Button) findViewById(R.id.btn_pdf_translate);
		this.fulltextButton = (Button) findViewById(R.id.btn_fulltext_translate);
	}

	private void bindListeners() {
		this.htmlButton.setOnClickListener(this.clickListener);
		this.pdfButton.setOnClickListener(this.clickListener);
		this.fulltextButton.setOnClickListener(this.clickListener);
	}

	/** 网页翻译, PDF文献 or 全文翻译: the reader screen of that button. */
	static class IndexClickListener implements View.OnClickListener {
		private final ReaderIndexActivity host;

		IndexClickListener(ReaderIndexActivity host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// A view that is neither the HTML nor the PDF button falls through to the full-text
			// reader, so the third button needs no comparison of its own.
			Class<?> target = v == host.htmlButton ? ReaderHtmlActivity.class
					: v == host.pdfButton ? ReaderPdfListAcivity.class : ReaderFullTextActivity.class;
			host.startActivity(new Intent(host, target));
		}
	}
}
