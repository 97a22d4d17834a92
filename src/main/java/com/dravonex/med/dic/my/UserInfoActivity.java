/*
 * Shows the signed-in user's profile and opens an editor for each field unless certification locks
 * it. It also replaces the avatar with a camera or gallery picture. Each resume runs
 * UserInfoLoadTask, which fills userInfo and the text views and writes a few values back to the
 * shared user preferences; the row handlers read userInfo, so they do nothing useful until a load
 * has finished. A picked or captured picture's path reaches imagePath through onActivityResult,
 * and AvatarUploadTask compresses it, uploads it and stores the returned avatar URL. Back key,
 * header back and submit all run CertifyStatusTask, which finishes the screen only when the server
 * answers without an error message, handing back its is_complete value.
 */
package com.dravonex.med.dic.my;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.model.CarClass;
import app.model.CertifyStatus;
import app.model.Company;
import app.model.Profession;
import app.model.School;
import app.model.UserProfile;
import app.util.ArrayUtils;
import app.util.BitmapUtils;
import app.util.DialogFactory;
import app.util.FileUtils;
import app.util.NetworkUtil;
import app.util.SystemUtil;
import app.util.PermissionRequester;
import app.util.PrefsHolder;
import app.storage.StoragePaths;
import app.util.ToastUtil;
import app.dorvebex.api.UserApi;

import com.dravonex.common.widget.CircleImageView;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;
import com.dravonex.med.dic.login.UserLoginActivity;
import com.dravonex.med.dic.my.certify.UserCertifyActivity;
import com.dravonex.med.dic.my.userinfo.UserInfoCarclass1Activity;
import com.dravonex.med.dic.my.userinfo.UserInfoCompany1Activity;
import com.dravonex.med.dic.my.userinfo.UserInfoEditActivity;
import com.dravonex.med.dic.my.userinfo.UserInfoProfession1Activity;
import com.dravonex.med.dic.my.userinfo.UserInfoRadioActivity;
import com.dravonex.med.dic.my.userinfo.UserInfoSchool1Activity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑账号信息
 */
public class UserInfoActivity extends BaseActivity {

    /**
     * Evaluated once when the class loads; launchCamera creates the directory if needed, and both
     * capture and result handling use the fixed file face.jpg inside it, so each new photo
     * overwrites the previous one.
     */
    public static final File PHOTO_DIR = StoragePaths.getImageCacheDir();

    private View submitView;
    private Context context;
    /**
     * Kept from the gallery result so the request-12 permission branch can resolve the same
     * picture again.
     */
    private Uri selectedImageUri;
    /**
     * userToken comes from preferences in onCreate and is sent with every load and upload;
     * imagePath is the local picture waiting to be uploaded and is cleared after a successful
     * upload.
     */
    private String userToken, imagePath;
    private String userNick;
    /**
     * Read from preferences in onCreate; onResume rewrites its size suffix before displaying it.
     */
    private String userAvatar;
    /**
     * Set by AvatarUploadTask.onPreExecute when compression succeeds and null when it fails, in
     * which case the upload falls back to imagePath.
     */
    private String compressedPath;

    /**
     * Null until the first UserInfoLoadTask succeeds; each row handler checks it before reading
     * any field.
     */
    private UserProfile userInfo;
    private CircleImageView avatarView;
    private TextView certifyView;
    private TextView nameView;
    private TextView genderView;
    private TextView schoolView;
    private TextView companyView;
    private TextView professionView;
    private TextView carclassView;
    private TextView emailView;
    private TextView mobileView;

    private View certifyLayout;
    private View nameLayout;
    private View genderLayout;
    private View schoolLayout;
    private View companyLayout;
    private View professionLayout;
    private View carclassLayout;
    private View emailLayout;
    private View mobileLayout;

    /**
     * Only the latest instance of each task is referenced, so onDestroy can cancel the one still
     * running.
     */
    private UserInfoLoadTask loadTask;
    private AvatarUploadTask avatarUploadTask;

    /**
     * Holds whichever tip dialog was shown last, because showTipDialog builds a new dialog on
     * every call.
     */
    private Dialog editDialog;
    private Dialog photoSourceDialog;
    /**
     * Set by launchCamera and read when request 4 returns; a recreated instance rebuilds it from
     * the fixed file name.
     */
    private File photoFile;

