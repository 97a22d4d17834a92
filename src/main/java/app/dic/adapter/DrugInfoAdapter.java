/*
 * Supplies list rows for Profession entries, one row per list element, with each row displaying
 * the element's name in the shared list-item layout. The list is referenced, not copied. setItems
 * swaps it but leaves refreshing the widget to the caller. Each getView call builds a fresh holder
 * and tags the row view with it.
 */
package app.dic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.Profession;

import com.dravonex.med.dic.R;

import java.util.ArrayList;

public class DrugInfoAdapter extends BaseAdapter {

    public LayoutInflater inflater;;

    /**
     * The list as passed in by the caller. Null is accepted and means an empty list.
     */
    public ArrayList<Profession> items;

    public DrugInfoAdapter(Context context, ArrayList<Profession> items){
        this.items=items;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(ArrayList<Profession> items) {
        this.items = items;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public int getCount() {
        // With no list set, the count is zero, so the widget asks for no rows.
        return items == null ? 0 : items.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // 每次都新建条目视图，不复用 convertView
        View itemView = inflater.inflate(
                R.layout.account_user_info_list_item, parent,
                false);
        DrugInfoViewHolder holder = new DrugInfoViewHolder();
        holder.setNameView((TextView) itemView.findViewById(R.id.us_list_item));
        itemView.setTag(holder);
        // The position given by the widget is in the range 0 to getCount()-1. The name goes
        // straight into the TextView, and a null name shows as empty.
        Profession championshipInfo = items.get(position);
        holder.getNameView().setText(championshipInfo.name);
        return itemView;
    }

    /**
     * Keeps the row's name TextView so the lookup by id happens once, when the row is inflated.
     */
    public static class DrugInfoViewHolder {
        private TextView nameView;
        public TextView getNameView() {
            return nameView;
        }
        public void setNameView(TextView nameView) {
            this.nameView = nameView;
        }
    }
}
