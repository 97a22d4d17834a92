/*
 * Shows a male/female choice for a signed-in user and saves the choice to the server as soon as a
 * radio button becomes checked. onCreate reads the token and the current gender from the "edit"
 * extra. initViews sets the starting check state before bindListeners attaches the listeners, so
 * showing the screen does not trigger a save. Each listener keeps the other button and the
 * highlight colours in step, and on a new check starts SaveGenderTask with that button's label.
 * The task maps the label to 0 or 1, posts it with editUser and closes with RESULT_OK on success.
 */
package com.dravonex.med.dic.my.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.util.SystemUtil;
import app.util.PrefsHolder;
import app.dorvebex.api.UserApi;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class UserInfoRadioActivity extends BaseActivity{

    public ImageView maleImage;
    public TextView maleText;
    public RadioButton maleRadio;
    public ImageView femaleImage;
    public TextView femaleText;
    public RadioButton femaleRadio;

    /**
     * Only the two exact labels checked in initViews preselect a button; any other value, null
     * included, leaves both buttons unchecked.
     */
    public String gender;
    public String token;
    public SaveGenderTask saveTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_user_info_radio);
        mContext = this;

        token = PrefsHolder.userConfigPrefs.getString("user_token", "");
        // With no token the user is sent to login and the screen closes before the views and
        // listeners are set up.
        if (TextUtils.isEmpty(token)) {
            baseLogin("", -1);
            finish();
        } else {
            Intent intent = getIntent();
            if(intent != null){
                gender = intent.getStringExtra("edit");
            }
            initViews();
            bindListeners();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling a save in progress on destroy keeps its onPostExecute from showing toasts or
        // calling finish on this closed screen.
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
    }

    public final void bindListeners() {
        // Checking male calls femaleRadio.setChecked(false), which runs the female listener's
        // unchecked branch; that branch calls maleRadio.setChecked(true), already true, so
        // CompoundButton does not notify again and the chain stops after one save.
        maleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    maleImage.setBackgroundResource(R.drawable.shape_account_user_info_gender_blue_blue_bg);
                    maleText.setTextColor(getResources().getColor(R.color.main_color));
                    femaleText.setTextColor(getResources().getColor(R.color.text_color));
                    femaleRadio.setChecked(false);
                    //保存
                    saveTask = new SaveGenderTask();
                    saveTask.execute("男");
                } else {
                    // The unchecked branch only restores colours and checks the other button; it
                    // never starts a save, so each tap sends one request.
                    maleImage.setBackgroundResource(0);
                    femaleText.setTextColor(getResources().getColor(R.color.main_color));
                    maleText.setTextColor(getResources().getColor(R.color.text_color));
                    femaleRadio.setChecked(true);
                }
            }
        });
        // Mirror of the male listener: a new check highlights female, unchecks male and saves the
        // female label.
        femaleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    femaleImage.setBackgroundResource(R.drawable.shape_account_user_info_gender_blue_blue_bg);
                    femaleText.setTextColor(getResources().getColor(R.color.main_color));
                    maleText.setTextColor(getResources().getColor(R.color.text_color));
                    maleRadio.setChecked(false);
                    //保存
                    saveTask = new SaveGenderTask();
                    saveTask.execute("女");
                } else {
                    femaleImage.setBackgroundResource(0);
                    maleText.setTextColor(getResources().getColor(R.color.main_color));
                    femaleText.setTextColor(getResources().getColor(R.color.text_color));
                    maleRadio.setChecked(true);
                }
            }
        });
    }

    public final void initViews() {
        setHeaderBack();
        setHeaderTitle("性别");
        maleImage = (ImageView) findViewById(R.id.us_gender_image_male);
        maleText = (TextView) findViewById(R.id.us_gender_text_male);
        maleRadio = (RadioButton) findViewById(R.id.us_gender_radio_male);
        femaleImage = (ImageView) findViewById(R.id.us_gender_image_female);
        femaleText = (TextView) findViewById(R.id.us_gender_text_female);
        femaleRadio = (RadioButton) findViewById(R.id.us_gender_radio_female);
        // These setChecked calls run before any listener is attached, so the preselected gender is
        // shown without sending a save.
        if (TextUtils.equals(gender, "男")) {
            maleRadio.setChecked(true);
            femaleImage.setBackgroundResource(0);
            maleText.setTextColor(getResources().getColor(R.color.main_color));
        } else if (TextUtils.equals(gender, "女")){
            femaleRadio.setChecked(true);
            maleImage.setBackgroundResource(0);
            femaleText.setTextColor(getResources().getColor(R.color.main_color));
        }
    }

    /*****
     * 保存
     *
     **/
    public class SaveGenderTask extends AsyncTask<String, Integer, String> {
        public boolean networkAvailable = false;
        public Exception error;

        @Override
        public String doInBackground(String... params) {
            String jsonData = null;
            try {
                if (networkAvailable) {
                    HashMap<String, Object> aparams = new HashMap<String, Object>();
                    aparams.put("token", token);
                    // The male label maps to 0 and the female label to 1; tapping female runs the
                    // task with its label, so the request carries gender 1. Any other label throws
                    // here and its message appears as a toast.
                    if(TextUtils.equals(params[0], "男")){
                        aparams.put("gender", 0);
                    }else if(TextUtils.equals(params[0], "女")){
                        aparams.put("gender", 1);
                    }else{
                        throw new Exception("请选择性别");
                    }
                    jsonData = UserApi.editUser(aparams, null);
                }
            } catch (Exception e) {
                error = e;
            }
            // An empty reply with no exception becomes a server-busy error, so onPostExecute
            // reports it instead of parsing an empty string.
            if (networkAvailable && error == null && TextUtils.isEmpty(jsonData)) {
                error = new Exception("服务器繁忙，请稍后再试");
            }
            return jsonData;
        }

        @Override
        public void onPostExecute(String result) {
            if (!networkAvailable) {
                showToast("网络连接不可用，请稍后再试");
                return;
            }
            if (error != null) {
                showToast(error.getMessage());
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A reply whose err_msg is missing or empty counts as success; the screen then
                // returns RESULT_OK and closes.
                if (!TextUtils.isEmpty(jsonObject.optString("err_msg"))) {
                    showToast(jsonObject.getString("err_msg"));
                } else {
                    showToast("修改成功");
                    //保存成功
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            } catch (Exception e) {
                showToast(e.getMessage());
            }

        }

        @Override
        public void onPreExecute() {
            // 0 means no network connection
            if (SystemUtil.getNetworkType(mContext) == 0) {
                networkAvailable = false;
            } else {
                networkAvailable = true;
            }

        }
    }
}
