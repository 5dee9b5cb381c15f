/*
 * Tests the custom dialog fragments under Robolectric on a bare AppCompatActivity. Each dialog is
 * built through its builder, shown by show(), checked through its text views, then closed by
 * click(). These helpers share the activity and the clicks list, so show() must run before click()
 * on the same instance. The tests also check that no dialog can be cancelled and that a recreated
 * activity keeps none of them. The last test checks that the progress dialog's setters change
 * views that are already on screen.
 */
package com.braretro.android.me.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.braretro.android.me.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Kept so the recreate test can rebuild the activity; activity is reassigned from it after
     * every recreate.
     */
    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;
    /**
     * Each listener appends its own tag here, and the list grows over a whole test, so click()
     * compares only the newest entry.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void start() {
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Commits the dialog under the tag "dialog" and returns its root view. That view is used for
     * text lookups, and click() reads the same view again later.
     */
    private View show(DialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        // DialogFragment.show only queues a fragment transaction; until the main looper is idled
        // the dialog does not exist yet, and requireDialog would throw.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.requireDialog().isShowing());
        // Every dialog here is expected to be non-cancelable, so a back press or an outside touch
        // must not dismiss it.
        assertFalse(dialog.isCancelable());
        return dialog.requireView();
    }

    /**
     * Buttons are read through this helper too, so any id passed must belong to a TextView or a
     * subclass, or the cast throws.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the button and checks that the dialog closed and the listener heard it. */
    private void click(DialogFragment dialog, int button, String expected) {
        dialog.requireView().findViewById(button).performClick();
        // The dismissal is also a queued transaction; without idling, isAdded would still be true.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        // Throws IndexOutOfBoundsException rather than failing cleanly if no listener has fired
        // yet in this test.
        assertEquals(expected, clicks.get(clicks.size() - 1));
    }

    /**
     * Returns a new instance on each call, so each button can be tried on a dialog that has not
     * been dismissed.
     */
    private CustomTwoDialog two() {
        return new CustomTwoDialog.CustomTwoDialogBuilder().setTitle("Delete").setDescription("Sure?")
                .setPositiveBtnText("Yes").setNegativeBtnText("No")
                .setBtnClickListener(new CustomTwoDialog.CustomTwoDialogListener() {
                    public void onClickPositiveBtn() { clicks.add("two+"); }
                    public void onClickNegativeBtn() { clicks.add("two-"); }
                }).create();
    }

    private CustomImageDialog image() {
        // The title passed here is expected not to appear; the image-dialog test checks for a
        // fixed title instead.
        return new CustomImageDialog.CustomImageDialogBuilder().setTitle("ignored").setDescription("New version")
                .setPositiveBtnText("Update").setNegativeBtnText("Later")
                .setBtnClickListener(new CustomImageDialog.CustomImageDialogListener() {
                    public void onClickPositiveBtn() { clicks.add("image+"); }
                    public void onClickNegativeBtn() { clicks.add("image-"); }
                }).create();
    }

    private CustomDownNetworkDialog down() {
        // No title is set; this dialog is expected to show its own fixed title.
        return new CustomDownNetworkDialog.CustomDownNetworkDialogBuilder().setDescription("Go offline?")
                .setPositiveBtnText("Offline").setNegativeBtnText("Retry")
                .setBtnClickListener(new CustomDownNetworkDialog.CustomDownNetworkDialogListener() {
                    public void onClickPositiveBtn() { clicks.add("down+"); }
                    public void onClickNegativeBtn() { clicks.add("down-"); }
                }).create();
    }

    @Test
    public void oneButtonDialogsShowTheirTextsAndTheButtonClosesThem() {
        // The one-button listener is a lambda, so its listener type has a single method.
        CustomOneDialog one = new CustomOneDialog.CustomOneDialogBuilder().setTitle("Notice").setDescription("Saved")
                .setPositiveBtnText("OK").setBtnClickListener(() -> clicks.add("one")).create();
        View root = show(one);
        assertEquals("Notice", text(root, R.id.text_title));
        assertEquals("Saved", text(root, R.id.text_description));
        assertEquals("OK", text(root, R.id.btn_positive));
        click(one, R.id.btn_positive, "one");

        CustomNetworkDialog network = new CustomNetworkDialog.CustomNetworkDialogBuilder().setTitle("No network")
                .setDescription("Check it").setPositiveBtnText("Close").setBtnClickListener(() -> clicks.add("network")).create();
        root = show(network);
        assertEquals("No network", text(root, R.id.text_title));
        assertEquals("Check it", text(root, R.id.text_description));
        // The network dialog adds an image that must actually be visible, not just present in the
        // layout.
        assertTrue(root.findViewById(R.id.networkImage).isShown());
        click(network, R.id.btn_positive, "network");

        CustomNoTitleDialog noTitle = new CustomNoTitleDialog.CustomNoTitleBuilder().setDescription("Done")
                .setPositiveBtnText("OK").setBtnClickListener(() -> clicks.add("noTitle")).create();
        root = show(noTitle);
        assertEquals("Done", text(root, R.id.text_description));
        click(noTitle, R.id.btn_positive, "noTitle");
    }

    @Test
    public void twoButtonDialogsShowTheirTextsAndEachButtonClosesThem() {
        // This first instance is only inspected and stays open; each button is then tried on a new
        // instance from two().
        View root = show(two());
        assertEquals("Delete", text(root, R.id.text_title));
        assertEquals("Sure?", text(root, R.id.text_description));
        assertEquals("No", text(root, R.id.btn_negative));
        CustomTwoDialog dialog = two();
        show(dialog);
        click(dialog, R.id.btn_positive, "two+");
        dialog = two();
        show(dialog);
        click(dialog, R.id.btn_negative, "two-");
    }

    @Test
    public void imageAndDownNetworkDialogsShowTheirFixedTintedTitle() {
        CustomImageDialog image = image();
        View root = show(image);
        assertEquals("업데이트 알림", text(root, R.id.text_title));
        assertEquals("New version", text(root, R.id.text_description));
        // FLAG_ALT_FOCUSABLE_IM is masked out of the activity window's flags: it must equal the
        // flag while the image dialog shows and be 0 once it closes.
        int keyboardFlag = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        assertEquals(keyboardFlag, activity.getWindow().getAttributes().flags & keyboardFlag);
        click(image, R.id.btn_positive, "image+");
        assertEquals(0, activity.getWindow().getAttributes().flags & keyboardFlag);
        image = image();
        show(image);
        click(image, R.id.btn_negative, "image-");

        CustomDownNetworkDialog down = down();
        root = show(down);
        // As with the image dialog, the title is a fixed string, since down() never calls
        // setTitle.
        assertEquals("네트워크가 감지되지 않습니다.", text(root, R.id.text_title));
        assertEquals("Go offline?", text(root, R.id.text_description));
        assertTrue(root.findViewById(R.id.networkImage).isShown());
        click(down, R.id.btn_positive, "down+");
        down = down();
        show(down);
        click(down, R.id.btn_negative, "down-");
    }

    @Test
    public void aDialogTheSystemRecreatesClosesInsteadOfShowingEmpty() {
        // The last four are made with no-arg constructors and carry no builder state, so the
        // no-leftover check covers both kinds of instance.
        DialogFragment[] dialogs = {two(), image(), down(), new CustomOneDialog(), new CustomNetworkDialog(),
                new CustomNoTitleDialog(), new CustomProgressDialog()};
        for (DialogFragment dialog : dialogs) {
            show(dialog);
            // Recreation destroys the activity and builds a new one; the fragment manager would
            // normally restore an added DialogFragment, but the assertion expects it to be gone.
            controller.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            // The old activity is destroyed, so the next loop round must show its dialog on this
            // new one.
            activity = controller.get();
            // The class name is the failure message, so a failure names the dialog type that
            // survived.
            assertTrue(dialog.getClass().getSimpleName(), activity.getSupportFragmentManager().getFragments().isEmpty());
        }
    }

    @Test
    public void progressDialogChangesItsShownTextAndBar() {
        CustomProgressDialog progress = new CustomProgressDialog.CustomProgressDialogBuilder().setTitle("Saving")
                .setBody("0 of 3").create();
        View root = show(progress);
        assertEquals("Saving", text(root, R.id.text_title));
        assertEquals("0 of 3", text(root, R.id.text_description));
        // No looper idle follows, so setBody and setProgress must change the existing views
        // directly and at once.
        progress.setBody("2 of 3");
        progress.setProgress(66);
        assertEquals("2 of 3", text(root, R.id.text_description));
        assertEquals(66, ((ProgressBar) root.findViewById(R.id.loading_progress_bar)).getProgress());
    }
}
