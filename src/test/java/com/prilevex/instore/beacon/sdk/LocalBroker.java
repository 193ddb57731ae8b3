package com.prilevex.instore.beacon.sdk;

import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The local mosquitto (stubs/mosquitto) for tests: certificates made once in a folder shared by
 * every test run on this machine, the broker started unless something listens on 8883.
 */
public class LocalBroker {

    static final File DIR = new File(System.getProperty("java.io.tmpdir"), "beacons-mqtt");

    /**
     * Call after BeaconManager.getInstance: points MQTT_ENDPOINT here and puts the keystore in the
     * app's files folder as BeaconManager.keystoreName.
     */
    public static synchronized void start(Context context) throws Exception {
        if (!new File(DIR, "keystore.p12").exists()) {
            File tmp = new File(DIR.getPath() + ProcessHandle.current().pid());
            if (new ProcessBuilder("sh", "stubs/mosquitto/make-certs.sh", tmp.getPath()).inheritIO().start().waitFor() != 0) {
                throw new IllegalStateException("make-certs.sh failed");
            }
            tmp.renameTo(DIR);
        }
        if (!listening()) {
            Process broker = new ProcessBuilder("mosquitto", "-c", new File("stubs/mosquitto/mosquitto.conf").getAbsolutePath())
                    .directory(DIR).redirectErrorStream(true).redirectOutput(new File(DIR, "mosquitto.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(broker::destroy));
            for (int i = 0; i < 100 && !listening(); i++) {
                Thread.sleep(50);
            }
        }
        BeaconManager.MQTT_ENDPOINT = "127.0.0.1";
        Files.copy(new File(DIR, "keystore.p12").toPath(), new File(context.getFilesDir(), BeaconManager.keystoreName).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Messages on topicFilter from now on, each as "topic payload".
     */
    public static BlockingQueue<String> subscribe(String topicFilter) throws Exception {
        BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        MqttClient client = new MqttClient("ssl://127.0.0.1:8883", MqttClient.generateClientId(), new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setSocketFactory(MqttManager.socketFactory(new File(DIR, "keystore.p12")));
        client.connect(options);
        client.subscribe(topicFilter, 1, (topic, message) -> messages.add(topic + " " + message));
        return messages;
    }

    private static boolean listening() {
        try (Socket socket = new Socket("127.0.0.1", 8883)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The next count messages of the queue that contain part, waiting up to 10 s for each.
     */
    public static List<String> take(BlockingQueue<String> queue, String part, int count) throws InterruptedException {
        List<String> result = new ArrayList<>();
        while (result.size() < count) {
            String message = queue.poll(10, TimeUnit.SECONDS);
            assertNotNull("MQTT message " + result.size(), message);
            if (message.contains(part)) {
                result.add(message);
            }
        }
        return result;
    }
}
