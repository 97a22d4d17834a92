/*
 * Collects a practice licence number and a licence photo, and uploads both with the profile
 * through UserApi.editProfile in SubmitCertifyTask. onCreate reads the token from preferences
 * first. It starts LoadUserInfoTask only when no profile came in the extras, and then wires the
 * views. The photo comes from the gallery (request 1001) or the camera (request 1002), and
 * onActivityResult stores its path in photoPath for the upload. When the server reports the user
 * as not yet certified, the screen saves the CERTIFYING status and opens the success screen. A
 * result code of 101 from that screen closes this one with the same code.
 */
package com.dravonex.med.dic.my.certify;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.model.CertifyStatus;
import app.model.UserProfile;
import app.dorvebex.api.UserApi;
import app.util.BitmapUtils;
import app.util.FileUtils;
import app.util.NetworkUtil;
import app.util.SystemUtil;
import app.util.PrefsHolder;
import app.storage.StoragePaths;

import com.tbruyelle.rxpermissions2.RxPermissions;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for entering a practice licence number and attaching a licence photo, then submitting
 * both with the user profile. The profile comes from the "dorvebex_user" extra or, when that is
 * absent, is fetched with the stored token.
 */
public class DoctorOccupationLicenceEditActivity extends BaseActivity {

    /**
     * Computed once when the class loads; openCamera creates the directory on demand before each
     * capture.
     */
    public static final File photoDir = StoragePaths.getImageCacheDir();

    public Button commitButton;
    public EditText numberEdit;
    public ImageView photoView;

    /**
     * Each tab opens another certification screen and finishes this one instead of stacking them.
     */
    public TextView certifyTab2;
    public TextView certifyTab1;

    // 用户输入的编号
    public String vocationalNumber;
    // 拍照保存的图片文件
    public File photoFile;
    // 待上传图片路径
    public String photoPath;

    /**
     * Used only to hide the keyboard before the picture-source dialog opens.
     */
    public InputMethodManager inputMethodManager;

    /**
     * Replaced by a new Dialog on every photo tap and dismissed in onDestroy so it does not
     * outlive the activity.
     */
    public Dialog pictureSourceDialog;

    /**
     * Read in onCreate from "user_token" with an empty-string default and passed unchanged to both
     * network calls.
     */
    public String token;

    /**
     * Stays null until the extra or the load task supplies it; the commit button refuses to submit
     * while it is null.
     */
    public UserProfile userInfo;

    public ProgressBar progressBar;

    /**
     * Created only when onCreate finds no profile extra.
     */
    public LoadUserInfoTask loadTask;

    /**
     * 提交认证的异步任务
     */
    public class SubmitCertifyTask extends AsyncTask<Object, Integer, String> {
        /**
         * Set on the background thread and checked first in onPostExecute, because doInBackground
         * cannot show UI itself.
         */
        public Exception e;

