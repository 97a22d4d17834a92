/*
 * Each row shows an item's url as the directory name, with a checkbox bound to that same item.
 * Selection is stored in the items themselves, so whoever holds the list reads the favorite flags
 * afterwards.
 */
package app.readhistory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.history.model.ReadCacheItem;

import com.dravonex.med.dic.R;

import java.util.List;

/**
 * Lists sub-directories with a checkbox whose state is written into each item's favorite field.
 */
public class SubDirAdapter extends BaseAdapter {
    public List<ReadCacheItem> items;
    public LayoutInflater inflater;
    public Context context;

    public SubDirAdapter(Context context, List<ReadCacheItem> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list yields no rows, though getItem and getView still index into the list
        // directly.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder=new ViewHolder();
            convertView = inflater.inflate(R.layout.re_pdf_scan_sub_dir_lv_item, null);

            holder.subDirTextView = (TextView) convertView.findViewById(R.id.tv_sub_dir_name);
            holder.subDirCheckBox = (CheckBox) convertView.findViewById(R.id.cb_sub_dir_select);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ReadCacheItem item = items.get(position);
        if (item != null) {
            holder.subDirTextView.setText(item.url);
            // The listener is replaced before setChecked so that, on a recycled row, the old
            // listener bound to the previous item does not receive this item's state.
            holder.subDirCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.favorite = isChecked;
                }
            });
            // This fires the new listener, which writes the same value back into item.favorite.
            holder.subDirCheckBox.setChecked(item.favorite);

            // Storing the holder lets a recycled row skip the findViewById lookups.
            convertView.setTag(holder);
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView subDirTextView;
        public CheckBox subDirCheckBox;
    }
}
