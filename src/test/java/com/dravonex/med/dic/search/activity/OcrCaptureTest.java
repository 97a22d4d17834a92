/*
 * Exercises reading words from pictures, both from the live camera preview and from a photo or
 * gallery picture. picture draws a word into a bitmap; frame turns such a bitmap into an NV21
 * preview frame and feeds it through Robolectric's camera shadow, after any auto focus the screen
 * asked for; shownPicture waits until the OcrImageView has found word rectangles. Tests then press
 * the screen's buttons or touch a rectangle, and read the shown texts or the newest window. NATIVE
 * graphics mode makes drawn text land in real pixels, which the reader needs.
 */
package com.dravonex.med.dic.search.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import app.db.UserDataStore;
import app.model2.UserSettings;
import app.storage.StoragePaths;

import backend.BackendServer;

import com.dravonex.common.widget.OcrImageView;
import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.login.UserLoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 15 and 16: a word read from the camera's live picture, and from a photo or a gallery picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrCaptureTest {

    /** A picture w x h with a printed word (null: none), black on white, centred at (cx, cy), turned by degrees. */
    private static Bitmap picture(String word, int w, int h, int cx, int cy, int degrees) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.SANS_SERIF);
        // The text size is a twelfth of the picture height, for example 800 / 12 ≈ 66.7 px.
        paint.setTextSize(h / 12f);
        paint.setTextAlign(Paint.Align.CENTER);
        if (word != null) {
            // The baseline is moved down by a third of the text size so that the glyphs sit
            // roughly centred on cy.
            canvas.drawText(word, cx, cy + paint.getTextSize() / 3, paint);
        }
        Matrix turn = new Matrix();
        turn.postRotate(degrees);
        // Turning by 90 or -90 degrees swaps the sides, so a 600 x 800 drawing becomes an 800 x
        // 600 bitmap.
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, turn, true);
    }

    /**
     * A preview frame as the camera delivers it (NV21, its sensor turned a quarter from the upright
     * screen), showing the word in the middle of the capture frame, after the focus the screen asked
     * for; then lets the screen read it.
     */
    private static void frame(AppHost host, Camera camera, String word, String shown) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // the capture frame's middle: 200 of the screen's 470 px height, in the preview's pixels
        Bitmap sensor = picture(word, size.height, size.width, size.height / 2, 200 * size.width / 470, -90);
        int[] argb = new int[size.width * size.height];
        // A row stride of the preview width reads the turned bitmap row by row into argb.
        sensor.getPixels(argb, 0, size.width, 0, 0, size.width, size.height);
        // NV21 holds a full-size luma plane followed by interleaved chroma at half that size, so
        // 1.5 bytes per pixel.
        byte[] nv21 = new byte[argb.length * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            int c = i < argb.length ? argb[i] : 0;
            // Integer BT.601 luma: white gives (220 × 255 + 128) >> 8 = 219, stored as 235 after
            // the +16 offset, and black gives 16; every chroma byte is 128, which leaves the frame
            // grey.
            int luma = (66 * ((c >> 16) & 0xff) + 129 * ((c >> 8) & 0xff) + 25 * (c & 0xff) + 128) >> 8;
            nv21[i] = (byte) (i < argb.length ? luma + 16 : 128);
        }
        ShadowCamera shadow = shadowOf(camera);
        // Focus is answered only when the screen asked for it; otherwise the frame is delivered at
        // once.
        if (shadow.hasRequestedAutoFocus()) {
            shadow.invokeAutoFocusCallback(true, camera);
            host.waitFor(1000); // the screen asks for a frame one second after the focus
        }
        shadow.invokePreviewCallback(nv21);
        // With null, the caller checks the result itself, as when a locked screen must not change.
        if (shown != null) {
            // The failure message lists the texts that were shown, to help with diagnosis.
            assertTrue(host.texts().toString(), host.waitUntil(() -> host.texts().contains(shown), 20000));
        }
    }

    private static Camera camera(AppHost host) {
        // The screen keeps its camera in a private field named "camera", read here by reflection.
        return ReflectionHelpers.getField(host.front(), "camera");
    }

    /** What the newest window shows (WordPopup's popup over the picture). */
    private static List<String> popup(AppHost host) {
        List<View> windows = host.windows();
        return host.windowTexts(windows.get(windows.size() - 1));
    }

    private static OcrImageView shownPicture(AppHost host) {
        OcrImageView view = (OcrImageView) ((ViewGroup) host.front().findViewById(R.id.fl_main_content)).getChildAt(0);
        // rects stays null until reading has finished, which can take up to 20 seconds.
        assertTrue(host.waitUntil(() -> view.rects != null, 20000));
        return view;
    }

    @Before
    public void startBackend() {
        BackendServer.start().reset();
    }

    /** A first start, agreed, that rests on the login screen with the bundled data installed. */
    private static AppHost installed() throws Exception {
        // Permissions are granted before the first start, and the agreement is accepted so that
        // the app can reach the login screen.
        AppHost host = new AppHost().grantPermissions();
        host.start(host.launcherIntent());
        host.tap("同意");
        assertTrue(host.waitUntil(() -> host.front() instanceof UserLoginActivity, 10000));
        return host;
    }

    @Test
    public void theCameraReadsThePrintedWordAndShowsItsEntryToKeepHearAndSearch() throws Exception {
        AppHost host = new AppHost().startLoggedIn("13800138000", "123456");
        host.tap(R.id.icCamera);
        host.tapInWindows("实时取词");
        Camera camera = camera(host);

        // A frame with no word brings up the prompt to choose text.
        frame(host, camera, null, "请选择文字！");
        frame(host, camera, "asthma", "asthma");
        assertTrue(host.texts().toString().contains("n. 哮喘"));

        host.touch(R.id.dic_camera_favorites_btn);
        assertEquals("已添加到单词本", ShadowToast.getTextOfLatestToast());
        UserSettings word = new UserSettings();
        word.dicName = "asthma";
        // The favourites button must store the word in the user's word list.
        assertTrue(new UserDataStore(host.front()).hasWordForUser(word, false));

        host.touch(R.id.dic_camera_sound_btn);
        // The sound button must leave asthma.mp3 in the temp folder, which is downloaded in the
        // background.
        assertTrue(host.waitUntil(() -> new File(StoragePaths.getTempFileDir(), "asthma.mp3").isFile(), 10000));

        host.touch(R.id.dic_camera_search_btn);
        assertTrue(host.front() instanceof SearchWordActivity);
        assertTrue(host.texts().contains("asthma"));
    }

    @Test
    public void punctuationIsStrippedBeforeTheLookUpAndTheLockHoldsTheShownWord() throws Exception {
        AppHost host = installed();
        host.start(new Intent(host.front(), CameraCaptureActivity.class));
        Camera camera = camera(host);
        // The brackets and semicolon are stripped, so the shown word is asthma.
        frame(host, camera, "(asthma);", "asthma");

        host.touch(R.id.dic_camera_lock_btn);
        frame(host, camera, "insulin", null);
        // While locked, the reader still recognises insulin in its recognizedText field, yet the
        // screen keeps showing asthma.
        assertTrue(host.waitUntil(() -> "insulin".equals(ReflectionHelpers.getField(host.front(), "recognizedText")), 20000));
        host.settle();
        assertTrue(host.texts().contains("asthma"));
        assertFalse(host.texts().contains("insulin"));

        host.touch(R.id.dic_camera_lock_btn);
        // After unlocking, the next frame's word is shown.
        frame(host, camera, "insulin", "insulin");
    }

    @Test
    public void aPhotoShowsTurnsUprightAndATappedWordOpensItsEntry() throws Exception {
        AppHost host = new AppHost().startLoggedIn("13800138000", "123456");
        host.tap(R.id.icCamera);
        host.tapInWindows("拍照取词");
        // The newest intent sent outside the app is the camera request that the test answers.
        Intent camera = host.outside.get(host.outside.size() - 1);
        File photo = new File(host.front().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "img.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // taken sideways: the page is turned a quarter to the right
            picture("asthma", 600, 800, 300, 300, 90).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        host.answer(camera, Activity.RESULT_OK, null);
        // The sideways photo is 800 x 600 and is shown 400 wide, at half size.
        assertEquals(400, shownPicture(host).getDrawable().getIntrinsicWidth());

        host.tap("旋转图片");
        OcrImageView upright = shownPicture(host);
        // Turned upright it is 600 x 800 and shown 300 wide, at the same half scale.
        assertEquals(300, upright.getDrawable().getIntrinsicWidth());
        int windows = host.windows().size();
        // A touch on blank paper must open no new window.
        host.touch(upright, 10, 360);
        assertEquals(windows, host.windows().size());

        // The only word found is asthma, so the first rectangle is its word.
        Rect word = upright.rects.get(0);
        host.touch(upright, word.centerX(), word.centerY());
        assertTrue(host.waitUntil(() -> popup(host).contains("asthma"), 20000));
        assertTrue(popup(host).contains("n. 哮喘bronchial asthma 支气管哮喘"));
    }

    @Test
    public void aGalleryPictureIsShownAndAWordNoDictionaryHoldsOpensNoEntry() throws Exception {
        AppHost host = installed();
        // The OCR screen started with the argument 2 asks for a picture from outside the app; its
        // request is the newest outside intent, answered with the file's Uri.
        host.start(OcrWordActivity.createIntent(host.front(), 2));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture("kidney xqzvw", 900, 1200, 450, 600, 0).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host.answer(host.outside.get(host.outside.size() - 1), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        OcrImageView view = shownPicture(host);
        // a picture larger than the screen is read at a quarter of its size
        assertEquals(225, view.getDrawable().getIntrinsicWidth());
        // The two words give two rectangles: kidney first, then the made-up word.
        assertEquals(2, view.rects.size());

        int windows = host.windows().size();
        Rect unknown = view.rects.get(1);
        host.touch(view, unknown.centerX(), unknown.centerY());
        // waitUntil returns false when no window opens within 3 seconds, since no dictionary holds
        // the made-up word.
        assertFalse(host.waitUntil(() -> host.windows().size() > windows, 3000));

        Rect kidney = view.rects.get(0);
        host.touch(view, kidney.centerX(), kidney.centerY());
        assertTrue(host.waitUntil(() -> popup(host).contains("kidney"), 20000));
        // The popup must show kidney's entry, which contains 肾.
        assertTrue(popup(host).toString().contains("肾"));
    }
}
