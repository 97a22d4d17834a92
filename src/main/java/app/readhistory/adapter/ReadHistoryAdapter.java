/*
 * Adapts ReadHistoryBean entries to rows showing the word and its explanation, at a font size
 * chosen from each entry's state. A delete icon is shown whenever selectionMode is not 0. Each
 * row's tag carries the entry's wordId, or null for a null entry.
 */
package app.readhistory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.dao.bean.ReadHistoryBean;

import java.util.ArrayList;

public class ReadHistoryAdapter extends ArrayAdapter<ReadHistoryBean>{

	public LayoutInflater inflater;
	
	public ArrayList<ReadHistoryBean> items = null;
	
	public int selectionMode = 0;

	public ReadHistoryAdapter(Context context, ArrayList<ReadHistoryBean> items) {
		super(context, R.layout.reader_history_item, items);
		this.items = items;
		inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Maps state 1 to 5 onto 12, 16, 20, 24 and 28, four apart, and any other value to 20; for
	 * example, state 4 gives 24. A null state throws NullPointerException when it is unboxed.
	 */
	public int textSizeForType(Integer state) {
		int size = 20;
		int dType = state; 
		switch (dType) {
			case 1:
				size = 12;
				break;
			case 2:
				size = 16;
				break;
			case 3:
				size = 20;
				break;
			case 4:
				size = 24;
				break;
			case 5:
				size = 28;
				break;
			default:
				size = 20;
				break;
		
		}
		return size;
	}
	

	/**
	 * The new mode reaches a row only when that row is bound again, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelectionMode(int selectionMode) {
		this.selectionMode = selectionMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.reader_history_item, null);
		}

		ReadHistoryBean item = items.get(position);
		if (item != null) {
			convertView.setTag(item.wordId);
			ImageView delImage = (ImageView) convertView.findViewById(R.id.dic_delete);
			if (selectionMode == 0) {
				delImage.setVisibility(View.GONE);
			} else {
				delImage.setVisibility(View.VISIBLE);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.dic_content);
			float textSize = textSizeForType(item.state);
			// setTextSize with a float uses scaled pixels, so the user's font scale also applies.
			textView.setTextSize(textSize);
			if (textView != null && item.word != null) {
				textView.setText(item.word);
			}

			// The title view gets the same size as the content view.
			textView = (TextView) convertView.findViewById(R.id.dic_title);
			textView.setTextSize(textSize);
			if (textView != null && item.explanation != null) {
				textView.setText(item.explanation);
			}
		} else {
			convertView.setTag(null);
		}

		return convertView;
	}
	
}
