package com.dravonex.med.dic.reader.scanner;

import android.app.Activity;

import app.history.dao.ReadHistoryManager;
import app.history.model.ReadCacheItem;

import com.dravonex.med.dic.reader.model.PdfFileInfo;

/** Keeps the PDF files the reader opens in the reading history (ReadHistoryManager's store). */
public class PdfScanner {
	private final ReadHistoryManager history;

	public PdfScanner(Activity activity) {
		history = new ReadHistoryManager(activity);
	}

	public void addPdfFile(PdfFileInfo pdf) {
		// the history keys a file by its name (url) and keeps its path in title
		ReadCacheItem item = new ReadCacheItem();
		item.url = pdf.name;
		item.title = pdf.path;
		item.fileSize = pdf.size;
		item.scrollPosition = pdf.modified;
		item.readDate = pdf.added;
		history.saveRecord(item);
	}
}