        @Override
        public void onPreExecute() {
            // Disabled while the request runs so repeated taps cannot start parallel submissions.
            // Every path through onPostExecute re-enables it.
            commitButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(Object... arg0) {
            String result = null;
            try {
                // 默认为 医生认证
                userInfo.realName = "doctor";
                // photoPath may still be null here, because the commit button allows a number
                // without a photo. Any exception leaves result null and is kept in e.
                result = UserApi.editProfile(token, userInfo, photoPath);

            } catch (Exception e) {
                this.e = e;
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            commitButton.setEnabled(true);
            // Failures are reported in a fixed order: thrown exception, empty body, server
            // err_msg, then missing "data", which only prints a stack trace.
            if (null != e) {
                showToast(e.getMessage());
                return;
            }
            if (TextUtils.isEmpty(result)) {
                showToast("网络异常");
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                String err_msg = json.optString("err_msg");
                if (!TextUtils.isEmpty(err_msg)) {
                    showToast(err_msg);
                    return;
                }

                JSONObject data = json.getJSONObject("data");

                data.optString("is_complete");
                data.optString("is_certifing");

                // optString returns "" for a missing key, so a missing flag falls into the else
                // branch and marks the user as certifying.
                if (data.optString("certify_flg").equals("Y")) {
                    showToast("已通过认证");
                    return;
                } else {
                    // 提交认证后更新保存认证状态
                    SharedPreferences.Editor editor = PrefsHolder.userConfigPrefs.edit();
                    editor.putString("is_certify", CertifyStatus.CERTIFYING.getLabel());
                    editor.apply();
                }

                Bundle bundle = new Bundle();
                bundle.putString("type", "doctor");
                Intent intent = new Intent(mContext, UserCertifySuccessActivity.class);
                intent.putExtras(bundle);
                // The success screen's result comes back through onActivityResult, where result
                // code 101 is checked regardless of the request code.
                startActivityForResult(intent, 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 读取登录用户信息异步任务
     */
    public class LoadUserInfoTask extends AsyncTask<Object, Integer, String> {

        public Exception e;

        @Override
        public String doInBackground(Object... arg0) {
            String result = null;
            try {
                // Exceptions are kept in e rather than thrown, so onPostExecute can show them on
                // the main thread.
                result = UserApi.getUserInfo(token, null);
            } catch (Exception e) {
                this.e = e;
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            if (null != e) {
                showToast(e.getMessage());
                return;
            }
            if (TextUtils.isEmpty(result)) {
                // An empty response leaves userInfo null, so a later commit shows the
                // network-error toast.
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                userInfo = new UserProfile(json.optJSONObject("data"));
                // Overwrites anything the user has already typed, because the load can finish
                // after the screen is interactive.
                numberEdit.setText(userInfo.practiceNumber);
            } catch (Exception e) {
                showToast("网络错误");
            }
        }
    }

    /**
     * Asks for storage and camera together; RxPermissions emits a single true only when every
     * requested permission is granted.
     */
    public void openCamera() {
        RxPermissions permissionRequester = new RxPermissions(this);
        permissionRequester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            // 拍照前先创建photoDir目录
                            if (!photoDir.exists()) {
                                photoDir.mkdirs();
                            }
                            // 拍照得到的图片以当前时间命名.jpg
                            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
                            // The name takes the yyyyMMdd_HHmmss pattern, so it is eight digits,
                            // an underscore, six digits and ".jpg". Two captures within the same
                            // second reuse the name and overwrite the file.
                            String photoName = timeFormat.format(new Date()) + ".jpg";
                            // 拍照得到的图片保存在photoDir下
                            photoFile = new File(photoDir, photoName);
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            Uri fileUri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                fileUri = FileProvider.getUriForFile(DoctorOccupationLicenceEditActivity.this,
                                        getPackageName() + ".fileprovider", photoFile);
                            } else {
                                fileUri = Uri.fromFile(photoFile);
                            }
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                            // photoFile was assigned just above and is saved in
                            // onSaveInstanceState, so case 1002 can still find it if the activity
                            // is recreated while the camera runs.
                            startActivityForResult(intent, 1002);
                        } else {
                            showToast("权限被拒绝");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A permission error is only printed; the user gets no toast in that case.
                        throwable.printStackTrace();
                    }
                });
    }


    /**
     * Must run after initViews, because every listener here dereferences view fields that
     * initViews assigns.
     */
    public final void bindListeners() {

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开时隐藏输入法
                hideSoftInput(inputMethodManager, photoView);
                // 打开图片来源菜单
                showPictureSourceDialog();
            }
        });


        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vocationalNumber = numberEdit.getText().toString().trim();

                // Only rejects input when both are missing. A number alone submits with a null
                // photoPath, and a photo alone keeps the stored practiceNumber.
                if (TextUtils.isEmpty(vocationalNumber) && TextUtils.isEmpty(photoPath)) {
                    showToast("信息不完整");
                    return;
                }

                // userInfo is still null when the load task failed, returned nothing or has not
                // finished yet.
                if (null == userInfo) {
                    showToast("网络异常");
                    return;
                }
                // An empty field leaves the existing practiceNumber untouched instead of clearing
                // it.
                if (!TextUtils.isEmpty(vocationalNumber)) {
                    userInfo.practiceNumber = vocationalNumber;
                }

