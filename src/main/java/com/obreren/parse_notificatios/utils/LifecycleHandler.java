package com.obreren.parse_notificatios.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Remembers the last activity created or resumed, and counts resumes and pauses so the app can
 * tell whether any activity is in front.
 */
public class LifecycleHandler implements Application.ActivityLifecycleCallbacks {


    private static final String LIFECYCLETAG = "LIFECYCLE";
    private int resumed;
    private int paused;
    /**
     * Set on create and resume, and cleared when that activity is destroyed, so it can still point
     * to an activity that is paused.
     */
    private Activity currentActivity;


    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        this.currentActivity = activity;
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

        currentActivity = activity;
        ++resumed;
        Log.d(LIFECYCLETAG, "Activity " + activity.getClass().getName() + " resumed ->" + resumed);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        ++paused;
        Log.d(LIFECYCLETAG, "Activity paused " + activity.getClass().getName() + " ->" + paused);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }


    //Returns current activity
    public Activity getCurrentActivity(){
        return currentActivity;
    }


    //Returns true if any activity in the application is visible to user.
    public boolean isApplicationInForeground() {
        // Counts only ever grow, so this compares totals; for example 3 resumes and 2 pauses means
        // one activity is still resumed.
        return resumed > paused;
    }
}
