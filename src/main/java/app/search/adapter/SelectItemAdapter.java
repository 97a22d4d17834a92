/*
 * Shows a fixed array of strings as a popup list and highlights at most one row. getView inflates
 * or reuses a row, caches its label in a holder tag, then sets the text and the selected state
 * from the selectedIndex and enabled fields. After changing those fields, the list must redraw
 * before the highlight moves.
 */
package app.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravonex.med.dic.R;

public class SelectItemAdapter extends BaseAdapter
{
	private String[] items;
	private Context context;
	private int selectedIndex;
	private boolean enabled = true;
	
	public SelectItemAdapter(Context c, String[] items, int selectedIndex) {
		this.items = items;
		this.context = c;
		this.selectedIndex = selectedIndex;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
	public int getCount() {
		return items.length;
	}

	public Object getItem(int position) {
		return items[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SelectItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.se_popwin_select_item, null);
			holder = new SelectItemHolder();
			holder.label = (TextView) convertView
					.findViewById(R.id.se_select_item_tv_title);
			convertView.setTag(holder);
		} else {
			holder = (SelectItemHolder) convertView.getTag();
		}
		holder.label.setText((String) getItem(position));
		// A row is selected only while the adapter is enabled and its position equals
		// selectedIndex; with index 2 and enabled false, no row is selected.
		holder.label.setSelected(enabled && position == selectedIndex);
		return convertView;
	}
	
	static class SelectItemHolder {

        TextView label;
	}
}
