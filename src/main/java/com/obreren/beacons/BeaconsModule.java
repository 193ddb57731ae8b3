/*
 * Bridges the beacon SDK to JavaScript. start gets the SDK's manager, gives it the user id and a
 * listener that turns each enter or exit of a beacon, region or zone into a device event carrying
 * {id}, asks for permissions when an activity is shown, and starts the background service.
 * getAttachment and onAttachmentClick use the manager that start stored, so JavaScript calls start
 * first. getAttachment runs on a single worker thread and answers through its promise.
 */
package com.obreren.beacons;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.obreren.R;
import com.prilevex.instore.beacon.sdk.BeaconBackgroundService;
import com.prilevex.instore.beacon.sdk.BeaconListener;
import com.prilevex.instore.beacon.sdk.BeaconManager;
import com.prilevex.instore.beacon.sdk.data.Attachment;
import com.prilevex.instore.beacon.sdk.data.Beacon;
import com.prilevex.instore.beacon.sdk.data.Region;
import com.prilevex.instore.beacon.sdk.data.Zone;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * React Native module "Beacons": starts the beacon SDK for a user and sends its enter and exit
 * events to JS, each with the object's id.
 */
public class BeaconsModule extends ReactContextBaseJavaModule {

    /**
     * Milliseconds between scans while an activity is resumed, and otherwise.
     */
    public static final long FOREGROUND_SCAN_TIME = 10 * 1000L;
    public static final long BACKGROUND_SCAN_TIME = 60 * 1000L;

    /**
     * JavaScript subscribes to these names on the device event emitter. Each event's map has one
     * key, id.
     */
    public static final String EVENT_ENTER_BEACON = "Beacons-enterBeacon";
    public static final String EVENT_EXIT_BEACON = "Beacons-exitBeacon";
    public static final String EVENT_ENTER_REGION = "Beacons-enterRegion";
    public static final String EVENT_EXIT_REGION = "Beacons-exitRegion";
    public static final String EVENT_ENTER_ZONE = "Beacons-enterZone";
    public static final String EVENT_EXIT_ZONE = "Beacons-exitZone";

    /**
     * getAttachment blocks on network I/O, so it runs here instead of the calling thread.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Set by start. JavaScript learns a region id only from an enter event, which needs start.
     */
    private BeaconManager mBeaconManager;

    public BeaconsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "Beacons";
    }

    /**
     * May be called again: each call replaces the user id and the listener on the shared manager
     * and calls startService again.
     */
    @ReactMethod
    public void start(String userId) {
        ReactApplicationContext context = getReactApplicationContext();
        // Only the first getInstance call stores the context, client id and scan times; every call
        // sets the environment's endpoints.
        mBeaconManager = BeaconManager.getInstance((Application) context.getApplicationContext(),
                context.getString(R.string.BEACONS_ID), FOREGROUND_SCAN_TIME, BACKGROUND_SCAN_TIME,
                BeaconManager.Environment.valueOf(context.getString(R.string.ENV)));
        mBeaconManager.setUserId(userId);
        mBeaconManager.setBeaconListener(new BeaconListener() {
            @Override
            public void onEnterBeacon(Beacon beacon) {
                emitEvent(EVENT_ENTER_BEACON, beacon.getFullId());
            }

            @Override
            public void onExitBeacon(Beacon beacon) {
                emitEvent(EVENT_EXIT_BEACON, beacon.getFullId());
            }

            @Override
            public void onEnterRegion(Region region) {
                emitEvent(EVENT_ENTER_REGION, region.getId());
            }

            @Override
            public void onExitRegion(Region region) {
                emitEvent(EVENT_EXIT_REGION, region.getId());
            }

            @Override
            public void onEnterZone(Zone zone) {
                emitEvent(EVENT_ENTER_ZONE, zone.getId());
            }

            @Override
            public void onExitZone(Zone zone) {
                emitEvent(EVENT_EXIT_ZONE, zone.getId());
            }
        });
        // With no activity in front the permission dialogs are skipped, and only the service is
        // started.
        Activity activity = getCurrentActivity();
        if (activity != null) {
            BeaconManager.checkPermissionsWithDefaultDialogs(activity);
        }
        context.startService(new Intent(context, BeaconBackgroundService.class));
    }

    /**
     * Calls are served one at a time, in the order made, by the single worker thread, and the
     * promise is settled from that thread.
     */
    @ReactMethod
    public void getAttachment(final String regionId, final Promise promise) {
        mExecutor.execute(() -> {
            // Looks the id up in what getRegions returns. An id never seen rejects with
            // UNKNOWN_REGION.
            Region region = mBeaconManager.getRegions().get(regionId);
            if (region == null) {
                promise.reject("UNKNOWN_REGION", "Unknown region " + regionId);
                return;
            }
            Attachment attachment = mBeaconManager.getAttachment(region, 0);
            // The four attachment fields become a JavaScript object with the same keys, e.g.
            // {mimeType=text/plain, data=Hola, url=…, uuid=u-7} in the module test.
            WritableMap map = Arguments.createMap();
            map.putString("mimeType", attachment.getMimeType());
            map.putString("data", attachment.getData());
            map.putString("url", attachment.getUrl());
            map.putString("uuid", attachment.getUuid());
            promise.resolve(map);
        });
    }

    @ReactMethod
    public void onAttachmentClick(String uuid, boolean internalBrowser) {
        mBeaconManager.onAttachmentClick(uuid, internalBrowser);
    }

    /**
     * Builds {id: <id>} and emits it under eventName. A beacon's id is its full id, e.g. the
     * region id followed by a zone part and a beacon part.
     */
    private void emitEvent(String eventName, String id) {
        WritableMap map = Arguments.createMap();
        map.putString("id", id);
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, map);
    }
}
