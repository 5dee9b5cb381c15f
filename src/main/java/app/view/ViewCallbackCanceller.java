/*
 * Pairs a CallbackHandler with a CallbackTask, kept as a plain Runnable, so that disposing this
 * object withdraws exactly that task from the holder's handler queue.
 */
package app.view;

import task.CallbackTask;
import task.Disposable;

// Removes the pending callback from the holder's handler when disposed.
public final class ViewCallbackCanceller implements Disposable
{
    public final CallbackHandler holder;
    public final Runnable callback;

    @Override
    public final void dispose() {
        CallbackHandler holder = this.holder;
        Runnable callback = this.callback;
        // The fields are final and never cleared, so each dispose call asks the same handler to
        // remove the same Runnable again.
        holder.handler.removeCallbacks(callback);
    }

    public ViewCallbackCanceller(CallbackHandler holder, CallbackTask callback) {
        this.holder = holder;
        this.callback = callback;
    }
}
