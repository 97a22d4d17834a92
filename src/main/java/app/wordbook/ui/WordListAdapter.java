/*
 * Supplies list rows for UserSettings items, each with a title from dicName and HTML text from
 * dicUrl. Rows are grouped either by the first letter of dicPath (section mode) or by the
 * yyyy-MM-dd date formatted from pageIndex, and a header label shows only on the first row of each
 * group. In checkable mode each row's checkbox is bound to the item's checked flag. A user toggle
 * logs a stats event and calls DataChangedListener, while selectAll and deselectAll set every flag
 * and refresh the list without calling the listener.
 */
package app.wordbook.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.model2.UserSettings;
import app.util.DateUtils;
import app.util.LogHelper;
import app.util.StatUtils;

import com.dravonex.med.dic.R;

import java.util.List;

@SuppressLint("DefaultLocale")
public class WordListAdapter extends BaseAdapter implements SectionIndexer {
    public LayoutInflater inflater;
    public List<UserSettings> items;
    public Context context;
    /**
     * True groups rows by letter, false by date; setSectionMode does not refresh, so a change
     * shows on the next redraw.
     */
    public boolean sectionMode = true;

    public boolean checkable;

    public DataChangedListener listener;

    public interface DataChangedListener {
        void onDataChanged();
    }

    public WordListAdapter(Context context, List<UserSettings> items, boolean checkable) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.checkable = checkable;
    }

    /**
     * Reached from the row checkbox listener that getView installs; it writes the new state back
     * into the item before notifying the listener.
     */
    private void onItemChecked(UserSettings item, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            item.checked = true;
            StatUtils.onEvent(context, "word_book_bulk_list_click", "D-单词本-批量删除-单词列表点击");
        } else {
            item.checked = false;
            StatUtils.onEvent(context, "word_book_bulk_list_de_click", "D-单词本-批量删除-单词列表取消点击");
        }
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    public void selectAll() {
        for (UserSettings settings: items) {
            settings.checked = true;
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        for (UserSettings settings: items) {
            settings.checked = false;
        }
        notifyDataSetChanged();
    }

    public List<UserSettings> getItems() {
        return items;
    }

    public void setItems(List<UserSettings> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan for the first row whose lowercased dicPath starts with the char code
        // section; returns -1 if none match. For "apple", "Avocado" and "banana", section 'a' (97)
        // gives 0 and 'b' (98) gives 2.
        for (int i = 0; i < getCount(); i++) {
            String l = items.get(i).dicPath.toLowerCase();
            if (l.toLowerCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is the char code of the lowercased first character, so "Banana" gives 98; an
        // empty dicPath throws StringIndexOutOfBoundsException.
        return items.get(position).dicPath.toLowerCase().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        UserSettings item = items.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // Holder views are looked up once per inflated row and reused through the view tag.
            convertView = inflater.inflate(R.layout.word_lv_item, parent,
                    false);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_word_title);
            holder.letterView = (TextView) convertView.findViewById(R.id.tv_capital_letter);
            RelativeLayout l = (RelativeLayout) convertView.findViewById(R.id.ll_word);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_word_descrip);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int selection = getSectionForPosition(position);
        if (sectionMode) {
            // The letter header shows only on the first row of its letter: with "apple", "Avocado"
            // and "banana", rows 0 and 2 show "A " and "B ".
            if (position == getPositionForSection(selection)) {
                holder.letterView.setVisibility(View.VISIBLE);
                holder.letterView.setText(item.dicPath.toUpperCase().charAt(0) + " ");
            } else {
                holder.letterView.setVisibility(View.GONE);
            }
        } else {
            String date = DateUtils.formatUnix(item.pageIndex, "yyyy-MM-dd");
            LogHelper.log("time", item.pageIndex + "--->" + item.dicName);
            // A null or empty formatted date is shown as "#".
            if (date == null || "".equals(date)) {
                date = "#";
            }
            holder.letterView.setText(date);
            if (position == 0) {
                holder.letterView.setVisibility(View.VISIBLE);
            } else {
                UserSettings userSettings = (UserSettings) getItem(position - 1);
                String preDate = DateUtils.formatUnix(userSettings.pageIndex, "yyyy-MM-dd");
                // A later row shows the date header only when the row above has a different
                // non-null date, so each run of equal dates gets one header.
                if (preDate == null || preDate.equals(date)) {
                    holder.letterView.setVisibility(View.GONE);
                } else {
                    holder.letterView.setVisibility(View.VISIBLE);
                }
            }
        }

        if (checkable) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The new listener replaces the recycled row's old one before setChecked, so any
            // change event from setChecked targets this row's item, not a previous one.
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onItemChecked(item, buttonView, isChecked));
            holder.checkBox.setChecked(item.checked);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        holder.titleView.setText(item.dicName);
        if (item.dicUrl != null) {
            // A null dicUrl clears the text so a recycled row does not keep another item's
            // description.
            holder.descView.setText(Html.fromHtml(items.get(position).dicUrl));
        } else {
            holder.descView.setText("");
        }

        return convertView;
    }

    public void setDataChangedListener(DataChangedListener listener) {
        this.listener = listener;
    }

    public void setSectionMode(boolean sectionMode) {
        this.sectionMode = sectionMode;
    }

    public static final class ViewHolder {
        public TextView letterView;
        public TextView titleView;
        public TextView descView;
        public CheckBox checkBox;
    }

}
