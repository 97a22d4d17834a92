/*
 * Lets a student attach a licence photo, taken with the camera or picked from the gallery, preview
 * it, and submit it with their profile. The profile comes from the "dorvebex_user" extra or, when
 * that is absent, is loaded by StudentInfoLoadTask. onActivityResult sets imagePath from the
 * gallery (request 1001) or the camera (request 1002), and the commit button starts
 * StudentCertifySubmitTask only once imagePath is non-empty. photoFile is written to the saved
 * instance state, so a camera result can still find its file after the activity is recreated. A
 * submission that is not yet certified marks the stored status as certifying and opens the success
 * screen, and a 101 result from that screen is passed back to this screen's caller.
 */
package com.dravonex.med.dic.my.certify;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.dorvebex.api.UserApi;
import app.model.CertifyStatus;
import app.model.UserProfile;
import app.util.BitmapUtils;
import app.util.FileUtils;
import app.util.NetworkUtil;
import app.util.SystemUtil;
import app.util.PrefsHolder;
import app.storage.StoragePaths;

import com.dravonex.med.dic.R;

import com.dravonex.med.dic.activity.base.BaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.functions.Consumer;

/**
 * Screen for uploading a student licence photo. The user comes from the "dorvebex_user" extra, or
 * is fetched from the server when that extra is absent. Submitting sends the profile together with
 * the chosen image path.
 */
public class StudentLicenceEditActivity extends BaseActivity {
    private Button commitButton;
    private TextView certifyLink1;
    private TextView certifyLink2;
    private ProgressBar progressBar;
    private ImageView photoPreview;
    /**
     * Read from the "user_token" preference in onCreate, with an empty string as the default.
     */
    private String token;
    /**
     * Stays null until the extra is read or the load task finishes, and the submit task writes
     * into this same object.
     */
    private UserProfile user;
    private StudentInfoLoadTask userInfoTask;
    private Dialog imageSourceDialog;
    /**
     * Local path of the chosen picture. While it is null or empty, the commit button only shows a
     * toast.
     */
    private String imagePath;
    /**
     * Resolved once, when the class is initialised, and shared by every instance.
     */
    private static final File PHOTO_DIR = StoragePaths.getImageCacheDir();
    /**
     * Target file for the camera capture. It is set in launchCamera and restored in onCreate from
     * the "photo_file" key.
     */
    private File photoFile;

    /**
     * Fetches the profile on a background thread and replaces user with the "data" object of the
     * reply. An empty reply leaves user unchanged.
     */
    public class StudentInfoLoadTask extends AsyncTask<Object, Integer, String> {
        private Exception error;

        public StudentInfoLoadTask() {
        }

        @Override
        public String doInBackground(Object... params) {
            String responseJson = null;
            try {
                return UserApi.getUserInfo(StudentLicenceEditActivity.this.token, null);
            } catch (Exception e) {
                // The exception is kept so that onPostExecute, on the main thread, can show its
                // message.
                this.error = e;
                return responseJson;
            }
        }

