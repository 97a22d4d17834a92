package com.dravonex.med.dic.reader.model;

import java.io.Serializable;
import java.util.List;

/** A folder and the PDF files directly in it. */
public class PdfDirInfo implements Serializable {
	public String path;
	public List<PdfFileInfo> files;
}
