/*
 * Runs one of two WebViewInterface actions chosen by the kind set at construction; the target is
 * typed, so there is no cast.
 */
package com.braretro.android.me.activity;

public final class WebViewInterfaceRunnable implements Runnable {
    public final int kind;
    public final HomeActivity.WebViewInterface target;

    public WebViewInterfaceRunnable(HomeActivity.WebViewInterface target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Only kind 0 turns site dark mode on; every other value, for example 1 or -1, hides the
        // top bar.
        switch (this.kind) {
            case 0:
                HomeActivity.WebViewInterface.runSiteDarkOn(this.target);
                return;
            default:
                HomeActivity.WebViewInterface.runTopbarOff(this.target);
                return;
        }
    }
}
