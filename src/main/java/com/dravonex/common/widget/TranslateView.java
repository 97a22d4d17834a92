/*
 * A panel that shows a source text, translates it in the background and offers copy buttons for
 * the source and the result. The constructor inflates the popup layout into itself and binds the
 * child views. translate starts a TranslateTask, which shows the progress view and calls
 * TranslateApi off the main thread, with the direction picked by whether the text contains
 * Chinese. Back on the main thread, the task reads the JSON reply's code and trans_result into the
 * result view. The copy buttons put either text on the clipboard through the context kept by the
 * constructor.
 */
package com.dravonex.common.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.StringUtils;
import app.util.SystemUtil;
import app.util.ToastUtil;
import app.dorvebex.api.BaseApi;
import app.dorvebex.api.TranslateApi;

import com.dravonex.med.dic.R;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TranslateView extends LinearLayout implements View.OnClickListener {
    
    
    public TranslateView(Context context) {
        this(context, null);
    }

    public TranslateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public TranslateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating with this view as root and attach set to true must come before initViews,
        // whose findViewById calls look up the inflated children.
        LayoutInflater.from(context).inflate(R.layout.layout_translate_popup_window,
                this, true);
        initViews();
        // Set after initViews, so initViews cannot use it; the click handlers that read it run
        // later.
        this.context = context;
    }
    
    public final void initViews() {
        this.editView = findViewById(R.id.iv_edit);
        this.dstCopyView = findViewById(R.id.iv_dst_copy);
        this.srcCopyView = findViewById(R.id.iv_src_copy);
        this.progressView = findViewById(R.id.rl_progress);
        this.googleTab = (TextView)findViewById(R.id.tv_google);
        this.sourceText = (TextView) findViewById(R.id.et_content);
        this.resultText = (TextView) findViewById(R.id.et_result);
        // During the constructor content is still null, so this applies text only on a later call,
        // such as the one from onFinishInflate.
        if (!TextUtils.isEmpty(this.content)) {
            this.sourceText.setText(this.content);
        }
        googleTab.setSelected(true);
        
        googleTab.setOnClickListener(this);
        editView.setOnClickListener(this);
        srcCopyView.setOnClickListener(this);
        dstCopyView.setOnClickListener(this);
    }
    
    
    public void translate() {
        startTranslation();
    }

    /**
     * 复制内容到粘贴板
     */
    public final void copyToClipboard(String content) {
        // If the clipboard service is null, nothing is copied and no toast appears.
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText("临床指南", content);
        if (cmb != null) {
            cmb.setPrimaryClip(data);
            Toast.makeText(context, "内容已复制到粘贴板", Toast.LENGTH_SHORT).show();
        }
    }
    
    public final void startTranslation() {
        final String query = sourceText.getText().toString();
        // The text is read here on the UI thread and handed to the task, because views must not be
        // touched from doInBackground.
        TranslateTask task = new TranslateTask(query);
        task.execute();
    }
    
    public final void requestTranslation() {
        final String query = sourceText.getText().toString();
        final String from = "en";
        final String to = "zh-CN";
        final String dt = "t";
        final String clientKey = "gtx";
        Map<String , String> params =new HashMap<>();
        params.put("client", clientKey);
        params.put("sl", from);
        params.put("tl", to);
        params.put("dt", dt);
        params.put("q", query);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The tab click keeps the tab selected and calls requestTranslation; the two copy ids copy
        // the source or result text as it reads at that moment.
        switch (id) {
            case R.id.tv_google:
                googleTab.setSelected(true);
                requestTranslation();
                break;
            case R.id.iv_src_copy:
                copyToClipboard(sourceText.getText().toString());
                break;
            case R.id.iv_dst_copy:
                copyToClipboard(resultText.getText().toString());
            default:
                break;
        }
    }
    
    
    public String content;
    public TextView sourceText;
    public TextView resultText;
    public View progressView;
    public TextView googleTab;
    public Context context;
    public View editView;
    public View srcCopyView;
    public View dstCopyView;

    /**
     * One instance per execute call; its fields carry the outcome from the background thread to
     * onPostExecute. Inside the task, sourceText means this query string and hides the outer
     * TextView of the same name.
     */
    public class TranslateTask extends AsyncTask<String, Integer, String> {
        public TranslateTask(String s) {
            sourceText = s;
        }

        public boolean success = false;
        public Exception e;
        public String sourceText;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressView.setVisibility(View.VISIBLE);
        }

        public String doInBackground(String... parm) {
            String source = null;
            try {
                // A network type of 0 leaves success false, so onPostExecute hides the progress
                // view and shows an error toast.
                if (SystemUtil.getNetworkType(context) != 0) {
                    // success is set before the API call, so an exception leaves it true with e
                    // set, and onPostExecute reports the failure through the e branch.
                    success = true;
                    String query = URLEncoder.encode(sourceText, "utf-8");
                    // Text containing any Chinese is translated zh to en, all other text en to zh;
                    // the URL-encoded query is sent, not the raw text.
                    String from = StringUtils.containsChinese(sourceText) ? "zh": "en";
                    String to = "zh".equals(from) ? "en" : "zh";
                    source = TranslateApi.translateText(BaseApi.getUserId(), query, from, to);
                } else {
                    success = false;
                }

            } catch (Exception e1) {
                e = e1;
            }
            // Null when the network check fails or the call throws.
            return source;
        }

        @Override
        public void onPostExecute(String source) {
            // Each failure path hides the progress view and shows the same toast, leaving
            // resultText unchanged.
            if (!success) {
                progressView.setVisibility(View.GONE);
                ToastUtil.show("请求出错,请重试");
                return;
            }
            if (e != null) {
                progressView.setVisibility(View.GONE);
                ToastUtil.show("请求出错,请重试");
                return;
            }
            // A null or empty reply runs none of the branches below, so the progress view stays as
            // it is.
            if (!TextUtils.isEmpty(source)) {
                String result = source;
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(source);
                    String code = jsonObject.optString("code");
                    // Only code "2000" is accepted. Any other code hides the progress view,
                    // shows an error toast and leaves the old result in place.
                    if (!"2000".equals(code)) {
                        progressView.setVisibility(View.GONE);
                        ToastUtil.show("请求出错,请重试");
                        return;
                    }
                    result = jsonObject.optString("trans_result");

                    // An empty trans_result still clears the result view after the toast.
                    if (TextUtils.isEmpty(result)) {
                        ToastUtil.show("请求出错,请重试");
                    }
                    progressView.setVisibility(View.GONE);
                    resultText.setText(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressView.setVisibility(View.GONE);
                    ToastUtil.show("请求出错,请重试");
                }
            }
        }

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Binds the children again after inflation from XML and reapplies any stored content.
        initViews();
    }

    /**
     * The text is also stored, so a later initViews call restores it.
     */
    public void setContent(String content) {
        this.content = content;
        sourceText.setText(content);
    }
}
