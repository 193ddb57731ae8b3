/*
 * A single shared object that holds the SDK's settings and state: scan times and cycles, an hour
 * window, region timings, maps of regions, zones and beacons, and the user id. The public
 * getInstance(Application, ...) must run before anything else. It creates the object once,
 * registers an activity lifecycle listener and copies one environment's endpoints into public
 * static fields. The lifecycle listener's resume and pause counters decide whether getScanTime and
 * getScanCycle return the foreground or the background value. setUserId schedules a wake-up alarm
 * and creates the MqttManager for that user. The static permission helpers return a bitmask of
 * missing permissions. getAttachment posts the user id to the attachment server, parses the JSON
 * reply and reports the result through MqttManager.
 */
package com.prilevex.instore.beacon.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prilevex.instore.beacon.sdk.data.Attachment;
import com.prilevex.instore.beacon.sdk.data.Beacon;
import com.prilevex.instore.beacon.sdk.data.Region;
import com.prilevex.instore.beacon.sdk.data.Zone;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class BeaconManager {

    public static final String VERSION = "v2.1 android";

    private static final String TAG = "BeaconManager";

    /**
     * One keystore name for each environment; getInstance copies one of them into keystoreName.
     */
    private static final String PRE_keystoreName = "iot_keystore_preproduccion";
    private static final String QA_keystoreName = "iot_keystore_qa";
    private static final String PRO_keystoreName = "iot_keystore_spotdyna";

    /**
     * One MQTT host for each environment, copied into MQTT_ENDPOINT by getInstance.
     */
    private static final String PRE_MQTT_ENDPOINT = "QA_IOT_ENDPOINT_ID.iot.eu-west-1.amazonaws.com";
    private static final String QA_MQTT_ENDPOINT = "QA_IOT_ENDPOINT_ID.iot.eu-west-1.amazonaws.com";
    private static final String PRO_MQTT_ENDPOINT = "PRO_IOT_ENDPOINT_ID-ats.iot.eu-west-1.amazonaws.com";

    /**
     * Each environment has a base, a user-register and an attachment URL. The attachment URL ends
     * in a slash because getAttachment appends the beacon's full id directly.
     */
    private static final String PRE_SERVER_URL = "https://servicespreprod.qa.acme-beacons.example/";
    private static final String PRE_USER_SERVER_URL = "https://servicespreprod.qa.acme-beacons.example/beacons-user-server/user-server/register";
    private static final String PRE_ATTACHMENT_SERVER_URL = "https://servicespreprod.qa.acme-beacons.example/beacons-mensajes/api/dispositivos-beacons/get/";

    private static final String QA_SERVER_URL = "https://services.qa.acme-beacons.example/";
    private static final String QA_USER_SERVER_URL = "https://services.qa.acme-beacons.example/beacons-user-server/user-server/register";
    private static final String QA_ATTACHMENT_SERVER_URL = "https://services.qa.acme-beacons.example/beacons-mensajes/api/dispositivos-beacons/get/";

    private static final String PRO_SERVER_URL = "https://services.acme-beacons.example/";
    private static final String PRO_USER_SERVER_URL = "https://services.acme-beacons.example/beacons-user-server/user-server/register";
    private static final String PRO_ATTACHMENT_SERVER_URL = "https://services.acme-beacons.example/beacons-mensajes/api/dispositivos-beacons/get/";

    /**
     * Each flag is a distinct single bit, so checkPermissions can OR them into one mask. For
     * example, a mask of 20 means coarse (4) and fine (16) location are both missing.
     */
    public static final int PERMISSION_BLUETOOTH = 1;
    public static final int PERMISSION_BLUETOOTH_ADMIN = 2;
    public static final int PERMISSION_ACCESS_COARSE_LOCATION = 4;
    public static final int PERMISSION_ACCESS_FINE_LOCATION = 16;
    public static final int PERMISSION_INTERNET = 8;

    /**
     * Null until the public getInstance first runs; protected getInstance and setUserId read it.
     */
    private static BeaconManager instance;

    private BeaconListener beaconListener;
    private String clientId;
    /**
     * Both values are in milliseconds: 20 * 1000 is 20 s and 15 * 60 * 1000 is 900000 ms. This
     * class only exposes them through getters.
     */
    private Long minTimeInRegion = 20 * 1000L; //20 sec
    private Long maxTimeOutRegion = 15 * 60 * 1000L; //15  min
    /**
     * Null when the caller passed no value. getScanTime turns null into Long.MAX_VALUE, and a null
     * backgroundScanTime also stops configureBackgroundScanTime from setting an alarm.
     */
    private Long foregroundScanTime;
    private Long backgroundScanTime;

    /**
     * getScanCycle returns one of these depending on the foreground test; both default to 0.5
     * until a setter changes them.
     */
    private Double foregroundScanCycle = 0.5;
    private Double backgroundScanCycle = 0.5;

    /**
     * The default window runs from 0 to 24; this class only stores the values and returns them.
     */
    private int minHour = 0;
    private int maxHour = 24;

    private BeaconBackgroundService beaconBackgroundService;

    /**
     * The getters return these same map objects rather than copies, so anything a caller puts in
     * or removes is seen by every other user of the manager.
     */
    private Map<String, Region> regions = new HashMap<>();
    private Map<String, Zone> zones = new HashMap<>();
    private Map<String, Beacon> beacons = new HashMap<>();
    private Map<String, Beacon> beaconsByAddress = new HashMap<>();

    private String userId;

    /**
     * These stay null until getInstance runs. Every call to getInstance overwrites them, even when
     * the instance already exists.
     */
    public static String MQTT_ENDPOINT;
    public static String SERVER_URL;
    public static String USER_SERVER_URL;
    public static String ATTACHMENT_SERVER_URL;
    public static String keystoreName;

    /**
     * The Application passed to the first getInstance call; setUserId and the alarm setup use it.
     */
    private Context context;

    /**
     * Running totals of resume and pause events across all activities, kept atomic so the
     * comparison reads current counts from any thread. Foreground means resumed > paused. For
     * example, one activity resumed then paused gives 1/1, which is background; resuming a second
     * activity gives 2/1, which is foreground.
     */
    private AtomicInteger resumed = new AtomicInteger(0);
    private AtomicInteger paused = new AtomicInteger(0);

    /**
     * Only resume and pause events change the counters; the other callbacks do nothing.
     */
    private class ForegroundListener implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            resumed.incrementAndGet();
            Log.i("BEACON", resumed.get() + "/" + paused.get());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            paused.incrementAndGet();
            Log.i("BEACON", resumed.get() + "/" + paused.get());
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * Called only when the instance is first created, because each extra registration would count
     * every resume and pause again.
     */
    private void registerLifecycleCallback(Application context) {
        context.registerActivityLifecycleCallbacks(new ForegroundListener());
    }

    /**
     * Foreground time while any activity is resumed, else background. A scan time not given to
     * getInstance is Long.MAX_VALUE, so nothing is timed in that state.
     */
    public long getScanTime() {
        if (resumed.get() > paused.get()) {
            return foregroundScanTime != null ? foregroundScanTime : Long.MAX_VALUE;
        } else {
            return backgroundScanTime != null ? backgroundScanTime : Long.MAX_VALUE;
        }
    }

    /**
     * Uses the same foreground test as getScanTime and unboxes the stored Double.
     */
    public double getScanCycle() {
        if (resumed.get() > paused.get()) {
            return foregroundScanCycle;
        } else {
            return backgroundScanCycle;
        }
    }

    /**
     * Returns null if the public getInstance has not run yet.
     */
    protected static BeaconManager getInstance() {
        return instance;
    }

    private BeaconManager() {
    }

    protected BeaconListener getBeaconListener() {
        return beaconListener;
    }

    public Map<String, Region> getRegions() {
        return regions;
    }

    public Map<String, Zone> getZones() {
        return zones;
    }

    public Map<String, Beacon> getBeacons() {
        return beacons;
    }

    public Map<String, Beacon> getBeaconsByAddress() {
        return beaconsByAddress;
    }

    public String getClientId() {
        return clientId;
    }

    public int getMaxHour() {
        return maxHour;
    }

    public Long getMaxTimeOutRegion() {
        return maxTimeOutRegion;
    }

    public int getMinHour() {
        return minHour;
    }

    public Long getMinTimeInRegion() {
        return minTimeInRegion;
    }

    public String getUserId() {
        return userId;
    }

    public void setBeaconListener(BeaconListener beaconListener) {
        this.beaconListener = beaconListener;
    }

    /**
     * Calls through the static instance, so the public getInstance must already have run. It
     * schedules the alarm first, then stores the id, then creates MqttManager with that id, and
     * returns this so setters can be chained.
     */
    public BeaconManager setUserId(String userId) {
        instance.configureBackgroundScanTime();
        Log.i("BEACON", "setUserId: " + userId);
        this.userId = userId;
        MqttManager.createInstance(context, userId);
        return this;
    }

    public BeaconManager setMinHour(int minHour) {
        this.minHour = minHour;
        return this;
    }

    public BeaconManager setMaxHour(int maxHour) {
        this.maxHour = maxHour;
        return this;
    }

    public BeaconManager setBackgroundScanCycle(double cycle) {
        this.backgroundScanCycle = cycle;
        return this;
    }

    public BeaconManager setForegroundScanCycle(double cycle) {
        this.foregroundScanCycle = cycle;
        return this;
    }

    /**
     * Schedules one exact RTC wake-up alarm one second from now that broadcasts to
     * BeaconBackgroundReceiver. Because the request code (0) and the intent are the same each
     * time, the same PendingIntent matches, and a later call replaces the pending alarm instead of
     * adding another.
     */
    private void configureBackgroundScanTime() {
        if (backgroundScanTime == null) {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, BeaconBackgroundReceiver.class);

        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, alarmIntent);

    }

    /**
     * Synchronized so two first calls cannot create two instances. Only the first call's context,
     * clientId and scan times are kept; later values for them are ignored. The environment is
     * applied on every call, and a null environment throws NullPointerException at the switch.
     */
    public static synchronized BeaconManager getInstance(Application context, String clientId, Long foregroundScanTime, Long backgroundScanTime, Environment environment) {

        if (instance == null) {
            instance = new BeaconManager();
            instance.context = context;
            instance.clientId = clientId;
            instance.foregroundScanTime = foregroundScanTime;
            instance.backgroundScanTime = backgroundScanTime;
            instance.registerLifecycleCallback(context);

        }

        switch (environment) {

            case PRODUCTION:
                SERVER_URL = PRO_SERVER_URL;
                USER_SERVER_URL = PRO_USER_SERVER_URL;
                ATTACHMENT_SERVER_URL = PRO_ATTACHMENT_SERVER_URL;
                MQTT_ENDPOINT = PRO_MQTT_ENDPOINT;
                keystoreName = PRO_keystoreName;
                break;
            case QA:
                SERVER_URL = QA_SERVER_URL;
                USER_SERVER_URL = QA_USER_SERVER_URL;
                ATTACHMENT_SERVER_URL = QA_ATTACHMENT_SERVER_URL;
                MQTT_ENDPOINT = QA_MQTT_ENDPOINT;
                keystoreName = QA_keystoreName;
                break;
            case PREPRODUCTION:
                SERVER_URL = PRE_SERVER_URL;
                USER_SERVER_URL = PRE_USER_SERVER_URL;
                ATTACHMENT_SERVER_URL = PRE_ATTACHMENT_SERVER_URL;
                MQTT_ENDPOINT = PRE_MQTT_ENDPOINT;
                keystoreName = PRE_keystoreName;
                break;
            default:
                break;
        }

        return instance;
    }

    /**
     * A result of 0 means every listed permission is granted. If, for example, only fine location
     * is denied, the result is 16.
     */
    public static int checkPermissions(Activity context) {
        Log.i(TAG, "checking permissions");
        int result = 0;
        result |= checkPermissionInternal(context, Manifest.permission.BLUETOOTH, PERMISSION_BLUETOOTH);
        result |= checkPermissionInternal(context, Manifest.permission.BLUETOOTH_ADMIN, PERMISSION_BLUETOOTH_ADMIN);
        result |= checkPermissionInternal(context, Manifest.permission.ACCESS_COARSE_LOCATION, PERMISSION_ACCESS_COARSE_LOCATION);
        result |= checkPermissionInternal(context, Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_ACCESS_FINE_LOCATION);
        result |= checkPermissionInternal(context, Manifest.permission.INTERNET, PERMISSION_INTERNET);
        return result;
    }

    /**
     * Only location is requested, coarse and fine together, with request code 1, and the answer
     * arrives in the activity's onRequestPermissionsResult. The returned mask reflects the state
     * before the request.
     */
    public static int checkPermissionsWithDefaultDialogs(Activity context) {
        int result = checkPermissions(context);
        // The request covers both location permissions if either one is missing, so a mask of 16
        // still asks for coarse and fine together.
        if ((result & (PERMISSION_ACCESS_COARSE_LOCATION | PERMISSION_ACCESS_FINE_LOCATION)) != 0) {
            ActivityCompat.requestPermissions(
                    context,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        }
        return result;
    }

    /**
     * Returns flag when the permission is missing and 0 when it is granted, so callers can OR the
     * results.
     */
    private static int checkPermissionInternal(Context context, String permission, int flag) {
        boolean has = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        Log.i(TAG, "Check permission: " + permission + " " + has);
        return has ? 0 : flag;
    }

    /**
     * Selects which set of URLs, MQTT host and keystore name getInstance installs.
     */
    public enum Environment {
        QA, PREPRODUCTION, PRODUCTION
    }

    /**
     * Delegates using the region's first beacon; position is passed through unused, like in the
     * beacon overload.
     */
    public Attachment getAttachment(Region region, int position) {
        return getAttachment(region.getFirstBeacon(), position);
    }

    /**
     * Does blocking network I/O on the calling thread, so it must not run on the Android main
     * thread.
     */
    public Attachment getAttachment(Beacon beacon, int position) {
        Attachment result = new Attachment();

        String response;
        try {

            String url = ATTACHMENT_SERVER_URL + beacon.getFullId();

            HttpURLConnection urlConnection =
                    (HttpURLConnection) (new URL(url).openConnection());
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-type", "application/json");

            JSONObject data = new JSONObject();

            // With org.json, a null userId removes the key, so before setUserId the body sent is
            // just {}.
            data.put("userId", userId);

            urlConnection.getOutputStream().write(data.toString().getBytes("UTF-8"));

            urlConnection.connect();
            // Only the first line of the reply is read, so the JSON must arrive on one line. An
            // empty body gives null, and the parse step below then fails.
            response = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream())).readLine();
            urlConnection.disconnect();

            Log.i("BEACON", "get attachment " + response);


        } catch (Throwable ex) {
            result.setMimeType("application/text");
            result.setData("Bienvenid@ $USER no olvides consultar tus ofertas personalizadas");
            result.setUrl(null);
            result.setUuid("869f59f6-b36f-11e7-a9b4-dbbbf3841207");
            MqttManager.getInstance().onGetMessage(result, beacon);
            Log.e("BEACON", "getAttachment error", ex);

            return result;
        }

        // Parse errors are logged. A missing field leaves the later fields unset and skips the
        // MqttManager report, and the partly filled result is still returned.
        try {
            JSONObject jsonObject = new JSONObject(response);
            result.setMimeType(jsonObject.getString("mimeType"));
            result.setData(jsonObject.getString("data"));
            result.setUrl(jsonObject.getString("url"));
            result.setUuid(jsonObject.getString("uuid"));
            MqttManager.getInstance().onGetMessage(result, beacon);
        } catch (Throwable ex) {
            Log.e("BEACON", "getAttachment response error", ex);
        }

        return result;
    }

    /**
     * Forwards to the MqttManager singleton, which records the click for that attachment uuid.
     */
    public void onAttachmentClick(String uuid, boolean internalBrowser) {
        MqttManager.getInstance().onAttachmentClick(uuid, internalBrowser);
    }
}
