/*
 * Turns each SDK event into a JSON message and hands it to MQTT. The on* methods build their
 * payload at once on the caller's thread and add userId, clientId and version. send then queues
 * the publishing on the single executor, whose thread alone touches pending and client.
 * createInstance must run before the first publish, since publishing reads the stored context for
 * the keystore path; until then a publish fails, is logged, and its message stays pending.
 */
package com.prilevex.instore.beacon.sdk;

import android.content.Context;
import android.util.Log;

import com.prilevex.instore.beacon.sdk.data.Attachment;
import com.prilevex.instore.beacon.sdk.data.Beacon;
import com.prilevex.instore.beacon.sdk.data.Region;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Reports the SDK's events to the MQTT broker at BeaconManager.MQTT_ENDPOINT (TLS, port 8883,
 * client certificate from the keystore file BeaconManager.keystoreName in the app's files
 * folder): one JSON message an event on the topic beacons/&lt;event&gt;. Messages are sent in
 * order on one background thread, which connects when it first has a message; messages wait in
 * a queue until the connection is up. Errors are logged, never thrown to the caller.
 */
public class MqttManager {

    private static final String TAG = "BEACON";

    /**
     * Opens both the keystore and its private key in socketFactory.
     */
    static final String KEYSTORE_PASSWORD = "beacons-iot";

    /**
     * Created eagerly, so getInstance never returns null, even before createInstance.
     */
    private static final MqttManager instance = new MqttManager();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Each entry is {topic, message}, oldest first. Only the executor thread reads or changes it,
     * so it needs no lock.
     */
    private final List<String[]> pending = new ArrayList<>();

    private Context context;

    private String userId;

    private MqttClient client;

    /**
     * A later call replaces both values. The user id is read when each message is built, not when
     * it is sent.
     */
    public static void createInstance(Context context, String userId) {
        instance.context = context.getApplicationContext();
        instance.userId = userId;
    }

    public static MqttManager getInstance() {
        return instance;
    }

    public void onBeacon(Beacon beacon, boolean enter) {
        send("beacon", () -> beacon(beacon).put("enter", enter));
    }

    public void onRegion(Region region, boolean enter) {
        send("region", () -> new JSONObject().put("id", region.getId())
                .put("eventUuid", region.getEventUUID()).put("first", region.getFirst())
                .put("last", region.getLast()).put("firstBeacon", beacon(region.getFirstBeacon()))
                .put("lastBeacon", beacon(region.getLastBeacon())).put("firstRssi", region.getFirstRssi())
                .put("lastRssi", region.getLastRssi()).put("maxRssi", region.getMaxRssi())
                .put("enter", enter));
    }

    public void onTelemetry(Beacon beacon) {
        send("telemetry", () -> beacon(beacon).put("battery", beacon.getBattery())
                .put("temperature", beacon.getTemperature()).put("daysUp", beacon.getDaysUp())
                .put("timeUp", beacon.getTimeUp()).put("advCont", beacon.getAdvCont()));
    }

    /**
     * A json string that does not parse throws inside make. send logs it, and nothing is queued.
     */
    public void onMetrics(String json) {
        send("metrics", () -> new JSONObject().put("metrics", new JSONObject(json)));
    }

    public void onGetMessage(Attachment attachment, Beacon beacon) {
        send("message", () -> new JSONObject().put("beacon", beacon(beacon))
                .put("mimeType", attachment.getMimeType()).put("data", attachment.getData())
                .put("url", attachment.getUrl()).put("uuid", attachment.getUuid()));
    }

    public void onAttachmentClick(String uuid, boolean internalBrowser) {
        send("click", () -> new JSONObject().put("uuid", uuid).put("internalBrowser", internalBrowser));
    }

    /**
     * A null beacon gives null, and org.json's put with a null value drops the key. So a region
     * without a first or last beacon omits that field.
     */
    private static JSONObject beacon(Beacon beacon) throws Exception {
        return beacon == null ? null : new JSONObject().put("id", beacon.getFullId())
                .put("address", beacon.getAddress()).put("eventUuid", beacon.getEventUuid())
                .put("first", beacon.getFirst()).put("last", beacon.getLast()).put("rssi", beacon.getRssi());
    }

    /**
     * Like Supplier, but make may throw, so the lambdas can call JSONObject.put, which declares
     * JSONException.
     */
    private interface Payload {
        JSONObject make() throws Exception;
    }

    /**
     * The payload is made now, so it holds the objects' present values; the sending waits its turn.
     */
    private void send(String event, Payload payload) {
        try {
            String message = payload.make().put("userId", userId)
                    .put("clientId", BeaconManager.getInstance().getClientId())
                    .put("version", BeaconManager.VERSION).toString();
            // The topic comes from the event name, e.g. onRegion publishes to beacons/region.
            executor.execute(() -> publish("beacons/" + event, message));
        } catch (Throwable t) {
            Log.e(TAG, "mqtt " + event, t);
        }
    }

    /**
     * Runs on the sending thread. A message that cannot go now stays queued for the next try.
     */
    private void publish(String topic, String message) {
        // Queued before any network step, so a failed connect or publish keeps this message behind
        // the older ones for the next call.
        pending.add(new String[]{topic, message});
        try {
            // Connects on the first message, and again whenever the last client has dropped. The
            // keystore is reread on each connect.
            if (client == null || !client.isConnected()) {
                MqttConnectOptions options = new MqttConnectOptions();
                options.setSocketFactory(socketFactory(new File(context.getFilesDir(), BeaconManager.keystoreName)));
                client = new MqttClient("ssl://" + BeaconManager.MQTT_ENDPOINT + ":8883",
                        MqttClient.generateClientId(), new MemoryPersistence());
                client.connect(options);
            }
            while (!pending.isEmpty()) {
                // Publishes at QoS 1, not retained. The head is removed only after its publish
                // returns, so a failure leaves it first in line.
                client.publish(pending.get(0)[0], pending.get(0)[1].getBytes("UTF-8"), 1, false);
                Log.i(TAG, "mqtt " + pending.remove(0)[0]);
            }
        } catch (Throwable t) {
            Log.e(TAG, "mqtt " + topic, t);
        }
    }

    /**
     * The keystore holds the client's key and certificate and the CA that signs the broker's.
     */
    static SSLSocketFactory socketFactory(File keystore) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trust comes from the same keystore, so the broker's certificate must chain to a CA
        // stored in it.
        tmf.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return sslContext.getSocketFactory();
    }
}
