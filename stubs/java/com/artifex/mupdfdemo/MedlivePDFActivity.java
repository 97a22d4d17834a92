// Stand-in for the MuPDF viewer screen (not served by Maven Central): opens the PDF given as the
// intent's data (a file path, or a content:// Uri read into memory), shows its file name ("file_name"
// extra, else the last path segment) and page count, and closes back to the app on Back. Pages are
// not rendered. A document that cannot be opened gets the viewer's "cannot open" dialog, whose
// button closes the screen.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class MedlivePDFActivity extends Activity {

    private MuPDFCore core;
    private String fileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && uri != null) {
            if ("HistoryFragment".equals(intent.getStringExtra("from"))
                    && uri.toString().contains("文献阅读使用说明.pdf")) {
                StatService.onEvent(this, "ReaderPdfListNewAcivity_guide", "pass", 1);
            }
            StatService.onEvent(this, "ReadPdfFile", "pass", 1);
            fileName = intent.getStringExtra("file_name");
            if (TextUtils.isEmpty(fileName)) {
                fileName = uri.getLastPathSegment();
            }
            core = openDocument(uri, intent.getType());
        }
        if (core == null) {
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setTitle("无法打开文档");
            alert.setCancelable(false);
            alert.setButton(AlertDialog.BUTTON_POSITIVE, "关闭", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alert.show();
            return;
        }
        showDocument();
    }

    // File names are not %-decoded by Uri.parse, so the encoded path is decoded here (Chinese names).
    private MuPDFCore openDocument(Uri uri, String type) {
        try {
            if ("content".equals(uri.getScheme())) {
                InputStream in = getContentResolver().openInputStream(uri);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    out.write(chunk, 0, n);
                }
                in.close();
                return new MuPDFCore(this, out.toByteArray(), type);
            }
            return new MuPDFCore(this, Uri.decode(uri.getEncodedPath()));
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }
    }

    private void showDocument() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(48, 48, 48, 48);

        TextView nameView = new TextView(this);
        nameView.setGravity(Gravity.CENTER);
        nameView.setTextSize(18);
        nameView.setText(fileName);
        layout.addView(nameView);

        TextView pagesView = new TextView(this);
        pagesView.setGravity(Gravity.CENTER);
        pagesView.setTextSize(15);
        pagesView.setPadding(0, 24, 0, 0);
        pagesView.setText("共 " + core.countPages() + " 页");
        layout.addView(pagesView);

        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        if (core != null) {
            core.onDestroy();
        }
        core = null;
        super.onDestroy();
    }
}
