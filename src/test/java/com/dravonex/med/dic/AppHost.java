package com.dravonex.med.dic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.storage.StoragePaths;
import app.db.DatabaseHolder;
import app.db.UserDataStore;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the part of the phone for the start command and the job tests: it starts an activity from
 * an intent, lets the main looper and the background tasks run, starts every activity the app
 * starts (on top of the one in front), hands results back when one finishes, and reads what the
 * screen in front shows. It does no job of the app.
 */
public class AppHost {
    /** Every screen the app has started, in order; the last one alive is in front. */
    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /** The screen in front when each screen was started: the one its result goes back to. */
    private final List<Activity> callers = new ArrayList<>();
    private final Set<Activity> stopped = new java.util.HashSet<>();
    private final Application app = RuntimeEnvironment.getApplication();

    {
        // A phone's storage is mounted, and stays where the app's paths point: app.storage.StoragePaths
        // resolves them once, when its class loads, while Robolectric gives each test a new directory.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Paths.get(StoragePaths.getBaseDir()));
    }
    /** Told of each screen and dialog as it appears, with what it shows (the start command prints it). */
    public java.util.function.Consumer<String> log = line -> { };
    private int dialogsLogged;

    /**
     * A new host is a new process of the app, so what the app keeps in static fields starts afresh
     * (Robolectric keeps them from one test to the next).
     */
    public AppHost() {
        DatabaseHolder.instance = null;
        UserDataStore.guestId = "";
        org.robolectric.util.ReflectionHelpers.setStaticField(app.util.DicSearch.class, "dicSdk", null);
    }

    /**
     * Clears the app's data as the phone's settings do: the process ends with its screens, and its
     * preferences and files (the database with them) are gone. Start it again with a new host.
     */
    public void clearAppData() {
        screens.clear();
        requestCodes.clear();
        stopped.clear();
        shadowOf(app).clearNextStartedActivities();
        java.io.File[] prefs = new java.io.File(app.getDataDir(), "shared_prefs").listFiles();
        for (java.io.File file : prefs == null ? new java.io.File[0] : prefs) {
            app.getSharedPreferences(file.getName().replace(".xml", ""), 0).edit().clear().commit();
        }
        for (java.io.File dir : new java.io.File[] {app.getFilesDir(), app.getCacheDir(), app.getExternalFilesDir(null).getParentFile()}) {
            deleteAll(dir);
        }
    }

    private static void deleteAll(java.io.File file) {
        java.io.File[] children = file.listFiles();
        for (java.io.File child : children == null ? new java.io.File[0] : children) {
            deleteAll(child);
        }
        file.delete();
    }

    /** Installs the app with its runtime permissions granted, as a phone's installer can. */
    public AppHost grantPermissions() throws Exception {
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        return this;
    }

