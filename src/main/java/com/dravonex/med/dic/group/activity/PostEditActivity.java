/*
 * Screen for writing a new group topic, replying to a topic or editing an existing post, with the
 * mode chosen in onCreate from the intent extras. The title field is shown, validated and used to
 * enable the submit button only when topicId is 0. The user may attach one image from the gallery
 * or the camera, which is held as imagePath and previewed in imageView. On submit, the editor text
 * is converted to HTML and copied into a PostInfo, and SubmitPostTask sends it through TopicApi on
 * a background thread. On a successful reply the activity returns result code 1 with the post data
 * and finishes. When existing content is loaded for editing, EmojiImageGetter resolves emoticon
 * image tags to local drawables and fetches any other image over the network into placeholders.
 */
package com.dravonex.med.dic.group.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import app.util.BitmapUtils;
import app.util.DialogFactory;
import app.util.FileUtils;
import app.util.HttpHelper;
import app.util.NetworkUtil;
import app.util.PrefsHolder;
import app.storage.StoragePaths;
import app.util.SystemUtil;
import app.util.ToastUtil;
import dict.app.common.HtmlUtils;
import app.adapter.ImageAdapter;
import app.adapter.PlaceholderDrawable;
import group.topic.TopicApi;
import group.data.EmoticonRegistry;
import app.forum.model.PostInfo;
import com.tbruyelle.rxpermissions2.RxPermissions;

import com.dravonex.med.dic.AppApplication;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 新发话题、回复话题、编辑帖子
 */
public class PostEditActivity extends BaseActivity {

    /**
     * Resolved once, when the class is loaded; takePhoto creates the directory if it does not
     * exist yet.
     */
    private static final File tempDir = StoragePaths.getImageCacheDir();

    private Context context;

    // 修改标题栏
    private Toolbar toolbar;
    private TextView headerTitle, titleLabel, submitView;

    private EditText titleEdit, contentEdit;
    private ImageView imageView;
    private View cameraButton;
    private Dialog deleteDialog, sourceDialog;

    /**
     * editMode starts as "add" and becomes "upd" only when a "data_edit" extra is present; it is
     * passed to TopicApi as the mode. imagePath is null when no image is attached, is set by
     * onActivityResult, and is cleared by the delete dialog.
     */
    private String userToken, imagePath, editMode = "add";
    private InputMethodManager inputMethodManager;

    // 表情
    private GridView faceGridView;
    private ImageAdapter adapter;

    // 0为不限制联网状态，1为 no wifi
    private int noImageNoWifi = PrefsHolder.userSettingPrefs.getInt("user_setting_no_image_no_wifi", 0);

    /**
     * A topicId of 0 means a new topic; any other value means a reply or an edit. postId and
     * replyPostId are copied unchanged into the submitted PostInfo.
     */
    private long topicId, postId, replyPostId;
    private String replyUsers;
    private int replyFloor, groupId, editIndex;// 回帖当前楼层/群ID/帖子在列表里的下标

    /**
     * When non-null, this object is reused for submission, so any fields that submitPost does not
     * assign keep the values they arrived with.
     */
    private PostInfo postData;
    private String editTitle, editContent;
    /**
     * At most one task is kept; submitPost and onDestroy cancel it before dropping it.
     */
    private SubmitPostTask submitTask; // 提交任务
    /**
     * Target file for the camera app's output, read back in onActivityResult. It is saved and
     * restored through the instance state, so the path survives if the activity is recreated while
     * the camera is open.
     */
    private File cameraFile;
    /**
     * Used after a successful submit to re-enable the submit button after a delay.
     */
    private Handler handler = new Handler();
    private static final int REQUEST_CODE_IMAGE_PICK = 1001;
    private static final int REQUEST_CODE_CAMERA_PHOTO = 1002;

