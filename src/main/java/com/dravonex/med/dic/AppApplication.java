/*
 * Sets up process-wide state that activities rely on. onCreate builds the dependency-injection
 * component and injects this application, initialises the device-identifier library, opens the
 * preference files, configures the image loader, marks the analytics and sharing SDKs as not
 * authorised, and registers a lifecycle listener. That listener keeps the static activities list
 * in step with live activities, and finishAllActivities walks that list to close the whole stack.
 * The static getters read the user id and token from PrefsHolder.userConfigPrefs, so they depend
 * on PrefsHolder.init having run in onCreate.
 */
package com.dravonex.med.dic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import app.download.DownloadManager;
import app.download.local.LocalDownloadManager;
import app.util.PrefsHolder;
import app.inject.AppInjector;
import app.inject.component.AppComponent;
import app.inject.component.DaggerAppComponent;
import app.net.retrofit.JsonConverterFactory;
import app.storage.StoragePaths;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import com.baidu.mobstat.StatService;
import com.bun.miitmdid.core.JLibrary;
import com.mob.MobSDK;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

public class AppApplication extends MultiDexApplication {
    /**
     * Created on demand by getDownloadManager, so it is null until the first call.
     */
    public DownloadManager downloadManager;


	/**
	 * Assigned only after injection and device-library setup, so it is still null while those
	 * steps run.
	 */
	public static AppApplication instance;

	public static SharedPreferences userPrefs;
	

	/**
	 * Ordered by creation time. Entries are added in onActivityCreated and removed in
	 * onActivityDestroyed by the callbacks registered in onCreate.
	 */
	public static LinkedList<Activity> activities = new LinkedList<Activity>();

	public static LinkedList getActivities() {
		return activities;
	}

	/**
	 * Only calls finish and does not remove entries. Removal happens later, when
	 * onActivityDestroyed fires, so the list is not changed while this loop runs.
	 */
	public static void finishAllActivities() {
		for (Activity activity : activities) {
			activity.finish();
		}
	}
	
	public static SharedPreferences getUserPrefs() {
		return userPrefs;
	}
	
	/**
	 * Creates a LocalDownloadManager on the first call and returns that same instance on every
	 * later call.
	 */
	public DownloadManager getDownloadManager() {
		if(downloadManager == null)
		    downloadManager = new LocalDownloadManager(this);

		return downloadManager;
	}

	/**
	 * Returns an empty string, not null, when no user id is stored. getUserToken below follows the
	 * same rule.
	 */
	public static String getCurrentUserId() {
		return PrefsHolder.userConfigPrefs.getString("user_id", "");
	}
	
	public static String getUserToken() {
		return PrefsHolder.userConfigPrefs.getString("user_token", "");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		// The component must be stored in AppInjector before the next lines read it back to inject
		// this application.
		AppComponent component = DaggerAppComponent.builder()
                .baseUrl("https://api.service.example/")
                .converterFactory(JsonConverterFactory.createDefault())
                .build();
        AppInjector.obtainInstance().setAppComponent(component);

        AppInjector.obtainInstance().getAppComponent().inject(this);

        // A failure here is only printed, and startup continues.
        try {
            JLibrary.InitEntry(this);
        } catch (Exception e) {
            e.printStackTrace();
        }


        androidx.multidex.MultiDex.install(this);

		instance = this;
		getSharedPreferences("config", MODE_PRIVATE);
		userPrefs = getSharedPreferences("current_user", Context.MODE_PRIVATE);
		// Must run before any static getter or activity reads PrefsHolder.userConfigPrefs.
		PrefsHolder.init(this);
		initImageLoader(getApplicationContext());

		// Reports policy consent as not granted to the sharing SDK. It also turns off analytics
		// debug output and marks analytics as unauthorised.
		MobSDK.submitPolicyGrantResult(false, null);
		StatService.setDebugOn(false);
		StatService.setAuthorizedState(this, false);

		//activity生命周期监听器
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

			@Override
			public void onActivityStopped(Activity activity) {

			}

			@Override
			public void onActivityStarted(Activity activity) {

			}

			@Override
			public void onActivitySaveInstanceState(Activity activity,
					Bundle outState) {

			}

			@Override
			public void onActivityResumed(Activity activity) {

			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);

			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}
		});

	}



	public static void initImageLoader(final Context context) {
        // The disk cache is capped at 50 MB (50 * 1024 * 1024 = 52,428,800 bytes) and 100 files.
        // The same limits are set on the builder and on the explicit LruDiskCache.
        File cacheDir = new File(StoragePaths.DirLayout.uilCacheDir);
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        builder.threadPriority(3);
        builder.denyCacheImageMultipleSizesInMemory();
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        builder.diskCacheSize(50 * 1024 * 1024); //50M大小限制
        builder.diskCacheFileCount(100);
        // If the LruDiskCache cannot be created, the IOException is printed and the builder keeps
        // only the size and count limits set above.
        try {
            builder.diskCache(new LruDiskCache(cacheDir, null, new Md5FileNameGenerator(), 50 * 1024 * 1024, 100));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // LIFO loads the most recently requested image first.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(builder.build());
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}
}
