/*
 * Adapts ReadHistoryBean entries to web URL rows, putting word in the content view and explanation
 * in the title view. Each row is tagged with the entry's wordId, and a null entry clears the tag.
 */
package app.readhistory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.dao.bean.ReadHistoryBean;

import java.util.ArrayList;

public class WebUrlAdapter extends ArrayAdapter<ReadHistoryBean>{

	public LayoutInflater inflater;
	
	public ArrayList<ReadHistoryBean> items = null;

	public WebUrlAdapter(Context context, ArrayList<ReadHistoryBean> items) {
		super(context, R.layout.reader_weburl_item, items);
		this.items = items;
		inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.reader_weburl_item, null);
		}

		ReadHistoryBean item = items.get(position);
		if (item != null) {
			// The tag is overwritten on every bind, so a recycled row carries the current entry's
			// wordId.
			convertView.setTag(item.wordId);

			TextView textView = (TextView) convertView.findViewById(R.id.dic_web_content);
			// A null word or explanation leaves the view's text unchanged, which on a recycled row
			// is the earlier entry's text.
			if (textView != null && item.word != null) {
				textView.setText(item.word);
			}

			textView = (TextView) convertView.findViewById(R.id.dic_web_title);
			if (textView != null && item.explanation != null) {
				textView.setText(item.explanation);
			}
		} else {
			convertView.setTag(null);
		}

		return convertView;
	}
	
}
