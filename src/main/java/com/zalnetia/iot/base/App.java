/*
 * Application subclass that exposes itself through the static instance field and picks the server
 * base URL from the package id. It tracks every created activity in a list so other code can
 * finish activities by class. Activities are added in onActivityCreated and removed in
 * onActivityDestroyed. The finish methods compare simple class names, so same-named classes in
 * different packages count as the same class. Logger output is enabled for every priority and tag.
 */
package com.zalnetia.iot.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

public class App extends Application {

    /**
     * Set in onCreate, so it is null until the application object has been created.
     */
    public static App instance;

    private final ArrayList<Activity> activities = new ArrayList<>();
    /**
     * This initial value is replaced by SiteChecker during onCreate.
     */
    public static String MainUrl = "https://cloud.example";

    @SuppressLint("LogNotTimber")
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Runs before any activity is created, so MainUrl already holds its host-specific value
        // when activities start.
        SiteChecker(this);
        registerActivityLifeCycle();
        // isLoggable always returns true, so messages of every priority are printed, whatever the
        // build type.
        Logger.addLogAdapter(new AndroidLogAdapter(){
            @Override
            public boolean isLoggable(int priority, String tag) {
                return true;
            }
        });
    }

    /**
     * Finishes every tracked instance whose simple class name matches, not just the first one.
     */
    public void finishActivity(Class<?> targetClass) {
        for (Activity activity : activities) {
            if(activity.getClass().getSimpleName().equals(targetClass.getSimpleName())) {
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        // Iterating over a copy keeps the loop independent of removals that onActivityDestroyed
        // makes in the tracked list.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    /**
     * Every instance of the target class is kept; all other tracked activities are finished.
     */
    public void finishOtherActivity(Class<?> targetClass) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.getClass().getSimpleName().equals(targetClass.getSimpleName())) {
                activity.finish();
            }
        }
    }

    private static void SiteChecker(Context iContext) {
        MainUrl = "http://203.0.113.10";
        // Only the com.zalnetia.iot.cn package id uses the cn host. Every other package id gets the
        // default host.
        if(iContext.getPackageName().equals("com.zalnetia.iot.cn")) MainUrl = "https://cn.example";
        else MainUrl = "https://cloud.example";
    }

    private void registerActivityLifeCycle() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                Logger.i("onActivityCreated() " + activity.getClass().getSimpleName());
                // Each activity is added once, at creation, and stays in the list until its
                // destroy callback.
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                Logger.i("onActivityDestroyed() " + activity.getClass().getSimpleName());
                activities.remove(activity);
            }
        });
    }
}
