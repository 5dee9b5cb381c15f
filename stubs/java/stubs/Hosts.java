// Routes the app's outside hosts to the stand-ins on this machine, as stubs/hosts.properties
// says: a JVM-wide URLStreamHandlerFactory that opens http(s) URLs on those hosts as plain HTTP
// on the local address and leaves every other URL to the JDK's own handlers. Not part of the app.
package stubs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Properties;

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
}
