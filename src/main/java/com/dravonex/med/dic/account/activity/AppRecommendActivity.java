/*
 * Shows a list of recommended apps and opens the link of the one tapped. onCreate sets
 * activityContext first. initList then builds items from three string arrays plus an icon table
 * and binds them to the ListView through RecommendAdapter. initHeader wires the back button and
 * the item click listener. The click listener reads host.items by position, the same list the
 * adapter shows, so each row stays matched to its link.
 */
package com.dravonex.med.dic.account.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AppRecommendActivity extends BaseActivity {
    /**
     * Set in onCreate before initList, because loadRecommendApps reads its resources through it.
     */
    Context activityContext;
    private ListView listView;
    /**
     * Shared by the adapter and AppRecommendItemClickListener, which looks up a row's URL by its
     * position in this list.
     */
    List<RecommendItem> items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_recommend);
        activityContext = this;
        // initList must run before initHeader, because initHeader attaches the item click listener
        // to listView, which is only assigned in initList.
        initList();
        initHeader();
    }

    private void initList() {
        this.setHeaderTitle(R.string.tv_title_app_recommend);
        listView = (ListView)this.findViewById(R.id.lv_data_list);
        items = loadRecommendApps();
        // The text view id 0 is passed through, but getView is overridden, so ArrayAdapter's own
        // text binding is never used.
        RecommendAdapter adapter = new RecommendAdapter(activityContext, R.layout.app_recommend_lv_item, 0, items);
        listView.setAdapter(adapter);
    }

    private void initHeader() {
        ImageView left_btn = (ImageView)findViewById(R.id.app_header_left);
        left_btn.setVisibility(View.VISIBLE);
        left_btn.setOnClickListener(new AppRecommendBackClickListener(this));
        listView.setOnItemClickListener(new AppRecommendItemClickListener(this));
    }
    
    /**
     * Builds one RecommendItem per entry of array_icon and pairs entry i of the name, description
     * and url arrays with icon i. Each string array must therefore hold at least as many entries
     * as the icon table, or the loop throws ArrayIndexOutOfBoundsException. With the three icons
     * listed, the result holds three items in resource order.
     */
    public List<RecommendItem> loadRecommendApps() {
        List<RecommendItem> appList = new ArrayList<RecommendItem>();//list for recommend apps

        String[] array_name = activityContext.getResources().getStringArray(R.array.app_recommend_name);
        String[] array_desc = activityContext.getResources().getStringArray(R.array.app_recommend_description);
        String[] array_url  = activityContext.getResources().getStringArray(R.array.app_recommend_url);
        int[] array_icon    = {R.drawable.app_recommend_logo_guideline, 
                               R.drawable.app_recommend_logo_drugref, 
                               R.drawable.app_recommend_logo_dorvebex};

        for (int i = 0; i < array_icon.length; i++) {
            RecommendItem info = new RecommendItem();
            info.name = array_name[i];
            info.icon = getResources().getDrawable(array_icon[i]);
            info.description = array_desc[i];
            info.url = array_url[i];
            info.type = LinkType.MARKET;

            appList.add(info);
        }
        
        return appList;
    }

    private class RecommendAdapter extends ArrayAdapter<RecommendItem> {

        private LayoutInflater inflater;
        private int layoutId;
        private List<RecommendItem> data;
        private Context context;

        public RecommendAdapter(Context context, int resource,
                int textViewResourceId, List<RecommendItem> objects) {
            super(context, resource, textViewResourceId, objects);
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            layoutId = resource;
            data = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflates a row and caches its three child views in a ViewHolder stored as the view's
            // tag. Recycled rows take the holder back from the tag, so findViewById runs only once
            // per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(layoutId, null);

                holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.content = (TextView) convertView.findViewById(R.id.tv_content);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows are filled on every call, new or recycled, so a reused view never keeps the
            // previous item's icon or text.
            RecommendItem item = data.get(position);

            holder.icon.setImageDrawable(item.icon);
            holder.title.setText(item.name);
            holder.content.setText(item.description);

            return convertView;
        }

        class ViewHolder {
            private ImageView icon;
            private TextView title;
            private TextView content;
        }
    }

    class RecommendItem {
        public Drawable icon;
        public String name;
        public LinkType type;
        public String description;
        public String url;

        private RecommendItem() {}
    }

    enum LinkType {
        MARKET, URL
    }

    static class AppRecommendBackClickListener implements View.OnClickListener {
        private final AppRecommendActivity host;

        AppRecommendBackClickListener(AppRecommendActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            // Finishing the activity returns to whichever screen started it.
            host.finish();
        }
    }

    /** Opens the app's page (its market link, or a web address) in the app that handles it. */
    static class AppRecommendItemClickListener implements AdapterView.OnItemClickListener {
        private final AppRecommendActivity host;

        AppRecommendItemClickListener(AppRecommendActivity host) {
            this.host = host;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // If no installed app can handle the view intent, startActivity throws
            // ActivityNotFoundException. It is caught here, so the tap shows a toast instead of
            // crashing the activity.
            try {
                host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(host.items.get(position).url)));
            } catch (ActivityNotFoundException e) {
                host.showToast("没有可以打开的应用");
            }
        }
    }
}
