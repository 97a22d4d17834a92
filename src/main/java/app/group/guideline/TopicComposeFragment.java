/*
 * Provides a screen for writing a new group topic, replying inside a topic, or editing an existing
 * post, with at most one attached image. onCreateView inflates the layout and wires the listeners.
 * onActivityCreated then reads the arguments, binds the views again so any edit content is
 * rendered, and restores a pending camera file. An image comes from a bottom dialog, a runtime
 * permission request, and then a gallery or camera activity whose result sets imagePath and a
 * thumbnail. submitPost checks the fields, builds a PostInfo and runs SubmitTask, which sends it
 * in the background and reports back through toasts and the optional SubmitCallback.
 */
package app.group.guideline;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.adapter.ImageAdapter;
import app.adapter.PlaceholderDrawable;
import app.base.PermissionFragment;
import app.forum.model.PostInfo;
import app.util.AppUtil;
import app.util.BitmapUtils;
import app.util.DialogFactory;
import app.util.FileUtils;
import app.util.HttpHelper;
import app.util.NetworkUtil;
import app.util.PrefsHolder;
import app.storage.StoragePaths;
import app.util.SystemUtil;
import app.util.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import dict.app.common.HtmlUtils;
import group.data.EmoticonRegistry;
import group.topic.TopicApi;

