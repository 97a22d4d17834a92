/*
 * Renders UserSettings entries as search rows, with dicName as the title and dicUrl as HTML body
 * text. Each row is inflated once and its child views are cached in a WordHolder tag. Every bind
 * reapplies the icon visibility from iconMode and the font size from preferences, then picks
 * either a title-only view or a title-plus-content layout.
 */
package app.search.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model2.UserSettings;
import app.word.message.FontUtils;
import app.util.PrefsHolder;

import com.dravonex.med.dic.R;

import java.util.ArrayList;

public class WordListAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList<UserSettings> words;
	
	/** 0=隐藏左侧图标;其他值=显示左侧图标 */
	public int iconMode=0;
	
	public WordListAdapter(Context context,ArrayList<UserSettings> words)
	{
		this.words = words;
		this.context = context;
	}
	public UserSettings getItem(int position)
	{
		return words.get(position);
	}

	/**
	 * Replaces the list reference without notifying observers, so the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void setWords(ArrayList<UserSettings> words){
		this.words=words;
	}
	
	public int getCount()
	{
		return words.size();
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		WordHolder holder=null;
		if(convertView==null)
		{
			convertView=LayoutInflater.from(context).inflate(R.layout.se_word_search_lv_item, null);
			holder=new WordHolder();
			holder.icon=(ImageView)convertView.findViewById(R.id.se_iv_left);
			holder.titleView=(TextView)convertView.findViewById(R.id.se_tv_title);
			holder.contentView=(TextView)convertView.findViewById(R.id.se_tv_content);
			holder.dictionaryView=(TextView)convertView.findViewById(R.id.se_tv_dictionary);
			holder.titleOutView=(TextView)convertView.findViewById(R.id.se_tv_title_out);
			holder.titleContentLayout=(LinearLayout)convertView.findViewById(R.id.ll_title_content);
			convertView.setTag(holder);
		}
		else{
			holder=(WordHolder)convertView.getTag();
		}
		UserSettings word=getItem(position);
		if(word!=null){
			if (iconMode==0){
				holder.icon.setVisibility(View.GONE);
			} else {
				holder.icon.setVisibility(View.VISIBLE);
			}
			// The size key is read from preferences on every bind, with "3" as the default, so a
			// changed setting shows up as rows rebind; parseInt expects the stored key to be
			// numeric.
			String fontSizeKey = PrefsHolder.appConfigPrefs.getString("indexFontKey", "3");
			int fontSize = FontUtils.getFontSize(Integer.parseInt(fontSizeKey));
			holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			holder.titleOutView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			holder.titleView.setText(word.dicName);
			holder.titleOutView.setText(word.dicName);

			// An entry without dicUrl shows only titleOutView; INVISIBLE rather than GONE keeps
			// the hidden view's space, so row height does not change between the two cases.
			if (word.dicUrl==null||TextUtils.isEmpty(word.dicUrl)) {
				holder.titleContentLayout.setVisibility(View.INVISIBLE);
				holder.titleOutView.setVisibility(View.VISIBLE);
			} else {
				holder.titleContentLayout.setVisibility(View.VISIBLE);
				holder.titleOutView.setVisibility(View.INVISIBLE);
				holder.contentView.setText(Html.fromHtml(word.dicUrl));
			}
			// The dictionary label stays hidden for every entry.
			holder.dictionaryView.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	static class WordHolder {
        ImageView icon;
        TextView titleView;
        TextView titleOutView;
        TextView contentView;
        TextView dictionaryView;
        LinearLayout titleContentLayout;
	}
	
}
