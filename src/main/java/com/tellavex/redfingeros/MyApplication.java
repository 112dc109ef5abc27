/*
 * Keeps a process-wide handle to the Application object and a list of the activities that are
 * alive, filled by lifecycle callbacks registered in onCreate. getInstance returns null until
 * onCreate has run, so PreferencesUtil and HttpManager need the application to be created first.
 */
package com.tellavex.redfingeros;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    private static MyApplication instance;

    /** Set once the virtual system has been started in this process. */
    public boolean systemIsLive;

    /** The app's live activities, which GeneralUtil.existApp ends. */
    public final List<Activity> activities = new ArrayList<>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Each activity joins the list when created and leaves it in onActivityDestroyed,
                // so the list holds only activities between those two events.
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
