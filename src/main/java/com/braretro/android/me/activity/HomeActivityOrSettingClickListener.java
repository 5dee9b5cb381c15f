/*
 * Forwards a click to one of three handlers chosen by the kind given at construction, casting the
 * shared Object target per branch.
 */
package com.braretro.android.me.activity;

import android.view.View;

public final class HomeActivityOrSettingClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public HomeActivityOrSettingClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // A HomeActivity target fits kinds 0 and 1 only; any other kind expects a SettingFragment,
        // and the wrong type throws ClassCastException when the click arrives.
        switch (this.kind) {
            case 0:
                HomeActivity.forwardNavSpeedClick((HomeActivity) this.target, view);
                return;
            case 1:
                HomeActivity.forwardNavHomeClick((HomeActivity) this.target, view);
                return;
            default:
                ((SettingFragment) this.target).onSiteDarkModeClick(view);
                return;
        }
    }
}
