package com.dravonex.med.dic.reader.model;

import java.io.Serializable;

/** A PDF file found on the phone or opened from outside. */
public class PdfFileInfo implements Serializable {
	public String name;
	public String path;
	public long lastModified;
	public long modified;
	public long size;
	public long added;
}
