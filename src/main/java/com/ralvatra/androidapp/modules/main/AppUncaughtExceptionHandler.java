/*
 * Crash handler bound to one activity: it prints and logs the throwable, relaunches the app's
 * launch activity as a fresh task, finishes every activity in the affinity, then ends the process
 * with status 0.
 */
package com.ralvatra.androidapp.modules.main;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class AppUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = AppUncaughtExceptionHandler.class.getSimpleName();

    private Activity activity;

    public AppUncaughtExceptionHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        Log.e(TAG, "AppUncaughtExceptionHandler caught exception");
        Intent intent = activity.getBaseContext().getPackageManager()
                .getLaunchIntentForPackage( activity.getBaseContext().getPackageName() );
        // The clear-task and new-task flags make the relaunched activity the root of an empty task
        // instead of stacking it on the crashed activities.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finishAffinity();
        Runtime.getRuntime().exit(0);
    }
}
