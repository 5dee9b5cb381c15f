/*
 * Runs either a WebViewInterface viewer-dark-off step or HomeActivity.finishApp, chosen by the
 * constructor's kind.
 */
package com.braretro.android.me.activity;

public final class WebViewOrFinishAppRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public WebViewOrFinishAppRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kind 0 needs a WebViewInterface target; any other value casts to HomeActivity and throws
        // ClassCastException on a mismatch.
        switch (this.kind) {
            case 0:
                HomeActivity.WebViewInterface.runViewerDarkOff((HomeActivity.WebViewInterface) this.target);
                return;
            default:
                ((HomeActivity) this.target).finishApp();
                return;
        }
    }
}
