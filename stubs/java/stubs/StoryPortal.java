// Stand-in for the story portal's member API (story-portal.example, POST /proc/user): a plain HTTP
// server on loopback that keeps members by their session cookie, each with its number and its four
// alarms (comment, service, event, night) with their dates, and answers the app's form posts from
// what it keeps and is sent: mode=me, mode=get_member_sign, mode=set_update_user_agree. The portal's
// pages are not rebuilt. Not the real portal (see README).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

public final class StoryPortal {
    private static final String[] SIGN = {"alarm_comment", "service_alarm", "service_alarm_date",
            "alarm", "alarm_date", "alarm_night", "alarm_night_date"};

    private final HttpServer server;
    private final Map<String, String> members = new HashMap<>();
    private final Map<String, Map<String, String>> signs = new HashMap<>();

    public StoryPortal() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Hosts.port("story-portal.example")), 0);
        server.createContext("/proc/user", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Adds a member logged in with the session cookie ("name=value"); sign gives its alarm_comment,
     * service_alarm, service_alarm_date, alarm, alarm_date, alarm_night, alarm_night_date in that
     * order, as the member last set them (those left out: off, undated).
     */
    public synchronized void addMember(String cookie, String memNo, String... sign) {
        members.put(cookie, memNo);
        Map<String, String> fields = new LinkedHashMap<>();
        for (int i = 0; i < SIGN.length; i++) {
            fields.put(SIGN[i], i < sign.length ? sign[i] : SIGN[i].endsWith("_date") ? "" : "0");
        }
        signs.put(memNo, fields);
    }

    public synchronized String get(String memNo, String field) {
        return signs.get(memNo).get(field);
    }

    /** The member whose session cookie the Cookie header carries, or null. */
    private String member(String cookieHeader) {
        if (cookieHeader != null) {
            for (String pair : cookieHeader.split(";")) {
                if (members.containsKey(pair.trim())) return members.get(pair.trim());
            }
        }
        return null;
    }

    private synchronized String answer(String cookieHeader, Map<String, String> p) {
        String memNo = member(cookieHeader);
        switch (p.getOrDefault("mode", "")) {
            case "me":
                return memNo == null ? "{\"result\":null}" : "{\"result\":{\"mem_no\":\"" + memNo + "\"}}";
            case "get_member_sign":
                return sign(p.get("mem_no"));
            case "set_update_user_agree":
                if (memNo == null) return "{\"result\":null}";
                p.forEach((name, value) -> {
                    if (name.startsWith("member_data[") && name.endsWith("]")) {
                        signs.get(memNo).put(name.substring(12, name.length() - 1), value);
                    }
                });
                return sign(memNo);
            default:
                return "{\"result\":null,\"msg\":\"unknown mode\"}";
        }
    }

    private String sign(String memNo) {
        Map<String, String> sign = signs.get(memNo);
        if (sign == null) return "{\"result\":null}";
        StringJoiner fields = new StringJoiner(",", "{\"result\":{", "}}");
        sign.forEach((name, value) -> fields.add("\"" + name + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\""));
        return fields.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Hosts.answerForm(exchange, params -> answer(exchange.getRequestHeaders().getFirst("Cookie"), params));
    }
}
