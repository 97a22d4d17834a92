package com.dravonex.med.dic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.db.DatabaseHolder;
import app.db.UserDataStore;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
    private final Set<Activity> stopped = new java.util.HashSet<>();
    private final Application app = RuntimeEnvironment.getApplication();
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
            quiet = shadowOf(Looper.getMainLooper()).isIdle() && !follow() ? quiet + 1 : 0;
        }
    }

    /** Lets the main looper run the messages due in the next millis, as time passes. */
    public void waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        settle();
    }

    private boolean follow() {
        boolean changed = false;
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent() == null
                    || !started.intent.getComponent().getPackageName().equals(app.getPackageName())) {
                outside.add(started.intent);
                continue;
            }
            open(started.intent, started.requestCode);
            changed = true;
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = screens.get(i);
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
                Activity parent = null;
                for (int j = i - 1; j >= 0 && parent == null; j--) {
                    parent = screens.get(j).get().isDestroyed() ? null : screens.get(j).get();
                }
                if (parent != null && requestCodes.get(i) >= 0 && !parent.isDestroyed()) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf(parent).internalCallDispatchActivityResult(null, requestCodes.get(i), shadow.getResultCode(), shadow.getResultIntent());
                }
                Activity now = front();
                if (now != null && stopped.remove(now)) {
                    controllerOf(now).restart().resume();
                }
                changed = true;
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

    /** Taps the shown view whose text is exactly this, in the dialog in front or else on the screen. */
    public void tap(String text) {
        View view = null;
        Dialog dialog = dialog();
        if (dialog != null && dialog.getWindow() != null) {
            view = find(dialog.getWindow().getDecorView(), text);
        }
        if (view == null && front() != null) {
            view = find(front().getWindow().getDecorView(), text);
        }
        if (view == null) {
            throw new AssertionError("nothing shows \"" + text + "\"; the screen shows " + texts());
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
        type(R.id.et_userid, account);
        type(R.id.et_passwd, password);
        tap(R.id.re_checkbox);
        tap(R.id.btn_login);
        waitFor(1000);
        return this;
    }

    /** Taps, or presses and holds, the row of a list on the screen in front that shows this text. */
    public void tapRow(String text, boolean hold) {
        View row = find(front().getWindow().getDecorView(), text);
        if (row == null) {
            throw new AssertionError("no row shows \"" + text + "\"; the screen shows " + texts());
        }
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        if (hold) {
            row.performLongClick();
        } else {
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        settle();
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
}
