/*
 * Tests RequestHttpURLConnection.request against a local HttpServer that each test starts on a
 * free loopback port. The server records the method and body it received in a field and echoes
 * them back with a chosen status. The tests then check three things: the POST body built from
 * ContentValues, how a 200 answer comes back, and the error strings for a non-200 status and for a
 * port nothing listens on. The @After method stops whichever server the test started.
 */
package com.braretro.android.me;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestHttpURLConnectionTest {
    private HttpServer server;
    private String received;

    /** Answers each request with the given status and the body it was sent, echoed back. */
    private String serve(int status) throws IOException {
        // Port 0 lets the system pick a free port, which is read back for the returned URL, so
        // tests never clash on a fixed port; backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // received holds, for example, "POST mode=me&mem_no=12". It is written on the server's
            // thread and read by the test after request has returned.
            received = exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The echo is two lines. The expected answer in the first test shows the newline gone
            // and a leading bar added.
            byte[] body = ("got " + received + "\nend").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/proc";
    }

    @After
    public void stop() {
        // server stays null when a test never called serve, as in nothingAnsweringGivesError2.
        if (server != null) server.stop(0);
    }

    @Test
    public void postsJoinedParametersAndReturnsTheBodyAfterABar() throws IOException {
        ContentValues params = new ContentValues();
        params.put("mode", "me");
        params.put("mem_no", 12);
        String answer = new RequestHttpURLConnection().request(serve(200), params);

        assertEquals("POST ", received.substring(0, 5));
        String body = received.substring(5);
        // ContentValues gives no key order, so either order of the two pairs is accepted.
        assertEquals(true, body.equals("mode=me&mem_no=12") || body.equals("mem_no=12&mode=me"));
        assertEquals("|got " + received + "end", answer);
    }

    @Test
    public void anotherStatusGivesError1WithTheCode() throws IOException {
        assertEquals("error1(500)", new RequestHttpURLConnection().request(serve(500), null));
        // With null parameters the body sent is empty, so only the method and its trailing space
        // were recorded.
        assertEquals("POST ", received);
    }

    @Test
    public void nothingAnsweringGivesError2() throws IOException {
        int port;
        // Binding port 0 and closing the socket yields a port that was free a moment ago and now
        // has no listener, so the request cannot connect.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        assertEquals("error2", new RequestHttpURLConnection().request("http://127.0.0.1:" + port + "/", new ContentValues()));
    }
}
