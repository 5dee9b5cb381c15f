/*
 * Shows three popup kinds — center, modal and push-style banner — as dialog fragments over a bare
 * activity, each with campaign c1 and a message index in its arguments. The tests check the layout
 * and the sizes of images, which taps reach the OnCampaignClickListener, which messages land in
 * the stored "his" set, and the "sci" and "scc" reports counted by a stub push service. A device
 * is registered before each test, since the reports are sent for that device. They also check that
 * the banner dismisses itself on a timer, what happens on a drag, and that popups do not survive
 * recreation of the activity.
 */
package com.belnovex.android;

import static com.braretro.android.me.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.belnovex.android.interfaces.OnCampaignClickListener;
import com.braretro.android.me.TestSupport;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import stubs.Hosts;
import stubs.ImageHost;
import stubs.PushService;

@RunWith(RobolectricTestRunner.class)
public class FPPopupTest {
    private static PushService service;
    /**
     * setup drives the activity to the resumed state, so dialog fragments can be shown at once.
     */
    private final ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
    private AppCompatActivity activity = controller.get();
    /**
     * Not final, so a test can set colours the popup cannot parse before showing a banner.
     */
    private String fontColor = "#112233", bgColor = "#FFEEDD";
    private final List<String> heard = new ArrayList<>();
    /**
     * Records each call as its kind plus the message index, which tap and the assertions compare
     * against.
     */
    private final OnCampaignClickListener listener = new OnCampaignClickListener() {
        @Override
        public void onClick(JSONObject data) {
            heard.add("click " + data.optString("m_idx"));
        }

        @Override
        public void onNotToday(JSONObject data) {
            heard.add("not today " + data.optString("m_idx"));
        }

        @Override
        public void onClose(JSONObject data) {
            heard.add("close " + data.optString("m_idx"));
        }
    };

    @BeforeClass
    public static void start() throws Exception {
        Hosts.install();
        service = new PushService();
    }

    @AfterClass
    public static void stop() {
        service.stop();
    }

    /** The popups report for the device registered with the SDK. */
    @Before
    public void register() throws Exception {
        // No listener is needed; the wait ends once the SDK holds a non-empty token, that is, once
        // registration has completed.
        new FPDeviceRegistration(activity).checkRegistration("AKP", "SK", "popup-token", null);
        waitFor(() -> !FPUtility.getInstance().getTokenValue().isEmpty());
    }

    /**
     * Runs every task queued on the main looper, fragment transactions among them, without
     * advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows popup with campaign c1's message messageIdx; returns its view. */
    private View show(DialogFragment popup, String messageIdx, String mode, String imageLink) {
        Bundle arguments = new Bundle();
        arguments.putString("c_idx", "c1");
        arguments.putString("m_idx", messageIdx);
        arguments.putString("vmode", mode);
        // The title carries an HTML entity; the banner test expects it shown decoded as "Sale &
        // more".
        arguments.putString("m_title", "Sale &amp; more");
        arguments.putString("m_msg", "Today only");
        arguments.putString("m_fontcolor", fontColor);
        arguments.putString("m_bgcolor", bgColor);
        arguments.putString("m_img_link", imageLink);
        popup.setArguments(arguments);
        // The message index doubles as the fragment tag, so findFragmentByTag can find a popup by
        // it.
        popup.show(activity.getSupportFragmentManager(), messageIdx);
        idle();
        return popup.getView();
    }

