/*
 * Feeds a list widget with one row per Company, each row showing only the company's name in the
 * account_certify_list_item layout. Callers pass the list to the constructor and may later replace
 * it with setItems; getCount and getView always read whichever list is current.
 */
package app.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.Company;

import com.dravonex.med.dic.R;

import java.util.ArrayList;

public class CertifyInfoAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public ArrayList<Company> items;
    public Context context;

    public CertifyInfoAdapter(Context context, ArrayList<Company> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Only swaps the list reference and does not notify observers, so the caller needs to call
     * notifyDataSetChanged afterwards for the widget to redraw.
     */
    public void setItems(ArrayList<Company> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget asks for no rows and getView is not reached
        // with a null list.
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
        // A recycled row already carries its holder in the tag, so findViewById runs only once per
        // inflated row rather than on every bind.
        CertifyInfoHolder certifyInfoHolder = null;
        if (convertView != null) {
            certifyInfoHolder = (CertifyInfoHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.account_certify_list_item, viewGroup, false);
            certifyInfoHolder = new CertifyInfoHolder();
            certifyInfoHolder.label = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(certifyInfoHolder);
        }

        Company company = items.get(i);
        certifyInfoHolder.label.setText(company.name);

        return convertView;
    }

    public static class CertifyInfoHolder {
        public TextView label;
    }
}
