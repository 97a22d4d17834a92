/*
 * Shows the title of each PageState as a list row, with one row for each item of the list passed
 * to setItems. setItems must be called before the adapter is used, because getCount reads items
 * without a null check. Callers must refresh the view themselves after replacing the list.
 */
package app.comment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.news.content.PageState;

import com.dravonex.med.dic.R;

import java.util.ArrayList;

public class DragListAdapter extends BaseAdapter {

    public Context context;

    public ArrayList<PageState> items;

    public DragListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<PageState> items){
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            // Inflated with no parent, so the layout root's own XML layout params are ignored.
            // Recycled rows skip inflation but still look up the text view on every bind.
            convertView = LayoutInflater.from(context).inflate(R.layout.drag_list_item, null);
        }
        PageState state = items.get(position);
        TextView txtView = (TextView) convertView.findViewById(R.id.drag_list_item_text);
        txtView.setText(state.getTitle());
        return convertView;
    }
}
