/*
 * Calls each dispatch click-listener class with a SettingFragment and a numeric kind, and checks
 * what each kind does. The results include scripts loaded into the activity's browser, dates
 * written into the alarm rows, posts to a local portal server, a dialog and a switch to the
 * laboratory screen. The portal server binds to the port Hosts gives the portal host. It answers
 * every post with 500 and records only the bodies. The finally block stops it even when an
 * assertion fails.
 */
package com.braretro.android.me.activity;

import static com.braretro.android.me.TestSupport.idle;
import static com.braretro.android.me.TestSupport.waitFor;
import static com.braretro.android.me.activity.HomeActivityTest.shown;
import static com.braretro.android.me.activity.HomeActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.braretro.android.me.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.Hosts;

/** The dispatch classes' SettingFragment kinds (their HomeActivity kinds are the controls). */
@RunWith(RobolectricTestRunner.class)
public class DispatchTest {
    @Test
    public void eachSettingKindReachesItsOwnHandler() throws Exception {
        // Hosts.install comes before Hosts.port so the server binds the port the app's portal
        // requests are routed to.
        Hosts.install();
        // A CopyOnWriteArrayList, because the handler appends on the server's thread while waitFor
        // reads on the test thread.
        List<String> posted = new CopyOnWriteArrayList<>();
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", Hosts.port("story-portal.example")), 0);
        portal.createContext("/", exchange -> {
            posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends no response body; only the request bodies matter here.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        portal.start();
        try {
            HomeActivity activity = start();
            activity.findViewById(R.id.topSettingBtn).performClick();
            idle();
            SettingFragment settings = (SettingFragment) shown(activity);
            View root = settings.requireView();

            // Kind 2 of these three listeners writes a page value through a javascript URL; each
            // assertion checks the last URL the browser loaded.
            new HomeActivityOrSettingClickListener(settings, 2).onClick(root);
            assertTrue(shadowOf(activity.getMyBrowser()).getLastLoadedUrl().contains("set_cookie('DARKMODE_S', 0"));
            new ActivityOrSettingsClickListener(settings, 2).onClick(root);
            assertTrue(shadowOf(activity.getMyBrowser()).getLastLoadedUrl().contains("set_cookie('DARKMODE', 0"));
            new ActivityOrSettingsAltClickListener(settings, 2).onClick(root);
            assertTrue(shadowOf(activity.getMyBrowser()).getLastLoadedUrl().contains("set_localStorage('LAST_EPI_GO', 'ON')"));

            new ObjectTargetClickListener(settings, 1).onClick(root);
            new SettingFragmentClickListener(settings, 1).onClick(root);
            new SettingFragmentDualClickListener(settings, 1).onClick(root);
            // After the kind-1 listeners, each alarm date must look like 2024-01-02 03:04:05.
            for (int date : new int[] {R.id.systemNotiText, R.id.eventNotiText, R.id.nightNotiText}) {
                assertTrue(((TextView) root.findViewById(date)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
            }
            new HomeOrSettingClickListener(settings, 1).onClick(root);
            // waitFor polls for up to 5 seconds, idling the main looper between tries, until four
            // bodies mention member_data.
            waitFor(() -> posted.stream().filter(p -> p.contains("member_data")).count() == 4);
            // The brackets keep one field from matching inside another, so "[alarm]" does not
            // count a body naming service_alarm or alarm_night; each field must appear in exactly
            // one post.
            for (String field : new String[] {"service_alarm]", "[alarm]", "alarm_night]", "alarm_comment]"}) {
                assertEquals(field, 1, posted.stream().filter(p -> p.contains(field)).count());
            }

            // Kind 0 of the dual listener shows a dialog, while kind 0 of the single listener
            // replaces the screen with LaboratoryFragment.
            new SettingFragmentDualClickListener(settings, 0).onClick(root);
            idle();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            new SettingFragmentClickListener(settings, 0).onClick(root);
            idle();
            assertTrue(shown(activity) instanceof LaboratoryFragment);
        } finally {
            portal.stop(0);
        }
    }
}
