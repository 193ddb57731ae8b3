/*
 * React package that creates the notifications module and keeps the latest one in a static field,
 * so Android entry points outside React can reach it. A tap intent is emitted at once if the
 * module exists; otherwise it is stored in sPendingIntent for init to replay. A static
 * local-broadcast receiver, registered and unregistered through the static helpers, forwards
 * foreground notifications to the module as opened events.
 */
package com.obreren.parse_notificatios;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.obreren.parse_notificatios.utils.ParseNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParseNotificationsPackage implements ReactPackage {

    /**
     * Replaced on every createNativeModules call, so it refers to the module of the latest React
     * context.
     */
    private static ParseNotificationsModule mParseNotificationsModule;

    public static Intent sPendingIntent;

    private static final BroadcastReceiver mParseNotificationReceivedBroadcast =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Needs createNativeModules to have run first, since this field starts null.
                    mParseNotificationsModule.emitNotificationIntentPress(intent);
                }
            };

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        mParseNotificationsModule = new ParseNotificationsModule(reactContext);
        modules.add(mParseNotificationsModule);
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    public static void checkAndManageNotificationIntent(Intent intent) {
        // Intents without the notification extra are ignored, so ordinary launches pass through
        // untouched.
        if (intent != null && intent.hasExtra(ParseNotification.NOTIFICATION_EXTRA)) {
            if (mParseNotificationsModule != null) {
                mParseNotificationsModule.emitNotificationIntentPress(intent);
            } else {
                // Only one intent is kept; a later one overwrites an earlier stored one.
                sPendingIntent = intent;
            }
        }
    }

    public static void registerBroadcast(Context context) {
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(mParseNotificationReceivedBroadcast,
                        new IntentFilter(ParseNotification.BROADCAST_RECEIVE_NOTIFICATION_ACTION));
    }

    public static void unregisterBroadcast(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mParseNotificationReceivedBroadcast);
    }

    public static ParseNotificationsModule getParseNotificationsModule() {
        return mParseNotificationsModule;
    }

}
