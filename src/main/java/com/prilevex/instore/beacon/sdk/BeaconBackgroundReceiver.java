/*
 * Scans for Eddystone beacons in the background and keeps BeaconManager's shared maps of beacons,
 * regions and zones current, publishing enters, exits and telemetry through MqttManager and the
 * optional BeaconListener. Each alarm or direct call enters onReceive. It either starts a timed LE
 * scan on a worker thread or restarts a filtered low-power scan whose AdvancedCallback feeds
 * results in continuously. Every frame goes through processFrame to the UID or TLM parser. The
 * comprobar passes then expire beacons unseen for a minute, empty zones, and empty regions after
 * their timeout, while static fields carry scan state and hourly radio counts across receiver
 * instances.
 */
package com.prilevex.instore.beacon.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.ParcelUuid;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.prilevex.instore.beacon.sdk.compatiblity.ScanRecord;
import com.prilevex.instore.beacon.sdk.data.Beacon;
import com.prilevex.instore.beacon.sdk.data.Region;
import com.prilevex.instore.beacon.sdk.data.Zone;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Scan state lives in static fields because the system creates a new receiver for each broadcast,
 * while the service reuses a single instance of its own.
 */
public class BeaconBackgroundReceiver extends WakefulBroadcastReceiver {

    /**
     * Receives results of the filtered scan started in internalOnReceive; after each frame is
     * processed the region and zone passes run, so exits are noticed while the scan keeps going.
     */
    private class AdvancedCallback extends ScanCallback {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Log.i(TAG, "Resultado: " + result.getDevice().getName());
            // Null when the advertisement carries no Eddystone service data; processFrame returns
            // at once in that case.
            byte[] serviceData = result.getScanRecord().getServiceData(EDDYSTONE_SERVICE_UUID);
            BeaconBackgroundReceiver.this.processFrame(result.getDevice(), result.getRssi(), serviceData);
            comprobarRegions();
            comprobarRegions();
            comprobarZones();
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Batch delivery and scan failures are only logged and change no state.
            Log.i(TAG, "onBatchScanResults");
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.i(TAG, "onScanFailed");
        }
    }

    /**
     * Callback for the older startLeScan API used by InternalTask; it gets raw advertisement
     * bytes, so the Eddystone service data is pulled out with the compat ScanRecord parser.
     */
    private class LeCallback implements BluetoothAdapter.LeScanCallback {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            device.getName();

            byte[] serviceData = ScanRecord.parseFromBytes(scanRecord).getServiceData(EDDYSTONE_SERVICE_UUID);

            processFrame(device, rssi, serviceData);

        }
    }

    /**
     * Returns false when the current hour lies outside the window from minHour to maxHour, both
     * ends inclusive. With 9 and 18, 18:59 passes and 19:00 fails; with 22 and 6 the window wraps
     * midnight, so 23:00 and 05:00 pass and 12:00 fails. Equal bounds allow every hour.
     */
    private boolean checkHours(BeaconManager beaconManager) {

        int minHour = beaconManager.getMinHour();
        int maxHour = beaconManager.getMaxHour();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        if(minHour < maxHour) {
            if(hour < minHour || hour > maxHour) {
                return false;
            }
        }

        if(minHour > maxHour) {
            if(hour > maxHour && hour < minHour) {
                return false;
            }
        }



        return true;
    }

    private static final String TAG = "BEACON";

    /**
     * Frame types read from the first service-data byte of an Eddystone advertisement.
     */
    public static final byte EDDYSTONE_UID_FRAME_TYPE = 0x00;
    public static final byte EDDYSTONE_TLM_FRAME_TYPE = 0x20;

    /**
     * Matches TLM frames: the mask checks byte 0 for 0x20 and byte 1 for zero, leaving the
     * telemetry values free.
     */
    private static final byte[] TLM_FILTER = new byte[]{0x20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final byte[] TLM_FILTER_MASK = new byte[]{(byte)0xFF, (byte)0xFF, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Checks byte 0 for the UID frame type and bytes 2 to 11 for the client namespace written by
     * getNamespaceFilter; byte 1 and the region, zone and beacon bytes 12 to 17 may be anything.
     */
    private static final byte[] NAMESPACE_FILTER_MASK = new byte[]{(byte)0xFF, 0, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, 0, 0, 0, 0, 0, 0};

    /**
     * Set on every pass through internalOnReceive and read by InternalTask on its own thread.
     */
    private Context context;

    public static final ParcelUuid EDDYSTONE_SERVICE_UUID = ParcelUuid.fromString("0000FEAA-0000-1000-8000-00805F9B34FB");

    /**
     * While true, the scan-thread path starts no second thread and the other path returns before
     * touching the scanner; InternalTask clears it when its scan ends.
     */
    private static boolean backgroundActive = false;

    /**
     * The filtered scan in progress, kept statically so a later pass can stop it before starting a
     * new one.
     */
    private static AdvancedCallback advancedCallback;

    private static final String INTENT_EXTRA = "BEACON_EXTRA";

    /**
     * Per-hour counters: how many times each radio was checked and how many of those checks found
     * it on.
     */
    private static class MetricData {

        private AtomicInteger wifiCount = new AtomicInteger(0);
        private AtomicInteger wifiOn = new AtomicInteger(0);
        private AtomicInteger bluetoothCount = new AtomicInteger(0);
        private AtomicInteger bluetoothOn = new AtomicInteger(0);
        private AtomicInteger gpsCount = new AtomicInteger(0);
        private AtomicInteger gpsOn = new AtomicInteger(0);


    }

    /**
     * Keyed by hour of day, 0 to 23; filled by analyzeMetrics and replaced by an empty map after
     * sendMetrics.
     */
    private static Map<Integer, MetricData> metrics = new HashMap<>();


    /**
     * Catches every Throwable so a failing pass neither breaks the broadcast nor ends the
     * service's tick thread, which calls this method directly.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            internalOnReceive(context, intent);
        }
        catch(Throwable t) {
            Log.e(TAG, "", t);
        }
    }

    /**
     * Both branches schedule with the same PendingIntent, request code 0 and this receiver class,
     * so each setExact replaces the pending alarm rather than adding another.
     */
    private void internalOnReceive(Context context, Intent intent) {

        BeaconManager beaconManager = BeaconManager.getInstance();
        long scanTime = beaconManager.getScanTime();
        // Length of one thread scan: a scanTime of 10000 and a cycle of 3 give 30000 ms of
        // listening.
        long sleep = (long) (scanTime * beaconManager.getScanCycle());
        this.context = context;

        Log.i(TAG, "background receiver check "+new Date()+" active: "+backgroundActive);

        if(supportAdvancedBle()==false) {

            // The next alarm is set before the early returns below, so the chain keeps running
            // even with no user, outside the hours or while a scan is underway.
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent(context, BeaconBackgroundReceiver.class), 0);
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+ scanTime, alarmIntent);

            if(beaconManager.getUserId()==null) {
                return;
            }

            if(checkHours(beaconManager)==false) {
                return;
            }

            if(backgroundActive) {
                return;
            }

            // Set before the thread starts, so an alarm arriving during the scan returns at the
            // check above.
            backgroundActive = true;

            Thread n = new Thread(new InternalTask(sleep));
            n.start();
        }
        else {

            // Expiry passes run on every call, before the intent's action is looked at.
            comprobarBeacons();
            comprobarRegions();
            comprobarZones();

            String action = intent.getAction();

            if("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
                Log.i(TAG, "Bluetooth broadcast");

                // Only the switch to STATE_OFF clears the flag; other states leave it as it is.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if(state==BluetoothAdapter.STATE_OFF) {
                    backgroundActive = false;
                }

            }
            else {
                // Each call that is not a Bluetooth state change counts one metric sample for the
                // current hour.
                analyzeMetrics(context);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                calendar.set(Calendar.SECOND, 0);

                int minuto = calendar.get(Calendar.MINUTE);
                int hora = calendar.get(Calendar.HOUR_OF_DAY);
                // Metrics go out only on a call landing in minute 0 of hour 0, after which
                // sendMetrics starts the counts over.
                if (minuto == 0 && hora == 0) {
                    sendMetrics();
                }

                // Next alarm at the following 5-minute boundary
                if (minuto >= 55) {
                    // From minute 55 to 59 the next boundary is the top of the next hour; add
                    // carries into the next day after 23:55.
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.add(Calendar.HOUR_OF_DAY, 1);
                } else {
                    // Rounds down to the five-minute mark and adds five: minute 37 gives 40,
                    // minute 40 gives 45. Seconds were zeroed above, so the alarm lands near the
                    // start of that minute.
                    calendar.set(Calendar.MINUTE, ((minuto / 5) * 5) + 5);
                }


                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
                        new Intent(context, BeaconBackgroundReceiver.class), 0);
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);

            }


            // Without a user id no scan starts, though the cleanup, metrics and alarm above have
            // already run.
            if(beaconManager.getUserId()==null) {
                return;
            }

            if(backgroundActive) {
                return;
            }

            // getBluetoothLeScanner returns null while Bluetooth is off, which the check below
            // treats as the off case.
            BluetoothLeScanner bluetoothLeScanner = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner();
            if(bluetoothLeScanner==null) {
                Log.i(TAG, "Bluetooth disabled");
                backgroundActive = false;
                return;
            }


            Log.i(TAG, "Activating advanced background scan");

            try {
                // The client id, a hex string, becomes the namespace bytes the first filter must
                // match.
                byte[] namespaceFilter = getNamespaceFilter(BeaconManager.getInstance().getClientId());

                ScanFilter scanFilter1 = new ScanFilter.Builder()
                        .setServiceData(EDDYSTONE_SERVICE_UUID, namespaceFilter, NAMESPACE_FILTER_MASK)
                        .build();

                ScanFilter scanFilter2 = new ScanFilter.Builder()
                        .setServiceData(EDDYSTONE_SERVICE_UUID, TLM_FILTER, TLM_FILTER_MASK)
                        .build();


                // A result matching either filter is delivered, so UID frames of this client and
                // TLM frames from any beacon arrive; procesarTlmFrame drops TLM from unknown
                // addresses.
                List<ScanFilter> filters = new ArrayList<>();
                filters.add(scanFilter1);
                filters.add(scanFilter2);

                ScanSettings scanSettings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                        .build();

                // Stops the earlier scan so only one callback stays registered across passes.
                if(advancedCallback!=null) {
                    Log.i(TAG, "Reboot bluetooth");
                    bluetoothLeScanner.stopScan(advancedCallback);
                    advancedCallback = null;
                }

                // Checked after the stop, so outside the hours the old scan ends and none starts
                // until a later pass falls inside the window.
                if(checkHours(beaconManager)==false) {
                    return;
                }

                advancedCallback = new AdvancedCallback();

                bluetoothLeScanner.startScan(filters, scanSettings, advancedCallback);
                Log.i(TAG, "Activated");
            }
            catch(Throwable t) {
                Log.e(TAG, "Error en broadcast", t);
            }

        }

    }

    /**
     * Counts one sample per radio for the current hour; 12 samples with Wi-Fi on in 9 later send a
     * Wi-Fi ratio of 0.75. A failure is logged and the counters after it are skipped for this
     * call.
     */
    private void analyzeMetrics(Context context) {

        try {

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());

            int hora = calendar.get(Calendar.HOUR_OF_DAY);

            MetricData md = metrics.get(hora);
            if (md == null) {
                md = new MetricData();
                metrics.put(hora, md);
            }

            md.wifiCount.incrementAndGet();
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                md.wifiOn.incrementAndGet();
            }

            md.bluetoothCount.incrementAndGet();
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
            // A device without Bluetooth has a null adapter and counts as off.
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                md.bluetoothOn.incrementAndGet();
            }

            md.gpsCount.incrementAndGet();
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                md.gpsOn.incrementAndGet();
            }
        }
        catch(Throwable t) {
            Log.e(TAG, "", t);
        }

    }

    /**
     * Builds {"wifi":{"14":0.75,...},"bluetooth":{...},"gps":{...}}, one on-ratio per recorded
     * hour and radio, and hands the string to MqttManager.
     */
    private void sendMetrics() {

        try {

            JSONObject json = new JSONObject();
            JSONObject jsonWifi = new JSONObject();
            JSONObject jsonbluetooth = new JSONObject();
            JSONObject jsonGps = new JSONObject();

            for (Integer hour : metrics.keySet()) {

                MetricData md = metrics.get(hour);
                double valorWifi = md.wifiOn.get() / (double) md.wifiCount.get();
                double valorBluetooth = md.bluetoothOn.get() / (double) md.bluetoothCount.get();
                double valorgps = md.gpsOn.get() / (double) md.gpsCount.get();

                jsonWifi.put("" + hour, valorWifi);
                jsonbluetooth.put("" + hour, valorBluetooth);
                jsonGps.put("" + hour, valorgps);
            }

            json.put("wifi", jsonWifi);
            json.put("bluetooth", jsonbluetooth);
            json.put("gps", jsonGps);

            MqttManager.getInstance().onMetrics(json.toString());
        }
        catch(Throwable t) {
            Log.e(TAG, "", t);
        }

        // Runs whether or not sending succeeded, so the counts always start from empty afterwards.
        metrics = new HashMap<>();
    }

    // Hex namespace written into bytes 2.. of the Eddystone UID service data
    private byte[] getNamespaceFilter(String namespace) {
        byte[] filter = new byte[18];
        int k = 2;
        // Two hex characters make one byte, high digit first: "0A1B" gives 0x0A and 0x1B at
        // indexes 2 and 3. Twenty hex characters fill bytes 2 to 11, the span the namespace mask
        // checks; an odd length makes charAt(i+1) throw.
        for (int i = 0; i < namespace.length(); i += 2) {
            filter[k++] = (byte) ((Character.digit(namespace.charAt(i), 16) << 4)
                    + Character.digit(namespace.charAt(i+1), 16));
        }
        return filter;
    }


    /**
     * Expires each beacon last seen more than 60000 ms ago: it leaves its region's and zone's
     * beacon sets so the later passes find them empty, then both lookup maps, with an MQTT exit
     * and a listener exit. Removals are collected first because the beacon map is being iterated.
     */
    private void comprobarBeacons() {

        BeaconManager beaconManager = BeaconManager.getInstance();

        List<Beacon> toRemove = new ArrayList<Beacon>();
        for(Beacon beacon : beaconManager.getBeacons().values()) {
            if(System.currentTimeMillis() - beacon.getLast()>60000) {
                toRemove.add(beacon);

                //Eliminar la zona.beacon
                String regionFullId = beacon.getRegionFullId();
                Region region = beaconManager.getRegions().get(regionFullId);
                if(region!=null) {
                    region.getBeacons().remove(beacon);
                }


                String zoneFullId = beacon.getZoneFullId();
                Zone zone = beaconManager.getZones().get(zoneFullId);
                if(zone!=null) {
                    zone.getBeacons().remove(beacon);
                }
            }
        }

        BeaconListener beaconListener = beaconManager.getBeaconListener();
        for(Beacon beacon : toRemove) {
            beaconManager.getBeacons().remove(beacon.getFullId());
            beaconManager.getBeaconsByAddress().remove(beacon.getAddress());
            MqttManager.getInstance().onBeacon(beacon, false);
            if(beaconListener!=null) {
                beaconListener.onExitBeacon(beacon);
            }
        }


    }

    /**
     * A region with beacons sends its MQTT enter once its span exceeds getMinTimeInRegion: a
     * minimum of 30000 with first 1000 and last 32000 gives 31000 and sends it. An empty region
     * that never sent an enter is dropped at once without an MQTT exit; one that did stays until
     * more than getMaxTimeOutRegion has passed since its last sighting, then sends the exit and is
     * dropped.
     */
    private void comprobarRegions() {

        BeaconManager beaconManager = BeaconManager.getInstance();
        BeaconListener beaconListener = beaconManager.getBeaconListener();

        List<Region> toRemove = new ArrayList<Region>();
        for(Region region : beaconManager.getRegions().values()) {


            if(region.getBeacons().size() == 0) {

                long now = System.currentTimeMillis();
                long last = region.getLast();

                long diferencia = now-last;
                long max = beaconManager.getMaxTimeOutRegion();
                Log.i(TAG, now+" "+last+" "+diferencia+" "+(max-diferencia));

                if(region.isMqttEnterSent() == false) {
                    toRemove.add(region);
                }
                else {
                    if(diferencia > max) {
                        MqttManager.getInstance().onRegion(region, false);
                        toRemove.add(region);
                    }
                }


                // The local exit goes out once per region and only when a listener is set;
                // otherwise the flag stays false, so a listener set later still gets it.
                if(region.isLocalExitSent()==false) {
                    if(beaconListener!=null) {
                        region.setLocalExitSent(true);
                        beaconListener.onExitRegion(region);
                    }
                }

            }
            else {
                if(region.isMqttEnterSent()==false) {
                    long diferencia = region.getLast() - region.getFirst();
                    if(diferencia > beaconManager.getMinTimeInRegion()) {

                        region.setMqttEnterSent(true);
                        MqttManager.getInstance().onRegion(region, true);
                    }
                }


            }
        }

        for(Region region : toRemove) {
            beaconManager.getRegions().remove(region.getId());
        }


    }

    /**
     * Zones have no timeout: a zone left with no beacons is reported to the listener and dropped
     * in the same pass.
     */
    private void comprobarZones() {

        BeaconManager beaconManager = BeaconManager.getInstance();
        BeaconListener beaconListener = beaconManager.getBeaconListener();

        List<Zone> toRemove = new ArrayList<Zone>();
        for(Zone zone : beaconManager.getZones().values()) {
            if(zone.getBeacons().size() == 0) {
                toRemove.add(zone);

                if(beaconListener!=null) {
                    beaconListener.onExitZone(zone);
                }
            }
        }
        for(Zone zone : toRemove) {
            beaconManager.getZones().remove(zone.getId());
        }


    }

    /**
     * Scan run on its own thread: listens for sleep ms, stops, runs the three expiry passes, then
     * clears backgroundActive so the next alarm may start another.
     */
    private class InternalTask implements Runnable {

        private long sleep;

        public InternalTask(long sleep) {
            this.sleep = sleep;
        }

        @Override
        public void run() {

            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
            // With Bluetooth off or absent no scan runs, but the passes below still expire stale
            // entries.
            if(mBluetoothAdapter!=null && mBluetoothAdapter.isEnabled()) {
                LeCallback leCallback = new LeCallback();
                mBluetoothAdapter.startLeScan(leCallback);
                try {
                    Log.i(TAG, "Sleep: "+sleep);
                    Thread.sleep(sleep);
                } catch (Throwable e) { }
                // Stops only if Bluetooth is still on, since it may have been switched off during
                // the sleep.
                if(mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.stopLeScan(leCallback);
                }
                Log.i(TAG, "wakeup");
            }

            try {
                comprobarBeacons();
                comprobarRegions();
                comprobarZones();
            }
            catch(Throwable t) {
                Log.e(TAG, "Error en ble <21", t);
            }


            // Cleared outside the try so a failing pass cannot keep the thread path blocked.
            backgroundActive = false;
        }

    }

    private boolean supportAdvancedBle() {
        return true;
    }

    /**
     * Dispatches on the Eddystone frame type in the first byte; null service data and every other
     * frame type are ignored.
     */
    private void processFrame(BluetoothDevice bluetoothDevice, int rssi, byte[] serviceData) {

        if(serviceData==null) {
            return;
        }

        String address = bluetoothDevice.getAddress();

        if(serviceData[0] == EDDYSTONE_UID_FRAME_TYPE) {
            processUidFrame(serviceData, rssi, address);
        }

        else if(serviceData[0] == EDDYSTONE_TLM_FRAME_TYPE) {
            procesarTlmFrame(serviceData, rssi, address);
        }

    }

    /**
     * Applies a TLM frame to a beacon already known from a UID frame at the same address; TLM
     * carries no ids, so frames from unknown addresses are dropped.
     */
    private void procesarTlmFrame(byte[] serviceData, int rssi, String address) {

        BeaconManager beaconManager = BeaconManager.getInstance();

        Beacon beacon = beaconManager.getBeaconsByAddress().get(address);
        if(beacon==null) {
            return;
        }

        int vbat = serviceData[2];
        if(vbat<0) { vbat += 256; }
        int v2 = serviceData[3];
        if(v2<0) { v2 += 256; }

        // Battery is big-endian from bytes 2 and 3: 0x0B, 0xB8 gives 11 * 256 + 184 = 3000.
        int battery = (vbat*256) + v2;

        int temp1 = serviceData[4];
        if(temp1<0) { temp1 += 256; }
        int temp2 = serviceData[5];
        if(temp2<0) { temp2 += 256; }

        // Signed 8.8 fixed point: 0x17, 0x80 gives 23 + 128/256 = 23.5; 0xFF, 0x80 gives -0.5.
        double temperature = (byte) temp1 + (temp2/256d);

        // Advertisement count from bytes 6 to 9, big-endian; the long multiplier keeps a top byte
        // of 0x80 or more positive.
        long advcont = ((serviceData[6] & 0xFF) * 16777216L) + ((serviceData[7] & 0xFF) * 65536)
                + ((serviceData[8] & 0xFF) * 256) + (serviceData[9] & 0xFF);

        int t1 = serviceData[10];
        if(t1<0) { t1+=256; }
        int t2 = serviceData[11];
        if(t2<0) { t2+=256; }
        int t3 = serviceData[12];
        if(t3<0) { t3+=256; }
        int t4 = serviceData[13];
        if(t4<0) { t4+=256; }
        // Uptime from bytes 10 to 13, big-endian; dividing by 864000, the tenths of a second in a
        // day, gives whole days, so 1728000 gives 2.
        long time = (t1*16777216) + (t2*65536) + (t3*256) + (t4);
        int days = (int) (time/(24*60*60*10L));


        beacon.setBattery(battery);
        beacon.setTemperature(temperature);
        beacon.setDaysUp(days);
        beacon.setTimeUp(time);
        beacon.setAdvCont(advcont);
        beacon.setRssi(rssi);

        // The beacon's fields are updated even when its region is gone; telemetry is published
        // only for a beacon in a tracked region.
        String rid = beacon.getRegionFullId();
        Region region = beaconManager.getRegions().get(rid);
        if(region==null) {
            return;
        }

        boolean first = false;
        String beaconId = beacon.getFullId();
        // Publishes telemetry only the first time this beacon reports TLM within this region
        // object.
        if(region.getBeaconsTlm().contains(beaconId)==false) {
            first = true;
        }
        region.getBeaconsTlm().add(beaconId);

        if(first) {
            MqttManager.getInstance().onTelemetry(beacon);
        }

    }

    /**
     * Decodes a UID frame into upper-case hex: namespace from bytes 2 to 11, region 12 to 13, zone
     * 14 to 15, beacon id byte 16. Frames from another namespace are dropped. The first sighting
     * of a key creates the beacon and, as needed, its region and zone with enter events; every
     * sighting refreshes the last-seen times.
     */
    private void processUidFrame(byte[] serviceData, int rssi, String address) {

        String namespace = parseNamespace(serviceData);
        namespace = namespace.toUpperCase();

        String region = parseRegion(serviceData);
        region = region.toUpperCase();

        String zone = parseZone(serviceData);
        zone = zone.toUpperCase();

        byte hbeacon = serviceData[16];
        byte lbeacon = serviceData[17];


        String beaconId = String.format("%02X", hbeacon);
        beaconId = beaconId.toUpperCase();

        String lb2 = String.format("%02X", lbeacon);
        lb2 = lb2.toUpperCase();

        byte txPower = serviceData[1];

        // Rough distance used only in the log: rssi -79 gives 10^((-59 + 79) / 20) = 10, times
        // 2.25 is 22.5.
        double distance = Math.pow(10d, ((double) -59 - rssi) / (10 * 2));
        distance *= 2.25;

        BeaconManager beaconManager = BeaconManager.getInstance();

        // equals is case-sensitive and namespace is upper-cased, so only a client id in upper-case
        // hex matches.
        if(beaconManager.getClientId().equals(namespace)==false) {
            return;
        }

        // Key layout: 20 hex digits of namespace, 4 of region, 4 of zone and 2 of beacon id,
        // joined by dashes.
        String key = namespace+"-"+region+"-"+zone+"-"+beaconId;

        BeaconListener beaconListener = beaconManager.getBeaconListener();
        // A known beacon only gets its last-seen time refreshed; MQTT and listener enters fire on
        // the first sighting.
        Beacon beacon = beaconManager.getBeacons().get(key);
        if(beacon==null) {
            beacon = new Beacon(namespace, region, zone, beaconId, address);
            beaconManager.getBeacons().put(key, beacon);
            beaconManager.getBeaconsByAddress().put(address, beacon);
            MqttManager.getInstance().onBeacon(beacon, true);
            if(beaconListener!=null) {
                beaconListener.onEnterBeacon(beacon);
            }
        }
        beacon.setLast(System.currentTimeMillis());

        Log.i(TAG, "Beacon: "+key+" time: "+(beacon.getLast()-beacon.getFirst())+" distance estimation: "+distance);


        String regionId = beacon.getRegionFullId();
        Region r = beaconManager.getRegions().get(regionId);
        // A new region records its first beacon and RSSI and fires the local enter; the MQTT enter
        // waits for comprobarRegions.
        if(r==null) {
            r = new Region(regionId);
            r.setFirstBeacon(beacon);
            r.setFirstRssi(rssi);
            beaconManager.getRegions().put(regionId, r);
            r.getBeacons().add(beacon);
            if(beaconListener!=null) {
                beaconListener.onEnterRegion(r);
            }
        }
        if(r!=null) {
            // A set, so each beacon of the region is in it once, also one that comes back while
            // the region awaits its timeout.
            r.getBeacons().add(beacon);
            r.setLast(System.currentTimeMillis());
            r.setLastBeacon(beacon);
            r.setLastRssi(rssi);
            // Keeps the strongest RSSI seen so far in the region.
            if(r.getMaxRssi()<rssi) {
                r.setMaxRssi(rssi);
            }

        }

        // Zones mirror regions but keep no RSSI and raise no MQTT event here.
        String zoneId = beacon.getZoneFullId();
        Zone z = beaconManager.getZones().get(zoneId);
        if(z==null) {
            z = new Zone(zoneId);
            z.setFirstBeacon(beacon);
            beaconManager.getZones().put(zoneId, z);
            z.getBeacons().add(beacon);
            if(beaconListener!=null) {
                beaconListener.onEnterZone(z);
            }
        }
        z.getBeacons().add(beacon);
        z.setLastBeacon(beacon);
        z.setLast(System.currentTimeMillis());

    }



    /**
     * Ten bytes at offset 2 give 20 hex digits; parseRegion and parseZone read two bytes each,
     * from 12 and from 14, through the same offset.
     */
    private String parseNamespace(byte[] data) {
        String result = "";
        int offset = 2;
        for(int i = 0; i < 10; ++i) {
            result += String.format("%02X", data[i+offset]);
        }
        return result;
    }

    private String parseRegion(byte[] data) {
        String result = "";
        int offset = 2;
        for(int i = 10; i < 12; ++i) {
            result += String.format("%02X", data[i+offset]);
        }
        return result;
    }

    private String parseZone(byte[] data) {
        String result = "";
        int offset = 2;
        for(int i = 12; i < 14; ++i) {
            result += String.format("%02X", data[i+offset]);
        }
        return result;
    }
}
