/*
 * Runs one of three actions chosen by the constructor's kind, casting the shared Object target to
 * WebViewInterface or HomeActivity per branch.
 */
package com.braretro.android.me.activity;

public final class WebViewOrHomeRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public WebViewOrHomeRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kinds 0 and 1 expect a WebViewInterface and every other value a HomeActivity; a target
        // of the wrong class throws ClassCastException when run.
        switch (this.kind) {
            case 0:
                HomeActivity.WebViewInterface.runTopbarOn((HomeActivity.WebViewInterface) this.target);
                return;
            case 1:
                HomeActivity.WebViewInterface.runSiteDarkOff((HomeActivity.WebViewInterface) this.target);
                return;
            default:
                HomeActivity.forwardFinishApp((HomeActivity) this.target);
                return;
        }
    }
}
