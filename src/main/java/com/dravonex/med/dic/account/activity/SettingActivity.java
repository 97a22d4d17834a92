/*
 * Settings screen that loads app and user preferences into its views on creation and writes each
 * change back as the user taps rows or flips switches. onCreate must run initViews before
 * bindClickListeners and initPopupWindow, because both use the views found there. The three choice
 * rows (index font, explanation font, result count) share one popup list. Each row's click handler
 * first sets the shared fields valueView, prefKey, valueKeys and valueLabels, and the list's item
 * click later reads them to save the chosen key and update the matching label. Logout clears user
 * preferences, broadcasts a logout action and returns to the main tabs screen, warning first when
 * unsynced words remain.
 */
package com.dravonex.med.dic.account.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import app.util.DialogFactory;
import app.util.PrefsHolder;
import dict.clipboard.ClipBoardManager;
import app.storage.StoragePaths;
import app.history.WordDetailLogic;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.MainTabsActivity;
import com.dravonex.med.dic.activity.base.BaseActivity;
import com.dravonex.med.dic.activity.WebViewActivity;
import com.dravonex.med.dic.word.activity.MintBlueIndexActivity;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {
    /**
     * Holds the activity itself; it is used to build intents, dialogs, the word logic and the
     * popup adapter.
     */
    private Context context;
    private TextView crossSearchHelp; //如何实现跨软件查词
    private RelativeLayout indexFontLayout;
    private TextView indexFontValue;
    private TextView logoutView; //退出按钮
    private RelativeLayout explainFontLayout;
    private TextView explainFontValue;
    private RelativeLayout resultCountLayout;
    private TextView resultCountValue;
    private ToggleButton clipboardSwitch;
    private ToggleButton ignoreCaseSwitch;
    private ToggleButton instantSwitch;
    private ToggleButton autoNetSwitch,autoMobileSwitch;

    /**
     * Built lazily on the first logout click that finds unsynced words, then reused, so its
     * buttons keep the listeners from that first build.
     */
    private Dialog syncDialog;//退出登录时未同步单词的提示
    /**
     * Set in onCreate from the stored user token. It decides whether the logout row is shown and
     * what the account cancellation row does.
     */
    private boolean isLogin = false;

    /**
     * Shared popup state, overwritten by whichever choice row was tapped last and read by the list
     * item listener in initPopupWindow. valueView is the label to refresh, prefKey the preference
     * to write, and valueKeys and valueLabels are the parallel arrays currently listed.
     */
    private TextView valueView;
    private PopupWindow popupWindow;
    private String prefKey;
    private String[] valueKeys;
    private String[] valueLabels;


    private void openUserProtocol(View view) {
        openWebPage(getString(R.string.url_user_protocol), "用户协议");
    }

    private void openPrivacyPolicy(View view) {
        openWebPage(getString(R.string.url_privacy_policy), "隐私政策");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        context = this;
        //判断登录状态
        if(!TextUtils.isEmpty(PrefsHolder.userConfigPrefs.getString("user_token", ""))) {
            isLogin = true;
        }
        // Must come before the two calls below, because listener binding and popup setup
        // dereference the views found here.
        initViews();
        //绑定监听器
        bindClickListeners();
        //初始化下拉菜单
        initPopupWindow();
    }

    void initViews(){
        setHeaderTitle(R.string.tv_title_setting);
        setHeaderBack();
        crossSearchHelp = findViewById(R.id.os_select_word);
        indexFontLayout = findViewById(R.id.os_rl_index_font);
        indexFontValue = findViewById(R.id.os_tv_index_font_value);
        logoutView = findViewById(R.id.logout);
        explainFontLayout = findViewById(R.id.os_rl_explain_font);
        explainFontValue = findViewById(R.id.os_tv_explain_font_value);
        resultCountLayout = findViewById(R.id.os_rl_index_result);
        resultCountValue = findViewById(R.id.os_tv_index_result_count);
        clipboardSwitch = findViewById(R.id.os_tb_clipboard_search);
        ignoreCaseSwitch = findViewById(R.id.os_tb_cases_matter);
        instantSwitch = findViewById(R.id.os_tb_index_instant);
        autoNetSwitch = findViewById(R.id.os_tb_auto_search);
        autoMobileSwitch = findViewById(R.id.os_tb_auto_search_mobile);
        //字体
        String[] fontKeys = getResources().getStringArray(R.array.dic_fs_key);
        String[] fontValues = getResources().getStringArray(R.array.dic_fs_view);
        // Both font rows read the same key and label arrays and default to key "3". The label
        // shown is the one at the index where the key array holds the stored key.
        String fontKey = PrefsHolder.appConfigPrefs.getString("indexFontKey", "3");
        indexFontValue.setText(findLabelByKey(fontKeys, fontValues, fontKey));
        fontKey = PrefsHolder.appConfigPrefs.getString("explainFontKey", "3");
        explainFontValue.setText(findLabelByKey(fontKeys, fontValues, fontKey));
        //结果数
        String[] resultKeys = getResources().getStringArray(R.array.search_result_count);
        // Keys and labels come from the same array, so the shown label equals the stored key; for
        // example, a stored "10" displays "10".
        String[] resultValues = getResources().getStringArray(R.array.search_result_count);
        String resultKey = PrefsHolder.appConfigPrefs.getString("maxResultCountKey", "10");
        resultCountValue.setText(findLabelByKey(resultKeys, resultValues, resultKey));
        //开关
        clipboardSwitch.setChecked(PrefsHolder.appConfigPrefs.getBoolean("clipboardSearchKey", true));
        ignoreCaseSwitch.setChecked(PrefsHolder.appConfigPrefs.getBoolean("ignoreCaseKey", true));
        instantSwitch.setChecked(PrefsHolder.appConfigPrefs.getBoolean("instantSearchKey", true));
        autoNetSwitch.setChecked(PrefsHolder.appConfigPrefs.getBoolean("autoNetSearchKey", true));
        autoMobileSwitch.setChecked(PrefsHolder.appConfigPrefs.getBoolean("autoMobileSearchKey", true));
        // Only the logged-in case changes visibility; otherwise the layout's own setting for the
        // logout view stays.
        if (isLogin){
            logoutView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 根据键值查找对应的显示文字
     */
    private String findLabelByKey(String[] keys, String[] labels, String key){
        // Linear scan over keys that returns the label at the first matching index. If no key
        // matches, it returns "", so an unknown stored value shows a blank label.
        for (int i = 0; i < keys.length; i++){
            if (keys[i].equals(key)) {
                return labels[i];
            }
        }
        return "";
    }

    @SuppressLint("NewApi")
    private void bindClickListeners(){
        logoutView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unsynced words are counted again on each click, so the warning reflects the
                // current state.
                WordDetailLogic logic = new WordDetailLogic(context);
                int syncCount = logic.countUnsyncedWords();
                if (syncCount > 0) {
                    // Confirm dismisses the warning and then logs out; cancel only dismisses it.
                    final OnClickListener confirmListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (syncDialog != null) {
                                syncDialog.dismiss();
                            }
                            logoutAndRestart();

                        }
                    };

                    final OnClickListener cancelListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (syncDialog != null) {
                                syncDialog.dismiss();
                            }
                        }
                    };

                    // The dialog is created only once; later clicks just show it again.
                    if (syncDialog == null) {
                        syncDialog = DialogFactory.createMessageDialog(context, "温馨提示", "您还有未同步的单词，确认退出当前账号？", "取消", "退出", cancelListener, confirmListener);
                    }
                    syncDialog.show();
                } else {
                    logoutAndRestart();
                }
            }
        });

        //如何实现跨软件查词
        crossSearchHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pure help dialog. Its single button has an empty handler and only closes the
                // dialog.
                new AlertDialog.Builder(SettingActivity.this).setTitle("如何实现跨软件查词")
                        .setMessage("在其他浏览器或阅读器中长按选择生词，点击“复制”即可显示解释结果")
                        .setPositiveButton("我知道了",  new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        });

        //索引页字体大小
        indexFontLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each choice row overwrites the shared popup fields before showing, so the item
                // click writes to this row's preference and label.
                valueView = findViewById(R.id.os_tv_index_font_value);
                String title = "索引字体大小";
                prefKey = "indexFontKey";
                String defaultValue = "3";
                String key = PrefsHolder.appConfigPrefs.getString(prefKey, defaultValue);
                valueKeys = getResources().getStringArray(R.array.dic_fs_key);
                valueLabels = getResources().getStringArray(R.array.dic_fs_view);
                // prefKey goes in as showSelectPopup's key argument, and the stored value goes in
                // as netKey, which becomes the highlighted entry.
                showSelectPopup(title, valueKeys, valueLabels, prefKey, key);
            }
        });

        //解释页字体大小
        explainFontLayout.setOnClickListener(new OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                valueView = findViewById(R.id.os_tv_explain_font_value);
                String title = "解释字体大小";
                prefKey = "explainFontKey";
                String defaultValue = "3";
                String key = PrefsHolder.appConfigPrefs.getString(prefKey, defaultValue);
                valueKeys = getResources().getStringArray(R.array.dic_fs_key);
                valueLabels = getResources().getStringArray(R.array.dic_fs_view);
                showSelectPopup(title, valueKeys, valueLabels, prefKey, key);
            }
        });

        //最大结果数
        resultCountLayout.setOnClickListener(new OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                valueView = findViewById(R.id.os_tv_index_result_count);
                String title = "最大检索结果数";
                prefKey = "maxResultCountKey";
                String defaultValue = "10";
                String key = PrefsHolder.appConfigPrefs.getString(prefKey, defaultValue);
                valueKeys = getResources().getStringArray(R.array.search_result_count);
                valueLabels = getResources().getStringArray(R.array.search_result_count);
                showSelectPopup(title, valueKeys, valueLabels, prefKey, key);
            }
        });

        //绑定开关的监听
        clipboardSwitch.setOnCheckedChangeListener(switchListener);
        ignoreCaseSwitch.setOnCheckedChangeListener(switchListener);
        instantSwitch.setOnCheckedChangeListener(switchListener);
        autoNetSwitch.setOnCheckedChangeListener(switchListener);
        autoMobileSwitch.setOnCheckedChangeListener(switchListener);

        findViewById(R.id.rlAgreement).setOnClickListener(this::openUserProtocol); //用户协议
        findViewById(R.id.rlPolicy).setOnClickListener(this::openPrivacyPolicy); //隐私策略

        //注销账号
        findViewById(R.id.layout_cancellation).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogin){
                    String token = PrefsHolder.userConfigPrefs.getString("user_token", "");
                    String title = "注销账号";
                    String url = "https://m.clinicref.example/helpcenter/app/closeaccount/protocol.php?token=" + token + "&resource=app&app_name=" + StoragePaths.appName;
                    Bundle bundle = new Bundle();
                    bundle.putString("title", title);
                    bundle.putString("url", url);
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    baseLogin("", -1);
                }
            }
        });
    }


    private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @SuppressLint("NewApi")
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.os_tb_clipboard_search:
                    if (isChecked) {
                        // The overlay check runs only on API 23 and above. On older versions,
                        // turning the switch on saves true at once.
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                            if (!Settings.canDrawOverlays(SettingActivity.this)) {
                                // Without overlay permission, the local flag is forced to false,
                                // so false is stored and applyPreference is skipped, while the
                                // toggle still looks on until the dialog is answered. Either
                                // dialog button then calls setChecked(false), which runs this
                                // listener again with false.
                                isChecked = false;
                                MaterialDialog.Builder builder = new MaterialDialog.Builder(SettingActivity.this);
                                builder.title("权限提示");
                                builder.content("请在设置-权限中授予医药学大辞典悬浮窗权限");
                                builder.negativeText("取消");
                                builder.positiveText("去授权");
                                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction action) {
                                        //权限申请
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                                        startActivity(intent);
                                        buttonView.setChecked(false);
                                    }
                                });
                                builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction action) {
                                        buttonView.setChecked(false);
                                    }
                                });
                                builder.show();
                            }
                        }
                    }

                    // Stored for both on and off. The extra applyPreference call that follows is
                    // made only when the switch ends up on.
                    PrefsHolder.appConfigPrefs.edit().putBoolean("clipboardSearchKey", isChecked).apply();
                    // 剪贴板的开启需要执行preference的applyPreference，关闭不需要
                    if (isChecked) {
                        ClipBoardManager.applyPreference(getApplicationContext(), true);
                    }
                    break;
                case R.id.os_tb_cases_matter:
                    PrefsHolder.appConfigPrefs.edit().putBoolean("ignoreCaseKey", isChecked).apply();
                    break;
                case R.id.os_tb_index_instant:
                    PrefsHolder.appConfigPrefs.edit().putBoolean("instantSearchKey", isChecked).apply();
                    break;
                case R.id.os_tb_auto_search:
                    PrefsHolder.appConfigPrefs.edit().putBoolean("autoNetSearchKey", isChecked).apply();
                    break;
                case R.id.os_tb_auto_search_mobile:
                    PrefsHolder.appConfigPrefs.edit().putBoolean("autoMobileSearchKey", isChecked).apply();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化选择下拉框
     */
    private void initPopupWindow() {
        // The popup and its single SelectAdapter are built once here, and each row only swaps the
        // adapter's arrays before showing.
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.os_popwin_select, null);
        popupWindow = new PopupWindow(contentView);
        popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);

        ListView listView = popupWindow.getContentView().findViewById(R.id.os_select_lv_list);
        listView.setAdapter(new SelectAdapter(context));
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes both parallel arrays. The key is saved under the last tapped
                // row's prefKey, and its label is written into that row's value view.
                PrefsHolder.appConfigPrefs.edit().putString(prefKey, valueKeys[position]).apply();
                valueView.setText(valueLabels[position]);
                popupWindow.dismiss();
            }
        });

        TextView tv_cancel = popupWindow.getContentView().findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // An opaque background together with outside-touchable and focusable lets touches outside
        // the popup reach it. The interceptor below dismisses on ACTION_OUTSIDE and consumes that
        // event.
        ColorDrawable dw = new ColorDrawable(0xff000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //点击外部消失
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 点击某项，出pop
     */
    private void showSelectPopup(String title, String[] valueKeys, String[] valueLabels, String key, String netKey) {
        // Acts as a toggle: a call while the popup is showing just closes it without refreshing
        // the list.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            //给控件赋值
            TextView titleView = popupWindow.getContentView().findViewById(R.id.os_select_tv_title);
            titleView.setText(title);
            final ListView listView = popupWindow.getContentView().findViewById(R.id.os_select_lv_list);
            SelectAdapter selectAdapter = (SelectAdapter)listView.getAdapter();
            // selectedKey is set to netKey, the currently stored value, so getView highlights that
            // row when the list redraws.
            selectAdapter.setKeys(valueKeys);
            selectAdapter.setLabels(valueLabels);
            selectAdapter.resetSelection(key);
            selectAdapter.setSelectedKey(netKey);

            //显示pop
            popupWindow.showAtLocation((View) findViewById(R.id.header), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Adapter over parallel key and label arrays. The count comes from labels, and getView indexes
     * keys at the same position, so keys must be at least as long as labels.
     */
    public class SelectAdapter extends BaseAdapter {
        /**
         * Starts with empty arrays, so getCount returns 0 until the first popup is shown.
         */
        String[] keys = new String[0];
        String[] labels = new String[0];
        private Context context;
        private String selectedKey;

        public SelectAdapter(Context context){
            this.context = context;
        }

        public void setKeys(String[] keys) {
            this.keys = keys;
        }

        public void setLabels(String[] labels) {
            this.labels = labels;
        }

        public void setSelectedKey(String selectedKey) {
            this.selectedKey = selectedKey;
        }

        @Override
        public int getCount() {
            return labels.length;
        }

        @Override
        public Object getItem(int position) {
            return labels[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard holder pattern: the row is inflated only when there is no recycled view,
            // and the TextView is cached in its tag.
            if (convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.os_popwin_select_item, null);
                holder = new ViewHolder();
                holder.titleView = convertView.findViewById(R.id.os_select_item_tv_title);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            holder.titleView.setText((String)getItem(position));

            // Both branches set the selected state, because a recycled row may still carry the
            // highlight from an earlier position.
            if (keys[position].equals(selectedKey)) {
                holder.titleView.setSelected(true);
            }else {
                holder.titleView.setSelected(false);
            }
            return convertView;
        }

        public class ViewHolder{
            public TextView titleView;
        }

        public void resetSelection(String key) {
        }

    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed before the activity goes away so that no popup window outlives
        // it. The field is then nulled.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Closes any open popup when leaving the screen, so it is not still showing on return.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onPause();
    }


    /**
     * 退出账号
     */
    private void logoutAndRestart() {
        // Clears every user preference, including the token that onCreate checks for login.
        PrefsHolder.userConfigPrefs.edit().clear().apply();
        Intent intent = new Intent();
        // Broadcasts MintBlueIndexActivity.LOGOUT_ACTION so receivers for that action can react.
        // It then opens the main tabs screen and finishes this one.
        intent.setAction(MintBlueIndexActivity.LOGOUT_ACTION);
        sendBroadcast(intent);
        startActivity(new Intent(context, MainTabsActivity.class));
        finish();
    }


    /**
     * 打开web内容页面
     */
    private void openWebPage(String url, String title) {
        // Passes title and url as extras under those keys, the same way the account cancellation
        // row does.
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
