/* Stand-in for Parse's FCM module (com.github.parse-community.Parse-SDK-Android:fcm), served only by a repository this build cannot reach: see README. */
package com.parse.fcm;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.parse.ParseInstallation;

/**
 * Does the module's work: a new token goes to the current installation; a message's "data" JSON
 * is broadcast to this app as a Parse push.
 */
public class ParseFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.setDeviceToken(token);
        installation.setPushType("gcm");
        installation.saveInBackground();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Intent intent = new Intent("com.parse.push.intent.RECEIVE");
        intent.putExtra("com.parse.Data", message.getData().get("data"));
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
