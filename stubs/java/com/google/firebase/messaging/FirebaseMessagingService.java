/* Stand-in for Firebase messaging (tokens and pushes come from Google Play services and Google's servers, which Robolectric lacks): see README. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The service Firebase hands new tokens and received messages to. */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
