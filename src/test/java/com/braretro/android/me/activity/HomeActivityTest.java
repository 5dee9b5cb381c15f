/*
 * Runs HomeActivity under Robolectric and covers its start-up URL and onboarding, the top bar and
 * bottom navigation controls, and key presses routed to the shown fragment. It also covers the
 * page's JavaScript bridge, the text-to-speech bottom sheets, onboarding page taps and
 * notification broadcasts. Its public static helpers (shown, preferences, start, click) are shared
 * with DispatchTest and SettingsTest. start sets the onboarding flag first, because the first test
 * shows that a launch without it opens OnBoadingFirstFragment. After any step that posts work to
 * the main looper, the tests call idle so that work has run before they assert.
 */
package com.braretro.android.me.activity;

import static com.braretro.android.me.TestSupport.idle;
import static com.braretro.android.me.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.braretro.android.me.R;
import com.braretro.android.me.etc.VoiceGenderBottomSheet;
import com.braretro.android.me.etc.VoiceSpeedBottomSheet;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.Hosts;
import stubs.PushService;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /** The fragment shown in webViewContainer (one kept only by the back stack is not shown). */
    public static Fragment shown(HomeActivity activity) {
        // findFragmentById can still return a fragment that was replaced but is kept by the back
        // stack; the isAdded check turns that case into null, so null means the page itself is
        // showing.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.webViewContainer);
        return shown != null && shown.isAdded() ? shown : null;
    }

    public static SharedPreferences preferences() {
        // The tests seed and read app settings through the file named "test", so the keys asserted
        // here only work if the app uses that same file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE);
    }

    /** HomeActivity as a returning user starts it: no onboarding. */
    public static HomeActivity start() {
        // commit writes synchronously, so the flag is stored before the activity reads it during
        // setup.
        preferences().edit().putBoolean("onBoardingShown", true).commit();
        // setup drives the activity through create, start, resume and visible; idle then runs
        // whatever those steps posted.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void click(HomeActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** A fragment with its own key handler, as the offline screens have. */
    public static class KeyFragment extends Fragment {
        /**
         * Counts every call, so the test can prove the activity handed all three keys over.
         */
        int keys;

        public boolean onVolumeKeyDown(int keyCode, KeyEvent event) {
            keys++;
            // Returning false for KEYCODE_A lets the test see the fragment's answer come back as
            // onKeyDown's result.
            return keyCode != KeyEvent.KEYCODE_A;
        }
    }

    @Test
    public void startsOnThePortalWithNavigationAndOnboardingOnlyTheFirstTime() {
        // No onboarding flag is set here, so this launch shows the first onboarding page.
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = first.get();
        idle();
        assertEquals("https://reader.example/", shadowOf(activity.getMyBrowser()).getLastLoadedUrl());
        assertTrue(activity.getMyBrowser().getSettings().getJavaScriptEnabled());
        assertEquals(View.VISIBLE, activity.getBottomNavigationView().getVisibility());
        assertTrue(shown(activity) instanceof OnBoadingFirstFragment);
        assertTrue(HomeActivity.getInstance() == activity);
        // Destroying the activity clears the instance getInstance returns.
        first.destroy();
        assertNull(HomeActivity.getInstance());

        // A "weblink" extra replaces the start page as the first URL loaded; this launch also
        // shows no fragment over the page.
        Intent push = new Intent().putExtra("weblink", "https://reader.example/novel/7");
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
        idle();
        assertEquals("https://reader.example/novel/7", shadowOf(again.getMyBrowser()).getLastLoadedUrl());
        assertNull(shown(again));
    }

    @Test
    public void eachControlDoesItsAction() {
        HomeActivity activity = start();
        // Each pair is a settings control and a home control, the first pair from the top bar and
        // the second from the bottom navigation.
        for (int[] pair : new int[][] {{R.id.topSettingBtn, R.id.topHomeBtn}, {R.id.navSetting, R.id.navHome}}) {
            click(activity, pair[0]);
            assertTrue(shown(activity) instanceof SettingFragment);
            // Hiding the navigation first proves the home control makes it visible again.
            activity.getBottomNavigationView().setVisibility(View.GONE);
            click(activity, pair[1]);
            assertNull(shown(activity));
            assertEquals(View.VISIBLE, activity.getBottomNavigationView().getVisibility());
        }
        for (int back : new int[] {R.id.topBackBtn, R.id.navBack}) {
            // commitNow puts the laboratory in place synchronously, before the back control is
            // clicked.
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.webViewContainer, new LaboratoryFragment()).commitNow();
            click(activity, back);
            assertTrue("the laboratory's own back opens the settings", shown(activity) instanceof SettingFragment);
            click(activity, R.id.topHomeBtn);
            // With two history entries the browser can go back, so the back control calls goBack
            // once; counting before and after isolates this one click.
            shadowOf(activity.getMyBrowser()).pushEntryToHistory("https://reader.example/");
            shadowOf(activity.getMyBrowser()).pushEntryToHistory("https://reader.example/novel/7");
            int before = shadowOf(activity.getMyBrowser()).getGoBackInvocations();
            click(activity, back);
            assertEquals(before + 1, shadowOf(activity.getMyBrowser()).getGoBackInvocations());
        }
        click(activity, R.id.topVoiceBtn);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("voice") instanceof VoiceGenderBottomSheet);
        click(activity, R.id.navVoice);
        click(activity, R.id.topSpeedBtn);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("speed") instanceof VoiceSpeedBottomSheet);
        click(activity, R.id.navSpeed);
        // Each of the four voice and speed controls adds its own sheet, so two of each kind are
        // held at once.
        assertEquals(4, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VoiceGenderBottomSheet || f instanceof VoiceSpeedBottomSheet).count());
        assertFalse(activity.isFinishing());
        click(activity, R.id.topExitBtn);
        assertTrue(activity.isFinishing());

        // A fresh activity has no page history, so the bottom back control finishes it.
        HomeActivity noHistory = start();
        click(noHistory, R.id.navBack);
        assertTrue(noHistory.isFinishing());
    }

    @Test
    public void keysGoToTheShownFragmentsOwnHandler() {
        HomeActivity activity = start();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        // With no fragment shown, a non-volume key is reported as unhandled.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        KeyFragment fragment = new KeyFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.webViewContainer, fragment).commitNow();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        // All three presses after the fragment was shown reached it; the earlier KEYCODE_A press
        // was not counted.
        assertEquals(3, fragment.keys);
    }

    private static int color(View view) {
        // The bars are expected to carry a plain ColorDrawable background; any other drawable
        // makes the cast fail.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void pageBridgeChangesTheBarsAndHandsOverTheToken() throws Exception {
        HomeActivity activity = start();
        // The bridge is registered on the page under the name "Android", which is how page scripts
        // reach its methods.
        HomeActivity.WebViewInterface bridge =
                (HomeActivity.WebViewInterface) shadowOf(activity.getMyBrowser()).getJavascriptInterface("Android");
        View topBar = activity.findViewById(R.id.topBar);
        // The bridge's changes land through the main looper, hence idle before each check:
        // siteDarkOn gives black bars with white icons and button text.
        bridge.siteDarkOn();
        idle();
        assertEquals(Color.BLACK, color(topBar));
        assertEquals(Color.BLACK, color(activity.getBottomNavigationView()));
        assertEquals(Color.WHITE, activity.getBottomNavigationView().getItemIconTintList().getDefaultColor());
        assertEquals(Color.WHITE, ((Button) activity.findViewById(R.id.topExitBtn)).getCurrentTextColor());
        // viewerDarkOff on its own brings the navigation background back to white.
        bridge.viewerDarkOff();
        idle();
        assertEquals(Color.WHITE, color(activity.getBottomNavigationView()));
        // With siteDarkOff applied last, the bars end white with black icons and button text.
        bridge.siteDarkOn();
        bridge.siteDarkOff();
        idle();
        assertEquals(Color.WHITE, color(topBar));
        assertEquals(Color.BLACK, activity.getBottomNavigationView().getItemIconTintList().getDefaultColor());
        assertEquals(Color.BLACK, ((Button) activity.findViewById(R.id.topBackBtn)).getCurrentTextColor());
        bridge.topbarOff();
        idle();
        assertEquals(View.GONE, topBar.getVisibility());
        bridge.topbarOn();
        idle();
        assertEquals(View.VISIBLE, topBar.getVisibility());

        // A failed token task changes nothing for either kind, so the last URL is still the start
        // page; kind 0 with the bridge then writes a real token into the page's local storage.
        new TaskCompleteListener(bridge, 0).onComplete(Tasks.forException(new IOException("no token")));
        new TaskCompleteListener(activity, 1).onComplete(Tasks.forException(new IOException("no token")));
        assertEquals("https://reader.example/", shadowOf(activity.getMyBrowser()).getLastLoadedUrl());
        new TaskCompleteListener(bridge, 0).onComplete(Tasks.forResult("token-1"));
        assertEquals("javascript:fn_android.set_localStorage('TOKEN_KEY', 'token-1')",
                shadowOf(activity.getMyBrowser()).getLastLoadedUrl());

        // Hosts.install routes the push host to the local PushService. waitFor polls until the
        // service holds a key for "me-android" and the token, because kind 1 sends the token off
        // the main thread.
        Hosts.install();
        PushService push = new PushService();
        try {
            new TaskCompleteListener(activity, 1).onComplete(Tasks.forResult("token-1"));
            waitFor(() -> push.rkey("me-android", "token-1") != null);
        } finally {
            // Stopped in finally so a failed wait does not leave the service holding its port.
            push.stop();
        }

        // closeApp and finishApp both finish the activity; a second activity is needed for
        // finishApp because the first is already finishing.
        bridge.closeApp();
        idle();
        assertTrue(activity.isFinishing());
        HomeActivity other = start();
        ((HomeActivity.WebViewInterface) shadowOf(other.getMyBrowser()).getJavascriptInterface("Android")).finishApp();
        idle();
        assertTrue(other.isFinishing());
    }

    @Test
    public void ttsSheetsShowTheStoredChoiceAndStoreTheNewOne() {
        // The stored voice and speed pick which checkmark each sheet shows; pressing the other
        // voice button stores the other fixed voice string.
        preferences().edit().putString("ttsVoice", "남자").putFloat("ttsSpeed", 1.4f).commit();
        HomeActivity activity = start();
        click(activity, R.id.topVoiceBtn);
        View voice = activity.getSupportFragmentManager().findFragmentByTag("voice").requireView();
        assertEquals(View.VISIBLE, voice.findViewById(R.id.checkmark_male).getVisibility());
        assertEquals(View.GONE, voice.findViewById(R.id.checkmark_female).getVisibility());
        voice.findViewById(R.id.button_female).performClick();
        idle();
        assertEquals("여자", preferences().getString("ttsVoice", null));
        // Making a choice dismisses the sheet, so no fragment keeps its tag.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("voice"));

        click(activity, R.id.navSpeed);
        View speed = activity.getSupportFragmentManager().findFragmentByTag("speed").requireView();
        assertEquals(View.VISIBLE, speed.findViewById(R.id.checkmark_1_4).getVisibility());
        assertEquals(View.GONE, speed.findViewById(R.id.checkmark_1_0).getVisibility());
        speed.findViewById(R.id.button_speed_2_0).performClick();
        idle();
        // The stored float is compared with a tolerance of 0.001.
        assertEquals(2.0f, preferences().getFloat("ttsSpeed", 0), 0.001f);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("speed"));
    }

    /**
     * Taps at three quarters of the width for the right half and at one quarter for the left; a
     * right-half tap moves onboarding forward, a left-half tap moves it back.
     */
    private static void tap(HomeActivity activity, boolean rightHalf) {
        View page = shown(activity).requireView();
        float x = page.getWidth() * (rightHalf ? 0.75f : 0.25f);
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
        // UP follows DOWN by 50 ms at the same point, so the page sees one short tap.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 100, 0));
        idle();
    }

    @Test
    public void onboardingPagesMoveByHalfTapsAndClose() {
        // No onboarding flag is set, so onboarding opens on its first page.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        tap(activity, true);
        assertTrue(shown(activity) instanceof OnBoadingSecondFragment);
        tap(activity, false);
        assertTrue(shown(activity) instanceof OnBoadingFirstFragment);
        tap(activity, true);
        tap(activity, true);
        assertTrue(shown(activity) instanceof OnBoadingThirdFragment);
        // myButton on the third page closes onboarding, as skipTextView on the second page does
        // below.
        shown(activity).requireView().findViewById(R.id.myButton).performClick();
        idle();
        assertNull(shown(activity));

        activity.getSupportFragmentManager().beginTransaction().replace(R.id.webViewContainer, new OnBoadingSecondFragment()).commitNow();
        shown(activity).requireView().findViewById(R.id.skipTextView).performClick();
        idle();
        assertNull(shown(activity));
    }

    @Test
    public void notificationActionsReachTheLiveActivityOnly() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        idle();
        // The SETTINGS action, sent to the app's own package, opens the settings screen.
        activity.sendBroadcast(new Intent("com.braretro.android.me.SETTINGS").setPackage(activity.getPackageName()));
        idle();
        assertTrue(shown(activity) instanceof SettingFragment);
        // An unknown action and a null action both leave the settings screen in place.
        activity.sendBroadcast(new Intent("com.braretro.android.me.UNKNOWN").setPackage(activity.getPackageName()));
        activity.handleAction(null);
        idle();
        assertTrue(shown(activity) instanceof SettingFragment);
        // After destroy, the EXIT broadcast finds no live activity and getInstance stays null.
        controller.destroy();
        activity.sendBroadcast(new Intent("com.braretro.android.me.EXIT").setPackage(activity.getPackageName()));
        idle();
        assertNull(HomeActivity.getInstance());
    }
}
