// Routes the app's outside hosts to the stand-ins on this machine, as stubs/hosts.properties
// says: a JVM-wide URLStreamHandlerFactory that opens http(s) URLs on those hosts as plain HTTP
// on the local address and leaves every other URL to the JDK's own handlers; also reads the
// stand-ins' form posts. Not part of the app.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;

public final class Hosts {
    private static final String FILE = System.getProperty("stubs.hosts", "stubs/hosts.properties");

    /** The local address of a routed host ("127.0.0.1:18401"), or null. */
    public static String address(String host) {
        Properties hosts = new Properties();
        try (InputStream in = new FileInputStream(FILE)) {
            hosts.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return hosts.getProperty(host);
    }

    public static int port(String host) {
        String address = address(host);
        return Integer.parseInt(address.substring(address.indexOf(':') + 1));
    }

    /** Installs the routing once per JVM (Robolectric may load this class more than once). */
    public static synchronized void install() throws IOException {
        if (System.getProperties().putIfAbsent("stubs.hosts.installed", "true") != null) {
            return;
        }
        URL http = new URL("http://localhost/");
        URL https = new URL("https://localhost/");
        URL.setURLStreamHandlerFactory(protocol -> {
            URL base = "http".equals(protocol) ? http : "https".equals(protocol) ? https : null;
            return base == null ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    String local = address(url.getHost());
                    String spec = local == null ? url.toExternalForm() : "http://" + local + url.getFile();
                    // A URL made against base keeps the JDK's own handler for its protocol.
                    return new URL(local == null ? base : http, spec).openConnection();
                }
            };
        });
    }

    /** Answers a stand-in's form post: its decoded fields go to answer, whose JSON goes back with 200. */
    static void answerForm(HttpExchange exchange, Function<Map<String, String>, String> answer) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        byte[] body = answer.apply(params).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