    private View center(String messageIdx) {
        FPCenterPopup popup = new FPCenterPopup();
        // A 50 × 30 bitmap; the tests check the width it is scaled to, not its own size.
        popup.setImage(Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888));
        popup.setCampaignListener(listener);
        return show(popup, messageIdx, "cp", "");
    }

    private View modal(String messageIdx, String mode) {
        FPModalStylePopup popup = new FPModalStylePopup();
        popup.setImage(Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888));
        popup.setCampaignListener(listener);
        return show(popup, messageIdx, mode, "");
    }

    /**
     * The set is read from the "his" holder, and an empty set is used when none has been stored
     * yet.
     */
    private Set<String> history() {
        return FPPreferences.getInstance(activity).holder("his").getStringSet("his", Set.of());
    }

    /** Taps view; the popup must close, and the listener hear heard. */
    private void tap(View view, String expected) {
        // Afterwards the last thing heard must be the expected call, and no fragment may remain,
        // meaning the popup closed.
        view.performClick();
        idle();
        assertEquals(expected, heard.remove(heard.size() - 1));
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    private int minSize() {
        return FPUtility.getInstance().getMinScreenSize(activity);
    }

    @Test
    public void centerPopupShowsItsImageReportsAViewAndActsOnItsButtons() throws Exception {
        View view = center("m1");
        ImageView image = view.findViewById(R.id.imgv_image);
        // The center image is scaled to the shorter screen side minus a 24dp margin on each side;
        // for instance, 360 px minus 2 × 24 px gives 312 px.
        int margins = 2 * activity.getResources().getDimensionPixelSize(R.dimen.fp_24dp);
        assertEquals(minSize() - margins, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // Showing the popup sends one view report ("sci") for the campaign and message.
        waitFor(() -> service.count("sci c1 m1") == 1);

        // A click and a "not today" each add the message to the history, while a plain close does
        // not.
        tap(image, "click m1");
        assertTrue(history().contains("m1"));
        waitFor(() -> service.count("scc c1 m1") == 1);

        tap(center("m2").findViewById(R.id.btn_today_close), "not today m2");
        assertTrue(history().contains("m2"));
        tap(center("m3").findViewById(R.id.btn_close), "close m3");
        assertFalse(history().contains("m3"));
    }

    @Test
    public void modalPopupOpensExpandedWithTheButtonsOfItsModeAndActsOnThem() throws Exception {
        // Mode "BA" gives the text link for "not today" and hides the button row; "ba" is used for
        // the same layout below.
        View view = modal("m4", "BA");
        DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("m4");
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, ((BottomSheetDialog) popup.getDialog()).getBehavior().getState());
        assertEquals(View.VISIBLE, view.findViewById(R.id.txtv_today_close).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.ll_container).getVisibility());
        ImageView image = view.findViewById(R.id.imgv_image);
        // Unlike the center popup, the modal image takes the full shorter screen side with no
        // margins.
        assertEquals(minSize(), ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        waitFor(() -> service.count("sci c1 m4") == 1);

        tap(image, "click m4");
        assertTrue(history().contains("m4"));
        waitFor(() -> service.count("scc c1 m4") == 1);

        tap(modal("m5", "ba").findViewById(R.id.txtv_today_close), "not today m5");
        tap(modal("m6", "ba").findViewById(R.id.imgv_close), "close m6");
        // Mode "bb" hides the text link and uses the buttons instead.
        View bottom = modal("m7", "bb");
        assertEquals(View.GONE, bottom.findViewById(R.id.txtv_today_close).getVisibility());
        tap(bottom.findViewById(R.id.btn_today_close), "not today m7");
        tap(modal("m8", "bb").findViewById(R.id.btn_close), "close m8");
        // Only the click (m4) and the two "not today" taps (m5, m7) are remembered; the closes of
        // m6 and m8 are not.
        assertEquals(Set.of("m4", "m5", "m7"), history());
    }

    @Test
    public void popupsShownWhenTheActivityIsRecreatedCloseWithoutCrashing() {
        center("m12");
        // After recreation the new activity has no fragments, so a shown popup is not restored.
        controller.recreate();
        idle();
        // Reassigned so the next popup is shown in the new activity.
        activity = controller.get();
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        modal("m13", "ba");
        controller.recreate();
        idle();
        assertTrue(controller.get().getSupportFragmentManager().getFragments().isEmpty());
    }

    private View banner(String messageIdx, String imageLink) {
        FPPushStylePopup popup = new FPPushStylePopup();
        popup.setCampaignListener(listener);
        View view = show(popup, messageIdx, "ps", imageLink);
        // Advancing 400 ms lets the 0.3 s slide-in finish before the test touches or measures the
        // banner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return view;
    }

    private static void touch(View view, int action, float y) {
        // A single-pointer event at x = 10 with no meta state, so only its y position matters to
        // the banner.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void bannerShowsItsMessageAndImageAndDismissesItselfAfterThreeSeconds() throws Exception {
        ImageHost host = TestSupport.hostWithCover();
        // Taken before the banner is shown, so the timing below is measured from the start of the
        // slide-in.
        long t0 = SystemClock.uptimeMillis();
        try {
            View view = banner("m9", host.url("cover.png"));
            TextView title = view.findViewById(R.id.txtv_title);
            assertEquals("Sale & more", title.getText().toString());
            assertEquals("Today only", ((TextView) view.findViewById(R.id.txtv_message)).getText().toString());
            assertEquals(Color.parseColor("#112233"), title.getCurrentTextColor());
            assertEquals(Color.parseColor("#FFEEDD"), ((CardView) view.findViewById(R.id.container)).getCardBackgroundColor().getDefaultColor());
            ImageView image = view.findViewById(R.id.imgv_image);
            waitFor(() -> image.getDrawable() != null);
            assertEquals(8, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
            waitFor(() -> service.count("sci c1 m9") == 1);
        } finally {
            host.stop();
        }
        // Shown for 3 s after it slid in (0.3 s), then slides up (0.1 s) and is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t0 + 2900 - SystemClock.uptimeMillis()));
        // At 2.9 s the banner is still shown; 600 ms later, at 3.5 s, it has slid away and been
        // removed.
        assertFalse(activity.getSupportFragmentManager().getFragments().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        // Dismissal by timeout tells the listener nothing.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void aBannerWithColoursItCannotReadKeepsTheLayoutsColours() {
        // Neither value can be parsed as a colour, so the banner keeps the colours of its layout;
        // the check compares against a freshly inflated copy of that layout.
        fontColor = "dark blue";
        bgColor = "#12345";
        View view = banner("m14", "");
        TextView title = view.findViewById(R.id.txtv_title);
        assertEquals("Sale & more", title.getText().toString());
        TextView layout = (TextView) activity.getLayoutInflater().inflate(R.layout.fp_push_style_layout, null).findViewById(R.id.txtv_title);
        assertEquals(layout.getCurrentTextColor(), title.getCurrentTextColor());
    }

    @Test
    public void aTapOnTheBannerIsAClickAndADragPastThirtyPercentClosesItWithoutOne() throws Exception {
        View card = banner("m10", "").findViewById(R.id.container);
        // An empty image link leaves the image view gone.
        assertEquals(View.GONE, card.findViewById(R.id.imgv_image).getVisibility());
        // Down and up at the same position count as a tap: the listener hears a click, the banner
        // closes and a click report ("scc") is sent.
        touch(card, MotionEvent.ACTION_DOWN, 50);
        touch(card, MotionEvent.ACTION_UP, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(List.of("click m10"), heard);
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        waitFor(() -> service.count("scc c1 m10") == 1);

        card = banner("m11", "").findViewById(R.id.container);
        assertTrue(card.getHeight() > 0);
        touch(card, MotionEvent.ACTION_DOWN, 50);
        // A drag up by 60% of the card's height is past the 30% threshold; for a 200 px card that
        // is 120 px against 60 px. The banner closes with no click, and no click report is sent.
        touch(card, MotionEvent.ACTION_MOVE, 50 - 0.6f * card.getHeight());
        touch(card, MotionEvent.ACTION_UP, 50 - 0.6f * card.getHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(List.of("click m10"), heard);
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals(0, service.count("scc c1 m11"));
    }
}
