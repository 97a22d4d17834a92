/*
 * Lets a signed-in user pick a third-level profession from a list passed in by the caller, then
 * saves the chosen level-1, level-2 and level-3 codes to the server. onCreate reads the token and
 * the intent's "profession" and "pro3List" extras before initViews and bindListeners run, because
 * the adapter is built from that list and the listeners use selectedProfession. Tapping a row
 * writes that row's code into selectedProfession.level3Id and starts SaveProfession3Task. Tapping
 * the no-network panel reloads the list for level2Id with LoadProfession3Task. Both tasks check
 * for a network in onPreExecute and skip the request when there is none; a successful save closes
 * the screen with RESULT_OK.
 */
package com.dravonex.med.dic.my.userinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.model.Profession;
import app.util.SystemUtil;
import app.util.PrefsHolder;
import app.dorvebex.api.UserApi;
import app.json.parser.ListParser;
import app.dic.adapter.DrugInfoAdapter;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class UserInfoProfession3Activity extends BaseActivity{
    public Context context;
    public String token;
    public ListView listView;
    public DrugInfoAdapter adapter;
    public LoadProfession3Task loadTask;
    public ArrayList<Profession> professions;
    /**
     * The list exactly as received from the intent; professions starts as the same object and is
     * replaced only when a reload parses a new list.
     */
    public ArrayList<Profession> originalProfessions;
    public LinearLayout noNetLayout;
    public View progressView;

    /**
     * Arrives with level1Id and level2Id already set by the caller; a row tap fills level3Id, and
     * the save task sends all three.
     */
    public Profession selectedProfession;
    public SaveProfession3Task saveTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_user_info_list);
        context = this;

        token = PrefsHolder.userConfigPrefs.getString("user_token", "");
        // With no token the user is sent to login and this screen closes before any view or
        // listener exists, so no task can start.
        if (TextUtils.isEmpty(token)) {
            baseLogin("", -1);
            finish();
        } else {
            Intent intent = getIntent();
            if(intent != null){
                Bundle bundle = intent.getExtras();
                selectedProfession = (Profession) bundle.getSerializable("profession");
                originalProfessions = (ArrayList<Profession>) bundle.getSerializable("pro3List");
                // Both fields refer to one list object, so the adapter and the tap handler read
                // the same entries until a reload replaces professions.
                professions = originalProfessions;
            }

            initViews();
            bindListeners();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt a request in progress; clearing the reference lets a later
        // check treat the task as gone.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
    }

    public final void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The position indexes professions, the list the adapter currently shows, so after a
            // reload the code is taken from the new list.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /**
                 * 记录选中的三级专业
                 */
                selectedProfession.level3Id = professions.get(position).code;
                //保存
                saveTask = new SaveProfession3Task();
                saveTask.execute();

            }
        });
        noNetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous load is cancelled first so that only the newest load updates the
                // list.
                if (loadTask != null) {
                    loadTask.cancel(true);
                    loadTask = null;
                }

                loadTask = new LoadProfession3Task(String.valueOf(selectedProfession.level2Id));
                loadTask.execute();
            }
        });
    }

    public final void initViews() {
        setHeaderTitle("专业背景");
        setHeaderBack();

        listView = (ListView) findViewById(R.id.us_list);
        // The adapter gets the intent's list directly, so rows show at once without a network
        // load.
        adapter = new DrugInfoAdapter(context, professions);
        listView.setAdapter(adapter);
        progressView = findViewById(R.id.progress);
        noNetLayout = (LinearLayout) findViewById(R.id.layout_no_net);

        adapter.setItems(professions);
        adapter.notifyDataSetChanged();
    }

    /*****
     * 加载三级专业
     *
     **/
    public class LoadProfession3Task extends AsyncTask<Object, Integer, String> {
        /**
         * Set in onPreExecute, which AsyncTask runs on the UI thread before doInBackground, so the
         * background step sees the final value.
         */
        public boolean networkAvailable = false;
        public String professionId;
        public Exception error;

        public LoadProfession3Task(String professionId) {
            this.professionId = professionId;
        }

        @Override
        public String doInBackground(Object... params) {
            String jsonResult = null;
            try {
                if (networkAvailable) {
                    jsonResult = UserApi.getProfession(professionId);
                }
            } catch (Exception e) {
                error = e;
            }
            return jsonResult;
        }

        @Override
        public void onPostExecute(String result) {
            // The checks run in order: no network shows the retry panel, an exception shows its
            // message, and an empty reply leaves the list as it was.
            progressView.setVisibility(View.GONE);
            if (!networkAvailable) {
                noNetLayout.setVisibility(View.VISIBLE);
                return;
            }
            if (error != null) {
                showToast(error.getMessage());
                return;
            }
            if (TextUtils.isEmpty(result)) {
                return;
            }

            try {
                // If parsing throws, professions keeps its previous list and the adapter below is
                // refreshed with that list.
                professions = ListParser.parseAccountDetails(result);
            } catch (Exception e) {
                e.printStackTrace();
                showToast("服务器繁忙，请稍后再试");
            }
            adapter.setItems(professions);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onPreExecute() {
            // 0 means no network connection
            if (SystemUtil.getNetworkType(context) == 0) {
                networkAvailable = false;
            } else {
                networkAvailable = true;
            }
            // The progress view appears only when a request will be made; without a network the
            // panel is shown later in onPostExecute.
            if (networkAvailable) {
                progressView.setVisibility(View.VISIBLE);
                noNetLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * **
     * 保存
     */
    public class SaveProfession3Task extends AsyncTask<String, Integer, String> {
        public boolean networkAvailable = false;
        public Exception error;

        @Override
        public String doInBackground(String... strings) {
            String jsonData = null;
            try {
                if (networkAvailable) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("token", token);
                    params.put("profession", selectedProfession.level1Id);
                    params.put("profession2", selectedProfession.level2Id);
                    params.put("profession3", selectedProfession.level3Id);
                    jsonData = UserApi.editUser(params, null);
                }
            } catch (Exception e) {
                error = e;
            }
            // An empty reply with no exception becomes a server-busy error, so onPostExecute shows
            // a message instead of parsing an empty string.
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
                // optString returns "" when the key is missing, so any reply without a non-empty
                // err_msg counts as a successful save.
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
            if (SystemUtil.getNetworkType(context) == 0) {
                networkAvailable = false;
            } else {
                networkAvailable = true;
            }

        }
    }
}