import com.dravonex.med.dic.AppApplication;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.group.activity.TopicPostListActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class TopicComposeFragment extends PermissionFragment {

    /**
     * openCamera creates this directory if it does not exist yet.
     */
    public static final File photoDir = StoragePaths.getImageCacheDir();
    /**
     * Read once when the fragment is constructed. A value of 1 makes HtmlImageGetter return no
     * drawable for remote images unless the current network type is Wi-Fi.
     */
    public int noImageWithoutWifi = PrefsHolder.userSettingPrefs
            .getInt("user_setting_no_image_no_wifi", 0);
    public View rootView;
    public View submitButton;
    public EditText titleEdit, contentEdit;
    public ImageView imageView;
    public View addImageButton;
    public InputMethodManager inputMethodManager;
    public Context hostContext;
    public String appIdentity;
    public Dialog imageSourceDialog, deleteDialog;
    /**
     * Used only when there are no arguments; otherwise onActivityCreated overwrites it with
     * getInt("group_id"), which gives 0 if the key is absent.
     */
    public int groupId = 20000141;
    public long topicId, postId;
    /**
     * Passed to TopicApi.submitTopic as the mode; it becomes "upd" only when edit data arrives in
     * the arguments.
     */
    public String editMode = "add";
    /**
     * A value above 0 changes the content hint to name the floor and focuses the content field.
     */
    public int replyFloor;
    public String replyUsers;
    public long replyPostId;
    public int editIndex;
    public PostInfo editData;
    public String editContent;
    /**
     * Target file that the camera app writes to. It is saved across recreation so that a 1002
     * result arriving after the activity is rebuilt can still find the photo.
     */
    public File cameraFile;
    /**
     * Path of the attached image, or null when there is none. It is sent as the second execute
     * parameter of SubmitTask.
     */
    public String imagePath;
    /**
     * Holds at most one running submission; submitPost and onDestroy cancel the previous one
     * before dropping it.
     */
    public SubmitTask submitTask;
    /**
     * Bound to the thread that constructs the fragment. It is used only to re-enable the submit
     * button after a delay.
     */
    public Handler handler = new Handler();

    public TopicComposeFragment() {}

    /**
     * Keeps the camera output path, which onActivityCreated restores when the fragment is
     * recreated while the camera app is in front.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("camera_file", cameraFile.getAbsolutePath());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Numeric keys that are missing default to 0, so a topicId of 0 marks a new topic, and
        // submitPost then requires a title.
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getInt("group_id");
            topicId = args.getLong("topic_id");
            postId = args.getLong("post_id");
            replyFloor = args.getInt("reply_floor", 0);
            replyUsers = args.getString("reply_users");
            replyPostId = args.getLong("reply_postid");
            editIndex = args.getInt("index_edit", 0);
            editData = (PostInfo) args.getSerializable("data_edit");
            // Edit data switches the fragment to update mode. editContent is only stored here; it
            // is rendered by the bindViews call below, because the earlier bindViews in
            // onCreateView ran before it was set.
            if (editData != null) {
                editMode = "upd";
                titleEdit.setText(args.getString("title_edit"));
                editContent = args.getString("content_edit");
            }
        }
        hostContext = getContext();
        appIdentity = AppApplication.getUserToken();
        inputMethodManager = (InputMethodManager) hostContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        new ImageAdapter(hostContext);
        bindViews(rootView);
        // Restores the camera file only when a path was saved, so a fresh start leaves cameraFile
        // null until openCamera runs.
        if (savedInstanceState != null && savedInstanceState.getString("camera_file") != null) {
            cameraFile = new File(savedInstanceState.getString("camera_file"));
        }

        if (replyFloor > 0) {
            contentEdit.setHint("回复" + replyFloor + "楼");
            contentEdit.requestFocus();
            // Places the cursor after any text already in the content field.
            contentEdit.setSelection(contentEdit.getText().toString().length());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled or failed pick leaves the current image and imagePath untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Gallery result from openGallery.
        if (requestCode == 1001) {
            if (intent == null) {
                return;
            }
            Uri uri = intent.getData();
            // Tries a file-URI path first and falls back to resolving the URI through the context
            // when that gives an empty path.
            String path = FileUtils.getPathFromFileUri(uri);
            if (TextUtils.isEmpty(path)) {
                path = FileUtils.getPathFromUri(hostContext, uri);
            }
            // Only an extension that FileUtils classes as "photo" is accepted; anything else shows
            // a toast and keeps the earlier image.
            String mediaType = FileUtils.getMediaType(FileUtils.getFileExtension(path));
            if (!"photo".equals(mediaType)) {
                Toast.makeText(hostContext, "请选择图片文件", Toast.LENGTH_SHORT).show();
                return;
            }
            imagePath = path;
            // Only the preview is decoded with sampling toward 200 by 200; the full-size file at
            // imagePath is what gets uploaded.
            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(imagePath, 200, 200);
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);

        } else if (requestCode == 1002) {
            // Camera result. The intent data is not read, because EXTRA_OUTPUT made the camera
            // write straight to cameraFile.
            imagePath = cameraFile.getAbsolutePath();
            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(imagePath, 200, 200);
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    public void openCamera() {
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        // The photo goes into the app's external pictures directory. FileProvider exposes it under
        // the package name plus ".fileprovider", and that authority has to match a provider
        // declared in the manifest.
        cameraFile = new File(hostContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                createImageFileName());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String authority = hostContext.getPackageName() + ".fileprovider";
        Uri target = FileProvider.getUriForFile(hostContext, authority, cameraFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, target);
        startActivityForResult(intent, 1002);
    }

    public final String createImageFileName() {
        // The pattern gives a 15-character stamp (8 date digits, an underscore, 6 time digits)
        // followed by ".jpg", so two captures within the same second get the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        return timeStamp + ".jpg";
    }

    public final void bindListeners() {
        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard so it does not cover the bottom-anchored source dialog.
                AppUtil.hideKeyboard(inputMethodManager, contentEdit);
                showImageSourceDialog();
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The dialog is built on the first long press and then reused. submitPost and
                // onDestroy dismiss it and set it to null, so the next long press builds a new
                // one.
                if (deleteDialog == null) {
                    deleteDialog = DialogFactory.createMessageDialog(hostContext, "您确认要删除图片吗？",
                            null, null, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (deleteDialog != null) {
                                        deleteDialog.dismiss();
                                    }
                                    // Confirming clears both the thumbnail and imagePath, so the
                                    // next submit sends no image.
                                    imageView.setImageBitmap(null);
                                    imagePath = null;
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (deleteDialog != null) {
                                        deleteDialog.dismiss();
                                    }
                                }
                            });
                }
                deleteDialog.show();
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
        submitButton.setOnClickListener(this::onSubmitClicked);

        // The same watcher class is attached to both fields, so a change in either one
        // re-evaluates whether submit is enabled.
        titleEdit.addTextChangedListener(new TitleWatcher());
        contentEdit.addTextChangedListener(new TitleWatcher());
    }

    /**
     * Looks up the child views from the given root. When editContent is non-empty, it renders that
     * HTML into the content field; it runs both from onCreateView and from onActivityCreated.
     */
    public final void bindViews(View rootView) {
        submitButton = rootView.findViewById(R.id.submit);
        titleEdit = rootView.findViewById(R.id.et_title);
        contentEdit = rootView.findViewById(R.id.et_content);
        imageView = rootView.findViewById(R.id.img);
        addImageButton = rootView.findViewById(R.id.addImg);
        if (!TextUtils.isEmpty(editContent)) {
            Spanned span;
            if (editContent.contains("<img ")) {
                // Content that has img tags is converted first and then rendered with
                // HtmlImageGetter. The getter supplies local emoticon drawables, or placeholders
                // that are filled in after they load.
                String html = HtmlUtils.convertImageTags(editContent);
                HtmlImageGetter imageGetter = new HtmlImageGetter(contentEdit, hostContext);
                span = Html.fromHtml(html, imageGetter, null);
            } else {
                span = Html.fromHtml(editContent);
            }
            contentEdit.setText(span);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.group_add_topic, container, false);
        bindViews(rootView);
        bindListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (submitTask != null) {
            submitTask.cancel(true);
            submitTask = null;
        }
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    }

    public void openGallery() {
        // Picks from external image media; the result comes back under request code 1001.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 1001);
    }

    /**
     * Optional listener that is notified after a successful submit.
     */
    public void setSubmitCallback(SubmitCallback submitCallback) {
        this.submitCallback = submitCallback;
    }

    public SubmitCallback submitCallback;

    public final void showImageSourceDialog() {
        // A new dialog is created on every open; the window settings below stretch it to full
        // width and anchor it to the bottom.
        imageSourceDialog = new Dialog(hostContext, R.style.dialog_translucent);
        // The fragment's root view is given as parent only so layout params resolve; the view is
        // not attached to it.
        View view = LayoutInflater.from(hostContext)
                .inflate(R.layout.group_pop_select_img_source,
                        (ViewGroup) rootView.findViewById(R.id.root), false);
        TextView cancelText = view.findViewById(R.id.tv_cancel);
        TextView cameraText = view.findViewById(R.id.tv_select_camera);
        TextView galleryText = view.findViewById(R.id.tv_select_gallery);
        cancelText.setOnClickListener(this::onCancelClicked);
        cameraText.setOnClickListener(this::onCameraClicked);
        galleryText.setOnClickListener(this::onGalleryClicked);

        imageSourceDialog.setContentView(view);
        imageSourceDialog.setCanceledOnTouchOutside(true);
        Window window = imageSourceDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);

        imageSourceDialog.show();
    }

    private void onCancelClicked(View v) {
        imageSourceDialog.dismiss();
    }

    private void onCameraClicked(View v) {
        imageSourceDialog.dismiss();
        // The camera path needs mounted external storage before asking for permissions. The
        // gallery path does not check it.
        if (NetworkUtil.isExternalStorageMounted()) {
            // request emits a single Boolean, which is true only when every listed permission is
            // granted.
            RxPermissions requester = new RxPermissions(this);
            requester.request(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(this::onCameraPermissionResult, Throwable::printStackTrace);
        } else {
            showToast(SystemUtil.getSdCardStatus());
        }
    }

    private void onGalleryClicked(View v) {
        imageSourceDialog.dismiss();
        AppUtil.hideKeyboard(inputMethodManager, contentEdit);
        RxPermissions requester = new RxPermissions(this);
        requester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(this::onGalleryPermissionResult, Throwable::printStackTrace);
    }

    /**
     * Opens the camera only when both permissions were granted; otherwise it shows a toast.
     */
    private void onCameraPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            openCamera();
        } else {
            ToastUtil.show("未获取到权限");
        }
    }

    private void onGalleryPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            openGallery();
        } else {
            ToastUtil.show("未获取到权限");
        }
    }

    private void onSubmitClicked(View v) {
        submitPost();
    }

    /**
     * Cancels any running submission and closes the delete dialog, then checks the input and
     * starts a new SubmitTask. An early return on a failed check leaves no task running.
     */
    public final void submitPost() {
        if (submitTask != null) {
            submitTask.cancel(true);
            submitTask = null;
        }
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        // A title is required only for a new topic; replies and edits inside an existing topic may
        // leave it empty.
        if (topicId == 0) {
            String title = titleEdit.getText().toString().trim();
            if (TextUtils.isEmpty(title)) {
                showToast("请填写标题");
                return;
            }
        }
        String source = Html.toHtml(contentEdit.getText());
        // Html.toHtml wraps text in markup, so the length check below uses the visible text
        // instead. Image spans with no source come out as src="null" and are stripped here.
        String content = source.trim().replaceAll("<img src=\"null\">", "");
        // Catches content that was empty or only an image with no source after stripping.
        if (TextUtils.isEmpty(content)) {
            showToast("请填写内容");
            return;
        }
        // The check counts the visible characters of the edited text, not the markup.
        if (contentEdit.getText().toString().trim().length() < 5) {
            showToast("内容不能少于5个字");
            return;
        }
        AppUtil.hideKeyboard(inputMethodManager, contentEdit);

        PostInfo post = new PostInfo();
        post.groupId = groupId;
        // topicId is the thread, postId the post being edited, and replyPostId the post being
        // replied to.
        post.threadId = topicId;
        post.postId = postId;
        post.postIdValue = replyPostId;
        post.title = titleEdit.getText().toString().trim();
        post.content = content;
        // Sets replyUsers only when it is non-empty; otherwise PostInfo keeps its own default.
        if (!TextUtils.isEmpty(replyUsers)) {
            post.replyUsers = replyUsers;
        }

        // The post is given both to the constructor and as execute parameter 0. doInBackground
        // replaces postData with that parameter, which is the same object here.
        submitTask = new SubmitTask(hostContext, editMode, post, topicId);
        submitTask.execute(post, imagePath);
    }

    /**
     * Enables submit only while the required fields are non-empty: both fields for a new topic,
     * the content alone otherwise. It checks the raw text, so whitespace enables the button, but
     * submitPost's trimmed checks still reject it.
     */
    public class TitleWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (topicId == 0) {
                if (TextUtils.isEmpty(contentEdit.getText().toString())
                        || TextUtils.isEmpty(titleEdit.getText().toString())) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            } else {
                if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    /**
     * Supplies drawables to Html.fromHtml while edit content is rendered into textView. Remote
     * images are swapped in after the view has already been shown.
     */
    public class HtmlImageGetter implements Html.ImageGetter {

        public Context context;
        public TextView textView;

        public HtmlImageGetter(TextView textView, Context context) {
            this.context = context;
            this.textView = textView;
        }

        // Maps an emoticon image URL to a local drawable resource id, 0 if none
        public final int getEmoticon(String source) {
            // Group 1 captures the digits before ".gif". The while loop keeps the last match, so
            // with several emoticon URLs in one source the final id wins.
            String regex = "http://[\\w{2,}]+.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/([\\d]+).gif";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(source);
            String emotionId = "";
            while (matcher.find()) {
                emotionId = matcher.group(1);
            }
            if (TextUtils.isEmpty(emotionId)) {
                return 0;
            }
            // Rebuilds the tag in the exact form used as a key by EmoticonRegistry's code map; a
            // miss returns 0.
            String emotionKey = "<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/"
                    + emotionId + ".gif' />";

            Integer emoticonCode = EmoticonRegistry.getEmoticonCodes().get(emotionKey);
            return emoticonCode != null ? emoticonCode : 0;
        }

        @Override
        public Drawable getDrawable(String source) {
            // Resolution runs in a fixed order: a local emoticon resource first, then the Wi-Fi
            // setting, then a placeholder loaded asynchronously.
            int id = getEmoticon(source);
            if (id > 0) {
                Resources resources = context.getResources();
                Drawable drawable = resources.getDrawable(id);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                }
                return drawable;
            }
            if (noImageWithoutWifi == 1 && SystemUtil.getNetworkType(context) != ConnectivityManager.TYPE_WIFI) {
                // A null drawable means Html renders no image for this tag.
                return null;
            }

            PlaceholderDrawable placeholder = new PlaceholderDrawable();
            // Reserves a 165 by 128 area until the real image arrives.
            placeholder.setBounds(0, 0, 165, 128);
            new ImageLoadTask(placeholder).execute(source);
            return placeholder;
        }

        /**
         * Fetches one remote image and puts it into the placeholder that is already embedded in
         * the text's span.
         */
        public class ImageLoadTask extends AsyncTask<String, Void, Drawable> {

            public PlaceholderDrawable placeholder;

            public ImageLoadTask(PlaceholderDrawable placeholder) {
                this.placeholder = placeholder;
            }

            @Override
            public Drawable doInBackground(String... params) {
                return HttpHelper.fetchDrawable(params[0]);
            }

            @Override
            public void onPostExecute(Drawable result) {
                // On a failed fetch the placeholder keeps its initial bounds and stays empty.
                if (result == null) {
                    return;
                }
                placeholder.setBounds(
                        0,
                        0,
                        result.getIntrinsicWidth(),
                        result.getIntrinsicHeight());
                // Resizes the placeholder to the loaded image's intrinsic size and gives it the
                // real drawable to show.
                placeholder.drawable = result;

                textView.invalidate();
                // Setting the same text again makes the layout re-measure the span at its new
                // bounds; invalidate alone would only redraw at the old size.
                textView.setText(textView.getText());
            }
        }
    }

    /**
     * Receives the topic id that was used for the submission; it is 0 when a new topic was
     * created.
     */
    public interface SubmitCallback {

        void onSubmitted(long topicId);
    }

    /**
     * onPreExecute disables submit and shows the busy dialog, doInBackground calls TopicApi, and
     * onPostExecute hides the dialog and handles the JSON response.
     */
    public class SubmitTask extends AsyncTask<Object, Integer, String> {

        public Context context;
        public String mode;
        public PostInfo postData;
        public long topicId;
        /**
         * Set when the API call throws; onPostExecute checks it before it tries to parse any
         * result.
         */
        public Exception error;

        public SubmitTask(Context context, String mode,
                PostInfo postData, long topicId) {
            this.context = context;
            this.mode = mode;
            this.postData = postData;
            this.topicId = topicId;
        }

        @Override
        public String doInBackground(Object... params) {
            try {
                try {
                    postData = (PostInfo) params[0];
                    String imagePath = (String) params[1];
                    return TopicApi.submitTopic(appIdentity, mode, postData, imagePath);
                } catch (Exception e) {
                    error = e;
                    return null;
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            dismissBusyDialog();
            if (error != null) {
                // On failure the button is enabled again right away so the user can retry.
                submitButton.setEnabled(true);
                showToast(error.getMessage());
            } else {
                try {
                    // Reads the response as JSON. A non-empty "err_msg" is shown as a
                    // server-reported failure, and the success steps below are skipped.
                    JSONObject jobj = new JSONObject(result);
                    String errMsg = jobj.optString("err_msg");
                    if (!TextUtils.isEmpty(errMsg)) {
                        showToast(errMsg);
                    } else {
                        // After a success the button comes back only after 15 000 ms, so a second
                        // submit is blocked for 15 seconds.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                submitButton.setEnabled(true);
                            }
                        }, 1000 * 15);
                        // Clearing the content fires the watchers, which disable submit until text
                        // is entered again or the delayed runnable runs.
                        contentEdit.setText(null);
                        contentEdit.clearFocus();
                        showToast("提交成功");
                        Intent intent = new Intent(context, TopicPostListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putLong("topic_id", topicId);
                        bundle.putInt("index_edit", editIndex);
                        bundle.putSerializable("data", postData);
                        intent.putExtras(bundle);
                        if (submitCallback != null) {
                            submitCallback.onSubmitted(topicId);
                        }
                    }
                } catch (Exception e) {
                    // Covers a result that is not valid JSON, such as a null result.
                    submitButton.setEnabled(true);
                    showToast(e.getMessage());
                }
            }
        }

        @Override
        public void onPreExecute() {
            submitButton.setEnabled(false);
            showBusyDialog();
        }
    }
}
