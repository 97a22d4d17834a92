/*
 * List adapter that shows saved news articles, one row with title and date each. getView reuses a
 * row when its tag holds a ViewHolder, otherwise inflates news_collect_item and caches its two
 * TextViews in a new holder set as the tag. setItems only swaps the list reference; refreshing the
 * view is left to the caller.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.news.content.NewsArticle;
import app.util.DateUtils;

import com.dravonex.med.dic.R;

import java.util.List;

public class NewsCollectAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public Context context;
    public List<NewsArticle> items;


    public void setItems(List<NewsArticle> items) {
        this.items = items;
    }

    public NewsCollectAdapter(Context context, List<NewsArticle> items) {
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
        // The row position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        }
        if (holder == null) {
            convertView = inflater.inflate(R.layout.news_collect_item, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.dic_title);
            holder.dateView = (TextView) convertView.findViewById(R.id.dic_inputtime);
            convertView.setTag(holder);
        }

        Object item = getItem(position);
        if (item != null && (item instanceof NewsArticle)) {
            NewsArticle article = (NewsArticle) getItem(position);
            holder.titleView.setText(article.title);
            // inputTime is multiplied by 1000 before formatting as milliseconds, e.g. 1 becomes
            // 1000, shown as a yyyy-MM-dd day.
            holder.dateView.setText(DateUtils.formatMillis(article.inputTime * 1000L, "yyyy-MM-dd"));
        }
        return convertView;
    }

    public static class ViewHolder {
        public TextView dateView;
        public TextView titleView;
    }
}
