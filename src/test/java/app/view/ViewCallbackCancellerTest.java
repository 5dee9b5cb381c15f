/*
 * Checks that disposing a ViewCallbackCanceller built for one callback takes only that callback
 * off the holder's handler, while another posted with the same delay still runs.
 */
package app.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import task.CallbackTask;

@RunWith(RobolectricTestRunner.class)
public class ViewCallbackCancellerTest {
    @Test
    public void disposingOneCallbackLeavesOnlyTheOtherToRun() {
        List<String> ran = new ArrayList<>();
        CallbackHandler holder = new CallbackHandler(new Handler(Looper.getMainLooper()));
        CallbackTask first = () -> ran.add("first");
        CallbackTask second = () -> ran.add("second");
        holder.handler.postDelayed(first, 100);
        holder.handler.postDelayed(second, 100);

        new ViewCallbackCanceller(holder, first).dispose();
        // Advancing the main looper 200 ms passes the 100 ms delay, so every callback still queued
        // has run by the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));

        assertEquals(List.of("second"), ran);
    }
}
