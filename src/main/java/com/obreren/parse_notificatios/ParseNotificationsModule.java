/*
 * React Native bridge module that lets JavaScript set up Parse push, manage installation tags and
 * read notification status, and that sends notification events back. JavaScript calls init first.
 * init sets up Parse, raises the static PARSE_MODULE_INITIALIZED flag read by the messaging
 * service, and replays any press intent the package stored before the module existed. Tags are
 * kept as keys on the current Parse installation and saved in the background. All events go
 * through emitEvent, which sends at once when a React instance is active and otherwise waits for a
 * later host resume.
 */
package com.obreren.parse_notificatios;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.obreren.MainApplication;
import com.obreren.parse_notificatios.utils.ParseNotification;
import com.obreren.parse_notificatios.utils.ParseNotifyLocalNotification;
import com.parse.ParseInstallation;

import org.json.JSONObject;

public class ParseNotificationsModule extends ReactContextBaseJavaModule {

    /**
     * Milliseconds init waits before replaying a stored press intent; with 1500 the opened event
     * is emitted about 1.5 s after init returns.
     */
    public static final long TIME_NOTIFICATION_PRESS_DELAY = 1500;
    /**
     * Static, so it is shared with ParseFirebaseCustomMessagingService; once init sets it, nothing
     * here sets it back to false.
     */
    public static Boolean PARSE_MODULE_INITIALIZED = false;
    /**
     * Bound to the main looper, so the delayed replay posted by init runs on the main thread.
     */
    private final Handler mHandler;
    private final ReactContext mContext;

    private static final String USER_ID = "userId";
    private static final String TOKEN = "token";
    private static final String TAG_NAME = "tagName";
    private static final String TAG_VALUE = "tagValue";

    public static final String EVENT_REMOTE_NOTIFICATION_OPENED = "ParseNotifications-remoteNotificationOpened";
    public static final String EVENT_NOTIFICATION_RECEIVED = "ParseNotifications-remoteNotificationReceived";
    public static final String EVENT_ID_AVAILABLE = "ParseNotifications-idsAvailable";

    public ParseNotificationsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext = reactContext;
        this.mHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public String getName() {
        return "ParseNotifications";
    }

    @ReactMethod
    public void deleteTag(ReadableMap readableMap) {
        String tagName = "";
        if (readableMap.hasKey(TAG_NAME)) {
            tagName = readableMap.getString(TAG_NAME);
        }
        // An absent, null or empty tagName makes the call do nothing.
        if (tagName != null && !tagName.isEmpty()) {
            removeTag(tagName);
        }
    }

    @ReactMethod
    public void idsAvailable() {
        checkForUserTokenAndId();
    }

    @ReactMethod
    public void sendTag(ReadableMap readableMap) {
        String tagName = "";
        // A missing or null tagValue is stored as an empty string, not removed. Use deleteTag to
        // remove the key.
        String tagValue = "";

        if (readableMap.hasKey(TAG_NAME)) {
            tagName = readableMap.getString(TAG_NAME);
        }
        if (readableMap.hasKey(TAG_VALUE)) {
            tagValue = readableMap.getString(TAG_VALUE);
        }
        if (tagValue == null) {
            tagValue = "";
        }

        // As in deleteTag, nothing is saved without a non-empty tagName.
        if (tagName != null && !tagName.isEmpty()) {
            sendTag(tagName, tagValue);
        }
    }

    @ReactMethod
    public void init(ReadableMap readableMap) {
        String appId = "";
        String serverUrl = "";
        String clientKey = "";
        // Each absent key falls back to a built-in placeholder, the same values the messaging
        // service uses.
        if (readableMap.hasKey("parseAppId")) {
            appId = readableMap.getString("parseAppId");
        } else {
            appId = "YOUR_PARSE_APP_ID";
        }
        serverUrl = readableMap.hasKey("parseServerUrl") ? readableMap.getString("parseServerUrl") :
                "https://parse.example/parse/";
        if (readableMap.hasKey("parseClientKey")) {
            clientKey = readableMap.getString("parseClientKey");
        } else {
            clientKey = "YOUR_PARSE_CLIENT_KEY";
        }
        // The flag is raised only after initParse returns, so if initParse throws, the flag stays
        // false and no replay is scheduled.
        MainApplication.instance.initParse(appId, serverUrl, clientKey);
        PARSE_MODULE_INITIALIZED = true;
        if (ParseNotificationsPackage.sPendingIntent != null) {
            // The stored intent is cleared inside the delayed task, not here, so it stays set
            // until its opened event has been emitted.
            mHandler.postDelayed(
                    () -> {
                        emitNotificationIntentPress(ParseNotificationsPackage.sPendingIntent);
                        ParseNotificationsPackage.sPendingIntent = null;
                    },
                    TIME_NOTIFICATION_PRESS_DELAY
            );
        }
    }