                // 执行提交
                new SubmitCertifyTask().execute();
            }
        });

        certifyTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserCertifyActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // 医生认证
        certifyTab2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DoctorCertifyUserInfoEditActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    /*
     * 初始化视图
     */
    public final void initViews() {
        // The number is prefilled here only when the profile came as an extra; otherwise
        // LoadUserInfoTask fills it later.
        setHeaderTitle("认证医师");
        setHeaderBack();
        numberEdit = (EditText) findViewById(R.id.et_vocational_number);
        if (null != userInfo) {
            numberEdit.setText(userInfo.practiceNumber);
        }
        photoView = (ImageView) findViewById(R.id.iv_add);
        commitButton = (Button) findViewById(R.id.btn_commit);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        certifyTab1 = (TextView) findViewById(R.id.user_info_certify_1);
        certifyTab2 = (TextView) findViewById(R.id.user_info_certify_2);
    }

    /*
     * 显示选择图片来源菜单
     */
    public final void showPictureSourceDialog() {
        // A fresh dialog is built on each call and assigned to the field, so the button listeners
        // and onDestroy act on the latest one.
        pictureSourceDialog = new Dialog(mContext, R.style.dialog_translucent);
        View view = LayoutInflater.from(mContext).inflate(R.layout.group_pop_select_img_source, null, false);
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView camera = (TextView) view.findViewById(R.id.tv_select_camera);
        TextView gallery = (TextView) view.findViewById(R.id.tv_select_gallery);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pictureSourceDialog.dismiss();
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pictureSourceDialog.dismiss();
                // The camera choice is gated on external storage being mounted; the gallery choice is not.
                if (NetworkUtil.isExternalStorageMounted()) {
                    openCamera();
                } else {
                    showToast(SystemUtil.getSdCardStatus());
                }
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pictureSourceDialog.dismiss();
                // The gallery pick reports under request code 1001, which onActivityResult decodes
                // to the photo view's size.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 1001);
            }
        });
        pictureSourceDialog.setContentView(view);
        pictureSourceDialog.setCanceledOnTouchOutside(true);

        Window window = pictureSourceDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Full width and bottom gravity make the menu appear as a sheet along the screen's lower
        // edge.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);

        pictureSourceDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the success screen's result. The switch below still runs afterwards, but request
        // code 1 matches no case.
        if (resultCode == 101) {
            userInfo.certifying = "Y";
            setResult(resultCode);
            finish();
        }
        switch (requestCode) {
            case 1001:
                // This branch does not check resultCode; it relies only on a missing data intent
                // to detect a cancelled pick.
                if (null == data) {
                    return;
                }
                Uri selectedImage = data.getData();
                // Tries the file-URI path first and falls back to resolving a content URI when
                // that yields nothing.
                String photoPath = FileUtils.getPathFromFileUri(selectedImage);
                if (TextUtils.isEmpty(photoPath)) {
                    photoPath = FileUtils.getPathFromUri(this, selectedImage);
                }
                String extension = FileUtils.getFileExtension(photoPath);
                String mediaType = FileUtils.getMediaType(extension);
                // The field photoPath is updated only after the extension maps to "photo", so a
                // rejected file leaves the previous choice in place.
                if (!"photo".equals(mediaType)) {
                    Toast.makeText(mContext, "请选择图片文件。", Toast.LENGTH_SHORT).show();
                    return;
                }
                this.photoPath = photoPath;
                Bitmap bitmap = BitmapUtils.decodeSampledBitmap(photoPath, photoView.getWidth(), photoView.getHeight());
                photoView.setPadding(0, 0, 0, 0);
                photoView.setImageBitmap(bitmap);
                break;
            case 1002:
                // The camera writes to photoFile only on success, so any other result keeps the
                // earlier photoPath.
                if (resultCode != RESULT_OK) {
                    return;
                }
                this.photoPath = photoFile.getAbsolutePath();
                bitmap = BitmapUtils.decodeSampledBitmap(this.photoPath, 200, 200);
                photoView.setPadding(0, 0, 0, 0);
                photoView.setImageBitmap(bitmap);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_certify_doctor_two);
        // Restores the capture target saved in onSaveInstanceState; without it photoFile would be
        // null when case 1002 runs after recreation.
        if (savedInstanceState != null && savedInstanceState.getString("photo_file") != null) {
            photoFile = new File(savedInstanceState.getString("photo_file"));
        }
        mContext = this;
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        token = PrefsHolder.userConfigPrefs.getString("user_token", "");

        Bundle mData = getIntent().getExtras();
        if (null != mData) {
            userInfo = (UserProfile) mData.getSerializable("dorvebex_user");
        }

        // AsyncTask delivers onPostExecute on the main thread after onCreate returns, so
        // numberEdit already exists when the loaded number is written.
        if (null == userInfo) {
            loadTask = new LoadUserInfoTask();
            loadTask.execute();
        }

        // 初始化视图组件
        initViews();
        // 绑定事件监听器
        bindListeners();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the path is saved, which is enough to rebuild the File that the camera result
        // needs.
        if (photoFile != null) {
            outState.putString("photo_file", photoFile.getAbsolutePath());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a still-showing dialog from leaking the activity's window.
        if (null != pictureSourceDialog) {
            pictureSourceDialog.dismiss();
            pictureSourceDialog = null;
        }
    }
}
