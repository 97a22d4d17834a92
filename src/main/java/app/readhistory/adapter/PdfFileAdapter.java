/*
 * Binds ReadCacheItem records to PDF file rows that show the name, a date and a formatted size.
 * The list given to the constructor or to setItems is kept by reference, so callers change it in
 * place and then call notifyDataSetChanged. getView reuses rows through a ViewHolder stored in
 * each row's tag.
 */
package app.readhistory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.history.model.ReadCacheItem;
import app.util.FileSizeFormatter;

import com.dravonex.med.dic.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PdfFileAdapter extends BaseAdapter {
    public List<ReadCacheItem> items = new ArrayList<ReadCacheItem>();
    public LayoutInflater inflater;
    public Context context;

    /**
     * Only the reference is replaced and no refresh is triggered, so the caller must call
     * notifyDataSetChanged.
     */
    public void setItems(List<ReadCacheItem> items) {
        this.items = items;
    }

    public PdfFileAdapter(Context context, List<ReadCacheItem> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they shift when an earlier item is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        // A fresh row gets a new holder. A recycled row reuses the holder that an earlier bind
        // stored with setTag.
        if (convertView == null) {
            vh=new ViewHolder();

            convertView = inflater.inflate(R.layout.re_pdf_scan_file_lv_item, null);
            vh.titleTextView = (TextView) convertView.findViewById(R.id.tv_pdf_title);
            vh.modifyTimeTextView=(TextView) convertView.findViewById(R.id.tv_pdf_last_modify_time);
            vh.fileSizeTextView=(TextView) convertView.findViewById(R.id.tv_pdf_size);
        }else{
            vh=(ViewHolder)convertView.getTag();
        }

        ReadCacheItem item = items.get(position);
        if (item != null) {
            vh.titleTextView.setText(item.url);

            // scrollPosition holds the file's last-modified time in epoch milliseconds and is shown
            // as a date only, in the default time zone.
            Date date = new Date(item.scrollPosition);
            // A new formatter is built for each row. The pattern gives year, month and day
            // separated by hyphens.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            vh.modifyTimeTextView.setText(formatter.format(date));
            // FileSizeFormatter turns the raw fileSize into readable text.
            vh.fileSizeTextView.setText(FileSizeFormatter.formatSize(item.fileSize));
            convertView.setTag(vh);
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView titleTextView;
        public TextView modifyTimeTextView;
        public TextView fileSizeTextView;
    }
}
