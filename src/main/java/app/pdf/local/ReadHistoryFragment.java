/*
 * Shows the stored PDF reading history in a list, reopens an entry in the PDF viewer on a tap, and
 * deletes an entry after a long press. onCreateView inflates the layout and binds historyAdapter
 * to the historyItems list, and onActivityCreated then calls loadHistory. Once the storage
 * permission is granted, loadHistory fills that list from ReadHistoryManager and picks which
 * empty-state view to show. The tap and long-press listeners use historyStore, which is assigned
 * only in that grant callback. The adapter reads the same list object, so each change to
 * historyItems is followed by notifyDataSetChanged.
 */
package app.pdf.local;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.base.PermissionFragment;
import app.readhistory.adapter.PdfFileAdapter;
import app.history.dao.ReadHistoryManager;
import app.history.model.ReadCacheItem;
import app.util.FileUtils;
import app.util.PermissionRequester;
import app.util.StatUtils;

import com.artifex.mupdfdemo.MedlivePDFActivity;
import com.dravonex.med.dic.R;

import java.util.ArrayList;
import java.util.List;

public class ReadHistoryFragment extends PermissionFragment {

    /**
     * Stays null until loadHistory's grant callback creates it, and a new manager replaces the old
     * one on each grant.
     */
    public ReadHistoryManager historyStore;
    /**
     * This same instance is handed to historyAdapter, so in-place changes here appear after
     * notifyDataSetChanged.
     */
    public List<ReadCacheItem> historyItems = new ArrayList<>();

    public ListView historyList;
    public Context context;
    public PdfFileAdapter historyAdapter;
    public LinearLayout emptyLayout;
    public TextView emptyNote;

    public List<ReadCacheItem> getDeletedItems() {
        return deletedItems;
    }

    /**
     * Holds the dialog checkbox state from the checkbox click until the confirm button. It is
     * reset to false when a dialog opens and again after a confirmed delete.
     */
    public boolean deleteFileChecked = false;

    /**
     * Collects the records whose PDF file was also deleted through the long-press dialog. Records
     * removed without ticking the file option are not added.
     */
    public List<ReadCacheItem> deletedItems = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Android calls this after onCreateView, so context, the views and historyAdapter used by
        // the grant callback already exist.
        loadHistory();
    }

    /**
     * Each successful grant replaces the contents of historyItems with the stored records, so a
     * second call does not add them again.
     */
    public final void loadHistory() {
        requestPermissions(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        }, new PermissionRequester((AppCompatActivity) getActivity()) {
            @Override
            public void onSuccess(int requestCode) {
                historyStore = new ReadHistoryManager(context);
                List<ReadCacheItem> items = historyStore.getAllRecords();
                historyItems.clear();
                if (items != null) {
                    historyItems.addAll(items);
                }
                // Only the bundled usage guide is in the history
                if (historyItems.size() == 1 && historyItems.get(0).url.equals("文献阅读使用说明.pdf")) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else if (historyItems.size() == 0) {
                    // With no records at all, the layout is hidden and the note shows the
                    // no-history text. With any other set of records, both views are hidden.
                    emptyLayout.setVisibility(View.GONE);
                    emptyNote.setVisibility(View.VISIBLE);
                    emptyNote.setText("您还没有阅读历史记录");
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    emptyNote.setVisibility(View.GONE);
                }
                historyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onProgress(int progress) {
            }
        },10000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        View view = inflater.inflate(R.layout.read_history_list, container, false);

        historyList = (ListView) view.findViewById(R.id.lv_pdf);
        emptyLayout = (LinearLayout) view.findViewById(R.id.pdf_history_null_ll);
        emptyNote = (TextView) view.findViewById(R.id.tv_pdf_exist_note);
        // The adapter keeps a reference to historyItems rather than a copy, as PdfFileAdapter's
        // constructor shows.
        historyAdapter = new PdfFileAdapter(context, historyItems);
        historyList.setAdapter(historyAdapter);

        bindListeners();

        return view;
    }

    public final void bindListeners() {
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ReadCacheItem item = historyItems.get(position);

                StatUtils.onEvent(context, "read_history_list_click", "D-阅读-历史记录列表点击");

                if (item != null) {
                    // Stamping the current time and saving before the viewer opens makes this
                    // entry's stored read date the time of this tap.
                    item.readDate = System.currentTimeMillis();
                    historyStore.saveRecord(item);

                    // The viewer receives item.title as its data URI and item.url as the file_name
                    // extra. The same title is the path passed to FileUtils.deleteFile when
                    // deleting.
                    Uri uri = Uri.parse(item.title);
                    Intent intent= new Intent(context, MedlivePDFActivity.class);
                    intent.setData(uri);
                    intent.putExtra("from", "HistoryFragment");
                    intent.putExtra("file_name", item.url);
                    intent.setAction(Intent.ACTION_VIEW);

                    startActivity(intent);
                }
            }
        });

        historyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                deleteFileChecked = false;
                String[] mutliChoiceItems = new String[]{"同时删除本地pdf文件？"};
                AlertDialog.Builder multiChoiceBuilder = new AlertDialog.Builder(context)
                        .setTitle("是否要删除历史记录?")
                        .setMultiChoiceItems(mutliChoiceItems, null, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                deleteFileChecked = isChecked;
                            }
                        });
                multiChoiceBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The file is deleted and the item recorded first, while position still
                        // points at it, because the item is removed from the store and the list
                        // below.
                        if (deleteFileChecked) {
                            ReadCacheItem item = historyItems.get(position);
                            FileUtils.deleteFile(item.title);
                            deletedItems.add(item);
                        }

                        historyStore.deleteRecord(historyItems.get(position));
                        historyItems.remove(position);

                        // Only a list emptied by this delete switches to the no-history note.
                        // Otherwise the empty-state views keep their current visibility.
                        if (historyItems.size() == 0) {
                            emptyLayout.setVisibility(View.GONE);
                            emptyNote.setVisibility(View.VISIBLE);
                            emptyNote.setText("您还没有阅读历史记录");
                        }
                        // setItems passes the same list object back, so the adapter's reference
                        // does not change.
                        historyAdapter.setItems(historyItems);
                        historyAdapter.notifyDataSetChanged();

                        deleteFileChecked = false;
                    }
                });

                multiChoiceBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                multiChoiceBuilder.show();

                // Returning true consumes the long press, so the ordinary item click does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