    /**
     * Without a stored token, baseLogin is called and the activity finishes before any view is
     * looked up; Android then goes straight to onDestroy, which only touches the null-checked task
     * and dialog fields, so the unset views are never used.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_user_info);
        context = this;
        userToken = PrefsHolder.userConfigPrefs.getString("user_token", "");
        userNick = PrefsHolder.userConfigPrefs.getString("user_nick", "");
        userAvatar = PrefsHolder.userConfigPrefs.getString("user_avatar", null);
        if (TextUtils.isEmpty(userToken)) {
            baseLogin("", -1);
            finish();
            return;
        }
        initViews();
        setClickListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A task cancelled this way gets onCancelled instead of onPostExecute, so load or upload
        // results no longer reach this destroyed activity's views; dismissing the dialogs keeps
        // them from outliving the window they were shown in.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (avatarUploadTask != null) {
            avatarUploadTask.cancel(true);
            avatarUploadTask = null;
        }
        if (editDialog != null) {
            editDialog.dismiss();
            editDialog = null;
        }
        if (photoSourceDialog != null) {
            photoSourceDialog.dismiss();
            photoSourceDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replaces everything after the last underscore with small, e.g. a URL ending in
        // abc_middle becomes abc_small; with no underscore lastIndexOf gives -1, the kept prefix
        // is empty and the value becomes just small. The field keeps the rewritten value, so later
        // resumes produce the same result.
        if (!TextUtils.isEmpty(userAvatar)) {
            userAvatar = userAvatar.substring(0, userAvatar.lastIndexOf("_") + 1) + "small";
            ImageLoader.getInstance().displayImage(userAvatar, avatarView);
        }
        // Both token and nickname must be non-empty. Because the load runs on every resume,
        // returning from any edit screen re-reads the profile from the server; otherwise the login
        // screen opens and this one closes.
        if (!userToken.equals("") && !userNick.equals("")) {
            loadTask = new UserInfoLoadTask();
            loadTask.execute();
        }
        else {
            Intent intent = new Intent(context, UserLoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The default back handling is not called: the screen closes only from CertifyStatusTask when
     * the completeness check succeeds, so a failed check leaves the user here with a toast.
     */
    @Override
    public void onBackPressed() {
        new CertifyStatusTask(mWr).execute();
    }

    /**
     * Looks up each row once; the row layout is the click target and its paired TextView shows the
     * current value.
     */
    private void initViews() {
        setHeaderTitle("个人信息");
        setHeaderBack();
        submitView = (View)findViewById(R.id.submit);
        avatarView = (CircleImageView)findViewById(R.id.us_avatar);
        certifyView = (TextView)findViewById(R.id.us_certify);
        certifyLayout = (View)findViewById(R.id.us_certify_layout);
        nameView = (TextView)findViewById(R.id.us_name);
        nameLayout = (View)findViewById(R.id.us_name_layout);
        genderView = (TextView)findViewById(R.id.us_gender);
        genderLayout = (View)findViewById(R.id.us_gender_layout);
        schoolView = (TextView)findViewById(R.id.us_school);
        schoolLayout = (View)findViewById(R.id.us_school_layout);
        companyView = (TextView)findViewById(R.id.us_company);
        companyLayout = (View)findViewById(R.id.us_company_layout);
        professionView = (TextView)findViewById(R.id.us_profession);
        professionLayout = (View)findViewById(R.id.us_profession_layout);
        carclassView = (TextView)findViewById(R.id.us_carclass);
        carclassLayout = (View)findViewById(R.id.us_carclass_layout);
        emailView = (TextView)findViewById(R.id.us_email);
        emailLayout = (View)findViewById(R.id.us_email_layout);
        mobileView = (TextView)findViewById(R.id.us_mobile);
        mobileLayout = (View)findViewById(R.id.us_mobile_layout);
    }

