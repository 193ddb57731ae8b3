/*
 * Runs the Beacons module against the SDK end to end. start schedules the scan alarm and starts
 * the service, a scan result is placed in the shadow Bluetooth scanner, and firing the alarm makes
 * the SDK see the beacon. The tests then check the enter events sent to JavaScript, the MQTT
 * messages on a local broker, and an attachment served over HTTP.
 */
package com.obreren.beacons;

import static com.obreren.ReactTestHelper.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import com.obreren.ReactTestHelper;
import com.prilevex.instore.beacon.sdk.BeaconBackgroundReceiver;
import com.prilevex.instore.beacon.sdk.BeaconBackgroundService;
import com.prilevex.instore.beacon.sdk.BeaconManager;
import com.prilevex.instore.beacon.sdk.LocalBroker;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import standin.servers.AttachmentServer;

@RunWith(RobolectricTestRunner.class)
public class BeaconsModuleTest {

    /** The app's namespace (string BEACONS_ID) and region 0001; the beacon is zone 0002, beacon 03. */
    private static final String REGION = "0A1B2C3D4E5F60718293-0001";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Messages the local broker receives on beacons/#, each as its topic, a space, then its
     * payload.
     */
    private BlockingQueue<String> mqtt;

    /** Starts the SDK for a user through the module, with a beacon in range when its alarm starts the scan. */
    private BeaconsModule startAndSeeBeacon() throws Exception {
        // The SDK keeps its manager in a static field, which outlives a test's Application.
        ReflectionHelpers.setStaticField(BeaconManager.class, "instance", null);
        BeaconsModule beacons = ReactTestHelper.startAndGetModule(BeaconsModule.class);
        beacons.start("user-1");
        // The alarm that start schedules must target the SDK's receiver. It is fired below, once
        // the beacon is in place.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(BeaconBackgroundReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(BeaconBackgroundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // MqttManager connects only when it has a message, so the broker is started here, before
        // the scan yields the first event.
        LocalBroker.start(app);
        mqtt = LocalBroker.subscribe("beacons/#");
        BluetoothAdapter bluetooth = app.getSystemService(BluetoothManager.class).getAdapter();
        // The result, with RSSI -60, waits in the shadow scanner until the SDK scans.
        shadowOf(bluetooth.getBluetoothLeScanner()).addScanResult(new ScanResult(bluetooth.getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(HexFormat.of().parseHex("0201060303AAFE1716AAFE00EE0A1B2C3D4E5F607182930001000203000000")), -60, 0));
        // Sending the alarm's PendingIntent does what AlarmManager would when the alarm fires.
        // Idling the main looper then delivers the work it posts.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        return beacons;
    }

    @Test
    public void startScansForTheUserAndSendsEnterEventsToJs() throws Exception {
        startAndSeeBeacon();
        // The emitted events are read back from the ReactNativeJS log tag in order: beacon, then
        // region, then zone. The zone id is the beacon's without its last part.
        assertEquals(List.of("Beacons-enterBeacon {id=" + REGION + "-0002-03}", "Beacons-enterRegion {id=" + REGION + "}",
                        "Beacons-enterZone {id=" + REGION + "-0002}"),
                ShadowLog.getLogsForTag("ReactNativeJS").stream().map(log -> log.msg).toList());
        // Matches the topic followed by a space, so only beacons/beacon itself counts.
        String sent = LocalBroker.take(mqtt, "beacons/beacon ", 1).get(0);
        assertTrue(sent, sent.startsWith("beacons/beacon {\"id\":\"" + REGION + "-0002-03\"") && sent.contains("\"userId\":\"user-1\""));
    }

    @Test
    public void getAttachmentForAKnownRegionAndClick() throws Exception {
        BeaconsModule beacons = startAndSeeBeacon();
        File data = File.createTempFile("attachments", ".txt");
        // The server's file maps a beacon's full id to its attachment JSON, one per line, while
        // getAttachment is called with the region id.
        Files.writeString(data.toPath(), REGION + "-0002-03 {\"mimeType\":\"text/plain\",\"data\":\"Hola\",\"url\":\"https://shop.example/\",\"uuid\":\"u-7\"}\n");
        // Port 0 lets the system pick a free port, which is read back from the server's address.
        HttpServer server = AttachmentServer.start(data.getPath(), 0);
        BeaconManager.ATTACHMENT_SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/get/";
        try {
            assertEquals("resolve:{mimeType=text/plain, data=Hola, url=https://shop.example/, uuid=u-7}",
                    call(p -> beacons.getAttachment(REGION, p)));
            // Region 0009 was never seen in the scan, so it is not among the manager's regions.
            assertEquals("reject:UNKNOWN_REGION", call(p -> beacons.getAttachment("0A1B2C3D4E5F60718293-0009", p)));
        } finally {
            server.stop(0);
            data.delete();
        }
        beacons.onAttachmentClick("u-7", true);
        assertTrue(LocalBroker.take(mqtt, "beacons/click ", 1).get(0).startsWith("beacons/click {\"uuid\":\"u-7\",\"internalBrowser\":true"));
    }
}
