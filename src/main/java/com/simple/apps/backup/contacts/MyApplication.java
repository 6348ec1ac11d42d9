/*
 * Tracks which activity the app is showing and whether the app is in the foreground. It does this
 * through a lifecycle callback registered in onCreate. The callback updates a static weak
 * reference, a strong reference held by the callback, and a count of started activities. Other
 * code reads this state through getReferenceActivity, getActivity, getAppStatus and isForeground.
 * It can also get the application itself with get(Context) and a main-thread Handler with
 * getHandler.
 */
package com.simple.apps.backup.contacts;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import java.lang.ref.WeakReference;

public class MyApplication extends MultiDexApplication {

    /**
     * Static so getReferenceActivity works without an application instance; weak so holding it
     * does not keep a destroyed activity alive.
     */
    private static WeakReference<Activity> reference;
    private MyActivityLifecycleCallbacks callbacks;
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so the secondary dex files are installed before any of their
        // classes are loaded.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(callbacks = new MyActivityLifecycleCallbacks());
    }

    public static Activity getReferenceActivity() {
        return reference != null ? reference.get() : null;
    }

    public static boolean hasReferenceActivity() {
        return (reference != null && reference.get() != null);
    }

    public Activity getActivity() {
        return callbacks != null ? callbacks.getActivity() : null;
    }

    public static MyApplication get(Context context) {
        // Null when context is null or when its application context is some other Application
        // class.
        return (context != null && context.getApplicationContext() instanceof MyApplication
                ? (MyApplication) context.getApplicationContext() : null);
    }

    public Handler getHandler() {
        if (this.handler == null)
            this.handler = new Handler(Looper.getMainLooper());
        return this.handler;
    }

    public class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        private Activity activity;
        /**
         * Count of activities started and not yet stopped; it rises above 1 while one activity
         * starts before the previous one stops.
         */
        private int running = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            reference = new WeakReference<Activity>(activity);
            this.activity = activity;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // The weak reference lets go by itself; this strong one must be cleared.
            if (this.activity == activity) {
                this.activity = null;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            reference = new WeakReference<Activity>(activity);
            this.activity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            reference = new WeakReference<Activity>(activity);
            this.activity = activity;
            ++running;


            // Example: A starts (1, RETURNED_TO_FOREGROUND), B starts before A stops (2,
            // FOREGROUND), A stops (1, status unchanged), B stops (0, BACKGROUND).
            if (running == 1) {
                mAppStatus = AppStatus.RETURNED_TO_FOREGROUND;
            } else if (running > 1) {
                mAppStatus = AppStatus.FOREGROUND;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (--running == 0) {
                mAppStatus = AppStatus.BACKGROUND;
            }
        }

        public Activity getActivity() {
            return activity;
        }

    }

    public AppStatus getAppStatus() {
        return mAppStatus;
    }

    public boolean isForeground() {
        // Relies on BACKGROUND being the first constant: both other states have a larger ordinal
        // and count as foreground.
        if (mAppStatus.ordinal() > AppStatus.BACKGROUND.ordinal()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stays BACKGROUND until the first onActivityStarted.
     */
    private AppStatus mAppStatus = AppStatus.BACKGROUND;

    public static enum AppStatus {
        BACKGROUND, // 백그라운드
        RETURNED_TO_FOREGROUND, // 방금 포그라운드로 복귀
        FOREGROUND // 포그라운드
    }

}