        @Override
        public void onPostExecute(String jsonResponse) {
            if (this.error != null) {
                StudentLicenceEditActivity.this.showToast(this.error.getMessage());
            } else if (!TextUtils.isEmpty(jsonResponse)) {
                // Any exception from parsing or from building the profile ends in one generic
                // toast, and user keeps its previous value.
                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    StudentLicenceEditActivity.this.user = new UserProfile(jsonObject.optJSONObject("data"));
                } catch (Exception e) {
                    StudentLicenceEditActivity.this.showToast("网络错误");
                }
            }
        }
    }

    /**
     * Sends the profile with the image path. While it runs it disables the commit button and shows
     * the progress bar, and onPostExecute undoes both.
     */
    public class StudentCertifySubmitTask extends AsyncTask<Object, Integer, String> {
        private Exception error;

        public StudentCertifySubmitTask() {
        }

        @Override
        public String doInBackground(Object... params) {
            String responseJson = null;
            try {
                // This overwrites realName on the shared profile object, so the change stays in
                // this activity after the request.
                StudentLicenceEditActivity.this.user.realName = "student";
                return UserApi.editProfile(StudentLicenceEditActivity.this.token, StudentLicenceEditActivity.this.user, StudentLicenceEditActivity.this.imagePath);
            } catch (Exception e) {
                this.error = e;
                return responseJson;
            }
        }

        @Override
        public void onPostExecute(String jsonResponse) {
            // 8 is View.GONE. The spinner is hidden and the button re-enabled before any branch
            // runs, so every outcome restores the controls.
            StudentLicenceEditActivity.this.progressBar.setVisibility(8);
            StudentLicenceEditActivity.this.commitButton.setEnabled(true);
            if (this.error != null) {
                StudentLicenceEditActivity.this.showToast(this.error.getMessage());
            } else if (TextUtils.isEmpty(jsonResponse)) {
                StudentLicenceEditActivity.this.showToast("网络异常");
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    // A non-empty "err_msg" takes priority, and the "data" object is not examined
                    // when it is present.
                    String errorMsg = jsonObject.optString("err_msg");
                    if (!TextUtils.isEmpty(errorMsg)) {
                        StudentLicenceEditActivity.this.showToast(errorMsg);
                    } else {
                        // getJSONObject throws when "data" is missing. The catch below only prints
                        // that exception, so no toast appears.
                        JSONObject data = jsonObject.getJSONObject("data");
                        data.optString("is_complete");
                        data.optString("is_certifing");
                        // optString gives "" for a missing key, so a reply without "certify_flg"
                        // takes the else branch. "Y" only shows a toast, with no preference change
                        // and no navigation.
                        if (data.optString("certify_flg").equals("Y")) {
                            StudentLicenceEditActivity.this.showToast("已通过认证");
                        } else {
                            StudentLicenceEditActivity.this.showToast("提交成功");
                            SharedPreferences.Editor editor = PrefsHolder.userConfigPrefs.edit();
                            // Records the certifying status label under "is_certify". apply()
                            // writes it asynchronously.
                            editor.putString("is_certify", CertifyStatus.CERTIFYING.getLabel());
                            editor.apply();
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "student");
                            Intent intent = new Intent(StudentLicenceEditActivity.this.mContext, UserCertifySuccessActivity.class);
                            intent.putExtras(bundle);
                            // Request code 1. If the success screen returns result 101,
                            // onActivityResult marks the user and closes this screen as well.
                            StudentLicenceEditActivity.this.startActivityForResult(intent, 1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPreExecute() {
            // Disabling the button first prevents a second submission while this one is still
            // running. 0 is View.VISIBLE.
            StudentLicenceEditActivity.this.commitButton.setEnabled(false);
            StudentLicenceEditActivity.this.progressBar.setVisibility(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_certify_student_two);
        // Restores the capture target when the activity is recreated, which can happen while the
        // camera app is in front. Without it, the 1002 result would find photoFile null.
        if (savedInstanceState != null && savedInstanceState.getString("photo_file") != null) {
            this.photoFile = new File(savedInstanceState.getString("photo_file"));
        }
        this.mContext = this;
        this.token = PrefsHolder.userConfigPrefs.getString("user_token", "");
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            this.user = (UserProfile) extra.getSerializable("dorvebex_user");
        }
        // The profile is fetched only when no profile arrived in the intent.
        if (this.user == null) {
            this.userInfoTask = new StudentInfoLoadTask();
            this.userInfoTask.execute();
        }
        initViews();
        bindClickListeners();
    }

    private void initViews() {
        setHeaderTitle("认证学生");
        setHeaderBack();
        this.photoPreview = (ImageView) findViewById(R.id.iv_add);
        this.commitButton = (Button) findViewById(R.id.btn_commit);
        this.progressBar = (ProgressBar) findViewById(R.id.progress);
        this.certifyLink1 = (TextView) findViewById(R.id.user_info_certify_1);
        this.certifyLink2 = (TextView) findViewById(R.id.user_info_certify_2);
    }

    private void bindClickListeners() {
        this.photoPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudentLicenceEditActivity.this.showImageSourceDialog();
            }
        });
        this.commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the image is checked here. The profile itself is not checked before the
                // task starts.
                if (TextUtils.isEmpty(StudentLicenceEditActivity.this.imagePath)) {
                    StudentLicenceEditActivity.this.showToast("信息不完整");
                    return;
                }
                // The submit task is an inner class, so it is created against this activity
                // instance.
                StudentCertifySubmitTask submitTask = StudentLicenceEditActivity.this.new StudentCertifySubmitTask();
                submitTask.execute();
            }
        });
        this.certifyLink1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the identity chooser and finishes this screen, so Back does not return
                // here.
                Intent intent = new Intent(StudentLicenceEditActivity.this.mContext, (Class<?>) UserCertifyActivity.class);
                StudentLicenceEditActivity.this.startActivity(intent);
                StudentLicenceEditActivity.this.finish();
            }
        });
        this.certifyLink2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the student info form and finishes this screen, in the same way as the
                // first link.
                Intent intent = new Intent(StudentLicenceEditActivity.this.mContext, (Class<?>) StudentCertifyUserInfoEditActivity.class);
                StudentLicenceEditActivity.this.startActivity(intent);
                StudentLicenceEditActivity.this.finish();
            }
        });
    }

    private void showImageSourceDialog() {
        // A new dialog is built on every tap and replaces the field, which onDestroy dismisses.
        this.imageSourceDialog = new Dialog(this.mContext, R.style.dialog_translucent);
        View popView = LayoutInflater.from(this.mContext).inflate(R.layout.group_pop_select_img_source, null, false);
        TextView cancelButton = (TextView) popView.findViewById(R.id.tv_cancel);
        TextView selCameraButton = (TextView) popView.findViewById(R.id.tv_select_camera);
        TextView selImageButton = (TextView) popView.findViewById(R.id.tv_select_gallery);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudentLicenceEditActivity.this.imageSourceDialog.dismiss();
            }
        });
        selCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StudentLicenceEditActivity.this.imageSourceDialog.dismiss();
                // Only the camera path is gated on storage being ready; picking from the gallery
                // is not.
                if (NetworkUtil.isExternalStorageMounted()) {
                    StudentLicenceEditActivity.this.launchCamera();
                } else {
                    StudentLicenceEditActivity.this.showToast(SystemUtil.getSdCardStatus());
                }
            }
        });
        selImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StudentLicenceEditActivity.this.imageSourceDialog.dismiss();
                // Shows images from external storage. The result arrives under request 1001.
                Intent intent = new Intent("android.intent.action.PICK", (Uri) null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                StudentLicenceEditActivity.this.startActivityForResult(intent, 1001);
            }
        });
        this.imageSourceDialog.setContentView(popView);
        this.imageSourceDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = this.imageSourceDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // -1 is MATCH_PARENT and 80 is Gravity.BOTTOM, so the chooser shows as a full-width sheet
        // at the bottom of the screen.
        lp.width = -1;
        lp.gravity = 80;
        dialogWindow.setAttributes(lp);
        this.imageSourceDialog.show();
    }

    public void launchCamera() {
        // RxPermissions emits a single Boolean for the combined request. It is true only when both
        // storage and camera permissions are granted.
        RxPermissions pr = new RxPermissions(this);
        pr.request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA").subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean.booleanValue()) {
                    // The cache directory is created on demand before the camera app is asked to
                    // write into it.
                    if (!StudentLicenceEditActivity.PHOTO_DIR.exists()) {
                        StudentLicenceEditActivity.PHOTO_DIR.mkdirs();
                    }
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
                    // The name comes from the current time to the second, so two captures in the
                    // same second map to the same file.
                    String filename = dateFormat.format(new Date()) + ".jpg";
                    StudentLicenceEditActivity.this.photoFile = new File(StudentLicenceEditActivity.PHOTO_DIR, filename);
                    Uri imageUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(StudentLicenceEditActivity.this, StudentLicenceEditActivity.this.getPackageName() + ".fileprovider", StudentLicenceEditActivity.this.photoFile) : Uri.fromFile(StudentLicenceEditActivity.this.photoFile);
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // "output" is MediaStore.EXTRA_OUTPUT. The camera writes the full-size image
                    // to photoFile and returns no bitmap in the result intent.
                    intent.putExtra("output", imageUri);
                    StudentLicenceEditActivity.this.startActivityForResult(intent, 1002);
                    return;
                }
                StudentLicenceEditActivity.this.showToast("权限被拒绝");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Errors from the permission stream are only printed, and the user sees nothing.
                throwable.printStackTrace();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the path is saved, and only once a capture has been started.
        if (this.photoFile != null) {
            outState.putString("photo_file", this.photoFile.getAbsolutePath());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here prevents a leaked-window error when the activity goes away
        // with the chooser still open.
        if (this.imageSourceDialog != null) {
            this.imageSourceDialog.dismiss();
            this.imageSourceDialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap;
        super.onActivityResult(requestCode, resultCode, data);
        // Result 101 marks the user as certifying and is passed back to the caller
        if (resultCode == 101) {
            // After finish(), the switch below still runs for the same request code.
            this.user.certifying = "Y";
            setResult(resultCode);
            finish();
        }
        switch (requestCode) {
            // image picked from the gallery
            case 1001:
                // This branch checks only for missing data, not resultCode.
                if (data == null) {
                    return;
                }
                Uri selectedImage = data.getData();
                // The path is first read as a file URI. If that yields nothing, it is resolved as
                // a content URI through the activity.
                String localImagePath = FileUtils.getPathFromFileUri(selectedImage);
                if (TextUtils.isEmpty(localImagePath)) {
                    localImagePath = FileUtils.getPathFromUri(this, selectedImage);
                }
                String extension = FileUtils.getFileExtension(localImagePath);
                // Only extensions that FileUtils classes as "photo" are accepted. Anything else
                // shows a short toast (duration 0) and keeps the previous imagePath.
                if (!"photo".equals(FileUtils.getMediaType(extension))) {
                    Toast.makeText(this.mContext, "请选择图片文件。", 0).show();
                    return;
                }
                this.imagePath = localImagePath;
                // The bitmap is downsampled to about 200×200 for the preview only, and the upload
                // uses the full file at imagePath.
                Bitmap bitmap2 = BitmapUtils.decodeSampledBitmap(localImagePath, 200, 200);
                // Removing the placeholder padding lets the photo fill the view.
                this.photoPreview.setPadding(0, 0, 0, 0);
                this.photoPreview.setImageBitmap(bitmap2);
                return;
            // photo taken with the camera
            case 1002:
                // The camera has already written photoFile, so only a RESULT_OK result is taken as
                // a finished capture.
                if (resultCode != RESULT_OK) {
                    return;
                }
                this.imagePath = this.photoFile.getAbsolutePath();
                bitmap = BitmapUtils.decodeSampledBitmap(this.imagePath, 200, 200);
                this.photoPreview.setPadding(0, 0, 0, 0);
                this.photoPreview.setImageBitmap(bitmap);
                return;
            default:
                return;
        }
    }
}
