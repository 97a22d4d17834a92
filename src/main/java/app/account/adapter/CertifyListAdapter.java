/*
 * Binds a list of CarClass objects to a list widget, one row per entry showing its name in the
 * account_certify_list_item layout. The list set by the constructor or setItems is read live by
 * getCount and getView, so swapping it changes what the next redraw shows.
 */
package app.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.CarClass;

import com.dravonex.med.dic.R;

import java.util.ArrayList;

public class CertifyListAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public ArrayList<CarClass> items;
    public Context context;

    public CertifyListAdapter(Context context, ArrayList<CarClass> items){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Does not notify the widget, so a call to notifyDataSetChanged must follow for the new rows
     * to appear.
     */
    public void setItems(ArrayList<CarClass> items){
        this.items = items;
    }

    @Override
    public int getCount() {
        // With a null list the count is zero, so no row is bound.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // The tag of a recycled view holds its CertifyListHolder, which saves a findViewById on
        // every bind.
        CertifyListHolder certifyListHolder = null;
        if (convertView != null) {
            certifyListHolder = (CertifyListHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.account_certify_list_item, null);
            certifyListHolder = new CertifyListHolder();
            certifyListHolder.label = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(certifyListHolder);
        }

        CarClass majar = items.get(i);
        certifyListHolder.label.setText(majar.name);

        return convertView;
    }

    public static class CertifyListHolder {
        public TextView label;
    }
}