    private void setClickListeners() {

        //修改头像
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoSourceDialog();
            }
        });

        //我要认证
        certifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other rows, a missing profile is ignored here without a toast.
                if (userInfo == null) {
                    return;
                }
                // Certification can start only when the status is neither CERTIFYING nor
                // CERTIFIED; request code 1 lets onActivityResult show the in-progress state when
                // the certify screen returns 101.
                if (userInfo.certifyStatus == CertifyStatus.CERTIFYING) {
                    showTipDialog("正在认证中，无法修改");
                } else if (userInfo.certifyStatus == CertifyStatus.CERTIFIED) {
                    showTipDialog("已认证，无法修改");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("dorvebex_user", userInfo);
                    Intent intent = new Intent(context, UserCertifyActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }
            }
        });

        //编辑姓名
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo == null) {
                    showToast("网络异常");
                    return;
                }
                // The editable rows share this gate: certification in progress or finished shows a
                // tip dialog instead of opening an editor.
                if (userInfo.certifyStatus == CertifyStatus.CERTIFYING) {
                    showTipDialog("姓名正在认证中，无法修改");
                } else if (userInfo.certifyStatus == CertifyStatus.CERTIFIED) {
                    showTipDialog("姓名已认证，无法修改");
                } else {
                    Bundle bundle = new Bundle();
                    // UserInfoEditActivity is opened for name, email and mobile, with type 2, 3 or
                    // 4 telling them apart and edit carrying the current value.
                    bundle.putInt("type", 2);
                    bundle.putString("edit", userInfo.name);
                    Intent intent = new Intent(context, UserInfoEditActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        //编辑性别
        genderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo == null) {
                    showToast("网络异常");
                    return;
                }
                // Gender is the one row not gated by certification status.
                Bundle bundle = new Bundle();
                bundle.putString("edit", userInfo.gender);
                Intent intent = new Intent(context, UserInfoRadioActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //编辑学校
        schoolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo == null) {
                    showToast("网络异常");
                    return;
                }
                if (userInfo.certifyStatus == CertifyStatus.CERTIFYING) {
                    showTipDialog("学校正在认证中，无法修改");
                } else if (userInfo.certifyStatus == CertifyStatus.CERTIFIED) {
                    showTipDialog("学校已认证，无法修改");
                } else {
                    Bundle bundle = new Bundle();
                    // Only the name is copied into a fresh School, so the picker receives the
                    // current name and no other school fields; the company and profession rows do
                    // the same.
                    School school = new School();
                    school.name = userInfo.school.name;
                    bundle.putSerializable("school", school);
                    Intent intent = new Intent(context, UserInfoSchool1Activity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        //编辑单位
        companyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo == null) {
                    showToast("网络异常");
                    return;
                }
                if (userInfo.certifyStatus == CertifyStatus.CERTIFYING) {
                    showTipDialog("单位正在认证中，无法修改");
                } else if (userInfo.certifyStatus == CertifyStatus.CERTIFIED) {
                    showTipDialog("单位已认证，无法修改");
                } else {
                    Bundle bundle = new Bundle();
                    Company company = new Company();
                    company.name = userInfo.company.name;
                    bundle.putSerializable("company", company);
                    Intent intent = new Intent(context, UserInfoCompany1Activity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        //编辑专业背景
        professionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo == null) {
                    showToast("网络异常");
                    return;
                }
                if (userInfo.certifyStatus == CertifyStatus.CERTIFYING) {
                    showTipDialog("专业背景正在认证中，无法修改");
                } else if (userInfo.certifyStatus == CertifyStatus.CERTIFIED) {
                    showTipDialog("专业背景已认证，无法修改");
                } else {
                    Bundle bundle = new Bundle();
                    Profession profession = new Profession();
                    profession.name = userInfo.profession.name;
                    bundle.putSerializable("profession", profession);
                    Intent intent = new Intent(context, UserInfoProfession1Activity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        //编辑职称
        carclassLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo == null) {
                    showToast("网络异常");
                    return;
                }
                if (userInfo.certifyStatus == CertifyStatus.CERTIFYING) {
                    showTipDialog("职称正在认证中，无法修改");
                } else if (userInfo.certifyStatus == CertifyStatus.CERTIFIED) {
                    showTipDialog("职称已认证，无法修改");
                } else {
                    Bundle bundle = new Bundle();
                    CarClass carClass = new CarClass();
                    // Prefers carClass2 when it is non-empty, else carClass, matching what the
                    // load task displays; e.g. an empty carClass2 with carClass set sends
                    // carClass.
                    if(!TextUtils.isEmpty(userInfo.carClass.carClass2)){
                        carClass.name = userInfo.carClass.carClass2;
                    }else{
                        carClass.name = userInfo.carClass.carClass;
                    }
                    bundle.putSerializable("carclass", carClass);
                    Intent intent = new Intent(context, UserInfoCarclass1Activity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        //编辑邮箱
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo == null) {
                    showToast("网络异常");
                    return;
                }
                if (userInfo.certifyStatus == CertifyStatus.CERTIFYING) {
                    showTipDialog("邮箱正在认证中，无法修改");
                } else if (userInfo.certifyStatus == CertifyStatus.CERTIFIED) {
                    showTipDialog("邮箱已认证，无法修改");
                } else if (userInfo.emailBound == 1) {
                    showTipDialog("邮箱已绑定，无法修改");
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 3);
                    bundle.putString("edit", userInfo.email);
                    Intent intent = new Intent(context, UserInfoEditActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        //编辑手机号码
        mobileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo == null) {
                    showToast("网络异常");
                    return;
                }
                if (userInfo.certifyStatus == CertifyStatus.CERTIFYING) {
                    showTipDialog("手机号码正在认证中，无法修改");
                } else if (userInfo.certifyStatus == CertifyStatus.CERTIFIED) {
                    showTipDialog("手机号码已认证，无法修改");
                } else if(userInfo.mobileBound == 1) {
                    showTipDialog("手机已绑定，请在电脑端登录示例网站修改");

                }else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 4);
                    bundle.putString("edit", userInfo.mobile);
                    Intent intent = new Intent(context, UserInfoEditActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        // Submit does the same as back: run the completeness check and finish only on success.
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CertifyStatusTask(mWr).execute();
            }
        });

    }

    /**
     * 加载用户资料
     */
    private class UserInfoLoadTask extends AsyncTask<Object, Integer, String> {
        /**
         * Network state is sampled on the UI thread before the request, and a type of zero counts
         * as no connection. The request still runs in that case, but onPostExecute drops its
         * result and shows the offline toast.
         */
        private boolean networkAvailable = false;
        private Exception error;

        @Override
        protected void onPreExecute() {
            networkAvailable = (SystemUtil.getNetworkType(context) != 0);
        }

        @Override
        protected String doInBackground(Object... params) {
            String result = null;
            try {
                // Any exception is kept in error, and onPostExecute shows its message instead of
                // parsing the result.
                result = UserApi.getUserInfo(userToken, null);
            }
            catch (Exception ex) {
                error = ex;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!networkAvailable) {
                showToast("网络连接不可用，请稍后再试");
                return;
            }
            if (error != null) {
                showToast(error.getMessage());
                return;
            }
            try {
                // Expects an object whose data member holds the profile; any exception while
                // parsing or filling the views falls to the generic network-error toast.
                JSONObject obj = new JSONObject(result);
                userInfo = new UserProfile(obj.optJSONObject("data"));
                // Must run after userInfo is replaced, because it reads the new certification
                // status.
                updateCertifyView();
                certifyView.setText(userInfo.certifyStatus.getLabel());
                nameView.setText(userInfo.name);
                genderView.setText(userInfo.gender);
                // The school abbreviation is shown when present, else the full name; the company
                // row likewise prefers its description over its name.
                if (!TextUtils.isEmpty(userInfo.school.abbreviation)) {
                    schoolView.setText(userInfo.school.abbreviation);
                } else {
                    schoolView.setText(userInfo.school.name);
                }

                if (!TextUtils.isEmpty(userInfo.company.description)) {
                    companyView.setText(userInfo.company.description);
                } else {
                    companyView.setText(userInfo.company.name);
                }

                professionView.setText(userInfo.profession.name);

                if(!TextUtils.isEmpty(userInfo.carClass.carClass2)){
                    carclassView.setText(userInfo.carClass.carClass2);
                }else{
                    carclassView.setText(userInfo.carClass.carClass);
                }

                emailView.setText(userInfo.email);
                mobileView.setText(userInfo.mobile);

                SharedPreferences.Editor editor = PrefsHolder.userConfigPrefs.edit();
                // The mobile number is stored only when non-empty, so a blank server value does
                // not erase a stored one; the certification label is always stored.
                if(!TextUtils.isEmpty(userInfo.mobile)){
                    editor.putString("user_mobile", userInfo.mobile);
                }
                editor.putString("is_certify", userInfo.certifyStatus.getLabel());
                editor.apply();
            }
            catch (Exception ex) {
                showToast("网络错误");
            }
        }
    }

    /**
     * 上传头像
     */
    private class AvatarUploadTask extends AsyncTask<Object, Integer, String> {
        /**
         * The network check and compression both happen in onPreExecute on the UI thread, so
         * compressedPath is already set when doInBackground reads it.
         */
        private boolean networkAvailable = false;
        private Exception error;

        @Override
        protected void onPreExecute() {
            networkAvailable = (SystemUtil.getNetworkType(context) != 0);
            if (networkAvailable) {
                // Disabling the avatar blocks opening another picker while this upload runs;
                // onPostExecute enables it again once a request was attempted.
                avatarView.setEnabled(false);
                //如果路径不为空，先将头像进行压缩
                if (!TextUtils.isEmpty(imagePath)) {
                    try {
                        // The name is the current time in milliseconds followed by _s.jpg, and the
                        // picture is saved at quality 75; the timestamp keeps names distinct
                        // between uploads.
                        String fileName = System.currentTimeMillis() + "_s.jpg";
                        compressedPath = BitmapUtils.saveCompressedBitmap(context, imagePath, fileName, 75);
                    } catch (Exception ex) {
                        compressedPath = null;
                    }
                }
            }
        }

        @Override
        protected String doInBackground(Object... params) {
            String result = null;
            try {
                if (networkAvailable) {
                    // Without network nothing is sent and result stays null.
                    if (!TextUtils.isEmpty(compressedPath)) {
                        result = UserApi.uploadAvatar(userToken, compressedPath);
                    }
                    else {
                        result = UserApi.uploadAvatar(userToken, imagePath);
                    }
                }
            }
            catch (Exception ex) {
                error = ex;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!networkAvailable) {
                showToast("网络连接不可用，请稍后再试");
                return;
            }
            // Enabled again before any error check, so a failed upload still leaves the avatar
            // clickable.
            avatarView.setEnabled(true);
            if (error != null) {
                showToast(error.getMessage());
                return;
            }
            // An empty response ends here without a toast.
            if (TextUtils.isEmpty(result)) {
                return;
            }
            try {
                JSONObject obj = new JSONObject(result);
                // A non-empty err_msg from the server is shown and ends the handling; the success
                // path runs only when it is empty.
                String errMsg = obj.optString("err_msg");
                if (!TextUtils.isEmpty(errMsg)) {
                    showToast(errMsg);
                    return;
                }
                JSONObject data = obj.optJSONObject("data");
                if (data != null) {
                    String avatarUrl = data.optString("avatar_url");
                    // Swaps the size suffix after the last underscore, e.g. abc_large becomes
                    // abc_middle; that middle URL is both shown and saved as user_avatar, which
                    // the next onCreate reads and onResume turns into the small variant.
                    String middleAvatarUrl = avatarUrl.substring(0, avatarUrl.lastIndexOf("_") + 1)
                        + "middle";
                    ImageLoader.getInstance().displayImage(middleAvatarUrl, avatarView);
                    SharedPreferences.Editor editor = PrefsHolder.userConfigPrefs.edit();
                    editor.putString("user_avatar", middleAvatarUrl);
                    editor.apply();
                }
                // Reached whenever err_msg is empty, whether or not data was present; clearing
                // both paths makes the next upload start from a new pick.
                showToast("头像更新成功");
                imagePath = null;
                compressedPath = null;
            }
            catch (Exception ex) {
                Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 根据用户认证状态更新文本颜色
     */
    private void updateCertifyView()
    {
        // Only the label "未认证" (not certified) turns the text red, and every other status is gray;
        // userInfo must already be loaded.
        if (userInfo.certifyStatus.getLabel().equals("未认证")) {
            certifyView.setTextColor(getResources().getColor(R.color.ColorRed));
        } else {
            certifyView.setTextColor(getResources().getColor(R.color.gray_color));
        }
    }

    private void showTipDialog(String msg) {
        // A new dialog replaces editDialog on every call, and the OK button dismisses whichever
        // dialog the field holds when it is tapped.
        editDialog = DialogFactory.createDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.account_user_info_edit_dialog, null);
        editDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_account_user_info_dialog_bg);
        Button btnOk = (Button) view.findViewById(R.id.us_dialog_btn_ok);
        TextView message = (TextView) view.findViewById(R.id.us_dialog_message);
        message.setText(msg);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });
        editDialog.setContentView(view);
        editDialog.show();
    }

    /**
     * 显示修改头像的来源对话框
     */
    private void showPhotoSourceDialog() {
        // Built fresh on every avatar tap, anchored to the bottom at full width, and cancelled by
        // a touch outside it.
        photoSourceDialog = new Dialog(context, R.style.dialog_translucent);
        View view = LayoutInflater.from(context).inflate(R.layout.group_pop_select_img_source, null, false);
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView selectCamera = (TextView) view.findViewById(R.id.tv_select_camera);
        TextView selectGallery = (TextView) view.findViewById(R.id.tv_select_gallery);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoSourceDialog.dismiss();
            }
        });
        selectCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the sheet, then asks for camera and storage permissions; onSuccess opens
                // the camera only when external storage is mounted, otherwise it shows the storage
                // status text.
                photoSourceDialog.dismiss();
                getPermissions(
                        new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        new PermissionRequester(UserInfoActivity.this) {
                            @Override
                            public void onSuccess(int requestCode) {
                                if (NetworkUtil.isExternalStorageMounted()) {
                                    launchCamera(UserInfoActivity.this);
                                } else {
                                    UserInfoActivity.this.showToast(SystemUtil.getSdCardStatus());
                                }
                            }

                            @Override
                            public void onProgress(int requestCode) {
                            }
                        },
                        10001);
            }
        });
        selectGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoSourceDialog.dismiss();
                getPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new PermissionRequester(UserInfoActivity.this) {
                            @Override
                            public void onSuccess(int requestCode) {
                                // Picks from the external images collection; the choice comes back
                                // to onActivityResult as request 3.
                                Intent intent = new Intent(Intent.ACTION_PICK, null);
                                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*");
                                UserInfoActivity.this.startActivityForResult(intent, 3);
                            }

                            @Override
                            public void onProgress(int requestCode) {
                            }
                        },
                        10002);
            }
        });

        photoSourceDialog.setContentView(view);
        photoSourceDialog.setCanceledOnTouchOutside(true);
        Window win = photoSourceDialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        win.setAttributes(params);
        photoSourceDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 从相册选择
            case 3: {
                // Null data means the picker returned nothing, so nothing is uploaded; this branch
                // does not check resultCode.
                if (data == null) {
                    return;
                }
                selectedImageUri = data.getData();
                // Tries a file-URI path first and falls back to resolving the URI through the
                // context.
                String path = FileUtils.getPathFromFileUri(selectedImageUri);
                if (TextUtils.isEmpty(path)) {
                    path = FileUtils.getPathFromUri(context, selectedImageUri);
                }
                String extension = FileUtils.getFileExtension(path);
                String mediaType = FileUtils.getMediaType(extension);
                // Only paths whose extension maps to the photo media type are accepted; any other
                // file gets a toast and no upload.
                if (!"photo".equals(mediaType)) {
                    Toast.makeText(context, "请选择图片文件。", Toast.LENGTH_SHORT).show();
                    return;
                }
                imagePath = path;
                // Cancels a running upload so that only the newest picture is sent; the new task
                // reads the imagePath set just above.
                if (avatarUploadTask != null) {
                    avatarUploadTask.cancel(true);
                }
                avatarUploadTask = new AvatarUploadTask();
                avatarUploadTask.execute();
            }
            break;
            // 拍照
            case 4: {
                // The camera writes into the file given as EXTRA_OUTPUT, so the result is looked
                // up on disk rather than in data.
                if (resultCode == Activity.RESULT_OK) {
                    // If the activity was recreated while the camera was open, photoFile is null;
                    // rebuilding it from PHOTO_DIR and face.jpg gives the same path launchCamera
                    // used.
                    if (photoFile == null) {
                        photoFile = new File(PHOTO_DIR, "face.jpg");
                    }
                    imagePath = photoFile.getAbsolutePath();
                    File file = new File(imagePath);
                    // A missing file, for example when the camera reported OK but wrote nothing,
                    // ends here without an upload.
                    if (!file.exists()) {
                        return;
                    }
                    if (avatarUploadTask != null) {
                        avatarUploadTask.cancel(true);
                    }
                    avatarUploadTask = new AvatarUploadTask();
                    avatarUploadTask.execute();
                }
            }
            break;
            // 认证
            case 1: {
                // Only result code 101 from the certify screen marks the local profile as
                // certifying; onResume runs right after this and reloads the profile from the
                // server.
                if (resultCode == 101) {
                    if (userInfo != null) {
                        userInfo.certifying = "Y";
                        userInfo.certifyStatus = CertifyStatus.CERTIFYING;
                        updateCertifyView();
                        certifyView.setText(userInfo.certifyStatus.getLabel());
                    }
                }
            }
            break;
        }
    }

    /**
     * Replaces the base header back so the header button runs the same completeness check as the
     * back key and submit.
     */
    @Override
    public void setHeaderBack() {
        findViewById(R.id.app_header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CertifyStatusTask(mWr).execute();
            }
        });
    }

    /**
     * 查询资料是否完整，并将结果返回给上一页
     */
    private static class CertifyStatusTask extends AsyncTask<Void, Void, String> {

        /**
         * Being static, the task holds the activity only through this weak reference, and
         * onPostExecute returns early if the reference was cleared.
         */
        private WeakReference<BaseActivity> activityRef;

        public CertifyStatusTask(WeakReference<BaseActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the busy indicator until onPostExecute dismisses it.
            activityRef.get().showBusyProgress();
        }

        @Override
        protected String doInBackground(Void... params) {
            // An empty string is returned on any exception, and onPostExecute reports it as a
            // retry toast.
            String result = "";
            try {
                result = UserApi.checkUserInfoComplete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            if(activityRef.get()==null){
                return;
            }
            activityRef.get().dismissBusyProgress();
            if (!TextUtils.isEmpty(s)) {
                try {
                    JSONObject obj = new JSONObject(s);
                    // getString and getJSONObject throw JSONException when err_msg or data is
                    // missing, which the catch below turns into the retry message; only an empty
                    // err_msg finishes the activity.
                    if (TextUtils.isEmpty(obj.getString("err_msg"))) {
                        // is_complete defaults to an empty string and goes back to the caller
                        // under the result extra with RESULT_OK.
                        String isComplete = obj.getJSONObject("data").optString("is_complete", "");
                        Intent intent = new Intent();
                        intent.putExtra("result", isComplete);
                        activityRef.get().setResult(Activity.RESULT_OK, intent);
                        activityRef.get().finish();
                    } else {
                        ToastUtil.show(obj.getString("err_msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show("出错了,请重试");
                }
            } else {
                ToastUtil.show("出错了,请重试");
            }
        }
    }

    /**
     * 跳转到拍照界面并保存文件
     */
    public void launchCamera(Activity activity) {
        // Creates the photo directory when absent, points the camera output at face.jpg and starts
        // capture as request 4, leaving photoFile set for onActivityResult.
        File dir = PHOTO_DIR;
        if (!dir.exists()) {
            dir.mkdirs();
        }
        photoFile = new File(dir, "face.jpg");
        Uri photoUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 第二个参数是provider的authorities属性
            photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
        } else {
            photoUri = Uri.fromFile(photoFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 4);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        // Only codes 11 and 12 are handled here; every other code, including 10001 and 10002 from
        // the photo sheet, goes to the base class.
        switch (requestCode) {
            // 相机
            case 11: {
                // Passes only when each entry equals PERMISSION_GRANTED, which is 0; e.g. {0, -1}
                // fails and shows the denied message.
                if (ArrayUtils.isAllZero(grantResults)) {
                    launchCamera(this);
                } else {
                    showToast(R.string.permission_camera_denied);
                }
            }
            break;
            // 存储
            case 12: {
                if (ArrayUtils.isAllZero(grantResults)) {
                    // Resolves the path of selectedImageUri, kept from the gallery result, and
                    // restarts the upload with it.
                    imagePath = FileUtils.getPathFromUri(context, selectedImageUri);
                    if (avatarUploadTask != null) {
                        avatarUploadTask.cancel(true);
                    }
                    avatarUploadTask = new AvatarUploadTask();
                    avatarUploadTask.execute();
                } else {
                    showToast(R.string.permission_camera_denied);
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
