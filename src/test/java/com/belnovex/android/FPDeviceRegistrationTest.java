/*
 * Drives checkRegistration against a local stub push service that counts requests by name, with
 * "sd", "cdt", "bc" and "sia" being the kinds counted here. Each test uses its own app key and
 * token and compares counts taken before and after, because the service and the SDK's stored state
 * outlive single tests. The default time zone is pinned to Seoul before each test and restored
 * after it, since registration records the zone offset.
 */
package com.belnovex.android;

import static com.braretro.android.me.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import stubs.Hosts;
import stubs.PushService;

@RunWith(RobolectricTestRunner.class)
public class FPDeviceRegistrationTest {
    /**
     * Started once for the class and shared by every test, so counts only ever grow.
     */
    private static PushService service;
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    @BeforeClass
    public static void start() throws Exception {
        Hosts.install();
        service = new PushService();
    }

    @AfterClass
    public static void stop() {
        service.stop();
    }

    /**
     * JUnit makes a new instance for each test, so this captures the default zone before seoul
     * changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void seoul() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Runs checkRegistration and returns the one result its listener gets. */
    private String check(String appKey, String secretKey, String token) throws InterruptedException {
        heard.clear();
        new FPDeviceRegistration(context).checkRegistration(appKey, secretKey, token, new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String resultCode, String resultMessage, JSONObject data) {
                heard.add("complete " + resultCode);
            }

            @Override
            public void onError(String resultCode, String resultMessage) {
                heard.add("error " + resultCode);
            }
        });
        waitFor(() -> !heard.isEmpty());
        return String.join(", ", heard);
    }

    /**
     * The sum over the four request kinds; an unchanged sum means the call reached the network for
     * none of them.
     */
    private static int sent() {
        return service.count("sd") + service.count("cdt") + service.count("bc") + service.count("sia");
    }

    @Test
    public void theFirstEmptyOfTokenAppKeyAndSecretIsReportedAndNothingIsSent() throws Exception {
        int before = sent();
        // The checks run in the order token, app key, secret: all empty gives 901, a token alone
        // gives 904 for the app key, and a token plus app key gives 903 for the secret.
        assertEquals("error 901", check("", "", ""));
        assertEquals("error 904", check("", "", "token"));
        assertEquals("error 903", check("AK0", "", "token"));
        assertEquals(before, sent());
    }

    @Test
    public void aFreshDeviceRegistersAndTheSameCallAgainOnlyReportsItConnected() throws Exception {
        // Baselines taken first, because earlier tests may already have sent requests to the
        // shared service.
        int installs = service.count("sia"), changes = service.count("cdt"), connected = service.count("bc");
        assertEquals("complete 200", check("AK1", "SK", "token1"));
        FPUtility utility = FPUtility.getInstance();
        String rkey = service.rkey("AK1", "token1");
        assertEquals(rkey, utility.getTokenValue());
        assertEquals("token1", utility.getTnValue());
        assertEquals("AK1", utility.getAppKeyValue());
        assertEquals(context.getPackageName(), utility.getFileValue(2, "AK1", "xpkg"));
        assertEquals("AK1", utility.getFileValue(3, "AK1", "xak"));
        assertEquals(rkey, utility.getFileValue(4, "AK1", "xix"));
        // The install report is sent after the listener has been told, so the test waits for it.
        waitFor(() -> service.count("sia") == installs + 1);

        // An unchanged registration is reported to the listener as error 504, with a "bc" request
        // and no "cdt".
        assertEquals("error 504", check("AK1", "SK", "token1"));
        waitFor(() -> service.count("bc") == connected + 1);
        assertEquals(changes, service.count("cdt"));
    }

    @Test
    public void aChangedTimeZoneChangesTheTokenAndA404Or503AnswerRegistersAnew() throws Exception {
        check("AK2", "SK", "token2");
        int registrations = service.count("sd"), changes = service.count("cdt"), connected = service.count("bc");
        // Sao Paulo is UTC-3, so the stored offset in minutes becomes -3 × 60 = -180.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        assertEquals("complete 200", check("AK2", "SK", "token2"));
        assertEquals(changes + 1, service.count("cdt"));
        assertEquals(-180, FPPreferences.getInstance(context).getInteger("tz"));

        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // The next "cdt" is answered 404, so the SDK falls back to a full registration ("sd").
        // Tokyo's UTC+9 is then stored as 540.
        service.answerNext("cdt", "404", 1);
        // The service still knows the token, so the new registration is answered 504.
        assertEquals("complete 504", check("AK2", "SK", "token2"));
        assertEquals(registrations + 1, service.count("sd"));
        assertEquals(540, FPPreferences.getInstance(context).getInteger("tz"));
        assertEquals(connected, service.count("bc"));

        // A 503 answer also registers anew, and the listener hears only that result.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        service.answerNext("cdt", "503", 1);
        assertEquals("complete 504", check("AK2", "SK", "token2"));
        assertEquals(registrations + 2, service.count("sd"));
    }

    @Test
    public void answer5301RetriesTheChangeAtMostThreeTimes() throws Exception {
        check("AK3", "SK", "token3");
        int changes = service.count("cdt");
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        // All three attempts get 5301, so three "cdt" requests go out and the last answer reaches
        // the listener.
        service.answerNext("cdt", "5301", 3);
        assertEquals("error 5301", check("AK3", "SK", "token3"));
        assertEquals(changes + 3, service.count("cdt"));
    }

    @Test
    public void withoutANetworkTheListenerGetsTheNetworkError() throws Exception {
        // With no active network, the check fails before any request is sent.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        int before = sent();
        assertEquals("error " + NetworkUtility.NETWORK_ERROR, check("AK4", "SK", "token4"));
        assertEquals(before, sent());
    }
}