    /** The intent the launcher sends for the app's launcher activity. */
    public Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        return intent.setClassName(app, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public Activity start(Intent intent) {
        open(intent, -1);
        settle();
        return front();
    }

    /** The activity in front, or null when the app has no screen left. */
    public Activity front() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity activity = screens.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Tells a WebView's client that its page has loaded, as the phone's browser engine does when a
     * page is done (Robolectric loads no page and runs no script).
     */
    public void pageLoaded(android.webkit.WebView view) {
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        settle();
    }

    /** Runs the main looper and waits for background tasks until nothing is left to do. */
    public void settle() {
        int quiet = 0;
        for (int round = 0; round < 400 && quiet < 3; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (; dialogsLogged < shown.size(); dialogsLogged++) {
                log.accept("   dialog shows: " + texts(shown.get(dialogsLogged).getWindow().getDecorView()));
            }
            boolean changed = follow();
            if (changed) {
                quiet = 0;
                continue;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
            quiet = shadowOf(Looper.getMainLooper()).isIdle() && !follow() && !backgroundBusy() ? quiet + 1 : 0;
        }
    }

    /** An AsyncTask still at work (Robolectric runs them on real threads): a reply not yet handed back. */
    private static boolean backgroundBusy() {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    /** Lets the main looper run the messages due in the next millis, as time passes. */
    public void waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        settle();
    }

    private boolean follow() {
        boolean changed = false;
        ShadowActivity.IntentForResult next;
        List<ShadowActivity.IntentForResult> all = new ArrayList<>();
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            all.add(0, next); // Robolectric hands the latest first: open them in the order the app started them
        }
        for (ShadowActivity.IntentForResult started : all) {
            if (started.intent.getComponent() == null
                    || !started.intent.getComponent().getPackageName().equals(app.getPackageName())) {
                outside.add(started.intent);
                continue;
            }
            open(started.intent, started.requestCode);
            changed = true;
        }
        changed |= runServices();
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = screens.get(i);
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
                // as on a phone: the screen below starts again, gets the result of its caller's request, then resumes
                Activity parent = callers.get(i);
                Activity now = front();
                boolean restart = now != null && stopped.remove(now);
                if (restart) {
                    controllerOf(now).restart();
                }
                if (parent != null && requestCodes.get(i) >= 0 && !parent.isDestroyed()) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf(parent).internalCallDispatchActivityResult(null, requestCodes.get(i), shadow.getResultCode(), shadow.getResultIntent());
                }
                if (restart) {
                    controllerOf(now).resume();
                }
                changed = true;
            }
        }
        return changed;
    }

    /** The app's services that are running, one of each class as on a phone. */
    public final java.util.Map<String, ServiceController<? extends Service>> services = new java.util.HashMap<>();
    private int startId;

    /** Runs each service the app starts (creating it once) and ends those stopped or stopping themselves. */
    private boolean runServices() {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
                continue;
            }
            ServiceController<? extends Service> controller = services.get(intent.getComponent().getClassName());
            if (controller == null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                    controller = Robolectric.buildService(type, intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(intent.getComponent().getClassName(), controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
            changed = true;
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = intent.getComponent() == null ? null : services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        for (java.util.Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> controller = it.next();
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                it.remove();
                controller.destroy();
            }
        }
        return changed;
    }

    /** Intents for other apps (browser, dialer, market…), recorded as a phone would hand them on. */
    public final List<Intent> outside = new ArrayList<>();

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : screens) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new IllegalStateException("not a screen of this host: " + activity);
    }

    private void open(Intent intent, int requestCode) {
        Activity previous = front();
        if (previous != null) {
            controllerOf(previous).pause();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            screens.add(controller);
            requestCodes.add(requestCode);
            callers.add(previous);
            controller.setup();
            shadowOf(Looper.getMainLooper()).idle();
            log.accept("== " + type.getName());
            log.accept("   shows: " + texts(controller.get().getWindow().getDecorView()));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (previous != null && !previous.isFinishing()) {
            controllerOf(previous).stop();
            stopped.add(previous);
        }
    }

    /** The dialog in front, if one is showing. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The texts the screen in front shows, the dialog over it included. */
    public List<String> texts() {
        Set<String> texts = new LinkedHashSet<>();
        Activity activity = front();
        if (activity != null) {
            collect(activity.getWindow().getDecorView(), texts, true);
        }
        Dialog dialog = dialog();
        if (dialog != null && dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), texts, true);
        }
        return new ArrayList<>(texts);
    }

    private static List<String> texts(View root) {
        Set<String> texts = new LinkedHashSet<>();
        collect(root, texts, false);
        return new ArrayList<>(texts);
    }

    private static void collect(View view, Set<String> texts, boolean onScreen) {
        if (onScreen ? !view.isShown() : view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts, onScreen);
            }
        }
    }

    /**
     * Taps the shown text, in the dialog in front or else on the screen, where a finger would land on
     * it: the nearest view around it that takes clicks (a button, a card), else the row of the list it
     * lies in.
     */
    public void tap(String text) {
        Dialog dialog = dialog();
        View view = dialog != null && dialog.getWindow() != null ? find(dialog.getWindow().getDecorView(), text) : null;
        view = view != null || front() == null ? view : find(front().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("nothing shows \"" + text + "\"; the screen shows " + texts());
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list row (of a ListView, GridView…) that shows this text, in the dialog in front or else on the screen. */
    public void tapItem(String text) {
        View view = dialog() == null ? null : find(dialog().getWindow().getDecorView(), text);
        view = view != null ? view : find(front().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no row shows \"" + text + "\"; the screen shows " + texts());
        }
        while (!(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        settle();
    }

    /** Types text into the field with this id on the screen in front (or the dialog over it). */
    public void type(int id, String text) {
        View view = null;
        Dialog dialog = dialog();
        if (dialog != null) {
            view = dialog.findViewById(id);
        }
        if (view == null) {
            view = front().findViewById(id);
        }
        ((TextView) view).setText(text);
        settle();
    }

    /** Taps the view with this id (a check box, an image button…) on the screen in front. */
    public void tap(int id) {
        View view = dialog() != null ? dialog().findViewById(id) : null;
        (view != null ? view : front().findViewById(id)).performClick();
        settle();
    }

    /**
     * A first start that a user agrees to and then logs in on the login screen the main tabs open,
     * with an account and password (the backend stand-in's seed account by default). Ends on the
     * main tabs.
     */
    public AppHost startLoggedIn(String account, String password) throws Exception {
        grantPermissions();
        start(launcherIntent());
        tap("同意");
        waitFor(3000);
        // the login screen opens, and later closes, once the backend has answered (it may take a while)
        for (int i = 0; i < 100 && front().findViewById(R.id.et_userid) == null; i++) {
            waitFor(50);
        }
        type(R.id.et_userid, account);
        type(R.id.et_passwd, password);
        tap(R.id.re_checkbox);
        tap(R.id.btn_login);
        waitFor(1000);
        for (int i = 0; i < 100 && front().findViewById(R.id.btn_login) != null; i++) {
            waitFor(50);
        }
        return this;
    }

    /** Answers an intent the screen in front handed to another app (album, camera…) with a result, as that app would. */
    public void answer(Intent request, int resultCode, Intent data) {
        shadowOf(front()).receiveResult(request, resultCode, data);
        settle();
    }

    /** Answers the album request (ACTION_PICK) the screen in front made last with a photo of the phone's album. */
    public void pickFromAlbum() throws java.io.IOException {
        java.io.File photo = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/photo" + outside.size() + ".jpg");
        writePhoto(photo);
        answer(outside.get(outside.size() - 1), Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
    }

    /** Answers the camera request the screen in front made last: the photo goes where it asked (EXTRA_OUTPUT). */
    public void takePhoto() throws java.io.IOException {
        Intent request = outside.get(outside.size() - 1);
        android.net.Uri output = request.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // the app's file provider names external storage "external" (res/xml/file_paths.xml)
        writePhoto(new java.io.File(android.os.Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external/", "")));
        answer(request, Activity.RESULT_OK, null);
    }

    private static void writePhoto(java.io.File file) throws java.io.IOException {
        file.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    /** The content of the popup window in front (a drop-down menu, a word's pop-up), or null. */
    public View popup() {
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup.getContentView() : null;
    }

    /** Presses Back on the screen in front. */
    public void back() {
        front().onBackPressed();
        settle();
    }

    /** Presses the Back key on the screen in front, as key events (a screen's onKeyDown sees them, as on a phone). */
    public void pressBackKey() {
        Activity activity = front();
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        settle();
    }
    /** The windows the app has added (screens, dialogs, popups, services' overlays), the latest last. */
    public List<View> windows() {
        org.robolectric.shadows.ShadowWindowManagerImpl windowManager =
                org.robolectric.shadow.api.Shadow.extract(app.getSystemService(android.content.Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /** The texts a window shows (a popup's, an overlay's). */
    public List<String> windowTexts(View window) {
        Set<String> texts = new LinkedHashSet<>();
        collect(window, texts, true);
        return new ArrayList<>(texts);
    }

    /** The shown view with this id in the latest window that has one (popups and overlays included). */
    public View view(int id) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("no window shows the view " + id);
    }

    /** Taps the shown view with exactly this text in the latest window that shows it; a list's row is tapped as its item. */
    public void tapInWindows(String text) {
        List<View> windows = windows();
        View view = null;
        for (int i = windows.size() - 1; i >= 0 && view == null; i--) {
            view = find(windows.get(i), text);
        }
        if (view == null) {
            throw new AssertionError("no window shows \"" + text + "\"");
        }
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        settle();
    }

    /** A finger down and up at (x, y) of the view, for views that act on touches rather than clicks. */
    public void touch(View view, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    /** Touches the middle of the shown view with this id (see view(id)). */
    public void touch(int id) {
        View view = view(id);
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** Lets the looper and background threads run until the condition holds or the time is up; whether it holds. */
    public boolean waitUntil(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        settle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            waitFor(100);
        }
        return condition.getAsBoolean();
    }

    /** Answers the last intent handed to another app (the album, the camera…) as that app would. */
    public void answer(int resultCode, Intent data) {
        answer(outside.get(outside.size() - 1), resultCode, data);
    }

    /** Presses and holds the shown text: the long click of the list row it lies in, else of the text. */
    public void longPress(String text) {
        View view = find(front().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("nothing shows \"" + text + "\"; the screen shows " + texts());
        }
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                if (list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
                }
                settle();
                return;
            }
        }
        view.performLongClick();
        settle();
    }
}
