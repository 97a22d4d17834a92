/*
 * Lists the PDF files found under StoragePaths.getStorageDir() and lets the user open or delete
 * them. Once the storage permission request succeeds, a ScanThread walks the directory tree in
 * scanDirectory. It posts one batch of items per directory to handler, which appends them to
 * pdfFiles and refreshes the adapter. A final message closes the busy dialog and shows the empty
 * note if nothing was found. onCreateView must run before any message arrives, because the handler
 * and the listeners use the views, adapter and historyDb that it creates. A tap opens a file in
 * MedlivePDFActivity, and a long press deletes it.
 */
package app.pdf.local;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import app.base.PermissionFragment;
import app.history.dao.ReadHistoryManager;
import app.history.model.ReadCacheItem;
import app.readhistory.adapter.PdfFileAdapter;
import app.util.FileUtils;
import app.util.PermissionRequester;
import app.util.StatUtils;
import app.storage.StoragePaths;

import com.artifex.mupdfdemo.MedlivePDFActivity;
import com.dravonex.med.dic.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

public class PdfListFragment extends PermissionFragment {

    /**
     * The same list instance is given to PdfFileAdapter, so adding or removing items here and
     * calling notifyDataSetChanged updates the screen.
     */
    public List<ReadCacheItem> pdfFiles = new ArrayList<ReadCacheItem>();
    public PdfFileAdapter adapter;
    public ListView listView;
    public TextView emptyNoteView;
    public ReadHistoryManager historyDb;
    /**
     * Cleared before the first scan starts, so a later permission success does not start a second
     * scan.
     */
    public boolean needsScan = true;
    public Thread scanThread;
    public Context context;

