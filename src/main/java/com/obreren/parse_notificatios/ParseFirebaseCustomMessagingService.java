/*
 * Firebase messaging service whose work depends on the module's static PARSE_MODULE_INITIALIZED
 * flag. A new token goes to Parse and is announced to JavaScript only after init has run. An
 * incoming message first sets up Parse with built-in values if init has not run, and then the
 * superclass handles it.
 */
package com.obreren.parse_notificatios;

import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.obreren.MainApplication;
import com.parse.fcm.ParseFirebaseMessagingService;

public class ParseFirebaseCustomMessagingService extends ParseFirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        log("onNewToken");
        // Before init, the token is dropped here; the module's idsAvailable fetches it again when
        // JavaScript calls it.
        if (ParseNotificationsModule.PARSE_MODULE_INITIALIZED) {
            log("Parse module initialized");
            super.onNewToken(token);
            ParseNotificationsPackage.getParseNotificationsModule().idsAvailable();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        log("onMessageReceived: " + message.getData());
        // Parse must be set up before super handles the message; these placeholder values are the
        // same defaults init uses for absent keys.
        if (!ParseNotificationsModule.PARSE_MODULE_INITIALIZED) {
            MainApplication.instance.initParse("YOUR_PARSE_APP_ID",
                    "https://parse.example/parse/",
                    "YOUR_PARSE_CLIENT_KEY");
        }
        super.onMessageReceived(message);
    }

    private void log(String message) {
        Log.d("ConsumApplication", message);
    }
}
