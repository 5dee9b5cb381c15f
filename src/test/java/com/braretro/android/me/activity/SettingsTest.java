/*
 * Tests the settings and laboratory screens against a local portal server and a WebView shadow.
 * Before each test, Hosts.install routes the portal host to StoryPortal, and AsyncTask work is set
 * to run at once on the calling thread. member7 registers a member with a session cookie and three
 * dated alarms. The tests then check several things: opening settings loads that data, toggles
 * post and date their changes, and a late or failing answer leaves the stored member number. They
 * also cover the page-backed switches, app-data deletion and the laboratory screen with its
 * offline-data rows.
 */
package com.braretro.android.me.activity;

import static com.braretro.android.me.TestSupport.idle;
import static com.braretro.android.me.activity.HomeActivityTest.click;
import static com.braretro.android.me.activity.HomeActivityTest.preferences;
import static com.braretro.android.me.activity.HomeActivityTest.shown;
import static com.braretro.android.me.activity.HomeActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.braretro.android.me.R;
import com.braretro.android.me.download.DatabaseHelper;
import com.braretro.android.me.download.DownloadListFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.Hosts;
import stubs.StoryPortal;

/** The settings and laboratory screens, reached from HomeActivity's settings control, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.Page.class)
public class SettingsTest {
    /** The page: it runs no JavaScript here, so a test answers the scripts' callbacks as the page would. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        /**
         * Holds each evaluateJavascript call as its script and callback, so answer can reply later
         * and more than once.
         */
        private final List<Object[]> asked = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Calling super keeps ShadowWebView's own record of the call.
            super.evaluateJavascript(script, callback);
            asked.add(new Object[] {script, callback});
        }

        /** Hands every call of script the page's JSON-encoded result. */
        @SuppressWarnings("unchecked")
        void answer(String script, String json) {
            // Every recorded callback for that exact script gets the value, so a second answer
            // overrides the effect of the first.
            asked.stream().filter(a -> a[0].equals(script)).forEach(a -> ((ValueCallback<String>) a[1]).onReceiveValue(json));
        }
    }

    private StoryPortal portal;
    private HomeActivity activity;

    @Before
    public void portal() throws Exception {
        Hosts.install();
        portal = new StoryPortal();
        // The requests' tasks run in turn as they are started; their results still reach the screen through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stop() {
        // Runs after every test; anUnreachablePortalLeavesTheScreenAsItWas has already stopped the
        // portal by then.
        portal.stop();
    }

    private void openSettings(int control) {
        activity = start();
        click(activity, control);
    }

    private <T extends View> T view(int id) {
        // Looks in whichever fragment is shown at call time, so the helpers follow screen changes.
        return shown(activity).requireView().findViewById(id);
    }

    private String text(int id) {
        return this.<TextView>view(id).getText().toString();
    }

    private boolean on(int id) {
        return this.<Switch>view(id).isChecked();
    }

    private void member7() {
        // Member 7 under session s7: comment alarm on, service alarm off, event alarm on and night
        // alarm off, each of the last three with its own date.
        portal.addMember("PHPSESSID=s7", "7", "1", "0", "2024-01-02 03:04:05", "1", "2024-02-03 04:05:06", "0", "2024-03-04 05:06:07");
        // The cookie is set for the portal's domain so the app's requests there carry session s7.
        CookieManager.getInstance().setCookie("https://story-portal.example/", "PHPSESSID=s7; Domain=.story-portal.example");
    }

    @Test
    public void openingSettingsShowsTheMembersAlarmsAndTheVersion() throws Exception {
        member7();
        openSettings(R.id.topSettingBtn);
        // Opening settings stores the member number the portal returned for the session.
        assertEquals("7", preferences().getString("mem_no", null));
        assertTrue(on(R.id.commentSwitchBtn));
        assertFalse(on(R.id.systemNotiSwitchBtn));
        assertEquals("2024-01-02 03:04:05", text(R.id.systemNotiText));
        assertTrue(on(R.id.eventNotiSwitchBtn));
        assertEquals("2024-02-03 04:05:06", text(R.id.eventNotiText));
        assertFalse(on(R.id.nightNotiSwitchBtn));
        assertEquals("2024-03-04 05:06:07", text(R.id.nightNotiText));
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        // The version row must end with a space followed by the installed versionName.
        assertTrue(text(R.id.versionTextView).endsWith(" " + version));
    }

    @Test
    public void aToggledAlarmIsPostedKeptAndDatedNow() throws Exception {
        member7();
        openSettings(R.id.navSetting);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The dates shown have whole seconds, so before is now rounded down through format and
        // parse; a date written later in this same second still passes the lower bound.
        long before = format.parse(format.format(new Date())).getTime();
        for (int id : new int[] {R.id.commentSwitchBtn, R.id.systemNotiSwitchBtn, R.id.eventNotiSwitchBtn, R.id.nightNotiSwitchBtn}) {
            view(id).performClick();
            idle();
        }
        long after = System.currentTimeMillis();
        // Each switch was clicked once, so every stored flag is the opposite of member7's value.
        assertEquals("0", portal.get("7", "alarm_comment"));
        assertEquals("1", portal.get("7", "service_alarm"));
        assertEquals("0", portal.get("7", "alarm"));
        assertEquals("1", portal.get("7", "alarm_night"));
        String[][] dates = {{"service_alarm_date", text(R.id.systemNotiText)}, {"alarm_date", text(R.id.eventNotiText)},
                {"alarm_night_date", text(R.id.nightNotiText)}};
        for (String[] date : dates) {
            // The date the portal stored must equal the one shown and fall between before and
            // after.
            assertEquals(portal.get("7", date[0]), date[1]);
            long at = format.parse(date[1]).getTime();
            assertTrue(date[1], at >= before && at <= after);
        }
        assertFalse(on(R.id.commentSwitchBtn));
        assertTrue(on(R.id.nightNotiSwitchBtn));
    }

    @Test
    public void theMemberNumberIsKeptWhenTheScreenIsLeftBeforeThePortalAnswers() {
        List<Runnable> requests = new ArrayList<>();
        // Collecting the tasks instead of running them holds the portal's answer back until the
        // screen has been left.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        member7();
        openSettings(R.id.topSettingBtn);
        click(activity, R.id.topHomeBtn);
        assertNull(shown(activity));
        // Immediate running is restored so any task the held ones start also completes; their
        // results then arrive with no settings screen shown.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        requests.forEach(Runnable::run);
        idle();
        assertEquals("7", preferences().getString("mem_no", null));
    }

    @Test
    public void anUnreachablePortalLeavesTheScreenAsItWas() {
        member7();
        openSettings(R.id.topSettingBtn);
        // Stopped after opening, so only the toggles' posts fail.
        portal.stop();
        view(R.id.commentSwitchBtn).performClick();
        view(R.id.eventNotiSwitchBtn).performClick();
        idle();
        // Both switches were on and now read off; the event row no longer shows its loaded date,
        // while the untouched night row keeps its own.
        assertFalse(on(R.id.commentSwitchBtn));
        assertFalse(on(R.id.eventNotiSwitchBtn));
        assertFalse(text(R.id.eventNotiText).startsWith("2024-"));
        assertEquals("2024-03-04 05:06:07", text(R.id.nightNotiText));
        // Reopening settings with the portal down keeps the stored member number and still shows
        // the screen.
        click(activity, R.id.navSetting);
        assertEquals("7", preferences().getString("mem_no", null));
        assertTrue(shown(activity) instanceof SettingFragment);
    }

    @Test
    public void pageSwitchesWriteThroughThePageAndShowItsValues() {
        openSettings(R.id.topSettingBtn);
        WebView page = activity.getMyBrowser();
        // No idle is needed here, since the click itself loads the script URL and recolors the
        // views.
        view(R.id.siteDarkModeSwitchBtn).performClick();
        assertEquals("javascript:fn_android.set_cookie('DARKMODE_S', 1 )", shadowOf(page).getLastLoadedUrl());
        // Site dark mode also darkens the settings background to 0xff222222 and turns the
        // navigation black with white icons.
        assertEquals(0xff222222, ((ColorDrawable) view(R.id.settingFragment).getBackground()).getColor());
        assertEquals(Color.WHITE, this.<TextView>view(R.id.versionTextView).getCurrentTextColor());
        assertEquals(Color.BLACK, ((ColorDrawable) activity.getBottomNavigationView().getBackground()).getColor());
        assertEquals(Color.WHITE, activity.getBottomNavigationView().getItemIconTintList().getDefaultColor());
        view(R.id.viewrDarkModeSwitchBtn).performClick();
        assertEquals("javascript:fn_android.set_cookie('DARKMODE', 1 )", shadowOf(page).getLastLoadedUrl());
        view(R.id.lastViewrSwitchBtn).performClick();
        assertEquals("javascript:fn_android.set_localStorage('LAST_EPI_GO', 'OFF')", shadowOf(page).getLastLoadedUrl());
        assertEquals("OFF", preferences().getString("lastViewgo", null));

        // Shadow.extract yields a Page because the class is registered through @Config.
        Page shadow = Shadow.extract(page);
        // Answers are JSON-encoded, so a string "0" arrives with its quotes; an "ON" answer leaves
        // the last-viewer switch off and stores ON.
        shadow.answer("fn_android.get_cookie('DARKMODE_S')", "\"0\"");
        shadow.answer("fn_android.get_cookie('DARKMODE')", "\"0\"");
        shadow.answer("fn_android.get_localStorage('LAST_EPI_GO')", "\"ON\"");
        assertFalse(on(R.id.siteDarkModeSwitchBtn));
        assertEquals(Color.WHITE, ((ColorDrawable) view(R.id.settingFragment).getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) activity.getBottomNavigationView().getBackground()).getColor());
        assertFalse(on(R.id.viewrDarkModeSwitchBtn));
        assertFalse(on(R.id.lastViewrSwitchBtn));
        assertEquals("ON", preferences().getString("lastViewgo", null));
        shadow.answer("fn_android.get_cookie('DARKMODE_S')", "\"1\"");
        // A bare 1 also turns viewer dark mode on, and a JSON null turns the last-viewer switch
        // on.
        shadow.answer("fn_android.get_cookie('DARKMODE')", "1");
        shadow.answer("fn_android.get_localStorage('LAST_EPI_GO')", "null");
        assertTrue(on(R.id.siteDarkModeSwitchBtn));
        assertEquals(0xff222222, ((ColorDrawable) view(R.id.settingFragment).getBackground()).getColor());
        assertTrue(on(R.id.viewrDarkModeSwitchBtn));
        assertTrue(on(R.id.lastViewrSwitchBtn));
    }

    @Test
    public void appDataDeleteClearsCookiesAndCacheOnlyWhenConfirmed() throws Exception {
        member7();
        openSettings(R.id.topSettingBtn);
        File cached = new File(activity.getCacheDir(), "page/cached.bin");
        // A file under the cache directory shows whether the cache was cleared.
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        view(R.id.cookieDeleteRow).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(cached.exists());
        assertEquals("PHPSESSID=s7", CookieManager.getInstance().getCookie("https://story-portal.example/"));
        view(R.id.cookieDeleteRow).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(cached.exists());
        // Confirming removes the cookie and the cache and shows a toast.
        assertNull(CookieManager.getInstance().getCookie("https://story-portal.example/"));
        assertEquals("앱 데이터가 삭제되었습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laboratoryKeepsItsSwitchesDeletesTheMembersOfflineDataAndGoesBack() {
        DatabaseHelper db = new DatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication());
        // Members 7 and 8 each get one novel and one episode, so the deletion can be shown to
        // touch only member 7.
        for (int member : new int[] {7, 8}) {
            db.getWritableDatabase().execSQL("INSERT INTO novel_table (mem_no, novel_no, novel_name) VALUES (?, 100, 'Mine')", new Object[] {member});
            db.insertEpisodeData(member, 100, 1001, "first", 1, 0, 10, 0, 0);
        }
        openSettings(R.id.topSettingBtn);
        view(R.id.experimentRow).performClick();
        idle();
        assertTrue(shown(activity) instanceof LaboratoryFragment);
        // Each laboratory switch stores true as soon as it is clicked, and reopening the screen
        // shows both still on.
        view(R.id.switchbutton).performClick();
        view(R.id.cacheBtn).performClick();
        assertTrue(preferences().getBoolean("MainWebPage", false));
        assertTrue(preferences().getBoolean("useCache", false));
        view(R.id.backButton).performClick();
        idle();
        assertTrue(shown(activity) instanceof SettingFragment);
        view(R.id.experimentRow).performClick();
        idle();
        assertTrue(on(R.id.switchbutton));
        assertTrue(on(R.id.cacheBtn));

        // With no member number stored, deletion is refused with a toast and member 7's novel
        // stays.
        preferences().edit().remove("mem_no").commit();
        view(R.id.offlineDeleteRow).performClick();
        assertEquals("저장된 회원번호가 없어서 삭제가 불가합니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getSavedNovelCountForUser(7));
        preferences().edit().putString("mem_no", "7").commit();
        view(R.id.offlineDeleteRow).performClick();
        assertEquals(0, db.getSavedNovelCountForUser(7));
        // Member 7's episode is gone, so getContentReading returns -1, while member 8's row still
        // returns 0.
        assertEquals(-1, db.getContentReading(7, 100, 1));
        assertEquals(1, db.getSavedNovelCountForUser(8));
        assertEquals(0, db.getContentReading(8, 100, 1));

        view(R.id.offlineLookRow).performClick();
        idle();
        assertTrue(shown(activity) instanceof DownloadListFragment);
        // navBack walks the stack from the download list to the laboratory, then to settings, and
        // finally to the page with nothing shown.
        for (Class<?> screen : new Class<?>[] {LaboratoryFragment.class, SettingFragment.class}) {
            click(activity, R.id.navBack);
            assertTrue(screen.isInstance(shown(activity)));
        }
        click(activity, R.id.navBack);
        assertNull(shown(activity));
    }
}
