/*
 * Backs an expandable list with one group per PdfDirInfo, shown as its path in a plain TextView.
 * Each group's children are the PdfFileInfo entries in its files list, each shown with its name,
 * last-modified time and formatted size. Positions double as ids, so ids are not stable.
 */
package com.dravonex.med.dic.reader.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.reader.model.PdfDirInfo;
import com.dravonex.med.dic.reader.model.PdfFileInfo;

import java.util.List;

/** Folders as groups, their PDF files as children. */
public class PdfDirAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private List<PdfDirInfo> dirs;

	public PdfDirAdapter(Context context, List<PdfDirInfo> dirs) {
		this.context = context;
		this.dirs = dirs;
	}

	/**
	 * Only swaps the list. The caller must call notifyDataSetChanged for the view to redraw.
	 */
	public void setData(List<PdfDirInfo> dirs) {
		this.dirs = dirs;
	}

	@Override
	public int getGroupCount() {
		return dirs.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every folder's files list must be non-null, or counting and binding its children throws.
		return dirs.get(groupPosition).files.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dirs.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return dirs.get(groupPosition).files.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and shift whenever the data changes, which is why hasStableIds
		// answers false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is a TextView; otherwise a new one is made. The
		// padding values are raw pixels.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setPadding(24, 16, 24, 16);
		view.setText(dirs.get(groupPosition).path);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.re_pdf_scan_file_lv_item, null);
		}
		// lastModified is formatted as milliseconds since the epoch, and size is taken in bytes
		// and shown with a unit.
		PdfFileInfo file = dirs.get(groupPosition).files.get(childPosition);
		((TextView) convertView.findViewById(R.id.tv_pdf_title)).setText(file.name);
		((TextView) convertView.findViewById(R.id.tv_pdf_last_modify_time)).setText(DateFormat.format("yyyy-MM-dd HH:mm", file.lastModified));
		((TextView) convertView.findViewById(R.id.tv_pdf_size)).setText(Formatter.formatFileSize(context, file.size));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