    @ReactMethod
    public void getPermissionSubscriptionState(final Callback callback) {
        WritableMap status = Arguments.createMap();
        NotificationManagerCompat nm = NotificationManagerCompat.from(mContext);
        // The returned map holds the single key notificationsEnabled.
        final boolean areNotificationsEnabled = nm.areNotificationsEnabled();
        status.putBoolean("notificationsEnabled", areNotificationsEnabled);
        callback.invoke(status);
    }

    @ReactMethod
    public void postNotification(String contentJson, String useBigViewJson, String browserJson, String titleJson) {
        // Expects contentJson as {"en": body}, titleJson as {"headings": {"en": title}}, and
        // useBigViewJson holding an "additionalData" object whose fields seed the
        // ParseNotification.
        try {
            String body;
            String title;
            JSONObject contents = new JSONObject(contentJson);
            JSONObject headings = new JSONObject(titleJson);

            body = contents.getString("en");
            // optJSONObject gives null when "headings" is absent, so the chained getString throws
            // and the catch ends the call.
            title = headings.optJSONObject("headings").getString("en");

            JSONObject customJson = new JSONObject(useBigViewJson).optJSONObject("additionalData");

            ParseNotification parseNotification = new ParseNotification(customJson);

            parseNotification.setTitle(title);
            parseNotification.setBody(body);

            // Same routing as ParseNotificationsReceiver. In the foreground a local broadcast goes
            // out, which the package's receiver, once registered, turns into an opened event. In
            // the background a local notification is posted unless the notification is muted.
            if (MainApplication.instance.isApplicationInForeground()) {
                ParseNotificationsReceiver.sendBroadcast(mContext, parseNotification);
            } else if (!parseNotification.isMute()) {
                new ParseNotifyLocalNotification(mContext).execute(parseNotification);
            }
        } catch (Exception e) {
            Log.d("ConsumApplication", e.getMessage());
        }
    }

    /**
     * Each call made without an active instance adds its own listener. Several deferred events are
     * then each emitted on the first resume that finds an instance.
     */
    public void emitEvent(final String eventName, final Object data) {
        if (getReactApplicationContext().hasActiveReactInstance()) {
            mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, data);
        } else {
            // Defer the event until the React instance is available again
            getReactApplicationContext().addLifecycleEventListener(new LifecycleEventListener() {

                @Override
                public void onHostResume() {
                    // If no instance is active at resume either, the event waits for a later
                    // resume; once emitted, the listener is removed.
                    if (getReactApplicationContext().hasActiveReactInstance()) {
                        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(eventName, data);
                        getReactApplicationContext().removeLifecycleEventListener(this);
                    }
                }
                @Override
                public void onHostPause() {}
                @Override
                public void onHostDestroy() {}
            });
        }
    }

    /**
     * Runs asynchronously, and the event fires only on success. userId is the Parse installation
     * id when an installation exists, else the Firebase instance id, and token is the Firebase
     * token. On failure nothing is emitted.
     */
    private void checkForUserTokenAndId() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        WritableMap map = Arguments.createMap();
                        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
                        if (installation != null) {
                            map.putString(USER_ID, installation.getInstallationId());
                        } else {
                            map.putString(USER_ID, instanceIdResult.getId());
                        }
                        map.putString(TOKEN, instanceIdResult.getToken());
                        emitEvent(EVENT_ID_AVAILABLE, map);
                    }
                });
    }

    /**
     * Does nothing when there is no current installation; the background save's result is not
     * checked.
     */
    private void sendTag(String tagName, String tagValue) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        if (installation != null) {
            installation.put(tagName, tagValue);
            installation.saveInBackground();
        }
    }

    /**
     * Like sendTag but deletes the key; with no installation nothing changes.
     */
    private void removeTag(String tagName) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        if (installation != null) {
            installation.remove(tagName);
            installation.saveInBackground();
        }
    }

    /**
     * Rebuilds the notification from the intent and emits it as an opened event; used both for
     * taps and for foreground broadcasts.
     */
    public void emitNotificationIntentPress(Intent intent) {
        ParseNotification parseNotification = new ParseNotification(intent);
        emitEvent(EVENT_REMOTE_NOTIFICATION_OPENED, parseNotification.getNotificationJsonForJS());
    }

    /**
     * Emits the same JSON shape as the opened event, under the received event name.
     */
    public void emitNotificationReceived(ParseNotification parseNotification) {
        emitEvent(EVENT_NOTIFICATION_RECEIVED, parseNotification.getNotificationJsonForJS());
    }

}
