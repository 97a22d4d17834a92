/*
 * Collects a feedback message and a contact string from the user and posts them, together with app
 * and device details, to a remote feedback endpoint. Click listeners validate input and start a
 * FeedbackTask, which runs submitFeedback off the main thread and then reports the JSON outcome on
 * the UI thread. The submit button is enabled only while the content field holds text. The task
 * reference is shared between the click handler and onDestroy so that at most one request is
 * tracked and a pending one is cancelled when the screen goes away.
 */
package com.dravonex.med.dic.account.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.util.HttpHelper;
import app.util.StatUtils;
import app.util.SystemUtil;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {
    public EditText contentEdit;
    public EditText contactEdit;
    public TextView commitButton;
    public TextView hotlineView;

    /**
     * Holds the request in flight, or null; it is replaced on each submit and cleared on destroy.
     */
    public FeedbackTask feedbackTask;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        context = FeedbackActivity.this;

        // Listeners are bound before the saved text is restored, so the watcher runs on the
        // restored content and enables the submit button when it is non-empty.
        initViews();
        bindListeners();

        if (savedInstanceState != null) {
            contentEdit.setText(savedInstanceState.getString("content"));
            contactEdit.setText(savedInstanceState.getString("contact"));
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling a running AsyncTask stops onPostExecute from running, so no toast or finish()
        // reaches a destroyed activity.
        if (feedbackTask != null) {
            feedbackTask.cancel(true);
            feedbackTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("content", contentEdit.getText().toString());
        outState.putString("contact", contactEdit.getText().toString());
    }

    public final void initViews() {

        contentEdit = (EditText) this.findViewById(R.id.feedback_et_content);
        contactEdit = (EditText) this.findViewById(R.id.feedback_et_contact);
        commitButton = (TextView) this.findViewById(R.id.feedback_btn_commit);
        hotlineView = (TextView) this.findViewById(R.id.tv_hotline);
        // Starts disabled because the content field is empty; the watcher bound in bindListeners
        // turns it on.
        commitButton.setEnabled(false);

        setHeaderTitle(R.string.tv_title_feedback);
        setHeaderBack();
    }

    public final void bindListeners() {

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 先检测网络
                int netType = SystemUtil.getNetworkType(context);
                // A network type of 0 is treated as no connection, and the click ends before any
                // validation.
                if (netType == 0) {
                    showToast("没有网络！请连接网络后再发送信息！");
                    return;
                }

                if (feedbackTask != null) {
                    feedbackTask.cancel(true);
                    feedbackTask = null;
                }

                // Content is checked before contact, so only the first empty field shows an error.
                if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                    contentEdit.setError("意见内容不能为空");
                    return;
                } else if (TextUtils.isEmpty(contactEdit.getText().toString())) {
                    contactEdit.setError("联系方式不能为空");
                    return;
                } else {
                    StatUtils.onEvent(context, "account_home_ feedback1_click", "D-我的-意见反馈确认点击");
                    // 开始请求网络
                    if (feedbackTask != null) {
                        feedbackTask.cancel(true);
                        feedbackTask = null;
                    }
                    // The strings are read now and captured by the task, so later edits do not
                    // change the request.
                    feedbackTask = new FeedbackTask(contentEdit.getText().toString(), contactEdit
                            .getText().toString());
                    feedbackTask.execute();
                }

            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                // For example, deleting the last character disables the button and typing one
                // character enables it again.
                if (!TextUtils.isEmpty(contentEdit.getText())) {
                    commitButton.setEnabled(true);
                } else {
                    commitButton.setEnabled(false);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }
        });

        hotlineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the displayed hotline number filled in but
                // does not place the call.
                Uri data = Uri.parse("tel:" + hotlineView.getText());
                intent.setData(data);
                startActivity(intent);
            }
        });

    }

    /**
     * Runs on the background thread and always returns a JSONObject: the parsed server reply, or,
     * if the post or parsing throws, an object holding only an err_msg text.
     */
    public final JSONObject submitFeedback(String content, String contact) {
        JSONObject jsonObj = new JSONObject();
        // 发出请求
        try {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("content", content);
            paramMap.put("contact", contact);
            paramMap.put("appid", getText(R.string.app_id));
            paramMap.put("version", SystemUtil.getAppVersionName(context));
            paramMap.put("device_type", "android");
            paramMap.put("device_version", Build.VERSION.RELEASE);
            paramMap.put("factory", URLEncoder.encode(Build.MANUFACTURER, "utf-8"));
            paramMap.put("model", URLEncoder.encode(Build.MODEL, "utf-8"));

            String jsonData = HttpHelper
                    .postForm("http://service.app.dictionary.example/mapi/feedback.php", paramMap);
            // A reply that is not valid JSON throws here and falls into the catch, replacing the
            // result with the error text.
            jsonObj = new JSONObject(jsonData);

        } catch (Exception e) {
            try {
                // If the exception came from parsing, jsonObj is still the empty object created
                // above, so it ends up with err_msg as its only key.
                jsonObj.put("err_msg", "提交失败，请检查您的网络或联系方式是否正确。");
            } catch (Exception e1) {
                Log.e(TAG, e1.getMessage());
            }
        }

        return jsonObj;
    }

    public class FeedbackTask extends AsyncTask<Object, Integer, JSONObject> {
        public String content;
        public String contact;

        public FeedbackTask(String content, String contact) {
            this.content = content;
            this.contact = contact;
        }

        @Override
        public void onPreExecute() {
            // Disabled while the request runs so that repeated taps cannot start another submit.
            commitButton.setEnabled(false);
            showBusyProgress();
        }

        @Override
        public JSONObject doInBackground(Object... arg0) {
            return submitFeedback(content, contact);
        }

        @Override
        public void onPostExecute(JSONObject result) {
            commitButton.setEnabled(true);
            dismissBusyProgress();

            try {

                // A missing, null or empty err_msg means success, so the screen closes; any other
                // value is shown to the user as the error.
                if (result.isNull("err_msg") || TextUtils.isEmpty(result.getString("err_msg"))) {
                    showToast("提交成功");
                    finish();
                } else {
                    showToast(result.getString("err_msg"));
                }

            } catch (Exception e) {
                showToast(e.getMessage());
            }
        }
    }

}
