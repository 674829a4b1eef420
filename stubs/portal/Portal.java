/*
 * Stand-in for the vendor's web service, which can't be had here. It answers just the calls the
 * app makes, from the data files in its folder:
 *   POST .../GetUrlPost                  {"scompany"}                -> host of hosts.properties
 *   POST .../GetPrivacyVersionPost       {"orgcommid", "foldersalt"} -> privacy.properties
 *   POST .../GetDizionarioPostByOrgComm  {"orgcommid"}               -> dictionary/<orgcommid>.json
 *   GET  /download.aspx?name=<file>                                  -> documents/<file>
 * Unknown keys and files get 404. Run: java Portal.java <port> <keystore.p12> <password> <data dir>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Portal {

    private static final Pattern STRING_FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private static Path data;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        char[] password = args[2].toCharArray();
        data = Paths.get(args[3]);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", Portal::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Portal stand-in listening on 127.0.0.1:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/download.aspx")) {
                String query = exchange.getRequestURI().getRawQuery();
                String name = query == null || !query.startsWith("name=") ? "" : URLDecoder.decode(query.substring(5), "UTF-8");
                Path file = data.resolve("documents").resolve(name).normalize();
                if (name.isEmpty() || !file.startsWith(data.resolve("documents")) || !Files.isRegularFile(file)) {
                    send(exchange, 404, "text/plain", "no such document");
                } else {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
                }
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String method = path.substring(path.lastIndexOf('/') + 1);
            String answer;
            switch (method) {
                case "GetUrlPost":
                    answer = quoted(property("hosts.properties", field(body, "scompany")));
                    break;
                case "GetPrivacyVersionPost":
                    answer = quoted(property("privacy.properties", field(body, "orgcommid") + "_" + field(body, "foldersalt")));
                    break;
                case "GetDizionarioPostByOrgComm":
                    Path rows = data.resolve("dictionary").resolve(field(body, "orgcommid") + ".json");
                    answer = Files.isRegularFile(rows) ? Files.readString(rows).trim() : null;
                    break;
                default:
                    answer = null;
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", "unknown call or key");
            } else {
                send(exchange, 200, "application/json; charset=UTF-8", "{\"" + method + "Result\":" + answer + "}");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()));
        }
    }

    /** The string value of a key in a flat JSON object, "" when absent. */
    private static String field(String json, String key) {
        Matcher m = STRING_FIELD.matcher(json);
        while (m.find()) {
            if (m.group(1).equals(key)) {
                return m.group(2);
            }
        }
        return "";
    }

    private static String property(String file, String key) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(data.resolve(file))) {
            properties.load(in);
        }
        return properties.getProperty(key);
    }

    private static String quoted(String value) {
        return value == null ? null : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
