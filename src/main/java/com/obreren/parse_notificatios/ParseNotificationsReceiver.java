/*
 * Parse push receiver that turns the com.parse.Data JSON extra into a ParseNotification and routes
 * it. While the app is in the foreground, the notification goes out as a local broadcast for the
 * package's receiver; otherwise it is shown as a local notification unless muted. onReceive does
 * not call the superclass, so Parse's default handling of the push does not run.
 */
package com.obreren.parse_notificatios;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obreren.MainApplication;
import com.obreren.parse_notificatios.utils.ParseNotification;
import com.obreren.parse_notificatios.utils.ParseNotifyLocalNotification;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONObject;

public class ParseNotificationsReceiver extends ParsePushBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A missing extra or malformed JSON throws and is only logged, so that push is
            // dropped.
            JSONObject extras = new JSONObject(intent.getStringExtra("com.parse.Data"));
            ParseNotification parseNotification = new ParseNotification(extras);
            if (MainApplication.instance.isApplicationInForeground()) {
                sendBroadcast(context, parseNotification);
            } else if (!parseNotification.isMute()) {
                new ParseNotifyLocalNotification(context).execute(parseNotification);
            }
        } catch (Exception e) {
            Log.d("ConsumApplication", e.getMessage());
        }
    }

    public static void sendBroadcast(Context context, ParseNotification parseNotification) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ParseNotification.BROADCAST_RECEIVE_NOTIFICATION_ACTION);
        // The notification's data goes into the broadcast intent, so the package's receiver can
        // rebuild it through ParseNotification(Intent).
        parseNotification.inflateIntent(broadcastIntent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }
}
