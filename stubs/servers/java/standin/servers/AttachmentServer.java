package standin.servers;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands for the beacon attachment server (BeaconManager.ATTACHMENT_SERVER_URL), which cannot be
 * had here. POST &lt;url&gt;/&lt;beacon full id&gt; answers the attachment stored for that id, one
 * line of JSON {"mimeType":..,"data":..,"url":..,"uuid":..}; an unknown id gives 404.
 * The data file has a line per beacon: "&lt;full id&gt; &lt;attachment JSON&gt;".
 * Run: java stubs/servers/java/standin/servers/AttachmentServer.java stubs/servers/attachments.txt 8081
 */
public class AttachmentServer {

    /**
     * Serves on 127.0.0.1 (port 0 takes a free one); the caller stops the returned server.
     */
    public static HttpServer start(String dataFile, int port) throws Exception {
        Map<String, String> attachments = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(dataFile))) {
            if (line.contains(" ")) {
                attachments.put(line.substring(0, line.indexOf(' ')), line.substring(line.indexOf(' ') + 1));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            String attachment = attachments.get(path.substring(path.lastIndexOf('/') + 1));
            if (attachment == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = (attachment + "\n").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(args[0], Integer.parseInt(args[1]));
        System.out.println("attachment server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
