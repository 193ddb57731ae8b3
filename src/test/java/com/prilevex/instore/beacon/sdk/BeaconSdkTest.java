/*
 * Robolectric tests of the beacon SDK: BeaconManager settings per environment, permission checks,
 * the alarm-driven BeaconBackgroundReceiver that schedules and starts BLE scans, the foreground
 * BeaconBackgroundService, and ScanRecord parsing. setUp clears the static singleton and receiver
 * state, creates the manager in QA with a Recorder listener, then starts the local MQTT broker.
 * Scan results are fed straight into the shadow scanner's callback, and the listener events in the
 * events list and the MQTT messages from a LocalBroker subscription are what the tests check.
 * Receiver work posted to the main looper runs only when the tests idle it.
 */
package com.prilevex.instore.beacon.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.ParcelUuid;

import com.prilevex.instore.beacon.sdk.compatiblity.ScanRecord;
import com.prilevex.instore.beacon.sdk.data.*;
import com.sun.net.httpserver.HttpServer;

import standin.servers.AttachmentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class BeaconSdkTest {

    /**
     * Twenty hex characters of namespace; beacon ids are built as namespace-region-zone-instance,
     * so ID's region is NS-0001 and its zone is NS-0001-0002.
     */
    static final String NS = "0123456789ABCDEF0123";
    static final String ID = NS + "-0001-0002-03";
    /**
     * UID and TLM are whole advertisements in hex, parsed into scan records by frame(); the UID
     * one carries NS and ID's remaining parts, and the TLM one carries the telemetry that
     * framesMakeBeaconsZonesRegionsThenExpire checks.
     */
    static final String UID = "0201060303AAFE1716AAFE00EE" + NS + "0001000203000000";
    static final String TLM = "0201060303AAFE1116AAFE20000BB8178000000100001A5E00";

    Application app = RuntimeEnvironment.getApplication();
    BeaconManager bm;
    /**
     * Synchronized because the service's tick thread also adds events while the test thread reads
     * the list.
     */
    List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * How many more events the tick thread may add before Recorder parks it; main-looper events
     * never use it.
     */
    int passes;

    @Before
    public void setUp() throws Exception {
        // BeaconManager and the receiver keep static state across tests in the same process, so it
        // is cleared before a fresh instance is built.
        ReflectionHelpers.setStaticField(BeaconManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BeaconBackgroundReceiver.class, "backgroundActive", false);
        ReflectionHelpers.setStaticField(BeaconBackgroundReceiver.class, "advancedCallback", null);
        ReflectionHelpers.setStaticField(BeaconBackgroundReceiver.class, "metrics", new HashMap<>());
        // Arguments in order are namespace, foreground scan time (600000 ms), background scan time
        // (900000 ms) and environment, as setupChoosesEndpointsAndScanTime confirms.
        bm = BeaconManager.getInstance(app, NS, 600000L, 900000L, BeaconManager.Environment.QA);
        bm.setBeaconListener(new Recorder());
        // Must follow getInstance: it overrides the MQTT endpoint the environment set and copies
        // the keystore under the name getInstance chose.
        LocalBroker.start(app);
    }

    @Test
    public void setupChoosesEndpointsAndScanTime() {
        // getInstance returns the existing instance, yet still resets the static endpoints and
        // keystore name for the environment passed, which the asserts below check.
        assertSame(bm, BeaconManager.getInstance(app, "X", 1L, 1L, BeaconManager.Environment.PRODUCTION));
        assertEquals("PRO_IOT_ENDPOINT_ID-ats.iot.eu-west-1.amazonaws.com", BeaconManager.MQTT_ENDPOINT);
        assertEquals("https://services.acme-beacons.example/beacons-mensajes/api/dispositivos-beacons/get/", BeaconManager.ATTACHMENT_SERVER_URL);
        assertEquals("iot_keystore_spotdyna", BeaconManager.keystoreName);
        BeaconManager.getInstance(app, "X", 1L, 1L, BeaconManager.Environment.PREPRODUCTION);
        assertEquals("https://servicespreprod.qa.acme-beacons.example/", BeaconManager.SERVER_URL);
        assertEquals("iot_keystore_preproduccion", BeaconManager.keystoreName);

        bm.setUserId("u1");
        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        // Setting a user schedules the receiver about 1 s ahead, within 500 ms either way.
        assertEquals(1000, alarm.triggerAtTime - System.currentTimeMillis(), 500);
        assertEquals(BeaconBackgroundReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        assertEquals(900000, bm.getScanTime());
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // The scan time follows the app state: 600000 ms while an activity is resumed, 900000 ms
        // once it pauses.
        assertEquals(600000, bm.getScanTime());
        activity.pause();
        assertEquals(900000, bm.getScanTime());

        // Without a background scan time, nothing is timed in the background.
        ReflectionHelpers.setStaticField(BeaconManager.class, "instance", null);
        // A null background scan time gives Long.MAX_VALUE while no activity is in front.
        assertEquals(Long.MAX_VALUE, BeaconManager.getInstance(app, NS, 600000L, null, BeaconManager.Environment.QA).getScanTime());
    }

    @Test
    public void permissionMaskAndDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.INTERNET);
        // With Bluetooth and Internet granted, the result is a bit mask of the missing
        // permissions, here both location bits, and the dialog is requested with code 1.
        assertEquals(BeaconManager.PERMISSION_ACCESS_COARSE_LOCATION | BeaconManager.PERMISSION_ACCESS_FINE_LOCATION, BeaconManager.checkPermissionsWithDefaultDialogs(activity));
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(BeaconManager.PERMISSION_ACCESS_FINE_LOCATION, BeaconManager.checkPermissionsWithDefaultDialogs(activity));
        // After coarse location is granted, only the fine bit is returned, yet the request still
        // asks for both location permissions.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(0, BeaconManager.checkPermissions(activity));
    }

    @Test
    public void receiverCycleSchedulesAndScans() throws Exception {
        // No user is set in this test, so the receiver pass schedules the next alarm but starts no
        // scan.
        app.sendBroadcast(new Intent(app, BeaconBackgroundReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner().getActiveScans().isEmpty());
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(nextAlarm().triggerAtTime);
        assertEquals(0, next.get(Calendar.MINUTE) % 5);
        assertEquals(0, next.get(Calendar.SECOND));
        // The next alarm falls on a whole five-minute mark at second 0, between now and 300 s
        // ahead (150000 ± 150000 ms).
        assertEquals(150000, next.getTimeInMillis() - System.currentTimeMillis(), 150000);

        scan();
        List<ScanFilter> filters = scanner().getActiveScans().get(0).scanFilters();
        // The first filter matches service data built from NS, so only this namespace's frames
        // match; the second filter is on the service UUID constant.
        assertArrayEquals(hex("0000" + NS + "000000000000"), filters.get(0).getServiceData());
        assertEquals(BeaconBackgroundReceiver.EDDYSTONE_SERVICE_UUID, filters.get(1).getServiceDataUuid());
        assertEquals(0x20, filters.get(1).getServiceData()[0]);

        ReflectionHelpers.setStaticField(BeaconBackgroundReceiver.class, "backgroundActive", true);
        // The test marks the background scan active, and a Bluetooth STATE_OFF broadcast must
        // clear that flag.
        app.sendBroadcast(new Intent("android.bluetooth.adapter.action.STATE_CHANGED").putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, ReflectionHelpers.getStaticField(BeaconBackgroundReceiver.class, "backgroundActive"));
    }

    @Test
    public void framesMakeBeaconsZonesRegionsThenExpire() throws Exception {
        BlockingQueue<String> mqtt = LocalBroker.subscribe("beacons/#");
        ScanCallback callback = scan();
        frame(callback, UID);
        // One UID frame raises three events in order: beacon ID, region NS-0001, then zone
        // NS-0001-0002.
        assertEquals(List.of("enterBeacon " + ID, "enterRegion " + NS + "-0001", "enterZone " + NS + "-0001-0002"), events);
        Region region = bm.getRegions().get(NS + "-0001");
        // Moves the region's first sighting 21 s into the past before more frames arrive.
        region.setFirst(region.getFirst() - 21000);
        frame(callback, TLM);
        frame(callback, TLM);
        Beacon beacon = bm.getBeacons().get(ID);
        // The telemetry frames come from the same address as the UID frame, so their values land
        // on beacon ID.
        assertEquals(3000, beacon.getBattery());
        assertEquals(23.5, beacon.getTemperature(), 0);
        assertEquals(2, (int) beacon.getDaysUp());
        assertEquals(256, (long) beacon.getAdvCont());

        // The beacon was last seen 61 s ago and the region 16 min ago, so the next receiver pass
        // expires them; exits follow the same order as enters.
        beacon.setLast(beacon.getLast() - 61000);
        region.setLast(region.getLast() - 16 * 60000);
        app.sendBroadcast(new Intent(app, BeaconBackgroundReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("exitBeacon " + ID, "exitRegion " + NS + "-0001", "exitZone " + NS + "-0001-0002"), events.subList(3, 6));
        assertTrue(bm.getBeacons().isEmpty() && bm.getRegions().isEmpty() && bm.getZones().isEmpty());

        // Collects the next five messages that mention ID: beacon, telemetry, region enter, beacon
        // exit, region exit; the region message carries the user, the namespace as clientId and
        // the SDK version.
        List<String> sent = LocalBroker.take(mqtt, ID, 5);
        assertTrue(sent.get(0).startsWith("beacons/beacon {\"id\":\"" + ID + "\",\"address\":\"00:11:22:33:44:55\""));
        assertTrue(sent.get(1).startsWith("beacons/telemetry ") && sent.get(1).contains("\"battery\":3000,\"temperature\":23.5,\"daysUp\":2"));
        assertTrue(sent.get(2).startsWith("beacons/region ") && sent.get(2).contains("\"enter\":true,\"userId\":\"u1\",\"clientId\":\"" + NS + "\",\"version\":\"v2.1 android\""));
        assertTrue(sent.get(3).startsWith("beacons/beacon ") && sent.get(3).contains("\"enter\":false"));
        assertTrue(sent.get(4).startsWith("beacons/region ") && sent.get(4).contains("\"enter\":false"));

        // A second beacon of the region and zone keeps both when the first one expires.
        frame(callback, UID);
        // The same frame with ID's last part 03 changed to 04, from a second address, adds beacon
        // NS-0001-0002-04 to the same region and zone.
        frame(callback, UID.replace(NS + "0001000203", NS + "0001000204"), "00:11:22:33:44:66");
        bm.getBeacons().get(ID).setLast(0);
        app.sendBroadcast(new Intent(app, BeaconBackgroundReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // Events 6 to 8 come from re-entering ID on the previous line, so from index 9 only the
        // new beacon's enter and ID's exit remain; no region or zone exit occurs.
        assertEquals(List.of("enterBeacon " + NS + "-0001-0002-04", "exitBeacon " + ID), events.subList(9, events.size()));
    }

    @Test
    public void metricsSentAtMidnight() throws Exception {
        BlockingQueue<String> mqtt = LocalBroker.subscribe("beacons/metrics");
        // Seconds since midnight UTC, from 0 to 86399.
        long second = System.currentTimeMillis() / 1000 % 86400;
        TimeZone zone = TimeZone.getDefault();
        // local time 00:00:30
        TimeZone.setDefault(new SimpleTimeZone((int) ((30 - second + 129600) % 86400 - 43200) * 1000, "midnight"));
        try {
            app.getSystemService(WifiManager.class).setWifiEnabled(true);
            shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            app.sendBroadcast(new Intent(app, BeaconBackgroundReceiver.class));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restored in finally so a failure here cannot leave the next tests in the shifted
            // zone.
            TimeZone.setDefault(zone);
        }
        // The midnight metrics map each of wifi, bluetooth and gps to a count under key "0", with
        // wifi and gps on and Bluetooth off.
        assertTrue(LocalBroker.take(mqtt, "", 1).get(0).contains("{\"metrics\":{\"wifi\":{\"0\":1},\"bluetooth\":{\"0\":0},\"gps\":{\"0\":1}}"));
    }

    @Test
    public void attachmentFromServerOrFallback() throws Exception {
        // Port 0 lets the system pick a free port; the attachment URL is pointed at it on the next
        // line.
        HttpServer server = AttachmentServer.start("stubs/servers/attachments.txt", 0);
        BeaconManager.ATTACHMENT_SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/get/";
        BlockingQueue<String> mqtt = LocalBroker.subscribe("beacons/#");
        bm.setUserId("u1");
        Region region = new Region(NS + "-0001");
        region.setFirstBeacon(new Beacon(NS, "0001", "0002", "03", "A"));
        // The region's first beacon gets its attachment from the server: type, URL and uuid come
        // from the served file.
        Attachment attachment = bm.getAttachment(region, 0);
        assertEquals("text/html", attachment.getMimeType());
        assertEquals("https://shop.example/oferta", attachment.getUrl());
        assertEquals("5d6c8f0e-1a2b-4c3d-9e8f-0a1b2c3d4e5f", attachment.getUuid());
        // This beacon's instance is not found on the server, so a built-in fallback comes back,
        // with a fixed uuid and no URL.
        Attachment fallback = bm.getAttachment(new Beacon(NS, "0001", "0002", "09", "B"), 0);
        server.stop(0);
        assertEquals("869f59f6-b36f-11e7-a9b4-dbbbf3841207", fallback.getUuid());
        assertNull(fallback.getUrl());
        bm.onAttachmentClick(attachment.getUuid(), true);

        // Waits for three messages that contain a uuid field: two message reports, the first
        // naming ID and quoting the served HTML, then the click report with internalBrowser true.
        List<String> sent = LocalBroker.take(mqtt, "\"uuid\":", 3);
        assertTrue(sent.get(0).startsWith("beacons/message {\"beacon\":{\"id\":\"" + ID) && sent.get(0).contains("\"data\":\"<p>Oferta del dia<\\/p>\""));
        assertTrue(sent.get(1).startsWith("beacons/message ") && sent.get(1).contains("869f59f6"));
        assertTrue(sent.get(2).startsWith("beacons/click {\"uuid\":\"5d6c8f0e-1a2b-4c3d-9e8f-0a1b2c3d4e5f\",\"internalBrowser\":true"));
    }

    @Test
    public void serviceTickRunsReceiverChecks() throws Exception {
        Beacon stale = new Beacon(NS, "0009", "0009", "09", "C");
        stale.setLast(0);
        bm.getBeacons().put(stale.getFullId(), stale);
        bm.setUserId("u1");
        passes = 1;
        // Two start commands must leave a single tick thread running the service code, which the
        // stack-trace count below checks.
        BeaconBackgroundService service = Robolectric.buildService(BeaconBackgroundService.class).create().startCommand(0, 1).startCommand(0, 2).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        // The service runs in the foreground with a notification whose channel exists and which
        // has a small icon.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(shown.getChannelId()));
        assertNotNull(shown.getSmallIcon());
        assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(thread -> Arrays.stream(thread.getStackTrace())
                .anyMatch(call -> call.getClassName().startsWith(BeaconBackgroundService.class.getName()))).count());
        // Polls every 50 ms, for at most 5 s, until the tick thread has started a scan.
        for (int i = 0; i < 100 && scanner().getActiveScans().isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The first tick expires the stale beacon, since its last sighting is 0, and that single
        // allowed event leaves the thread running on to start the scan.
        assertEquals(List.of("exitBeacon " + stale.getFullId()), events);
        assertEquals(1, scanner().getActiveScans().size());
        assertTrue(ShadowLog.getLogsForTag("BEACON").stream().noneMatch(log -> log.throwable != null));

        // The next tick expires the beacon again and the endless tick thread parks there.
        bm.getBeacons().put(stale.getFullId(), stale);
        ReflectionHelpers.setField(bm, "backgroundScanTime", 0L);
        // Waits, for at most 5 s, for the tick thread's second event, which is where Recorder
        // parks it.
        for (int i = 0; i < 100 && events.size() < 2; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void bootIsLogged() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("BEACON").stream().anyMatch(log -> log.msg.equals("Boot received")));
    }

    @Test
    public void scanRecordReadsServiceData() {
        byte[] advertisement = hex(UID + "072044332211ABCD" + "13219ECADC240EE5A9E093F3A3B50100406E0102");
        ScanRecord record = ScanRecord.parseFromBytes(advertisement);
        assertArrayEquals(hex("00EE" + NS + "0001000203000000"), record.getServiceData(BeaconBackgroundReceiver.EDDYSTONE_SERVICE_UUID));
        assertArrayEquals(hex("ABCD"), record.getServiceData(ParcelUuid.fromString("11223344-0000-1000-8000-00805F9B34FB")));
        assertArrayEquals(hex("0102"), record.getServiceData(ParcelUuid.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E")));
    }

    /** Records listener events; the service's endless tick thread is parked at its first event after its passes. */
    class Recorder implements BeaconListener {
        void add(String event) {
            events.add(event);
            // Off the main looper, each event uses up one pass, and once passes is 0 the thread
            // parks. With passes = 1, the first event sees 1 <= 0 false and leaves passes at 0;
            // the next sees 0 <= 0 and parks. The loop parks again after any spurious wakeup.
            while (Looper.myLooper() != Looper.getMainLooper() && passes-- <= 0) {
                LockSupport.park();
            }
        }
        public void onEnterBeacon(Beacon b) { add("enterBeacon " + b.getFullId()); }
        public void onExitBeacon(Beacon b) { add("exitBeacon " + b.getFullId()); }
        public void onEnterRegion(Region r) { add("enterRegion " + r.getId()); }
        public void onExitRegion(Region r) { add("exitRegion " + r.getId()); }
        public void onEnterZone(Zone z) { add("enterZone " + z.getId()); }
        public void onExitZone(Zone z) { add("exitZone " + z.getId()); }
    }

    /** A user set, the alarm fired: the receiver starts the scan. */
    ScanCallback scan() throws Exception {
        bm.setUserId("u1");
        // Firing the scheduled PendingIntent runs the receiver as the alarm would; with a user
        // set, it starts exactly one scan.
        nextAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, scanner().getActiveScans().size());
        return scanner().getActiveScans().get(0).scanCallback();
    }

    void frame(ScanCallback callback, String advertisement) {
        frame(callback, advertisement, "00:11:22:33:44:55");
    }

    void frame(ScanCallback callback, String advertisement, String address) {
        // Builds a result the way the system would report it, from the given address, at −70 dBm
        // with timestamp 0, and feeds it to the SDK's callback.
        callback.onScanResult(1, new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address),
                android.bluetooth.le.ScanRecord.parseFromBytes(hex(advertisement)), -70, 0));
    }

    ShadowBluetoothLeScanner scanner() {
        return shadowOf(app.getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeScanner());
    }

    ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
    }

    static byte[] hex(String s) {
        // Parses an even-length hex string into bytes; an odd length or a non-hex character throws
        // IllegalArgumentException.
        return HexFormat.of().parseHex(s);
    }
}
