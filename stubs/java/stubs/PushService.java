// Stand-in for the push SDK's own server (push.belnovex.example): a plain HTTP server on loopback
// that takes the SDK's form posts and answers {"code", "msg", "rkey", "data"} from what it keeps:
// registered devices per app key and token, their reports, push settings and campaign click and
// view counts. Not the real service (see README).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class PushService {
    /** One registered device: its app key, token, rkey and push setting. */
    private static final class Device {
        String appKey, token, rkey, push = "Y";
    }

    private final HttpServer server;
    private final List<Device> devices = new ArrayList<>();
    private final Map<String, Integer> counts = new HashMap<>();
    private final Map<String, List<String>> forced = new HashMap<>();

    public PushService() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Hosts.port("push.belnovex.example")), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Makes the next times requests named request answer code. */
    public synchronized void answerNext(String request, String code, int times) {
        for (int i = 0; i < times; i++) forced.computeIfAbsent(request, k -> new ArrayList<>()).add(code);
    }

    /** How many requests named request came ("sd", "cdt", ...), or reports for "scc c m", "sci c m". */
    public synchronized int count(String what) {
        return counts.getOrDefault(what, 0);
    }

    /** The rkey the service gave the app key's device with this token, or null. */
    public synchronized String rkey(String appKey, String token) {
        Device device = find(appKey, d -> token.equals(d.token));
        return device == null ? null : device.rkey;
    }

    private Device find(String appKey, java.util.function.Predicate<Device> which) {
        return devices.stream().filter(d -> d.appKey.equals(appKey) && which.test(d)).findFirst().orElse(null);
    }

    /** The device whose rkey the SDK encrypted into pti with its app key. */
    private Device byEncryptedToken(Map<String, String> p) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(p.get("pak").getBytes(StandardCharsets.UTF_8)), 16);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            String rkey = new String(cipher.doFinal(Base64.getDecoder().decode(p.get("pti"))), StandardCharsets.UTF_8);
            return find(p.get("pak"), d -> rkey.equals(d.rkey));
        } catch (Exception e) {
            return null;
        }
    }

    private synchronized String answer(String request, Map<String, String> p) {
        counts.merge(request, 1, Integer::sum);
        List<String> next = forced.get(request);
        if (next != null && !next.isEmpty()) return json(next.remove(0), null, null);
        if (p.getOrDefault("pak", "").isEmpty()) return json("904", null, null);
        switch (request) {
            case "sd": {
                Device device = find(p.get("pak"), d -> d.token.equals(p.get("pd")));
                if (device != null) return json("504", device.rkey, null);
                device = new Device();
                device.appKey = p.get("pak");
                device.token = p.get("pd");
                device.rkey = UUID.randomUUID().toString();
                devices.add(device);
                return json("200", device.rkey, null);
            }
            case "sia":
                return json("200", null, null);
            case "scc":
            case "sci":
                counts.merge(request + " " + p.get("c_idx") + " " + p.get("m_idx"), 1, Integer::sum);
                return json("200", null, null);
            default: {
                // cdt, bc, gdi, spe: about the registered device the encrypted token names.
                Device device = byEncryptedToken(p);
                if (device == null) return json("404", null, null);
                if (request.equals("cdt")) {
                    device.token = p.get("pd");
                } else if (request.equals("spe")) {
                    device.push = p.get("ppe");
                }
                return json("200", device.rkey, "{\"ppe\":\"" + device.push + "\"}");
            }
        }
    }

    private static String json(String code, String rkey, String data) {
        return "{\"code\":\"" + code + "\",\"msg\":\"" + (code.equals("200") ? "OK" : "result " + code) + "\""
                + (rkey == null ? "" : ",\"rkey\":\"" + rkey + "\"") + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Hosts.answerForm(exchange, params -> answer(exchange.getRequestURI().getPath().substring(1), params));
    }
}
