/*
 * Runs the startup sequence. The user must first accept the policy screen; then storage and
 * phone-state permissions are requested in turn, push and device-identifier services are started,
 * and dictionary data is unpacked if needed before the main tabs open. Two Handlers carry the
 * flow: progressHandler takes extraction progress and the start and stop signals, while
 * flowHandler performs the next navigation step. Each permission answer and dialog button starts
 * the next step itself, so the order comes from this chain of callbacks. The activity finishes
 * once the main tabs are launched, or when the user declines the policy or a dialog that ends
 * startup.
 */
package com.dravonex.med.dic.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.db.UserDataStore;
import app.dict.DictionaryLoadTask;
import app.model2.UserSettings;
import app.util.FileUtils;
import app.util.SystemUtil;
import app.util.PrefsHolder;
import app.storage.StoragePaths;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.dravonex.med.dic.AppApplication;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.account.activity.AppActivationActivity;
import com.dravonex.med.dic.search.activity.SearchWordActivity;
import com.mob.MobSDK;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends AppCompatActivity {

    public String logTag = getClass().getName();

    public Context context;
    /**
     * Weak reference whose get() supplies the activity to RxPermissions and to every
     * MaterialDialog builder.
     */
    public WeakReference<LoadingActivity> activityRef;
    public RxPermissions rxPermissions;
    /**
     * Subscriptions for the two permission requests; both are disposed in onDestroy so that a late
     * answer cannot drive a destroyed activity.
     */
    public Disposable phoneStateDisposable;
    public Disposable storageDisposable;

    /**
     * Background task that unpacks dictionary data. It is handed progressHandler and is cancelled
     * in onDestroy.
     */
    public DictionaryLoadTask unzipTask = null;
    /**
     * Horizontal progress dialog created by extractDataFiles; it stays null until extraction
     * starts.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Message protocol: a what value of 0 or more is a progress value, and obj may carry new
     * message text; both apply only while the dialog is showing. A value of -1 ends extraction,
     * closing the dialog and opening the main tabs 200 ms later. A value of -2 starts extraction.
     * Any other negative value is ignored.
     */
    @SuppressLint("HandlerLeak")
    public Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int progress = msg.what;
            if (progress >= 0) {
                String message = (String) msg.obj;
                if (progressDialog != null && progressDialog.isShowing()) {
                    if (message != null) {
                        progressDialog.setMessage(message);
                    }
                    progressDialog.setProgress(progress);
                }
            } else if (progress == -1) { // stop
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                flowHandler.sendEmptyMessageDelayed(1, 200);
            } else if (progress == -2) { //开始解压缩
                extractDataFiles();
            }
        }
    };

    /**
     * Navigation steps: 1 opens the main tabs, and 3 opens the activation screen with request code
     * 1, whose result onActivityResult handles. Other codes do nothing.
     */
    @SuppressLint("HandlerLeak")
    public Handler flowHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    launchMainTabs();
                    break;
                case 3:
                    Intent intent = new Intent(context, AppActivationActivity.class);
                    startActivityForResult(intent, 1);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);

        context = this;
        activityRef = new WeakReference<>(this);
        rxPermissions = new RxPermissions(activityRef.get());

        // 如果用户还未同意合作协议，显示App的合作协议
        if (!PrefsHolder.appConfigPrefs.getBoolean(StoragePaths.policyAgreedKey, false)) {
            // Until the policy flag is saved, stats collection is marked unauthorized and the
            // policy screen runs as request 2001. onActivityResult resumes startup when it is
            // accepted.
            StatService.setAuthorizedState(context, false);
            Intent policyIntent = new Intent(this, PolicyDialogActivity.class);
            startActivityForResult(policyIntent, 2001);
        } else {
            // This is the same start sequence as the accepted branch in onActivityResult. The
            // storage request's callback leads on to the phone-state request, the data check and
            // navigation.
            requestStoragePermission();
            initPushService();
            initOaidSdk();
            StatService.setAuthorizedState(context,true);
            MobSDK.submitPolicyGrantResult(true, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the subscriptions and clearing pending messages stops delayed navigation, such
        // as the 2000 ms main-tabs launch, and late permission answers from acting after
        // destruction. The running unzip task is also interrupted.
        if (null != storageDisposable) storageDisposable.dispose();
        if (null != phoneStateDisposable) phoneStateDisposable.dispose();
        progressHandler.removeCallbacksAndMessages(null);
        flowHandler.removeCallbacksAndMessages(null);
        if (null != unzipTask) unzipTask.cancel(true);
    }

    @Override
    public void onPause() {
        // Dismissing here keeps the dialog from outliving the activity. Afterwards, progress
        // values are dropped because the handler checks isShowing, but -1 still triggers
        // navigation.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onPause();
    }

    /**
     * Reads the stored cover-ad JSON and opens LoadingAdActivity when it is present. A failure
     * reading the store, or an empty value, silently skips the ad. JSON keys map to extras as
     * cover_id to cover_id, cover_title to cover_title, android_normal to url_loading_ad_img and
     * url to url_loading_ad_link. A missing key throws JSONException, which is printed, and no ad
     * is shown.
     */
    public final void launchLoadingAd() {
        String jsonCoverAdValue = null;
        try {
            UserDataStore db = new UserDataStore(AppApplication.instance);
            jsonCoverAdValue = db.getCoverAdData();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(jsonCoverAdValue)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonCoverAdValue);
            Intent intentAd = new Intent(context, LoadingAdActivity.class);
            Bundle data = new Bundle();
            data.putInt("cover_id", jsonObject.getInt("cover_id"));
            data.putString("cover_title", jsonObject.getString("cover_title"));
            data.putString("url_loading_ad_img", jsonObject.getString("android_normal"));
            data.putString("url_loading_ad_link", jsonObject.getString("url"));
            intentAd.putExtras(data);
            startActivity(intentAd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解压数据文件
     */
    public final void extractDataFiles() {
        FileUtils.createDirectory(StoragePaths.getPdfDir());
        FileUtils.createDirectory(StoragePaths.getDocumentsDir());
        FileUtils.createDirectory(StoragePaths.getTempDir());
        FileUtils.createDirectory(StoragePaths.getDicDir());
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setMessage(getString(R.string.loading_msg_extract_zip_install));
        // The user cannot cancel the dialog by back or an outside touch, so only a -1 message or
        // onPause closes it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        // The dialog is shown only if the activity is not finishing, but the task starts either
        // way.
        if (!this.isFinishing()) {
            progressDialog.show();
        }

        unzipTask = new DictionaryLoadTask(context, progressHandler);
        unzipTask.execute();
    }

    /**
     * A data set counts as present only when its pref holds exactly 1, and a missing pref reads as
     * 0. If any of the four is not 1 (for example documents_version = 1 but data_pron_version =
     * 0), extraction starts through message -2. Otherwise the main tabs open after a 2000 ms
     * pause.
     */
    public final void checkDataVersions() {
        boolean documentsVersionFlag = (1 == PrefsHolder.appConfigPrefs.getInt(
                "documents_version", 0));
        boolean dataKingyeece = (1 == PrefsHolder.appConfigPrefs.getInt(
                "data_kingyeece_version", 0));
        boolean dataKingyeeec = (1 == PrefsHolder.appConfigPrefs.getInt(
                "data_kingyeeec_version", 0));
        boolean dataPron = (1 == PrefsHolder.appConfigPrefs.getInt(
                "data_pron_version", 0));
        //call the previous code if some data files not exists
        if (!documentsVersionFlag || !dataKingyeece || !dataKingyeeec || !dataPron) {
            progressHandler.sendEmptyMessage(-2);
        } else {
            flowHandler.sendEmptyMessageDelayed(1, 2000);
        }
    }

    /**
     * Starts MainTabsActivity on every call. The toMintBlue action adds tab = 3. The searchword
     * action also opens SearchWordActivity on top, with the wordFromGuideline extra stored as the
     * dicName of a UserSettings. The cover ad is launched after these, and then this activity
     * finishes.
     */
    public final void launchMainTabs() {
        Intent intent = getIntent();
        String action = intent.getAction();
        Intent mainIntent = new Intent(this, MainTabsActivity.class);
        if ("com.dravonex.action.toMintBlue".equals(action)) {
            Bundle data = new Bundle();
            data.putInt("tab", 3);
            mainIntent.putExtras(data);
        }
        startActivity(mainIntent);
        if ("com.dravonex.action.searchword".equals(action)) {
            String extraWord = intent.getStringExtra("wordFromGuideline");
            UserSettings searchWord = new UserSettings();
            searchWord.dicName = extraWord;
            Intent searchIntent = new Intent(this, SearchWordActivity.class);
            searchIntent.putExtra("word", searchWord);
            searchIntent.putExtra("load_from", "from_word_search");
            startActivity(searchIntent);
        }

        //在启动首页后启动封面页
        launchLoadingAd();
        finish();
    }

    // 按手机厂商初始化对应的推送服务
    public final void initPushService() {
        // 用户的接收推送设置
        int receivePushId = PrefsHolder.userSettingPrefs.getInt("user_setting_receive_push", 1);
        // A missing setting reads as 1, so push is on by default, and a value of 0 or below turns
        // it off.
        if (receivePushId > 0) {//接收推送
            if (SystemUtil.getNetworkType(this) != 0) { // 存在网络连接
                // The lowercased manufacturer picks the provider: "huawei" uses HMS, "xiaomi" uses
                // MiPush, and every other value falls to Baidu push.
                String manufacturer = Build.MANUFACTURER.toLowerCase();
                switch (manufacturer) {
                    //华为
                    case "huawei":
                        // The HMS token lookup runs on a new thread. A non-empty token is saved as
                        // hw_token in the app config prefs, and an ApiException is only logged.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // get token
                                    String appId = getString(R.string.hms_push_app_id);
                                    String token = HmsInstanceId.getInstance(LoadingActivity.this).getToken(appId, "HCM");
                                    Log.i(logTag, "get token done");
                                    if (!TextUtils.isEmpty(token)) {
                                        SharedPreferences.Editor editor = PrefsHolder.appConfigPrefs.edit();
                                        editor.putString("hw_token", token);
                                        editor.apply();
                                    }
                                } catch (ApiException e) {
                                    Log.e(logTag, "get token failed, " + e);
                                }
                            }
                        }.start();
                        break;
                    //小米
                    case "xiaomi":
                        if (isMainProcess()) {
                            MiPushClient.registerPush(
                                    getApplicationContext(), getString(R.string.mi_push_app_id),
                                    getString(R.string.mi_push_app_key));
                        }
                        break;
                    //百度
                    default:
                        PushManager.startWork(getApplicationContext(),
                                0,
                                getString(R.string.bd_push_api_key));
                        break;
                }
            }
        }
    }

    @SuppressLint("AutoDispose")
    public final void requestPhoneStatePermission() {
        phoneStateDisposable =
                rxPermissions.requestEach(Manifest.permission.READ_PHONE_STATE)
                        .subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) throws Exception {
                                if (permission.granted) {
                                    checkDataVersions();
                                } else if (permission.shouldShowRequestPermissionRationale) {
                                    showPhoneStateRationaleDialog();
                                } else {
                                    showSettingsRedirectDialog();
                                }
                            }
                        });
    }

    @SuppressLint("AutoDispose")
    public final void requestStoragePermission() {
        storageDisposable =
                rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) throws Exception {
                                if (permission.granted) {
                                    requestPhoneStatePermission();
                                } else if (permission.shouldShowRequestPermissionRationale) {
                                    showStorageRationaleDialog();
                                } else {
                                    showStorageDeniedDialog();
                                }
                            }
                        });
    }

    /**
     * Shown after storage is permanently denied. Both buttons finish the activity, so startup
     * stops here.
     */
    public final void showStorageDeniedDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activityRef.get());
        builder.title("提示");
        builder.content("为保证更好的用户体验,请在设置-应用-权限管理中授予医药学大词典读取手机存储的权限");
        builder.positiveText("同意");
        builder.negativeText("不同意");
        builder.cancelable(false);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                finish();
            }
        });
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.show();
    }

    /**
     * Shown after phone state is permanently denied. Declining still continues to
     * checkDataVersions. Agreeing opens this app's system settings page and finishes the activity,
     * and request 10000 later falls into the finish branch of onActivityResult.
     */
    public final void showSettingsRedirectDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activityRef.get());
        builder.title("提示");
        builder.content("为保证更好的用户体验,请在设置-应用-权限管理中打开读取手机信息权限");
        builder.positiveText("同意");
        builder.negativeText("不同意");
        builder.cancelable(false);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
                checkDataVersions();
            }
        });
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 10000);
                dialog.dismiss();
                finish();
            }
        });
        builder.show();
    }

    /**
     * Agreeing asks for storage again. Declining skips the phone-state request and the data check,
     * and opens the main tabs after 2000 ms.
     */
    public final void showStorageRationaleDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activityRef.get());
        builder.title("权限说明");
        builder.content("词典文件存储在手机存储卡中,为保证更好的用户体验,请授予读取存储的权限");
        builder.positiveText("同意");
        builder.negativeText("不同意");
        builder.cancelable(false);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                flowHandler.sendEmptyMessageDelayed(1, 2000);
            }
        });
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                requestStoragePermission();
            }
        });
        builder.show();
    }

    /**
     * Agreeing asks for phone state again. Declining still proceeds to checkDataVersions, so this
     * permission never blocks startup.
     */
    public final void showPhoneStateRationaleDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activityRef.get());
        builder.title("权限说明");
        builder.content("为保证更好的用户体验,请授予读取手机信息的权限");
        builder.positiveText("同意");
        builder.negativeText("不同意");
        builder.cancelable(false);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
                checkDataVersions();
            }
        });
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                requestPhoneStatePermission();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2001) {
            if (resultCode == Activity.RESULT_OK) {
                requestStoragePermission();
                initPushService();
                initOaidSdk();
                StatService.setAuthorizedState(context,true);
                MobSDK.submitPolicyGrantResult(true, null);
            } else {
                finish();
            }
        } else if (requestCode == 1 && resultCode == 1) {
            //从激活服务回到Loading页
            checkDataVersions();
        } else {
            finish();
        }
    }
    /**
     * When the SDK returns a supplier that reports support, its OAID is passed to StatService. A
     * null or unsupported supplier leaves the OAID unset.
     */
    public final void initOaidSdk() {
        MdidSdkHelper.InitSdk(getApplicationContext(), true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean support, IdSupplier idSupplier) {
                if (null != idSupplier) {
                    if (idSupplier.isSupported()) {
                        StatService.setOaid(
                                getApplicationContext(), idSupplier.getOAID());
                    }

                }
            }
        });
    }

    /**
     * Finds this pid among the running app processes and returns true only when that process's
     * name equals the package name. It returns false when no entry matches.
     */
    public final boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