    /**
     * Sorts the given list in place by file name, ignoring case. It then maps each file to a new
     * item: url holds the file name, title holds the full path, scrollPosition holds the
     * last-modified time and fileSize holds the length in bytes. The returned list is new, so the
     * caller may clear or reuse files afterwards.
     */
    public final List<ReadCacheItem> buildPdfFileItems(List<File> files) {
        List<ReadCacheItem> itemList = new ArrayList<ReadCacheItem>();
        if (!files.isEmpty()) {
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File arg0, File arg1) {
                    return arg0.getName().compareToIgnoreCase(arg1.getName());
                }
            });

            for (int i = 0; i < files.size(); i++) {
                ReadCacheItem pfi = new ReadCacheItem();
                pfi.url = files.get(i).getName();
                pfi.title= files.get(i).getPath();
                pfi.scrollPosition = files.get(i).lastModified();
                pfi.fileSize =  files.get(i).length();
                itemList.add(pfi);
            }
        }

        return itemList;
    }

    public class ScanThread extends Thread{
        public void run() {
            Looper.prepare();
            File dir = new File(StoragePaths.getStorageDir());
            scanDirectory(dir);
            // The looper is quit first, so Looper.loop() returns at once and the thread ends.
            Looper.myLooper().quit();
            Looper.loop();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so the adapter and views exist before the
        // scan can post results.
        requestStoragePermission();
    }

    public final void requestStoragePermission() {
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        requestPermissions(permission, new PermissionRequester((AppCompatActivity) getActivity()) {
            @Override
            public void onProgress(int requestCode) {
                //权限不足的情况
            }
            @Override
            public void onSuccess(int requestCode) {
                //获得权限
                if (needsScan) {
                    needsScan = false;
                    scanThread =  new ScanThread();
                    scanThread.start();
                    // The busy dialog stays up until handleMessage receives what == 2 at the end
                    // of the scan.
                    showBusyDialog();
                }
            }
        },10000);
    }

    @SuppressLint("DefaultLocale")

        public void scanDirectory (File rootDir){
        final Stack<File> dirs = new Stack<File> ();
        dirs.push (rootDir);

        final List<File> files = new ArrayList<File> ();

        while (dirs.size () > 0) {

            // files is reused for each directory. Each message therefore carries only one
            // directory's PDFs.
            files.clear ();

            File dir = dirs.pop ();

            // 过滤器只收集子目录和pdf文件，自身不返回任何结果
            dir.listFiles (
                    new FileFilter () {

                        @SuppressLint("DefaultLocale")
                        public boolean accept (File file) {
                            if (file.isDirectory ()) {
                                // Subdirectories pushed here are popped in later loop passes, so
                                // the walk continues until the stack is empty.
                                dirs.push (file);
                            } else {
                                // check for a supported extension.
                                if (file.getName ().toLowerCase ().endsWith (".pdf")) {
                                    files.add (file);
                                }
                            }

                            // Returning false means listFiles collects nothing. The files are
                            // gathered only through the side effects above.
                            return false;
                        }
                    }
            );

            if (files.size() != 0) {
                List<ReadCacheItem> pdfList = buildPdfFileItems(files);
                // Orders by last-modified time, newest first. For example, lhs at 2000 and rhs at
                // 1000 give 1000 > 0, so the method returns -1 and lhs comes first. Returning only
                // the sign avoids turning a large long difference into a wrong int.
                // Collections.sort is stable, so files with equal times keep the name order from
                // buildPdfFileItems.
                Collections.sort(pdfList, new Comparator<ReadCacheItem>() {
                    @Override
                    public int compare(ReadCacheItem lhs, ReadCacheItem rhs) {
                        long diffDate = lhs.scrollPosition - rhs.scrollPosition;
                        if (diffDate == 0) {
                            return 0;
                        } else if (diffDate > 0) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                });

                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = pdfList;
                handler.sendMessage(msg);
            }
        }

        handler.sendEmptyMessage(2);
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Batches are appended in the order directories are scanned. The whole list is
                // therefore newest-first within each directory, not across all of them.
                case 1:
                    List<ReadCacheItem> list = (List<ReadCacheItem>) msg.obj;
                    pdfFiles.addAll(list);
                    adapter.notifyDataSetChanged();
                    break;
                // The empty note is only ever made visible here, never hidden.
                case 2:
                    dismissBusyDialog();

                    int size = pdfFiles.size();
                    if (0 == size) {
                        emptyNoteView.setVisibility(View.VISIBLE);
                        emptyNoteView.setText("您的手机中未发现pdf文件，请添加文件后重新打开医药学大词典进行扫描");
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        context = activity;
        historyDb = new ReadHistoryManager(activity);
        View v = inflater.inflate(R.layout.read_history_list, container, false);
        listView = (ListView)v.findViewById(R.id.lv_pdf);
        emptyNoteView = (TextView)v.findViewById(R.id.tv_pdf_exist_note);
        adapter = new PdfFileAdapter(context, pdfFiles);
        listView.setAdapter(adapter);
        setItemListeners();
        return v;
    }

    public final void setItemListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // title holds the full path and url holds the file name (see buildPdfFileItems).
                // The read time is saved to history before the viewer opens.
                ReadCacheItem pfi = pdfFiles.get(position);
                StatUtils.onEvent(context, "read_local_list_click", "D-阅读-本地文件列表点击");
                if (null != pfi) {
                    //1.修改读取时间
                    pfi.readDate = System.currentTimeMillis();
                    historyDb.saveRecord(pfi);
                    Uri uri = Uri.parse(pfi.title);
                    Intent intent = new Intent(context, MedlivePDFActivity.class);
                    intent.setData(uri);
                    intent.putExtra("from", "AllPdfFileFragment");
                    intent.putExtra("file_name", pfi.url);
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivity(intent);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("是否删除本地文件?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ReadCacheItem pfi = pdfFiles.get(position);
                                FileUtils.deleteFile(pfi.title);
                                pdfFiles.remove(position);
                                adapter.notifyDataSetChanged();
                                historyDb.deleteRecord(pfi);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();

                // Returning true consumes the long press, so the item-click listener does not also
                // fire.
                return true;
            }
        });
    }

    /**
     * Matches entries by url, which is the file name. At most one pdfFiles entry is removed per
     * item in removedList.
     */
    public void removeFiles(List<ReadCacheItem> removedList) {
        for (ReadCacheItem removedItem :removedList) {
            for (ReadCacheItem readHistory :pdfFiles) {
                if (readHistory.url.equals(removedItem.url)) {
                    pdfFiles.remove(readHistory);
                    // break leaves the for-each loop right after the removal. Continuing to
                    // iterate the modified list would throw ConcurrentModificationException.
                    break;
                }
            }
        }

        // When the list ends up empty, the empty note is shown. Otherwise the adapter is
        // refreshed.
        int size = pdfFiles.size();
        if (0 == size) {
            emptyNoteView.setVisibility(View.VISIBLE);
            emptyNoteView.setText("您的手机中未发现pdf文件，请添加文件后重新打开医药学大词典进行扫描");
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
