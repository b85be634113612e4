package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers (channels.example and programs.example), which can't be had here.
 * Serves from stubs/data: list.php is the channel list, other paths are files (HLS playlists, the
 * logo), and current_programm.php?id_chanel=ID answers the channel's current and next programme,
 * computed from schedule.txt and the clock. The same answers come over HTTPS on 443 with the key that the
 * build writes to target/stub-tls.p12. Run from the project root: java stubs/server/stubserver/StubServer.java
 */
public class StubServer {
    private static final Path DATA = Paths.get("stubs", "data");

    public static final Path TLS_KEY = Paths.get("target", "stub-tls.p12");

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        startTls(443, TLS_KEY);
        System.out.println("stub server on port " + (args.length > 0 ? args[0] : "80") + " and 443");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        return server;
    }

    public static HttpsServer startTls(int port, Path keyStore) throws IOException, GeneralSecurityException {
        char[] password = "stubserver".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", StubServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        byte[] body;
        if (path.equals("/current_programm.php")) {
            String id = query != null && query.startsWith("id_chanel=") ? query.substring(10) : "";
            body = programme(id, LocalTime.now().toSecondOfDay()).getBytes(StandardCharsets.UTF_8);
        } else {
            Path file = DATA.resolve(path.equals("/list.php") ? "list.json" : path.substring(1));
            body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }

    /** The channel's programme at that second of the day; "{}" for a channel with no schedule. */
    static String programme(String id, int now) throws IOException {
        List<Integer> starts = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (String line : Files.readAllLines(DATA.resolve("schedule.txt"))) {
            String[] parts = line.split(" ", 3);
            if (parts.length == 3 && parts[0].equals(id)) {
                starts.add(LocalTime.parse(parts[1]).toSecondOfDay());
                titles.add(parts[2]);
            }
        }
        if (starts.isEmpty()) return "{}";
        int current = starts.size() - 1; // before the first start of the day, yesterday's last runs
        for (int i = 0; i < starts.size(); i++) {
            if (starts.get(i) <= now) current = i;
        }
        int next = (current + 1) % starts.size();
        int seconds = Math.floorMod(starts.get(next) - now - 1, 86400) + 1;
        return "{\"current_programm\":\"" + titles.get(current) + "\",\"next_programm\":\"" + titles.get(next)
                + "\",\"time_start_next_programm\":\"" + seconds + "\"}";
    }
}
