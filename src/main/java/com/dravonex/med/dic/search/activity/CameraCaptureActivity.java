/*
 * Runs a live camera dictionary lookup: it reads the word under the centre of an on-screen frame
 * with Tesseract OCR and shows its dictionary entry. Once camera and storage permissions are
 * granted, initViews prepares the surface, the OCR engine, the dictionary SDK and the media
 * player. Autofocus or a short delay then asks the camera for a single preview frame. The first
 * frame starts a worker thread (this activity's run method), and frames reach it through
 * frameQueue. The worker crops and recognises each frame, posts updateResultTask to the UI thread
 * for the lookup, and then asks the camera for the next frame, so capture is paced by recognition.
 * The worker and UI thread share recognizedText (volatile), ocrApi (guarded by the activity's
 * monitor) and the destroyed and locked flags.
 */
package com.dravonex.med.dic.search.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import dict.app.common.VolumeUtil;
import app.db.UserDataStore;
import app.model2.UserSettings;
import app.storage.LocalDataState;
import app.util.AppUtil;
import app.util.LogHelper;
import app.util.PrefsHolder;
import app.storage.StoragePaths;
import app.util.ToastUtil;
import app.word.sound.SoundIconProvider;
import dict.search.task.SoundLoadTask;

import com.baidu.mobstat.StatService;
import com.googlecode.leptonica.android.Pixa;
import com.googlecode.tesseract.android.TessBaseAPI;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;
import com.dravonex.meddic.CObject;
import com.dravonex.meddic.CWord;
import com.dravonex.meddic.CWordItem;
import com.dravonex.meddic.CWordList;
import com.dravonex.meddic.RSDicSDK;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraCaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Runnable {
    RxPermissions permissionHelper;
    private SurfaceView surfaceView = null;
    // 声明SurfaceHolder对象
    private SurfaceHolder surfaceHolder = null;
    // 声明Camera对象
    private Camera camera = null;
    // 是否预览
    private boolean previewing = false;
    // 屏幕分辨率
    private int screenWidth;
    private int screenHeight;
    // 是够处于准备状态
    private boolean surfaceReady = false;
    // 预览图像
    private ImageView previewImage = null;
    // 相机参数
    private Camera.Parameters cameraParams = null;
    // 查询文字
    private TextView searchWordView = null;
    // 查询结果
    private TextView searchResultView = null;
    // 识别结果
    private volatile String recognizedText = null;
    /**
     * Holds the most recent frame taken from frameQueue by the worker thread; it is replaced on
     * every loop pass.
     */
    private byte[] frameBytes;
    // 识别引擎
    private TessBaseAPI ocrApi;
    /**
     * Preview size chosen by pickPreviewSize when the camera opens; the worker reads the size back
     * from the camera parameters rather than from this field.
     */
    private Camera.Size previewSize;
    /**
     * Alternates on each frame with no recognised text, so retries switch between re-running
     * autofocus and grabbing another frame directly.
     */
    private boolean focusToggle = false;
    /**
     * Dictionary engine from the native library loaded in the static block; it is initialised in
     * initViews before updateResultTask calls Search, GetWord or GetObject.
     */
    private RSDicSDK dicSdk = new RSDicSDK();
    // 单词本管理
    private UserDataStore wordBookManager;
    // 单词Bean
    private UserSettings wordNote;
    /**
     * First entry of the latest successful search; playVoice reads its m_index, and isChineseWord
     * reads its language id.
     */
    private CWordItem selectedWord;
    // 播放语音
    private MediaPlayer mediaPlayer;

    /**
     * Supplies the inactive sound-button icon that refreshButtons shows when the selected word is
     * not enabled for playback.
     */
    private SoundIconProvider drawableHelper = new SoundIconProvider();

    // 收藏检测
    private boolean favorited = false;
    // 锁定
    private boolean locked = false;
    private ImageView lockButton;

    // 是否已销毁
    private boolean destroyed = false;
    // Java线程
    private Thread cameraThread;
    // 数据队列
    BlockingDeque<byte[]> frameQueue = new LinkedBlockingDeque<byte[]>();

    static {
        // Loads the native DicSDK library when the class is loaded, before any RSDicSDK method can
        // run.
        System.loadLibrary("DicSDK");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHelper = new RxPermissions(this);
        // 全屏，不要标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 没有状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 不要休眠
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 强制为竖屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.word_camera);
        // Views and engines are set up only from the permission callback, so nothing below
        // initViews runs until both permissions are granted.
        requestCameraPermission();
    }

    private void onBackClick(View view) {
        finish();
    }

    // 动态请求
    private void requestCameraPermission() {
        // requestEachCombined emits one Permission for both requests: granted only if every
        // permission is granted, and shouldShowRequestPermissionRationale if at least one was
        // denied without "don't ask again".
        permissionHelper.requestEachCombined(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission r) throws Exception {
                if (r.granted) {
                    initViews();
                } else if (r.shouldShowRequestPermissionRationale) {
                    showPermissionDenied();
                } else {
                    showPermissionRationale();// 弹出窗口文案解释
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) throws Exception {
                ToastUtil.show("初始化错误");
            }
        });
    }

    // 解释
    private void showPermissionRationale() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mWr.get());
        builder.title("提示");
        builder.content("本功能需要使用相机和手机存储,请在设置-应用-权限管理中授予医药学大辞典以上权限");
        builder.positiveText("确定");
        builder.negativeText("取消");
        builder.cancelable(false);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {

            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // 进入设置界面
                Intent localIntent = new Intent();
                // Opens this app's details page in system settings, where permissions can be
                // granted by hand; the activity then finishes, so the user must return to it
                // afresh.
                localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                localIntent.setData(uri);
                startActivity(localIntent);
                dialog.dismiss();
                finish();
            }
        });
        builder.show();
    }

    // 拒绝认证
    private void showPermissionDenied() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mWr.get());
        builder.title("权限说明");
        builder.content("本功能需要使用相机和手机存储,请授予医药学大辞典以上权限");
        builder.positiveText("确定");
        builder.negativeText("取消");
        builder.cancelable(false);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {

            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
                // Re-running the request loops back through the same combined callback, so the
                // user can be prompted repeatedly until permissions are granted or they cancel.
                requestCameraPermission();
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Restarts the camera whenever a result arrives with request code 10000; startCamera
        // releases any open camera first.
        if (requestCode == 10000) {
            startCamera();
        }
    }

    private void initViews() {

        wordBookManager = new UserDataStore(getApplicationContext());
        // 获取SurfaceView
        surfaceView = (SurfaceView) this.findViewById(R.id.SurfaceView1);

        // 设置回调
        surfaceHolder = surfaceView.getHolder();
        // surfaceCreated and surfaceDestroyed open and release the camera, tying the camera's
        // lifetime to the preview surface as well as to onResume and onPause.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        previewImage = (ImageView) this.findViewById(R.id.ImageView01);

        searchWordView = (TextView) this.findViewById(R.id.shishi_search_word);
        searchResultView = (TextView) this.findViewById(R.id.shishi_search_result);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();

        // Screen size is passed to pickPreviewSize, which chooses from the supported list without
        // using these values.
        screenWidth = defaultDisplay.getWidth();
        screenHeight = defaultDisplay.getHeight();

        // Without the OCR language data the engine cannot initialise, so the activity resets the
        // stored documents version, tells the user and closes before creating any engine.
        if (!LocalDataState.hasTessData()) {// 如果tessdata没有准备好，
            LocalDataState.resetDocumentsVersion();
            showToast(R.string.orc_dir_lose);// 弹出窗口发出文案提示
            finish();
            return;
        }

        ocrApi = new TessBaseAPI();
        // The engine is initialised with English language data from the documents directory; the
        // worker thread later uses it under the activity's monitor.
        ocrApi.init(StoragePaths.getDocumentsDir(), "eng");

        // Loads the dictionary configuration from the same documents directory that holds the OCR
        // data.
        dicSdk.InitWithPath(StoragePaths.getDocumentsDir(), "MedDicSDK.android.ini", "HKEY_LOCAL_MACHINE\\SOFTWARE\\DravoNex\\MedDic\\SDK\\");

        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        // Playback starts as soon as the player finishes preparing, so whatever prepares it for a
        // word needs no separate start call.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });

        lockButton = (ImageView) findViewById(R.id.dic_camera_lock_btn);
        // Only the lock button gets its listener here; refreshButtons attaches the same listener
        // to the search, favourite and sound buttons when they are usable.
        lockButton.setOnTouchListener(touchListener);

        View leftNavView = findViewById(R.id.app_header_left);
        if (leftNavView != null) {
            leftNavView.setOnClickListener(view -> onBackClick(view));
        }
    }

    @Override
    public void onPause() {
        // Releases the camera while the activity is in the background; onResume opens it again.
        stopCamera();
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        // Button state is rebuilt from wordNote before the camera restarts, so buttons match the
        // last result shown.
        refreshButtons();
        startCamera();
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onDestroy() {
        // The worker loop checks this flag before taking each frame; the interrupt below also
        // wakes it if it is blocked in take() or sleep().
        destroyed = true;
        if (cameraThread != null) {
            cameraThread.interrupt();
        }
        try {
            // Ending the engine under the same monitor the worker holds during recognition means
            // it cannot be ended mid-call; afterwards the worker sees null and leaves its loop.
            synchronized (this) {
                if (ocrApi != null) {
                    ocrApi.end();
                    ocrApi = null;
                }
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 启动摄像头
    private void startCamera() {
        try {
            // 启动相机
            stopCamera();
            // stopCamera above releases any previous instance first, so repeated calls from
            // onResume, surfaceCreated and onActivityResult never hold two cameras.
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            previewSize = pickPreviewSize(screenWidth, screenHeight, parameters);
            parameters.setJpegQuality(80);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Macro focus is used only when the device lists it, which suits reading printed text
            // at close range.
            if (null != focusModes && focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
            }
            // In portrait the sensor's landscape image is rotated 90 degrees for display; the
            // worker applies the same 90-degree turn to its cropped bitmaps.
            if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                // 如果为竖屏
                parameters.set("orientation", "portrait");
                // 旋转预览角度
                camera.setDisplayOrientation(90);
            } else {
                // 如果为横屏
                parameters.set("orientation", "landscape");
                camera.setDisplayOrientation(0);
            }
            // 设置camera参数
            camera.setParameters(parameters);
            // 设置预览显示
            camera.setPreviewDisplay(surfaceHolder);
            // 开始预览
            camera.startPreview();
            // 添加自动对焦
            camera.autoFocus(new AutoFocusHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }
        previewing = true;
        if (!previewing && !surfaceReady) {
        }
    }

    /**
     * Keeps the first supported size, then replaces it with each later size that is at least as
     * wide and as tall. For example, with 640x480, 1280x720 and 1920x1080 the result is 1920x1080;
     * with 1920x1080 and then 1280x960 it stays 1920x1080. It returns null if the list is empty.
     */
    private Camera.Size pickPreviewSize(int width, int height, Camera.Parameters parameters) {
        Camera.Size previewSize = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (previewSize == null) {
                previewSize = size;
                continue;
            }
            if (size.width >= previewSize.width && size.height >= previewSize.height) {
                previewSize = size;
            }
        }
        return previewSize;
    }

    // 停止摄像头
    private void stopCamera() {
        try {
            if (camera != null) {
                // Callbacks are cleared before release so no focus or preview callback reaches a
                // released camera.
                camera.setAutoFocusMoveCallback(null);
                camera.cancelAutoFocus();
                // 关闭预览并释放资源
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        previewing = false;
    }

    // 预览使用 用来接收预览数据
    class PreviewFrameCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The worker thread is created only on the first delivered frame and is never reset,
            // so one worker serves the activity for its whole life.
            if (cameraThread == null) {
                cameraThread = new Thread(CameraCaptureActivity.this);
                cameraThread.start();
            }
            if (data != null) {
                frameQueue.add(data);
            }
        }
    }

    class AutoFocusHandler implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            try {
                // Whether focus succeeded or not, a single frame is requested one second later on
                // the UI thread. The null check skips the request if the camera was released in
                // the meantime.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (CameraCaptureActivity.this.camera != null)
                            CameraCaptureActivity.this.camera.setOneShotPreviewCallback(new PreviewFrameCallback());
                    }
                }, 1000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private Runnable updateResultTask = new Runnable() {
        @Override
        public void run() {
            // While locked, new results are ignored and the shown word stays put, though the
            // worker keeps recognising frames.
            if (locked) {
                return;
            }
            // Read once; the worker may replace the field while this runs.
            String recognizedText = CameraCaptureActivity.this.recognizedText;
            if (recognizedText == null) {
                searchWordView.setText("");
                searchResultView.setText("请选择文字！");
            } else {
                // Strips a set of punctuation from the OCR text, including backslash, slash,
                // colon, semicolon, brackets, quotes, operators and the pipe. For example,
                // "(aspirin)." becomes "aspirin"; hyphens, commas and apostrophes are kept.
                Matcher m = Pattern.compile("[\\\\|/|:|;|`|~|!|@|#|$|%|^|&|.|(|)|+|=|*|?|\\\"|<|>|\\|]").matcher(recognizedText);
                recognizedText = m.replaceAll("");

                LogHelper.log("ocr", recognizedText);
                if (recognizedText.trim().length() == 0) {
                    searchWordView.setText("");
                    searchResultView.setText("请选择文字！");
                } else {
                    CWordList cWordList = new CWordList();
                    String sword = recognizedText;
                    // The maximum result count is stored as a string preference, defaulting to
                    // "3", and is parsed to an int for the search call.
                    String maxCountText = PrefsHolder.appConfigPrefs.getString("maxResultCountKey", "3");

                    int count = Integer.valueOf(maxCountText);

                    dicSdk.Search(0, sword, 0, 3, 0, 3, cWordList, count);
                    // An empty result list leaves the previous word and entry on screen and the
                    // buttons unchanged.
                    if (cWordList.m_list.size() > 0) {

                        searchWordView.setText(recognizedText);

                        // Only the first match is used. Its entry HTML, with the header removed,
                        // is both displayed and stored in wordNote together with the SDK's keys
                        // for that entry, so the favourite and search buttons act on this word.
                        wordNote = null;
                        selectedWord = null;
                        selectedWord = cWordList.m_list.get(0);

                        CWord getCWord = new CWord();
                        dicSdk.GetWord(selectedWord, getCWord);
                        String content = AppUtil.stripHtmlHeader(getCWord.m_strData);

                        wordNote = new UserSettings();
                        wordNote.dicName = selectedWord.m_title;
                        wordNote.dicUrl = content;
                        wordNote.favoriteId = selectedWord.m_nDictionaryID;
                        wordNote.downloadId = selectedWord.m_nKey;
                        wordNote.categoryId = selectedWord.m_nDataOff;
                        wordNote.sortId = selectedWord.m_nViewPos;
                        // The dictionary's object name is looked up only when the saved dictionary
                        // id is 0; for any other value, or when no id is stored (-1), the field is
                        // left empty.
                        int dicId = PrefsHolder.appConfigPrefs.getInt("dicIdKey", -1);
                        if (dicId == 0) {
                            CObject o = new CObject();
                            dicSdk.GetObject(selectedWord.m_nDictionaryID, o);
                            wordNote.dicImageUrl = o.m_wstrName;
                        } else {
                            wordNote.dicImageUrl = "";
                        }

                        searchWordView.setText(recognizedText);
                        // From Android N onward the compact HTML mode is passed explicitly; older
                        // versions use the single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            searchResultView.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            searchResultView.setText(Html.fromHtml(content));
                        }
                        // Re-enables the search, favourite and sound buttons now that wordNote and
                        // selectedWord are set.
                        refreshButtons();

                    }
                }
            }
        }
    };

    // 抓取OCR数据的线程
    @Override
    public void run() {
        try {
            while (true) {
                // Parameters are fetched once per thread; this needs the camera to be open when
                // the first frame arrives.
                if (cameraParams == null) {
                    cameraParams = camera.getParameters();
                }
                // Only NV21 previews are processed. For any other format the thread leaves without
                // reading the queue, since the outer loop ends with a break after a single pass.
                if (cameraParams.getPreviewFormat() == ImageFormat.NV21) {
                    int width = previewImage.getWidth();
                    int height = previewImage.getHeight();
                    int top = previewImage.getTop();

                    Camera.Size size = camera.getParameters().getPreviewSize();

                    int surfaceWidth = surfaceView.getWidth();
                    int surfaceHeight = surfaceView.getHeight();
                    // The display is rotated 90 degrees, so the sensor's height runs along the
                    // surface width and the sensor's width along the surface height. With a
                    // 1920x1080 preview on a 1080x1920 surface both ratios are 1.0.
                    float ry = (float) size.height / surfaceWidth;
                    float rx = (float) size.width / surfaceHeight;
                    while (!destroyed) {
                        // 拿出数据
                        frameBytes = frameQueue.take();
                        // The view's size and position are read once, before the loop, and reused
                        // for every frame.
                        YuvImage image = new YuvImage(frameBytes, ImageFormat.NV21, size.width, size.height, null);
                        Rect area = new Rect();
                        // Maps the ImageView onto sensor coordinates: its top offset becomes the
                        // crop's left edge, and the crop's top is computed as half the spare
                        // surface width, as if the view were horizontally centred. For example,
                        // with ratios of 1.0, a 600x200 view at top 400 on a 1080-wide surface
                        // gives left 400, top 240, right 600 and bottom 840.
                        area.left = (int) (top * rx);
                        area.top = (int) (((surfaceWidth - width) / 2) * ry);
                        area.right = area.left + (int) (height * rx);
                        area.bottom = area.top + (int) (width * ry);

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // JPEG compression at quality 100 is the step that turns the cropped NV21
                        // region into something BitmapFactory can decode.
                        image.compressToJpeg(area, 100, baos);
                        Bitmap jpegBitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
                        Matrix matrix = new Matrix();
                        // Rotating by 90 degrees turns the landscape crop (200x600 in the example)
                        // upright to match the view (600x200).
                        matrix.postRotate(90);
                        Bitmap bitmap = Bitmap.createBitmap(jpegBitmap, 0, 0, jpegBitmap.getWidth(), jpegBitmap.getHeight(), matrix, true);
                        jpegBitmap.recycle();
                        Bitmap argbBitmap;
                        // Pixels are copied into an ARGB_8888 bitmap when the rotated bitmap has
                        // another config, so the OCR engine always receives that format.
                        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                            int w = bitmap.getWidth();
                            int h = bitmap.getHeight();

                            argbBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                            int[] pixels = new int[w * h];
                            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                            argbBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
                        } else {
                            argbBitmap = bitmap;
                        }
                        // Recognition runs under the activity's monitor so that onDestroy cannot
                        // end the engine between the null check and the last engine call.
                        synchronized (CameraCaptureActivity.this) {
                            // The engine is ended on destroy; stop here once it is gone.
                            if (ocrApi == null) {
                                break;
                            }
                            ocrApi.setImage(argbBitmap);
                            Pixa pixa = ocrApi.getWords();
                            int count = pixa.size();
                            // The word chosen is the one whose box contains the crop's centre
                            // point, with left and top edges inclusive and right and bottom
                            // exclusive. The first such box wins, and that word's own image is
                            // recognised again for its text.
                            int cx = argbBitmap.getWidth() / 2;
                            int cy = argbBitmap.getHeight() / 2;
                            recognizedText = null;
                            for (int i = 0; i < count; i++) {
                                Rect rect = pixa.getBoxRect(i);
                                if (cx >= rect.left && cx < rect.right && cy >= rect.top && cy < rect.bottom) {
                                    ocrApi.setImage(pixa.getPix(i));
                                    recognizedText = ocrApi.getUTF8Text();
                                    break;
                                }
                            }
                            pixa.recycle();
                            // Frees the word images and clears the engine's image before the next
                            // frame is set.
                            ocrApi.clear();
                        }
                        bitmap.recycle();
                        argbBitmap.recycle();
                        // The result is published through the volatile field, and the lookup runs
                        // on the UI thread whether or not text was found.
                        CameraCaptureActivity.this.runOnUiThread(updateResultTask);
                        // With no text, one pass waits 500 ms and grabs a frame directly; the next
                        // re-runs autofocus, whose callback grabs a frame after 1 s. Starting from
                        // false, the first miss refocuses.
                        if (recognizedText == null) {
                            if (focusToggle) {
                                Thread.sleep(500);
                                if (camera != null) {
                                    camera.setOneShotPreviewCallback(new PreviewFrameCallback());
                                }
                            } else {
                                if (camera != null) {
                                    camera.autoFocus(new AutoFocusHandler());
                                }
                            }
                            // 未识别到文字时交替重新对焦与直接取帧
                            focusToggle = !focusToggle;
                        } else {
                            // After a successful read the next frame is requested after 500 ms
                            // without refocusing, to keep tracking the same text.
                            Thread.sleep(500);
                            if (camera != null) {
                                camera.setOneShotPreviewCallback(new PreviewFrameCallback());
                            }
                        }
                    }
                }
                break;
            }
        } catch (Exception e) {
            // An interrupt from onDestroy, arriving in take() or sleep(), lands here and ends the
            // thread; so does any other failure during processing.
            Log.v("System.out", e.toString());
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        // The camera can only preview once the surface exists, so it is (re)started here even if
        // onResume already opened it.
        surfaceReady = true;
        startCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        surfaceReady = false;
        stopCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Buttons act on ACTION_UP. Returning false lets the view still handle the event
            // itself, for example to show its pressed state.
            if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() == MotionEvent.ACTION_UP) {
                // 点击事件
                switch (v.getId()) {
                    case R.id.dic_camera_lock_btn:
                        if (locked) {
                            lockButton.setBackgroundResource(R.drawable.word_photo_tab_lock_n_new);
                            locked = false;
                        } else {
                            lockButton.setBackgroundResource(R.drawable.word_photo_tab_lock_s_new);
                            locked = true;
                        }
                        break;
                    case R.id.dic_camera_favorites_btn:
                        toggleFavorite();
                        break;
                    case R.id.dic_camera_search_btn:
                        // Search is ignored until a lookup has produced a word note, which is
                        // passed to SearchWordActivity as a serialisable extra.
                        if (wordNote == null) {
                            return false;
                        }
                        Intent intent = new Intent(CameraCaptureActivity.this, SearchWordActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("word", wordNote);
                        intent.putExtras(bundle);
                        intent.putExtra("load_from", "from_word_note");
                        startActivity(intent);
                        break;
                    case R.id.dic_camera_sound_btn:
                        playVoice();
                        break;
                }
            }
            return false;
        }
    };

    private void toggleFavorite() {
        ImageButton favoritesBtn = (ImageButton) findViewById(R.id.dic_camera_favorites_btn);
        Toast toast = null;
        if (wordNote == null) {
            return;
        }
        // The same saveWord call is used in both directions, with viewMode 1 to unfavourite and 0
        // to favourite. The favorited flag comes from isFavorited in refreshButtons.
        if (favorited) {// 收藏
            // 取消收藏
            wordNote.viewMode = 1;
            wordBookManager.saveWord(wordNote);
            favoritesBtn.setBackgroundResource(R.drawable.word_camera_favorites_n_new);
            toast = Toast.makeText(getBaseContext(), "取消成功", Toast.LENGTH_SHORT);
            favorited = false;
        } else {
            // 收藏
            wordNote.viewMode = 0;
            wordBookManager.saveWord(wordNote);
            favoritesBtn.setBackgroundResource(R.drawable.word_camera_favorites_s_new);
            toast = Toast.makeText(getBaseContext(), "已添加到单词本", Toast.LENGTH_SHORT);
            favorited = true;
        }
        toast.show();
    }

    public void playVoice() {
        // selectedWord is non-null here, because refreshButtons attaches the sound listener only
        // when isChineseWord holds. The low-volume warning is shown alongside playback rather than
        // instead of it.
        new SoundLoadTask(mediaPlayer, selectedWord.m_index, this).execute();

        if (VolumeUtil.isVolumeLow(0.4F)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(getString(R.string.text_voice_low));
                }
            });
        }
    }

    // 是否是中文
    private Boolean isChineseWord() {
        // Gates sound playback: only entries whose language id equals 0x100 get an active sound
        // button.
        return selectedWord != null && selectedWord.m_wLangID == 0x100;
    }

    // 刷新收藏条目
    private void refreshButtons() {
        ImageButton searchButton = (ImageButton) findViewById(R.id.dic_camera_search_btn);
        ImageButton favoriteButton = (ImageButton) findViewById(R.id.dic_camera_favorites_btn);
        // Search and favourite become usable only after a lookup has filled wordNote; otherwise
        // their listeners are removed and favorited is reset.
        if (wordNote != null) {
            searchButton.setBackgroundResource(R.drawable.word_search_ibtn_selector);
            searchButton.setOnTouchListener(touchListener);
            if (isFavorited(wordNote)) {
                favoriteButton.setBackgroundResource(R.drawable.word_camera_favorites_s_new);
            } else {
                favoriteButton.setBackgroundResource(R.drawable.word_camera_favorites_n_new);
            }
            favoriteButton.setOnTouchListener(touchListener);
        } else {
            searchButton.setOnTouchListener(null);
            searchButton.setBackgroundResource(R.drawable.word_search_ibtn_disable_new);
            favorited = false;
            favoriteButton.setBackgroundResource(R.drawable.word_favorites_disable_new);
            favoriteButton.setOnTouchListener(null);
        }

        ImageButton soundButton = (ImageButton) findViewById(R.id.dic_camera_sound_btn);
        if (isChineseWord()) {
            soundButton.setImageResource(R.drawable.word_sound_ibtn_selector);
            soundButton.setOnTouchListener(touchListener);
        } else {
            soundButton.setBackgroundDrawable(drawableHelper.getSoundIcon(getBaseContext(), 2));
            soundButton.setOnTouchListener(null);
        }
    }

    // 检测是否已经收藏
    private boolean isFavorited(UserSettings word) {
        if (word != null) {
            // Updates the shared favorited flag as a side effect, so toggleFavorite's next tap
            // knows which direction to go.
            favorited = wordBookManager.hasWordForUser(word, false);
        } else {
            favorited = false;
        }
        return favorited;
    }

}
