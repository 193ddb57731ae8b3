/* Stand-in for Firebase instance id (tokens and pushes come from Google Play services and Google's servers, which Robolectric lacks): see README. */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * The app's instance id and push token, made once on the device and kept in the app's preferences.
 * The real one takes the application from the default FirebaseApp; this one from ActivityThread.
 */
public class FirebaseInstanceId {

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId();
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = ActivityThread.currentApplication()
                .getSharedPreferences("com.google.android.gms.appid", 0);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
            prefs.edit().putString("id", id)
                    .putString("token", id + ":" + UUID.randomUUID().toString().replace("-", "")).apply();
        }
        return Tasks.forResult(new InstanceIdResult(id, prefs.getString("token", null)));
    }
}