    /**
     * 为各控件添加监听器
     */
    private void bindListeners() {
        // Tapping either editor, or any focus change on it, hides the emoticon grid so the grid
        // and the keyboard are not both shown.
        contentEdit.setOnClickListener(hideFaceGridListener);
        titleEdit.setOnClickListener(hideFaceGridListener);
        titleEdit.setOnFocusChangeListener(this::hideFaceGridOnTitleFocus);
        contentEdit.setOnFocusChangeListener(this::hideFaceGridOnContentFocus);

        // The keyboard is hidden first, so the bottom sheet opened by showSourceDialog is not
        // covered by it.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hideSoftInput(inputMethodManager, contentEdit);
                showSourceDialog();
            }
        });

        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Built lazily and reused on later long presses. submitPost dismisses it and sets
                // it to null, so the next long press builds a fresh dialog.
                if (deleteDialog == null) {
                    deleteDialog = DialogFactory.createMessageDialog(context, "您确认要删除图片吗？", null, null, null,
                            new View.OnClickListener() {
                                public void onClick(View arg0) {
                                    if (deleteDialog != null)
                                        deleteDialog.dismiss();
                                    // Clearing imagePath here is what removes the image from the
                                    // next submission; clearing the bitmap alone would still
                                    // upload it.
                                    imageView.setImageBitmap(null);
                                    imagePath = null;
                                }
                            }, new View.OnClickListener() {
                                public void onClick(View arg0) {
                                    if (deleteDialog != null)
                                        deleteDialog.dismiss();
                                }
                            });
                }
                deleteDialog.show();
                return false;
            }
        });
        submitView.setOnClickListener(view -> submit(view));

        // Each editor has its own watcher, but every watcher reads both fields, so a change in
        // either one recomputes whether submit is enabled.
        titleEdit.addTextChangedListener(new PostTextWatcher());
        contentEdit.addTextChangedListener(new PostTextWatcher());
    }

    /**
     * hasFocus is ignored, so the grid hides both when the title gains focus and when it loses it;
     * the content handler below behaves the same way.
     */
    private void hideFaceGridOnTitleFocus(View v, boolean hasFocus) {
        if (faceGridView.getVisibility() == View.VISIBLE) {
            faceGridView.setVisibility(View.GONE);
        }
    }

    private void hideFaceGridOnContentFocus(View v, boolean hasFocus) {
        if (faceGridView.getVisibility() == View.VISIBLE) {
            faceGridView.setVisibility(View.GONE);
        }
    }

    private void submit(View view) {
        submitPost();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar); // 引入toolbar
        headerTitle = (TextView) findViewById(R.id.app_header_title); // 标题
        toolbar.setTitle("");
        setSupportActionBar(toolbar); // 替换掉actionbar

        titleLabel = (TextView) findViewById(R.id.text_title);
        submitView = (TextView) findViewById(R.id.text_submit);
        titleEdit = (EditText) findViewById(R.id.et_title);
        contentEdit = (EditText) findViewById(R.id.et_content);
        imageView = (ImageView) findViewById(R.id.iv_image);
        cameraButton = findViewById(R.id.btn_select_camera);
        faceGridView = (GridView) findViewById(R.id.grid_view_face);

        // 判断是新发话题，还是回复话题
        if (editMode.equals("add")) {
            // In add mode, topicId 0 is a new topic. Any other id is a reply, which has no title,
            // so the title label and field are hidden.
            if (topicId == 0) {
                headerTitle.setText("发新话题");
            } else {
                headerTitle.setText("回复话题");
                titleLabel.setVisibility(View.GONE);
                titleEdit.setVisibility(View.GONE);
            }
        } else {
            headerTitle.setText("编辑帖子");
        }

        // 没有话题ID时（新发话题）显示标题输入框
        if (topicId == 0) {
            // Applies in every mode, so an edit with topicId 0 also shows the title field.
            titleEdit.setVisibility(View.VISIBLE);
        }

        // A non-empty title passed in for editing forces the field visible, even for a nonzero
        // topicId that hid it above.
        if (!TextUtils.isEmpty(editTitle)) {
            titleEdit.setVisibility(View.VISIBLE);
            titleEdit.setText(editTitle);
        }

        if (!TextUtils.isEmpty(editContent)) {
            Spanned spanned;
            // Content containing image tags is normalised by HtmlUtils and parsed with
            // EmojiImageGetter, so emoticons appear as drawables. Other content is parsed with no
            // image getter.
            if (editContent.contains("<img ")) {
                spanned = Html.fromHtml(HtmlUtils.formatContent(editContent), new EmojiImageGetter(contentEdit,
                        context), null);
            } else {
                spanned = Html.fromHtml(editContent);
            }
            contentEdit.setText(spanned);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.group_post_topic);
        // Restores the camera target path saved by onSaveInstanceState, before any camera result
        // can arrive.
        if (savedInstanceState != null && savedInstanceState.getString("camera_file") != null) {
            cameraFile = new File(savedInstanceState.getString("camera_file"));
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            groupId = bundle.getInt("group_id");
            topicId = bundle.getLong("topic_id");
            postId = bundle.getLong("post_id");
            replyFloor = bundle.getInt("reply_floor", 0);
            replyUsers = bundle.getString("reply_users");
            replyPostId = bundle.getLong("reply_postid");

            editIndex = bundle.getInt("index_edit", 0);
            // The edit title and content are read only when post data is supplied; otherwise they
            // stay null and initViews leaves both fields empty.
            postData = (PostInfo) bundle.getSerializable("data_edit");
            if (postData != null) {
                editMode = "upd";
                editTitle = bundle.getString("title_edit");
                editContent = bundle.getString("content_edit");
            }
        }

        // Must be set before initViews, which passes context to EmojiImageGetter.
        // inputMethodManager is used only later, by the click handlers.
        context = this;
        userToken = AppApplication.getUserToken();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Views must be looked up before bindListeners attaches handlers to them.
        initViews();
        bindListeners();

        // 初始化表情
        adapter = new ImageAdapter(context);
        faceGridView.setAdapter(adapter);

        // Reply to a specific floor: for example, replyFloor 5 sets the hint to "回复5楼". It then
        // focuses the editor and puts the cursor at the end of any existing text.
        if (replyFloor > 0) {
            contentEdit.setHint("回复" + replyFloor + "楼");
            contentEdit.requestFocus();
            contentEdit.setSelection(contentEdit.getText().toString().length());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the camera path is persisted; an image already chosen, held in imagePath, is not
        // saved here.
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("camera_file", cameraFile.getAbsolutePath());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the result code no
        // longer touches this destroyed activity.
        if (submitTask != null) {
            submitTask.cancel(true);
            submitTask = null;
        }

        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }

    }


    /**
     * 弹出选择图片来源对话框
     */
    private void showSourceDialog() {
        // A new dialog is built on every call and replaces the previous reference.
        sourceDialog = new Dialog(context, R.style.dialog_translucent);
        LinearLayout root = (LinearLayout) findViewById(R.id.user_info_main);
        // The root is passed only so the inflated view gets layout params; attachToRoot is false,
        // so the view is placed in the dialog instead.
        View contentView = LayoutInflater.from(context).inflate(R.layout.group_pop_select_img_source, root, false);
        TextView cancelView = (TextView) contentView.findViewById(R.id.tv_cancel);
        TextView cameraView = (TextView) contentView.findViewById(R.id.tv_select_camera);
        TextView galleryView = (TextView) contentView.findViewById(R.id.tv_select_gallery);

        cancelView.setOnClickListener(v -> dismissSourceDialog(v));
        cameraView.setOnClickListener(v -> onCameraOption(v));
        galleryView.setOnClickListener(v -> onGalleryOption(v));

        sourceDialog.setContentView(contentView);
        sourceDialog.setCanceledOnTouchOutside(true);
        Window dialog_window = sourceDialog.getWindow();
        // Window attributes are changed after setContentView and before show, so the sheet appears
        // full width and bottom-aligned.
        WindowManager.LayoutParams lp = dialog_window.getAttributes();
        // The sheet spans the full width and sits at the bottom.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        dialog_window.setAttributes(lp);
        sourceDialog.show();
    }

    private void dismissSourceDialog(View view) {
        sourceDialog.dismiss();
    }

    private void onCameraOption(View v) {
        sourceDialog.dismiss();
        // The camera path checks that storage is ready before asking for permissions; the gallery path does
        // not.
        if (NetworkUtil.isExternalStorageMounted()) {
            // RxPermissions emits true only when both camera and storage permissions are granted;
            // errors are only printed.
            new RxPermissions(this).request(Manifest.permission.CAMERA, Manifest
                    .permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> onCameraPermission(granted), Throwable::printStackTrace);
        } else {
            showToast(SystemUtil.getSdCardStatus());
        }
    }

    /**
     * Runs on the permission result; a refusal only shows a toast and leaves the current image
     * unchanged.
     */
    private void onCameraPermission(Boolean granted) throws Exception {
        if (granted) {
            takePhoto();
        } else {
            ToastUtil.show("未获取到权限");
        }
    }

    private void onGalleryOption(View v) {
        sourceDialog.dismiss();
        hideSoftInput(inputMethodManager, contentEdit);
        // Only the storage permission is requested before opening the gallery.
        new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> onGalleryPermission(granted), Throwable::printStackTrace);

    }

    private void onGalleryPermission(Boolean granted) throws Exception {
        if (granted) {
            pickImage();
        } else {
            ToastUtil.show("未获取到权限");
        }
    }

    /**
     * 打开相册选择图片
     */
    public void pickImage() {
        // ACTION_PICK over the external image store; the chosen URI returns under
        // REQUEST_CODE_IMAGE_PICK.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_CODE_IMAGE_PICK);
    }

    /**
     * 拍摄照片
     */
    public void takePhoto() {
        //缓存文件夹
        if (!tempDir.exists()) {
            // The return value of mkdirs is not checked.
            tempDir.mkdirs();
        }

        //照片文件
        cameraFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                createImageFileName());
        //调系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority is the package name plus ".fileprovider"; a provider with this exact
        // authority must be declared, or getUriForFile throws. The camera writes the full image
        // into cameraFile, so the result intent's data is not used.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        startActivityForResult(intent, REQUEST_CODE_CAMERA_PHOTO);
    }

    /**
     * 以创建时间生成照相机文件的文件名
     */
    private String createImageFileName() {
        // Names the file from the local time in the form yyyyMMdd_HHmmss followed by ".jpg".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        String photoName = sdf.format(new Date()) + ".jpg";
        return photoName;
    }

    /**
     * 执行发表
     */
    private void submitPost() {

        // 提交前, 验证
        if (submitTask != null) {
            // Cancels any earlier submission before validation, so a failed check still leaves no
            // task running.
            submitTask.cancel(true);
            submitTask = null;
        }

        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }

        // 如果是新发帖子，标题不可以为空
        if (topicId == 0 && TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            // Only new topics need a title; replies and edits of posts with a nonzero topicId may
            // have an empty title.
            showToast("请填写标题");
            return;
        }

        // Spans in the editor, including emoticon images, are serialised to HTML. Whitespace is
        // trimmed after conversion, not before.
        String content = Html.toHtml(contentEdit.getText()).trim();
        // Image tags written with a src of "null" are removed before the emptiness check, so they
        // neither count as content nor reach the server.
        content = content.replaceAll("<img src=\"null\">", "");
        if (TextUtils.isEmpty(content)) {
            showToast("请填写内容");
            return;
        }

        // 隐藏软键盘
        hideSoftInput(inputMethodManager, contentEdit);

        // When editing, the incoming post object is changed in place and is the same object
        // returned to the caller on success.
        PostInfo info = postData == null ? new PostInfo() : postData;
        info.groupId = groupId; // 请求时，提交的群ID
        info.threadId = topicId;
        info.postId = postId;
        info.postIdValue = replyPostId;
        info.title = titleEdit.getText().toString().trim();
        info.content = content;
        // replyUsers is assigned only when non-empty, so an edited post otherwise keeps its
        // existing value.
        if (!TextUtils.isEmpty(replyUsers))
            info.replyUsers = replyUsers;

        // The PostInfo is given both to the constructor and as params[0]; doInBackground reassigns
        // the field from params to the same object. params[1] is the image path, which may be
        // null.
        submitTask = new SubmitPostTask(context, editMode, info, topicId);
        submitTask.execute(info, imagePath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture returns here and leaves any earlier image and imagePath in
        // place.
        if (resultCode != RESULT_OK) {
            return;
        }
        Bitmap bitmap;
        if (requestCode == REQUEST_CODE_IMAGE_PICK) {
            if (data == null) {
                return;
            }

            Uri imageUri = data.getData();

            // The file-URI conversion is tried first; if it gives an empty path, the path is
            // resolved through the context from the content URI.
            String path = FileUtils.getPathFromFileUri(imageUri);
            if (TextUtils.isEmpty(path)) {
                path = FileUtils.getPathFromUri(context, imageUri);
            }

            // The check goes by file extension only. Anything not classed as "photo" is rejected,
            // and the previous image is kept.
            String type = FileUtils.getMediaType(FileUtils.getFileExtension(path));
            if (!"photo".equals(type)) {
                Toast.makeText(context, "请选择图片文件。", Toast.LENGTH_SHORT).show();
                return;
            }

            imagePath = path;
            // Only the preview is decoded downsampled, with 200 by 200 as the target; the full
            // file at imagePath is what gets uploaded.
            bitmap = BitmapUtils.decodeSampledBitmap(path, 200, 200);
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
        } else if (requestCode == REQUEST_CODE_CAMERA_PHOTO) {
            // Uses the path chosen in takePhoto, possibly restored from saved state, because the
            // capture intent was given that file as EXTRA_OUTPUT.
            imagePath = cameraFile.getAbsolutePath();
            bitmap = BitmapUtils.decodeSampledBitmap(cameraFile.getAbsolutePath(), 200, 200);
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 执行发表任务
     */
    public class SubmitPostTask extends AsyncTask<Object, Integer, String> {

        private String mode;
        /**
         * Captured when the task is created and shadows the activity field; it is sent back in the
         * result intent.
         */
        private long topicId;
        /**
         * Carries any exception from the background thread to onPostExecute, which runs on the UI
         * thread.
         */
        private Exception error;
        private PostInfo postData;
        private Context context;

        public SubmitPostTask(Context context, String mode, PostInfo info, long topicId) {
            this.context = context;
            this.mode = mode;
            this.postData = info;
            this.topicId = topicId;
        }

        @Override
        protected void onPreExecute() {
            // Disabling the button before the request starts prevents a second tap from submitting
            // twice.
            submitView.setEnabled(false);
        }

        @Override
        protected String doInBackground(Object... params) {
            try {
                postData = (PostInfo) params[0];
                // Returns the raw response text, which onPostExecute parses as JSON.
                return TopicApi.submitTopic(userToken, mode, postData, (String) params[1]);
            } catch (Exception ex) {
                error = ex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A failure during the request re-enables submit and shows the exception message.
            if (error != null) {
                submitView.setEnabled(true);
                showToast(error.getMessage());
            } else {
                try {
                    // A null or malformed response throws here and is handled by the catch below.
                    // A non-empty err_msg is treated as a server-side rejection.
                    JSONObject json = new JSONObject(result);
                    String errmsg = json.optString("err_msg");
                    if (!TextUtils.isEmpty(errmsg)) {
                        showToast(errmsg);
                    } else {
                        // 延时恢复提交按钮
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs 15 seconds later even though the activity finishes right
                                // after this.
                                submitView.setEnabled(true);
                            }
                        }, 15000);

                        contentEdit.setText(null);
                        contentEdit.clearFocus();

                        showToast("提交成功");
                        // 回传参数
                        Intent intent = new Intent(context, TopicPostListActivity.class);
                        // The caller receives the topic id, the post's index in its list, and the
                        // submitted PostInfo.
                        Bundle bundle = new Bundle();
                        bundle.putLong("topic_id", topicId);
                        bundle.putInt("index_edit", editIndex);
                        bundle.putSerializable("data", postData);

                        intent.putExtras(bundle);
                        // The result code is 1, not RESULT_OK, so the caller must check for 1.
                        PostEditActivity.this.setResult(1, intent);
                        PostEditActivity.this.finish();
                    }
                } catch (Exception ex) {
                    submitView.setEnabled(true);
                    showToast(ex.getMessage());
                }
            }
        }

    }

    public class PostTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Mirrors submitPost: a new topic needs both title and content, any other case needs
            // only content. The text is not trimmed here, so whitespace alone enables the button
            // and is then rejected at submit.
            if (topicId == 0) {
                if (!TextUtils.isEmpty(contentEdit.getText().toString()) &&
                        !TextUtils.isEmpty(titleEdit.getText().toString())) {
                    submitView.setEnabled(true);
                } else {
                    submitView.setEnabled(false);
                }
            } else {
                if (!TextUtils.isEmpty(contentEdit.getText().toString())) {
                    submitView.setEnabled(true);
                } else {
                    submitView.setEnabled(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    }

    //点击输入框时隐藏表情面板
    View.OnClickListener hideFaceGridListener = v -> {
        if (faceGridView.getVisibility() == View.VISIBLE) {
            faceGridView.setVisibility(View.GONE);
        }
    };

    /**
     * 自定义图片解析器
     */
    class EmojiImageGetter implements Html.ImageGetter {
        private TextView textView;
        private Context context;

        public EmojiImageGetter(TextView textView, Context context) {
            this.context = context;
            this.textView = textView;
        }

        @Override
        public Drawable getDrawable(String source) {
            // A positive id means the source matched a local emoticon resource.
            int resId = findEmojiResId(source);

            Drawable drawable = null;
            if (resId > 0) {
                // Bounds set to the intrinsic size; without bounds, Html would lay the image out
                // with zero size.
                drawable = context.getResources().getDrawable(resId);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
            } else {
                // With the "no images without Wi-Fi" setting set to 1 and a network type other
                // than Wi-Fi, the getter returns null and the remote image is not loaded.
                if (noImageNoWifi == 1) {
                    int nt = SystemUtil.getNetworkType(context);
                    if (nt != ConnectivityManager.TYPE_WIFI) {
                        return null;
                    }
                }
                // A 165 by 128 placeholder is returned at once, so the text lays out now;
                // ImageLoadTask fills it in later.
                PlaceholderDrawable placeholderDrawable = new PlaceholderDrawable();
                placeholderDrawable.setBounds(0, 0, 165, 128);
                new ImageLoadTask(placeholderDrawable).execute(source);
                return placeholderDrawable;
            }

            return drawable;
        }

        // 从图片地址中取出表情编号，查找对应的本地资源ID
        private int findEmojiResId(String emotion) {
            int id = 0;
            // Group 1 captures the numeric emoticon id from the image URL. The loop keeps the last
            // match, and no match leaves it empty, which gives 0.
            Pattern pat = Pattern.compile("http://[\\w{2,}]+.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/([\\d]+).gif");
            Matcher mc = pat.matcher(emotion);
            String img_id = "";
            while (mc.find()) {
                img_id = mc.group(1);
            }
            if (TextUtils.isEmpty(img_id))
                return id;

            // The lookup key is rebuilt as a fixed img tag string containing the captured number.
            // A missing entry leaves id at 0, so the caller treats the image as remote.
            Integer val = EmoticonRegistry.getEmoticonCodes().get("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/" + img_id + ".gif' />");
            if (val != null) {
                id = val;
            }
            return id;
        }

        class ImageLoadTask extends AsyncTask<String, Void, Drawable> {
            private PlaceholderDrawable drawable;

            public ImageLoadTask(PlaceholderDrawable drawable) {
                this.drawable = drawable;
            }

            @Override
            protected Drawable doInBackground(String... params) {
                String url = params[0];
                // May return null; onPostExecute then leaves the placeholder as it is.
                return HttpHelper.fetchDrawable(url);
            }

            @Override
            protected void onPostExecute(Drawable res) {
                if (res != null) {
                    int offsetX = 0;
                    int offsetY = 0;
                    // The placeholder is resized to the loaded image's intrinsic size; both
                    // offsets are 0, so they add nothing.
                    drawable.setBounds(0, 0, offsetX + res.getIntrinsicWidth(), offsetY + res.getIntrinsicHeight());
                    drawable.drawable = res;
                    // Setting the text again re-runs layout, so the span picks up its new size and
                    // shows the loaded image.
                    textView.invalidate();
                    // 重新设置text，刷新图片
                    textView.setText(textView.getText());
                }
            }
        }
    }
}
