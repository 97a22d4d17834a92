/*
 * Gives the process one shared AppInjector, made on first request through double-checked locking
 * in the nested Companion, and keeps on it the AppComponent that callers must set before reading
 * it. Callers reach the shared object through obtainInstance, which forwards to
 * Companion.getInstance; peekInstance and setInstance read and write the static instance field
 * directly, without creating anything.
 */
package app.inject;

import app.inject.component.AppComponent;

import kotlin.jvm.internal.Intrinsics;

/** Process-wide holder of the application's dependency component, created lazily once. */
public final class AppInjector {

    /**
     * Static slot shared by every Companion method; it stays null until getInstance or setInstance
     * fills it.
     */
    public static AppInjector instance;

    public AppInjector() {
    }

    static {
        companion = new Companion();
    }

    public static final Companion companion;

    public AppComponent appComponent;

    /**
     * Throws Kotlin's uninitialized-property exception, naming mAppComponent, until
     * setAppComponent has stored a non-null component; the throw null after it only satisfies the
     * compiler.
     */
    public final AppComponent getAppComponent() {
        AppComponent appComponent = this.appComponent;
        if (appComponent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAppComponent");
            throw null;
        }
        return appComponent;
    }

    public final void setAppComponent(AppComponent appComponent) {
        this.appComponent = appComponent;
    }

    public static final class Companion {
        public final AppInjector getInstance() {
            AppInjector appInjector;
            AppInjector instance = peekInstance();
            if (instance == null) {
                // Second check under the class lock, so two threads that both saw null create only
                // one AppInjector and the later thread takes the earlier thread's object.
                synchronized (AppInjector.class) {
                    Companion companion = AppInjector.companion;
                    appInjector = companion.peekInstance();
                    if (appInjector == null) {
                        appInjector = new AppInjector();
                        companion.setInstance(appInjector);
                    }
                }
                instance = appInjector;
            }
            return instance;
        }

        public final AppInjector peekInstance() {
            return instance;
        }

        public final void setInstance(AppInjector appInjector) {
            instance = appInjector;
        }


    }

    public static final AppInjector obtainInstance() {
        return companion.getInstance();
    }


}
