/*
 * Shows one word list, filled either from history or from a second list passed to setWords, with a
 * clear-history bar. onCreateView creates the WordDetailLogic, finds the views, builds the adapter
 * over this fragment's own historyWords list and then wires the listeners. Because of that order,
 * setWords has no effect before the view exists. A row tap forwards the entry to a
 * WordClickListener callback. The clear button asks for confirmation before it wipes the stored
 * history and the shown list.
 */
package app.search.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.base.PermissionFragment;
import app.common.Marker;
import app.model2.UserSettings;
import app.search.adapter.WordListAdapter;
import app.history.WordDetailLogic;
import app.util.DialogFactory;
import app.util.StatUtils;

import com.dravonex.med.dic.R;

import java.util.ArrayList;

public class SearchHistoryFragment extends PermissionFragment {
    private Context context;
    private ListView wordListView;
    private WordListAdapter adapter = null;
    private ArrayList<UserSettings> historyWords = null;
    private Dialog confirmDialog;
    private RelativeLayout clearHistoryLayout;
    private ImageView clearHistoryButton;
    /**
     * position indexes historyWords, the same list the adapter draws, so the tapped row and the
     * entry match.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UserSettings setting = historyWords.get(position);
            // callback comes from the base class; when it is null or not a WordClickListener, a
            // tap does nothing.
            if (callback instanceof WordClickListener) {
                boolean notClear = false;
                if (clearHistoryLayout.getVisibility() == View.VISIBLE) {
                    notClear = true;
                }
                // 清空按钮可见时传 0，否则传 1
                ((WordClickListener) callback).onWordClick(setting, notClear ? 0 : 1);
            }
        }
    };
    private WordDetailLogic historyManager;

    public void setCallback(WordClickListener callback) {
        this.callback = callback;
    }

    private void bindListeners() {
        wordListView.setOnItemClickListener(itemClickListener);
        clearHistoryButton.setOnClickListener(v -> showClearConfirm(v));
    }

    private void initViews(View view) {

        this.wordListView = (ListView) view
                .findViewById(R.id.se_lv_word_list);
        // The adapter holds this same list object, so setWords can change it in place and only
        // needs notifyDataSetChanged.
        historyWords = new ArrayList<UserSettings>();
        adapter = new WordListAdapter(context, historyWords);
        wordListView.setAdapter(adapter);
        clearHistoryLayout = (RelativeLayout) view
                .findViewById(R.id.rl_clear_history);
        clearHistoryButton = (ImageView) view
                .findViewById(R.id.btn_clear_history);
    }

    /**
     * historyLists win: a non-empty history is shown with the clear bar hidden. Otherwise a
     * non-empty newLists is shown with the bar visible, which makes later taps report type 0. When
     * both are null or empty, the list is emptied and hidden. Before onCreateView, historyWords is
     * null and the call is ignored.
     */
    public void setWords(ArrayList<UserSettings> historyLists,
                         ArrayList<UserSettings> newLists) {
        if (historyWords != null) {
            historyWords.clear();

            if (historyLists != null && !historyLists.isEmpty()) {
                historyWords.addAll(historyLists);
                clearHistoryLayout.setVisibility(View.GONE);
            } else if (newLists != null && !newLists.isEmpty()) {
                historyWords.addAll(newLists);
                clearHistoryLayout.setVisibility(View.VISIBLE);
            } else {
                // 内容为空
                clearHistoryLayout.setVisibility(View.GONE);
            }

            if (historyWords.isEmpty() == true) {
                wordListView.setVisibility(View.GONE);
            } else {
                wordListView.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.se_word_search_fm, container, false);
        context = getActivity();
        historyManager = new WordDetailLogic(getActivity());
        initViews(view);
        bindListeners();

        return view;
    }
    private void showClearConfirm(View v) {
        StatUtils.onEvent(context, "search_history_del_click", "D-检索-历史记录-删除点击");
        confirmDialog = DialogFactory.createMessageDialog(context,
                "确定要清空查询历史吗？", null, "是", "否", new View.OnClickListener() {
                    public void onClick(View view) {
                        // The confirm button clears the stored history first, then the shown list.
                        // It passes that same list back to the adapter, so the adapter's reference
                        // stays the one setWords fills.
                        historyManager.clearSearchHistory();
                        historyWords.clear();
                        adapter.setWords(historyWords);
                        adapter.notifyDataSetChanged();
                        clearHistoryLayout.setVisibility(View.GONE);
                        // confirmDialog holds the factory result by the time either button can be
                        // tapped, so each button dismisses its own dialog.
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                    }
                }, new View.OnClickListener() {
                    public void onClick(View view) {
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                    }
                });
        confirmDialog.show();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 词条点击监听
     */
    public interface WordClickListener extends Marker {

        /**
         * type is 0 when the clear bar was visible at tap time and 1 otherwise.
         */
        void onWordClick(UserSettings setting, int type);
    }
}
